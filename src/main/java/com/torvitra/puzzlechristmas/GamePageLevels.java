/*
 * Level selection page: it loads the puzzle tile bitmaps into a LevelIconsController, lays them
 * out with page-indicator circles and arrow icons, and forwards drawing, touches and timer ticks
 * to the controller. The controller reports a touched tile through onTouchIcon, which asks the
 * GameView to switch to the play page with the tile's resource id and index. setTilesEnableds
 * enables tiles by index when the view comes back to this page.
 */
package com.torvitra.puzzlechristmas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.torvitra.utilapp.ResourceBuilder;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class GamePageLevels extends GamePage implements LevelIconTouchReceiver
{
	private LevelIconsController levelIconsController;
	private int widthPage = 0;
	private int heightPage = 0;
	
	private Paint paintScreen;
	private Paint paintScreenTransp;

	private Map<String, Boolean> mapTilesEnableds;

	private int widthTiles = 0;
	private int heightTiles = 0;
	
	private Paint paintText;
	
	private Bitmap bmpCircleFill;
	private Bitmap bmpCircleVoid;

	//--------------------------------------------------------------------------------
	//
	//									INITS
	//
	//--------------------------------------------------------------------------------
	public GamePageLevels(GameView gameView)
    {
		super(gameView);
    }

	//--------------------------------------------------------------------------------
	//
	//									INITS
	//
	//--------------------------------------------------------------------------------
	@Override
    protected void init(Context context, Properties propsInit) 
    {
    	// Passing this makes the page the LevelIconTouchReceiver that gets tile touches.
    	levelIconsController = new LevelIconsController(context, this);
    	paintScreen = new Paint();
    	paintScreenTransp = new Paint();
    	paintScreenTransp.setAlpha(100);

    	mapTilesEnableds = new TreeMap<String, Boolean>();
    	
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/dk_cool_crayon.ttf");
		paintText = new Paint();
		paintText.setTypeface(tf);
		paintText.setAntiAlias(true);
		paintText.setTextSize(56);
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		paintText.setColor(0xff7b73bc);

		// The page-indicator circles are 1.5 mm wide, converted to pixels for the screen.
		int circleWidth = (int)ResourceBuilder.getPixelsInMM(getResources(), 1.5f);
		bmpCircleFill = ResourceBuilder.readBitmapScale(getResources(), R.drawable.circle_orange100x100, circleWidth, circleWidth);
		bmpCircleVoid = ResourceBuilder.readBitmapScale(getResources(), R.drawable.circle_blue100x100, circleWidth, circleWidth);
    }

    @Override
    protected void restart() 
    {
    }

	//--------------------------------------------------------------------------------
	//
	//									CALLBACKS
	//
	//--------------------------------------------------------------------------------
    @Override
    protected void onSize(int width, int height) 
    {
    	// After finish, size changes are ignored so the removed controller is not laid out again.
    	if (!exitNow)
    	{
    		widthPage = width;
    		heightPage = height;

    		// Only the first call with an empty controller builds the icons; every call re-places
    		// them for the new size.
    		createPageResources();

    		levelIconsController.disposeIcons(widthPage, heightPage);
    	}
    }
    
    /**
     * The body runs only while the controller holds no level icons, so bitmaps load once and the
     * disposition rect keeps the page size from that first call.
     */
    public void createPageResources()
    {
    	//STORE BITMAPS
    	if (levelIconsController.countLevelIcons() <= 0)
    	{
			Bitmap bmpGround = ResourceBuilder.readBitmap(getResources(), R.drawable.fons);
			levelIconsController.addGroundImage(bmpGround);
			
			levelIconsController.setGroundExpandAlone(LevelIconsController.MODE_GROUND_EXPAND_ALONE_NONE);

			//TILES
			widthTiles = (int)ResourceBuilder.getPixelsInMM(getResources(), 12);
			heightTiles = widthTiles;
			
			// Names are zero-padded below ten, so 7 looks for puzzle_07 and 42 for puzzle_42; a
			// number whose resource id is 0 or less adds no tile.
			for (int id=0; id<100; id++)
			{
				String strId = String.valueOf(id);
				if (strId.length() == 1) strId = "0" + strId;
				int idRes = ResourceBuilder.getResourceId(context, "puzzle_" + strId, "drawable");
				if (idRes > 0)
				{				
					Bitmap bmpTile = ResourceBuilder.readBitmapScale(getResources(), idRes, widthTiles, heightTiles);
					// The icon's reference string is the numeric resource id, which onTouchIcon
					// sends on and the play page parses back. Each tile is built with false as its
					// third argument and is turned on later by setTilesEnableds calling
					// enable(true).
					LevelIcon levelIcon = new LevelIcon(String.valueOf(idRes), bmpTile, false).setBitmapDisabledGray().setRoundBitmap(true);
					levelIconsController.addLevelIcon(levelIcon);
				}
			}

			int padding = (int)ResourceBuilder.getPixelsInMM(getResources(), 5);
			// Example: with a padding of 30 px on a 1080x1920 page the rect is (30, 30, 1050,
			// 1800), leaving four paddings at the bottom and one on the other sides.
			Rect rect = new Rect(padding, padding, widthPage-padding, heightPage-padding*4);
			levelIconsController.setDisposition(widthPage, heightPage, rect, padding);

			levelIconsController.setPagesCircleImages(bmpCircleFill, bmpCircleVoid);

			// Page arrows, which the controller places at the bottom corners and turns pages with
			int widthArrow = (int)ResourceBuilder.getPixelsInMM(getResources(), 8);
			levelIconsController.addLevelAuxIcon(new LevelAuxIcon("arrowLeft", null, true).addBitmapIconEnabled(ResourceBuilder.readBitmapScale(getResources(), R.drawable.arrow_left_green256x256a, widthArrow, widthArrow)).nextBitmap());
			levelIconsController.addLevelAuxIcon(new LevelAuxIcon("arrowRight", null, true).addBitmapIconEnabled(ResourceBuilder.readBitmapScale(getResources(), R.drawable.arrow_right_green256x256a, widthArrow, widthArrow)).nextBitmap());
    	}
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
    	if (!exitNow && levelIconsController != null) 
    		levelIconsController.onDraw(canvas, paintScreen, 0);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) 
	{
    	// Touches report unhandled once the page is finished or before the controller exists.
    	return (!exitNow && levelIconsController != null ? levelIconsController.onTouchEvent(event) : false);
	}

	@Override
	protected boolean onTime(long tsNow, long timePlay)
	{
		boolean draw = false;
		if (!exitNow)
		{
			// A redraw is requested only when the controller's onRun reports a change.
			if (levelIconsController.onRun()) draw = true;
		}
		return draw;
	}

	@Override
	public void finish() 
	{
		// super.finish runs first, so exitNow already blocks draw, touch and tick callbacks when
		// the controller is removed.
		super.finish();
		if (levelIconsController != null) levelIconsController.removeController();
	}

	@Override
	public void onTouchIcon(LevelIcon levelIcon)
	{
		// GameViewPuzzlet parses both properties with Integer.valueOf, so idRes and the index must
		// be numeric strings.
		String idRes = levelIcon.getRefLevelIcon();
		int idxIcon = levelIconsController.getIdxLevelIcon(idRes);

		Properties props = new Properties();
		props.setProperty("idRes", idRes);
		props.setProperty("idxRes", String.valueOf(idxIcon));
		gameView.changePageTo(GameViewPuzzlet.GAME_PAGE_PLAY, props);
	}

	public void setTilesEnableds(String[] idxResResolveds)
	{
		for (String idxRes : idxResResolveds)
		{
			// Null or empty entries, for example the middle one of "3,,5", are skipped. A
			// non-numeric entry makes Integer.valueOf throw, and an index with no icon changes
			// nothing.
			if (idxRes != null && idxRes.length() > 0)
			{
				LevelIcon levelIcon = levelIconsController.getLevelIconByIdx(Integer.valueOf(idxRes));
				if (levelIcon != null) levelIcon.enable(true);
			}
		}
	}
}
