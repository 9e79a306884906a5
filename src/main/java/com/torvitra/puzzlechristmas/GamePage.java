/*
 * Base for a screen drawn inside a GameView: it keeps the view's context, initial Properties and a
 * Random, and forwards invalidate and timer start and stop to the owning view. The constructor
 * calls initView, which calls the subclass's init, so init runs before the subclass's own field
 * initializers and constructor body. finish sets exitNow, which subclasses check to ignore later
 * callbacks, and stops the view's timer.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Properties;
import java.util.Random;

public abstract class GamePage 
{
	protected Context context;
	protected Properties propsInit = null;
	protected MainActivity activity = null;
	protected GameView gameView = null;
	protected Random random = null;
	protected boolean exitNow = false;
	
	/**
	 * Because init runs inside this constructor, a subclass field with an explicit initializer is
	 * reassigned after init returns, so fields set in init must not have one.
	 */
	public GamePage(GameView gameView)
	{
		this.gameView = gameView;
		initView(this.gameView.getActivity(), this.gameView.getPropsInit());
	}

	//--------------------------------------------------------------------------------
	//
	//									INITS
	//
	//--------------------------------------------------------------------------------
	private void initView(Context context, Properties propsInit)
	{
		this.context = context;
		this.propsInit = propsInit;
		
		// activity stays null when the context is not a MainActivity, so onGameEnd needs a
		// MainActivity context.
		if (this.context instanceof MainActivity) this.activity = (MainActivity)context;
		
		random = new Random();
		
		exitNow = false;
		
		init(context, propsInit);
	}
	
	//--------------------------------------------------------------------------------
	//
	//									GETS
	//
	//--------------------------------------------------------------------------------
	public Activity getActivity() { return activity; }
	public Context getContext() { return context; }
	public Properties getPropsInit() { return propsInit; }
	public Random getRandom() { return random; }
	
	//--------------------------------------------------------------------------------
	//
	//									ACCIONS
	//
	//--------------------------------------------------------------------------------
	protected void invalidate() { gameView.invalidate(); }
	
	protected Resources getResources() { return context.getResources(); }
	
	/**
	 * The timer belongs to the GameView, so starting or stopping it from one page affects every
	 * page of that view.
	 */
	public void startProcess() { gameView.startProcess(); }
	
	public void stopProcess() { gameView.stopProcess(); }
	
	public void onGameEnd() { activity.onGameEnd(); }

	public void finish() { exitNow = true; stopProcess(); }
	
	//--------------------------------------------------------------------------------
	//
	//									CALLBACKS
	//
	//--------------------------------------------------------------------------------
		
	protected abstract void init(Context context, Properties propsInit);
	
	protected abstract void onSize(int width, int height);
	
	protected abstract void onDraw(Canvas canvas);
	
	protected abstract boolean onTouchEvent(MotionEvent event);
	
	protected abstract void restart();
	
	protected abstract boolean onTime(long tsNow, long timePlay);
}
