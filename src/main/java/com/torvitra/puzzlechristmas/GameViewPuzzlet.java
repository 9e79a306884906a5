/*
 * Two-page game view: it owns a play page and a level-selection page and routes drawing, touches
 * and timer ticks to the page that usedPage selects, while size changes, restart and finish go to
 * both. changePageTo with Properties carries data between pages: the puzzle's resource id and
 * index go into the play page, and a comma-separated list of solved indices goes back to the
 * levels page. Audio, pause, score, game-over and JSON queries are answered by the play page.
 */
package com.torvitra.puzzlechristmas;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Properties;

public class GameViewPuzzlet extends GameView
{
	/**
	 * Page selectors compared with usedPage; any other value makes onDraw draw nothing and makes
	 * touches and ticks return false.
	 */
	public static int GAME_PAGE_PLAY = 1;
	public static int GAME_PAGE_LEVELS = 2;
	
	private int usedPage = GAME_PAGE_PLAY;
	
	private GamePagePlay gamePagePlay;
	private GamePageLevels gamePageLevels;

	public GameViewPuzzlet(MainActivity context, Properties propsInit) 
	{
		super(context, propsInit);
	}


	//--------------------------------------------------------------------------------
	//
	//									INITS
	//
	//--------------------------------------------------------------------------------
	@Override
	protected void init()
	{
		// Called from the GameView constructor before this class's field initializers run; these
		// two fields have none, so the pages are kept, and usedPage receives its play-page default
		// only afterwards.
		gamePagePlay = new GamePagePlay(this);
		gamePageLevels = new GamePageLevels(this);
	}
	
	@Override
	protected void restart() 
	{
		gamePagePlay.restart();
		gamePageLevels.restart();
	}

	//--------------------------------------------------------------------------------
	//
	//									CALLBACKS
	//
	//--------------------------------------------------------------------------------
	@Override
	protected void onSize(int width, int height) 
	{
		// Both pages are sized even when hidden, so a page switch needs no new layout pass.
		gamePagePlay.onSize(width, height);
		gamePageLevels.onSize(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (usedPage == GAME_PAGE_PLAY) gamePagePlay.onDraw(canvas);
		if (usedPage == GAME_PAGE_LEVELS) gamePageLevels.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return (usedPage == GAME_PAGE_PLAY ? gamePagePlay.onTouchEvent(event) 
				 		  				   : (usedPage == GAME_PAGE_LEVELS ? gamePageLevels.onTouchEvent(event) : false));
	}
	
	@Override
	protected boolean onTime(long tsNow, long timePlay)
	{
		return (usedPage == GAME_PAGE_PLAY ? gamePagePlay.onTime(tsNow, timePlay) 
						 		  		   : (usedPage == GAME_PAGE_LEVELS ? gamePageLevels.onTime(tsNow, timePlay) : false));
	}

	@Override
	public void changePageTo(int page)
	{
		// A request for the page already shown is ignored.
		if (usedPage != page)
		{
			usedPage = page;
			invalidate();
		}
	}

	@Override
	public void changePageTo(int page, Properties props)
	{
		if (usedPage != page)
		{
			if (page == GAME_PAGE_PLAY)
			{
				usedPage = page;
				// Both properties must hold integer strings; Integer.valueOf throws
				// NumberFormatException on a null or non-numeric value.
				int idRes = Integer.valueOf(props.getProperty("idRes"));
				int idxRes = Integer.valueOf(props.getProperty("idxRes"));
				gamePagePlay.usePuzzle(idRes, idxRes);
			}
			else if (page == GAME_PAGE_LEVELS)
			{
				String idxResolveds = props.getProperty("idxResResolveds");
				if (idxResolveds != null)
				{
					// Example: "0,4,9" enables the tiles at indices 0, 4 and 9; without the
					// property no tile changes.
					String[] idxRes = idxResolveds.split(",");
					gamePageLevels.setTilesEnableds(idxRes);
				}
				usedPage = page;
				invalidate();
			}
		}
	}

	public void setAudio(boolean useAudio)
	{
		if (gamePagePlay != null) gamePagePlay.setAudio(useAudio);
	}

	@Override
	public void pause()
	{
		// pause stops the shared timer and then pauses the play page; refresh only restarts the
		// timer.
		stopProcess();
		if (gamePagePlay != null) gamePagePlay.pause();
	}

	@Override
	public void refresh()
	{
		startProcess();
	}

	@Override
	public void saveGame()
	{
	}

	@Override
	public long getScore()
	{
		return (gamePagePlay != null ? gamePagePlay.getScore() : 0);
	}

	@Override
	public long getMaxScore()
	{
		return (gamePagePlay != null ? gamePagePlay.getMaxScore() : 0);
	}

	@Override
	public boolean isGameOver()
	{
		return (gamePagePlay != null ? gamePagePlay.isGameOver() : false);
	}

	@Override
	public String getJsonGame()
	{
		return (gamePagePlay != null ? gamePagePlay.getJsonGame() : null);
	}

	@Override
	public void finish()
	{
		gamePagePlay.finish();
		gamePageLevels.finish();
	}
}
