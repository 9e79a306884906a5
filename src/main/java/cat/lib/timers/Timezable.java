/*
 * Callback interface for TimerEx; onTimer runs on the timer thread.
 */
package cat.lib.timers;

/**
 * Called by a running TimerEx on its own thread at each interval.
 */
public interface Timezable
{
	public void onTimer(TimerEx sender);
}
