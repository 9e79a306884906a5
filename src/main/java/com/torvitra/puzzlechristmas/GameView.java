/*
 * Base SurfaceView that drives a game from a repeating TimerEx. Each tick updates timestamps, adds
 * play time while timing is on, asks the subclass's onTime whether to redraw and posts an
 * invalidate when needed. Measuring the view stores its size, passes it to onSize and starts the
 * timer, and startProcess and stopProcess let pages and the activity start and stop it. Subclasses
 * supply the game logic through init and the other abstract callbacks; init is called from the
 * constructor once context, activity and the timer exist.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;

import java.util.Properties;
import java.util.Random;

public abstract class GameView extends SurfaceView implements Timezable
{
	protected Context context; 
	protected Activity activity = null;
	protected Properties propsInit = null;
	
	protected Handler handler = null;
	private TimerEx timerEx = null;
	private boolean runProcess = false;
	private boolean runTime = false;
	private boolean runDraw = false;
	private boolean inRunProcess = false;
	
	protected int widthView = 0;
	protected int heightView = 0;
	
	protected long timePlay = 0;
	protected long secondsPlay = 0;
	protected long tsStart = 0;
	protected long tsPrev = 0;
	protected long tsNow = 0;
	
	protected Random random = null;
	
	public GameView(MainActivity context, Properties propsInit) 
	{
		super(context);
		initView(context, propsInit);
	}
	
	public GameView(MainActivity context, AttributeSet attrs, Properties propsInit) 
	{
		super(context, attrs);
		initView(context, propsInit);
	}
	
	public GameView(MainActivity context, AttributeSet attrs, int defStyle, Properties propsInit) 
	{
		super(context, attrs, defStyle);
		initView(context, propsInit);
	}
	
	//--------------------------------------------------------------------------------
	//
	//									GETS
	//
	//--------------------------------------------------------------------------------
	public Activity getActivity() { return activity; }
	public Properties getPropsInit() { return propsInit; }
	
	//--------------------------------------------------------------------------------
	//
	//										INITS
	//
	//--------------------------------------------------------------------------------
	private void initView(Context context, Properties propsInit)
	{
		this.context = context;
		this.propsInit = propsInit;
		
		// SurfaceView skips onDraw by default; clearing this flag lets invalidate reach onDraw.
		setWillNotDraw(false);
		// activity is assigned before init, so pages created in init can read it through
		// getActivity.
		if (this.context instanceof Activity) activity = (Activity)context;
		
		random = new Random();
		// new Handler() binds to the Looper of the thread running the constructor.
		handler = new Handler();
		
		timerEx = new TimerEx();
		runProcess = false;
		runDraw = false;
		runTime = false;
		inRunProcess = false;
		
		tsStart = 0L;
		tsPrev = 0L;
		tsNow = 0L;
		
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// This runs on every measure pass, so onSize may be called several times; the status check
		// in startProcess keeps a second timer from starting.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		widthView = getMeasuredWidth();
		heightView = getMeasuredHeight();
		onSize(widthView, heightView);
		startProcess();
	}
	
	//--------------------------------------------------------------------------------
	//
	//									ACCIONS
	//
	//--------------------------------------------------------------------------------
	public void changePageTo(int usedPage, Properties props) {}
	
	public void onTimer(TimerEx sender) 
	{
		// Ticks are serialized on timerEx, so overlapping calls cannot interleave their timestamp
		// and play-time updates.
		synchronized(timerEx)
		{
			tsPrev = tsNow;
			tsNow = System.currentTimeMillis();
			if (tsStart <= 0) tsStart = tsNow;
			// The first tick only records tsNow because tsPrev is still 0, and time accrues only
			// while runTime is set. Example: timePlay 1990 and a tick 15 ms later give 2005, so
			// secondsPlay moves from 1 to 2 and a redraw is scheduled.
			if (tsPrev > 0 && runTime) 
			{
				timePlay+= tsNow - tsPrev;
				long secondsPrev = secondsPlay;
				secondsPlay = (timePlay / 1000);
				if (secondsPlay != secondsPrev) runDraw = true;
			}
			
			if (onTime(tsNow, timePlay)) runDraw = true;

			// postInvalidate, unlike invalidate, can be called from a thread other than the UI
			// thread.
			if (runDraw) { runDraw = false; postInvalidate(); }
			
		}
	}
	
	public void startProcess() 
	{
		// Start the timer only when it is not running
		if (timerEx.getStatus() == 0)
			timerEx.start(this, 10);
	}
	
	public void stopProcess() 
	{
		timerEx.stop();
	}
	
	protected void setTime(long time) { timePlay = time; }
	/**
	 * startTime(false) resumes from the stored time and startTime(true) restarts from zero;
	 * stopTime clears the time, while pauseTime keeps it.
	 */
	protected void startTime(boolean zero) { if (zero) { timePlay = 0; secondsPlay = 0; } runTime = true; }
	protected void stopTime() { timePlay = 0; secondsPlay = 0; runTime = false; }
	protected void pauseTime() { runTime = false; }
	protected void replayTime() { runTime = true; }
	protected boolean isRunningTime() { return runTime; }
	public long getTimePlay() { return timePlay; }
	public long getTimePlaySec() { return secondsPlay; }
	
	//--------------------------------------------------------------------------------
	//
	//									CALLBACKS
	//
	//--------------------------------------------------------------------------------
	protected abstract void init();
	
	protected abstract void restart();

	public abstract void pause();

	public abstract void refresh();
	
	protected abstract void onSize(int width, int height);
	
	protected abstract void onDraw(Canvas canvas);
	
	public abstract boolean onTouchEvent(MotionEvent event);
	
	protected abstract boolean onTime(long tsNow, long timePlay);

	public abstract void setAudio(boolean useAudio);

	public abstract void changePageTo(int page);

	public abstract void saveGame();

	public abstract long getScore();

	public abstract long getMaxScore();

	public abstract boolean isGameOver();

	public abstract String getJsonGame();

	public abstract void finish();
}
