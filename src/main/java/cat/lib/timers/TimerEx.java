/*
 * The thread field doubles as the stop signal: run loops only while it still names the current
 * thread, so stop, or a second start, makes the old thread end after its sleep without firing.
 */
package cat.lib.timers;

/**
 * Periodic timer on its own thread: after start it calls onTimer every interval ms until stop.
 * getStatus is 1 while running and 0 when stopped; a stopped timer can be started again.
 */
public class TimerEx implements Runnable
{
	private volatile Thread thread = null;
	private volatile int status = 0;
	private Timezable timezable = null;
	private int interval = 0;
	
	public int getStatus()
	{
		return status;
	}
	
	public synchronized void start(Timezable timezable, int interval)
	{
		this.timezable = timezable;
		this.interval = interval;
		status = 1;
		thread = new Thread(this, "TimerEx");
		thread.setDaemon(true);
		thread.start();
	}
	
	public synchronized void stop()
	{
		status = 0;
		thread = null;
	}
	
	public void run()
	{
		Thread me = Thread.currentThread();
		while (thread == me)
		{
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				return;
			}
			// Checked again after the sleep so no onTimer runs once stop was called during it.
			if (thread == me)
				timezable.onTimer(this);
		}
	}
}
