/*
 * Lays out level icons into rows that fill a screen area, groups the rows into pages, and draws
 * the active page with its neighbour sliding in while the user swipes. Callers register pages,
 * icons, auxiliary arrow icons, ground images and indicator circle bitmaps, set the disposition,
 * then call disposeIcons before any onDraw. onTouchEvent, onRun and onDraw share the swipe state
 * in xTouchPage, xTouchPageDif and autoAdjustPage. onRun is meant to be called each frame and
 * steps the page-change animation until the active page changes or snaps back. The static helpers
 * load, scale, crop, round and combine bitmaps.
 */
package com.torvitra.puzzlechristmas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.torvitra.utilapp.ResourceBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LevelIconsController{
    /**
     * EXPAND_ALONE_FIX_SIZE and EXPAND_ALONE_AUTO_SIZE act only when exactly one ground image is
     * registered and pan across it page by page; FIX_SIZE_FULL rescales every ground image to
     * screen height in disposeIcons.
     */
    public final static int MODE_GROUND_EXPAND_ALONE_NONE=0;
    public final static int MODE_GROUND_EXPAND_ALONE_FIX_SIZE=1;
    public final static int MODE_GROUND_EXPAND_ALONE_AUTO_SIZE=2;
    public final static int MODE_GROUND_FIX_SIZE_FULL=3;

    private Context context;
    private LevelIconTouchReceiver levelIconTouchReceiver;
    private int widthScreen,heightScreen;//Screen Size
    private Rect rectDispose;//Area of disposition (like rectDispose = new Rect(border, border, widthScreen-border, heightScreen-border);
    private int disposeBorder;//Border for disposition
    private int disposeCellSpacing;//Space between icons
    /**
     * The vectors keep insertion order and drive layout and paging, while the maps find entries by
     * reference; a duplicate reference replaces the map entry but both objects stay in the vector.
     */
    private Vector<LevelIconsPage> vecLevelIconsPage;
    private Vector<LevelIcon> vecLevelIcons;
    private Vector<LevelAuxIcon> vecLevelAuxIcons;
    private Map<String,LevelIconsPage> mapLevelIconsPage;
    private Map<String,LevelIcon> mapLevelIcons;
    private Map<String,LevelAuxIcon> mapLevelAuxIcons;
    /**
     * Icon pressed on ACTION_DOWN; cleared when a drag starts or on release, and reported to the
     * receiver only if the release lands inside it.
     */
    private LevelIcon levelIconTouch;
    /**
     * Ground bitmaps are owned here: disposeIcons recycles the originals it replaces and
     * removeController recycles the rest.
     */
    private Vector<Bitmap> vecGroundPages;
    /**
     * xTouchPage is the x where a finger drag began, or -1 when no finger drag is tracked;
     * xTouchPageDif is the horizontal offset applied to the pages; xTouchPageLast is the last x
     * accepted by ACTION_MOVE.
     */
    private int xTouchPage=-1,xTouchPageDif=0,xTouchPageLast=0;
    /**
     * Set on release or on an arrow tap; while true, onRun steps autoAdjustPage each frame.
     */
    private boolean autoAdjustPage=false;
    /**
     * bmpPagesCircles is the finished page indicator, rebuilt by drawPagesCircles from the
     * transparent base in bmpPagesTransp.
     */
    private Bitmap bmpPageCircleFill,bmpPageCircleVoid,bmpPagesCircles;
    private Bitmap bmpPagesTransp;
    private int idxActPage;
    private boolean isTouch;
    private int modeGroundExpandAlone;
    /**
     * True once more than one ground image exists; then each page draws and slides its own ground,
     * and the single-ground pan modes in onDraw are skipped.
     */
    private boolean groundMoveShift;

    public LevelIconsController(Context context,LevelIconTouchReceiver levelIconTouchReceiver){
        this.context=context;
        this.levelIconTouchReceiver=levelIconTouchReceiver;
        widthScreen=0;
        heightScreen=0;
        rectDispose=null;
        // -1 means unset: disposeIcons then uses the whole screen as area and half the icon size
        // as spacing.
        disposeBorder=-1;//If require border
        disposeCellSpacing=-1;//If require space
        vecLevelIconsPage=new Vector<LevelIconsPage>();
        vecLevelIcons=new Vector<LevelIcon>();
        vecLevelAuxIcons=new Vector<LevelAuxIcon>();
        mapLevelIconsPage=new HashMap<String,LevelIconsPage>();
        mapLevelIcons=new HashMap<String,LevelIcon>();
        mapLevelAuxIcons=new HashMap<String,LevelAuxIcon>();
        levelIconTouch=null;
        vecGroundPages=new Vector<Bitmap>();
        modeGroundExpandAlone=MODE_GROUND_EXPAND_ALONE_NONE;
        groundMoveShift=false;
        bmpPagesCircles=null;
        bmpPagesTransp=null;
        idxActPage=0;
        isTouch=false;
    }

    public int getWidthScreen(){return widthScreen;}
    public int getHeightScreen(){return heightScreen;}
    /**
     * Valid only once rectDispose exists, that is after the Rect form of setDisposition or after
     * disposeIcons has built it.
     */
    public int getWidthArea(){return rectDispose.width();}
    public int getHeightArea(){return rectDispose.height();}

    public int countLevelIcons(){
        return vecLevelIcons.size();
    }

    /**
     * The controller takes these bitmaps over: removeController recycles them. disposeIcons reads
     * their size, so they must be set before it.
     */
    public void setPagesCircleImages(Bitmap bmpFill,Bitmap bmpVoid){
        bmpPageCircleFill=bmpFill;
        bmpPageCircleVoid=bmpVoid;
    }

    public void addLevelIconsPage(LevelIconsPage levelIconsPage){
        vecLevelIconsPage.add(levelIconsPage);
        mapLevelIconsPage.put(levelIconsPage.getRefPage(),levelIconsPage);
    }

    public void addLevelIcon(LevelIcon levelIcon){
        vecLevelIcons.add(levelIcon);
        mapLevelIcons.put(levelIcon.getRefLevelIcon(),levelIcon);
    }

    public void addLevelAuxIcon(LevelAuxIcon levelAuxIcon){
        vecLevelAuxIcons.add(levelAuxIcon);
        mapLevelAuxIcons.put(levelAuxIcon.getRefIcon(),levelAuxIcon);
    }

    /**
     * A second image turns groundMoveShift on; nothing in this class turns it off again.
     */
    public void addGroundImage(Bitmap bmp){
        vecGroundPages.add(bmp);
        if (vecGroundPages.size()>1){
            groundMoveShift=true;
        }
    }

    public LevelIcon getLevelIconByRef(String refLevelIcon){
        return mapLevelIcons.get(refLevelIcon);
    }

    public LevelIcon getLevelIconByIdx(int idx){
        return vecLevelIcons.get(idx);
    }

    /**
     * Linear scan skipping null entries; returns the first match or -1.
     */
    public int getIdxLevelIcon(String refLevelIcon){
        LevelIcon levelIcon;
        for (int idx=0;idx<vecLevelIcons.size();idx++){
            levelIcon=vecLevelIcons.get(idx);
            if (levelIcon!=null){
                if (levelIcon.getRefLevelIcon().equals(refLevelIcon)){
                    return idx;
                }
            }
        }
        return -1;
    }

    public void setGroundExpandAlone(int modeGroundExpandAlone){
        this.modeGroundExpandAlone=modeGroundExpandAlone;
    }

    public int getIdxActPage(){
        return idxActPage;
    }

    public int getNumPages(){
        return vecLevelIconsPage.size();
    }

    /**
     * Clamps to the range 0 to pageCount-1; e.g. page 2 of 4 with inc 5 gives 7, clamped to 3.
     * With no pages the result is -1.
     */
    public int nextPage(int inc){
        int idxNext=idxActPage+inc;
        if (idxNext>vecLevelIconsPage.size()-1){
            idxNext=vecLevelIconsPage.size()-1;
        }
        else if (idxNext<0){
            idxNext=0;
        }
        idxActPage=idxNext;
        return idxActPage;
    }

    /**
     * Same clamp as nextPage, testing the lower bound first; page 1 with inc 3 gives -2, clamped
     * to 0.
     */
    public int prevPage(int inc){
        int idxNext=idxActPage-inc;
        if(idxNext<0){
            idxNext=0;
        }
        else if(idxNext>vecLevelIconsPage.size()-1){
            idxNext=vecLevelIconsPage.size()-1;
        }
        idxActPage=idxNext;
        return idxActPage;
    }

    /**
     * Cycles through the ground images: with 3 images, page index 4 gets image 4 % 3 = 1. Returns
     * null for a negative index or no images.
     */
    private Bitmap nextGroundImage(int idx){
        if (idx<0 || vecGroundPages.isEmpty()){
            return null;
        }
        return idx < vecGroundPages.size()?vecGroundPages.get(idx):vecGroundPages.get(idx % vecGroundPages.size());
    }

    /**
     * Returns null for any index outside the page vector instead of throwing.
     */
    public LevelIconsPage getLevelIconsPage(int idx){
        if (idx>-1){
            if (idx>vecLevelIconsPage.size()-1){
                return null;
            }
        }
        else{
            return null;
        }
        return vecLevelIconsPage.get(idx);
    }

    /**
     * Only records the border; disposeIcons turns it into rectDispose and does so only while
     * rectDispose is still null, so a rect set earlier wins.
     */
    public void setDisposition(int xWidthScreen,int xHeightScreen,int border,int cellSpacing){
        widthScreen=xWidthScreen;
        heightScreen=xHeightScreen;
        disposeBorder=border;
        disposeCellSpacing=cellSpacing;
    }

    /**
     * The given rect is used as is; any border stored earlier is no longer read.
     */
    public void setDisposition(int xWidthScreen,int xHeightScreen,Rect xRectDispose,int cellSpacing){
        widthScreen=xWidthScreen;
        heightScreen=xHeightScreen;
        rectDispose=xRectDispose;
        disposeCellSpacing=cellSpacing;
    }

    /**
     * Updates the screen size but keeps a rectDispose built by an earlier call.
     */
    public void disposeIcons(int xWidthScreen,int xHeightScreen){
        widthScreen=xWidthScreen;
        heightScreen=xHeightScreen;
        disposeIcons();
    }

    /**
     * Builds the area if needed, rescales grounds, works out icons per row and rows per page,
     * fills pages, places the arrows and rebuilds the indicator. Running it again appends rows to
     * pages already filled.
     */
    public void disposeIcons(){
        if (rectDispose==null){
            if (this.disposeBorder>-1){
                // Right and bottom are screen size minus border; e.g. 480x800 with border 10 gives
                // Rect(10,10,470,790), an area 460 wide.
                rectDispose=new Rect(this.disposeBorder, this.disposeBorder, widthScreen-this.disposeBorder, heightScreen-this.disposeBorder);
            }
            else{
                // Without a border the area ends one pixel short of the screen, so its width is
                // widthScreen-1.
                rectDispose=new Rect(0,0,widthScreen-1,heightScreen-1);
            }
        }
        Bitmap bmp,bmpScaled,bmpScaled2;//For ground scale process
        if (vecGroundPages.size()>0){
            // A single ground in FIX_SIZE mode is scaled to screen height keeping its aspect
            // ratio; onDraw later pans across its extra width.
            if (modeGroundExpandAlone==MODE_GROUND_EXPAND_ALONE_FIX_SIZE && vecGroundPages.size()==1){
                bmp=vecGroundPages.get(0);
                if (bmp.getHeight()!=heightScreen){
                    bmpScaled=LevelIconsController.getBitmapScaledByHeight(bmp,heightScreen);
                    vecGroundPages.setElementAt(bmpScaled,0);
                    // The original is recycled only after the scaled copy took its slot.
                    bmp.recycle();
                }
            }
            // Every ground is scaled to screen height, and one more than 10 px too wide is cropped
            // around its centre: scaled width 600 on a 480 screen gives dif 120, a crop from x=60,
            // 480 wide.
            if (modeGroundExpandAlone==MODE_GROUND_FIX_SIZE_FULL){
                for (int idxGround=0;idxGround<vecGroundPages.size();idxGround++){
                    bmp=vecGroundPages.get(idxGround);
                    if (bmp.getHeight()!=heightScreen){
                        bmpScaled=LevelIconsController.getBitmapScaledByHeight(bmp,heightScreen);
                        if (bmpScaled.getWidth()>widthScreen+10){
                            int dif=bmpScaled.getWidth()-widthScreen;
                            bmpScaled2=Bitmap.createBitmap(bmpScaled,dif/2,0,bmpScaled.getWidth()-dif,bmpScaled.getHeight());
                            bmpScaled.recycle();
                            bmpScaled=bmpScaled2;
                        }
                        vecGroundPages.setElementAt(bmpScaled,idxGround);
                        bmp.recycle();
                    }
                }
            }
        }
        //-----------------------------------------------------------
        //Calculate columns and rows
        LevelIcon levelIcon;
        int xOffsIcon=0;
        int yOffsIcon=0;
        int xOffsCalc=-1;
        int yOffsCalc=-1;
        int widthIcons=0;
        int widthAllIcons=0;
        int widthAllSpaces=0;
        int heightIcons=0;
        int numIcons=0;
        // First pass counts icons per row. Width, height and spacing come from the first non-null
        // icon; spacing is disposeCellSpacing or half the icon size. Area 460, icons 100, spacing
        // 50: totals 150, 300, 450 fit; 600 fails, 550 without the last gap still fails, so that
        // icon is removed and the row holds 3.
        for (int idxIcon=0;idxIcon<vecLevelIcons.size();idxIcon++){
            levelIcon=vecLevelIcons.get(idxIcon);
            if (levelIcon!=null){
                if (widthIcons==0){
                    widthIcons=levelIcon.getWidth();
                }
                if (heightIcons==0){
                    heightIcons=levelIcon.getHeight();
                }
                if (xOffsCalc<0){
                    if (this.disposeCellSpacing>-1){
                        xOffsCalc=this.disposeCellSpacing;
                    }
                    else{
                        xOffsCalc=levelIcon.getWidth()/2;
                    }
                }
                if (yOffsCalc<0){
                    if (this.disposeCellSpacing>-1){
                        yOffsCalc=this.disposeCellSpacing;
                    }
                    else{
                        yOffsCalc=levelIcon.getHeight()/2;
                    }
                }
                widthAllIcons+=levelIcon.getWidth();
                widthAllSpaces+=xOffsCalc;
                if ((widthAllIcons+widthAllSpaces)<getWidthArea()){
                    numIcons++;
                }
                else{
                    widthAllSpaces-=xOffsCalc;
                    if ((widthAllIcons+widthAllSpaces)>=getWidthArea()){
                        widthAllIcons-=levelIcon.getWidth();
                        widthAllSpaces-=xOffsCalc;
                        break;
                    }
                    numIcons++;
                }
            }
        }
        // Leftover width becomes the gap so the row spans the area edge to edge: (460-300)/2 = 80
        // puts icons at 10, 190, 370, the last ending at 470. With fewer icons than fit, the same
        // spreading uses the actual count.
        if (numIcons>1){
            xOffsIcon=(getWidthArea()-widthAllIcons)/(numIcons-1);
        }
        else{
            xOffsIcon=0;
        }
        //-----------------------------------------------------------
        //Disposes for each page
        Vector<LevelIcon> vecLineIcons=null;
        int numLineIcons=0;
        int yPos,xPos;
        int idxPage=0;
        int idxLinePage=0;
        LevelIconsPage levelIconsPage;
        Vector<Vector<LevelIcon>> vecGridIcons=new Vector<Vector<LevelIcon>>();
        // Second pass chunks non-null icons into rows of numIcons. If not even one icon fits,
        // numIcons is 0 and every icon gets a row of its own.
        for (int idxIcon=0;idxIcon<vecLevelIcons.size();idxIcon++){
            levelIcon=vecLevelIcons.get(idxIcon);
            if (levelIcon!=null){
                if (vecLineIcons==null || numLineIcons>=numIcons){
                    if (vecLineIcons!=null){
                        vecGridIcons.add(vecLineIcons);
                    }
                    vecLineIcons=new Vector<LevelIcon>();
                    numLineIcons=0;
                }
                vecLineIcons.add(levelIcon);
                numLineIcons++;
            }
        }
        if (vecLineIcons.size()>0){
            vecGridIcons.add(vecLineIcons);
        }
        //Calculate vertical for fixed pixels size
        yPos=rectDispose.top;
        int heightAllIcons=0;
        int heightAllSpaces=0;
        // numIcons is reused from here on as rows per page.
        numIcons=0;
        // Same fit test vertically, counting at least one row. Area height 780, icons 100, spacing
        // 50: six rows reach 900; without the last gap 850 still overflows, so 5 rows remain and
        // the gap is (780-500)/4 = 70.
        do{
            heightAllIcons+=heightIcons;
            heightAllSpaces+=yOffsCalc;
            numIcons++;
        }while ((heightAllIcons+heightAllSpaces)<getHeightArea());
        heightAllSpaces-=yOffsCalc;
        if ((heightAllIcons+heightAllSpaces)>=getHeightArea()){
            heightAllIcons-=heightIcons;
            numIcons--;
        }
        if (numIcons>1){
            yOffsIcon=(getHeightArea()-heightAllIcons)/(numIcons-1);
        }
        else{
            yOffsIcon=0;
        }
        yPos=rectDispose.top;
        // One millimetre in pixels, used for the arrow margins.
        int milimeter=(int)ResourceBuilder.getPixelsInMM(context.getResources(),1);
        LevelAuxIcon auxIcon;
        // Rows fill pages top to bottom; pages registered beforehand are reused by index and
        // missing ones are created and registered.
        for (Vector<LevelIcon> vecLine:vecGridIcons){
            levelIconsPage=null;
            if (idxPage<vecLevelIconsPage.size()){
                levelIconsPage=vecLevelIconsPage.get(idxPage);
            }
            if (levelIconsPage==null){
                // A created page is named by its 1-based number, e.g. "3" for index 2, and gets
                // screen size and ground; pages registered beforehand get neither here.
                levelIconsPage=new LevelIconsPage(String.valueOf(idxPage+1));
                levelIconsPage.setScreenSize(widthScreen,heightScreen);
                levelIconsPage.setGroundImage(nextGroundImage(idxPage));
                addLevelIconsPage(levelIconsPage);
            }
            xPos=rectDispose.left;
            // x advances by each icon's own width plus the shared gap.
            for (LevelIcon levelIcon2:vecLine){
                levelIcon2.setXY(xPos,yPos);
                xPos+=levelIcon2.getWidth()+xOffsIcon;
            }
            levelIconsPage.addLineIcons(vecLine);
            idxLinePage++;
            yPos+=heightIcons+yOffsIcon;
            // After numIcons rows the page is full and the next row starts at the top of the next
            // page.
            if (idxLinePage>=numIcons){
                yPos=rectDispose.top;
                idxLinePage=0;
                idxPage++;
            }
        }
        //Disposes auxiliary icons
        auxIcon=mapLevelAuxIcons.get("arrowRight");
        if (auxIcon!=null){
            auxIcon.setX(widthScreen-auxIcon.getWidth()-(milimeter*3));
            auxIcon.setY(heightScreen-auxIcon.getHeight()-(milimeter*3));
        }
        auxIcon=mapLevelAuxIcons.get("arrowLeft");
        if (auxIcon!=null){
            auxIcon.setX(milimeter*3);
            auxIcon.setY(heightScreen-auxIcon.getHeight()-(milimeter*3));
        }
        if (bmpPagesTransp!=null){
            bmpPagesTransp.recycle();
            bmpPagesTransp=null;
        }
        // Width covers one circle per page plus two circle widths between each: 20 px circles and
        // 4 pages give 80 + 40*3 = 200.
        bmpPagesTransp=ResourceBuilder.createBitmapTransparent(bmpPageCircleFill.getWidth()*vecLevelIconsPage.size() + (bmpPageCircleFill.getWidth()*2)*(vecLevelIconsPage.size()-1), bmpPageCircleFill.getHeight());
        drawPagesCircles();
    }

    /**
     * Recycles the previous indicator, copies the transparent base and draws circle idx at
     * idx*3*width, filled for the active page; with 20 px circles they land at 0, 60, 120, 180.
     */
    private Bitmap drawPagesCircles(){
        if (bmpPagesCircles!=null){
            bmpPagesCircles.recycle();
        }
        bmpPagesCircles=bmpPagesTransp.copy(Bitmap.Config.ARGB_8888,true);
        Canvas canvas=new Canvas(bmpPagesCircles);
        Paint paint=new Paint();
        int widthCirc=bmpPageCircleFill.getWidth();
        for (int idx=0;idx<vecLevelIconsPage.size();idx++){
            if (idx==idxActPage){
                canvas.drawBitmap(bmpPageCircleFill,idx*widthCirc*3,0,paint);
            }
            else{
                canvas.drawBitmap(bmpPageCircleVoid,idx*widthCirc*3,0,paint);
            }
        }
        return bmpPagesCircles;
    }

    /**
     * Paints in this order: special ground modes, the active page at the drag offset, the
     * neighbour being revealed, the arrows and the indicator. Needs at least one page.
     */
    public void onDraw(Canvas canvas,Paint paint,int xDiff){
        Rect rectOrg,rectDest;
        int widthBmpPart;
        float rel;//Ratio of bitmap part to screen width
        boolean drawGroundPage=true;
        if (!groundMoveShift){
            //Draw ground special modes
            if (modeGroundExpandAlone==MODE_GROUND_EXPAND_ALONE_FIX_SIZE && vecGroundPages.size()==1){
                Bitmap bmpGroundExpand=vecGroundPages.get(0);
                if (bmpGroundExpand.getWidth()>widthScreen){
                    int numPages=vecLevelIconsPage.size();
                    if (numPages>1){
                        // A ground not wider than the screen, or a single page, leaves
                        // drawGroundPage true so the page draws its own ground.
                        widthBmpPart=(bmpGroundExpand.getWidth()-widthScreen)/(numPages-1);
                        rel=(float)widthBmpPart/(float)widthScreen;
                        rectOrg=new Rect(idxActPage*widthBmpPart,0,(idxActPage*widthBmpPart)+widthScreen,bmpGroundExpand.getHeight());
                        rectDest=new Rect(0,0,widthScreen,heightScreen);
                        if (xTouchPageDif!=0){
                            rectOrg.offset(-(int)(xTouchPageDif * rel),0);
                        }
                        canvas.drawBitmap(bmpGroundExpand,rectOrg,rectDest,paint);
                        drawGroundPage=false;
                    }
                }
            }
            // The ground is split into one equal slice per page and the active slice is stretched
            // over the whole screen; width 1920 with 4 pages gives 480 px slices.
            if (modeGroundExpandAlone==MODE_GROUND_EXPAND_ALONE_AUTO_SIZE && vecGroundPages.size()==1){
                Bitmap bmpGroundExpand=vecGroundPages.get(0);
                int numPages=vecLevelIconsPage.size();
                widthBmpPart=bmpGroundExpand.getWidth()/numPages;
                rel=(float)widthBmpPart/(float)widthScreen;
                rectOrg=new Rect(idxActPage*widthBmpPart,0,(idxActPage*widthBmpPart)+widthBmpPart,bmpGroundExpand.getHeight());
                rectDest=new Rect(0,0,widthScreen,heightScreen);
                if (xTouchPageDif!=0){
                    rectOrg.offset(-(int)(xTouchPageDif * rel),0);
                }
                canvas.drawBitmap(bmpGroundExpand,rectOrg,rectDest,paint);
                drawGroundPage=false;
            }
        }
        LevelIconsPage levelIconsPageNext;
        int idxPage=getIdxActPage();
        //Draw actual page
        LevelIconsPage levelIconsPage=getLevelIconsPage(idxPage);
        // drawGroundPage false tells the page to skip its own ground because the panned one is
        // already painted.
        levelIconsPage.onDraw(canvas,paint,xTouchPageDif,drawGroundPage,groundMoveShift);
        int xBase;
        //Draw next page
        if (xTouchPageDif<0){
            levelIconsPageNext=getLevelIconsPage(idxPage+1);
            if (levelIconsPageNext!=null){
                if (groundMoveShift){
                    levelIconsPageNext.onDraw(canvas,paint,xTouchPageDif+widthScreen,drawGroundPage,groundMoveShift);
                }
                else{
                    levelIconsPageNext.onDrawGrid(canvas,paint,xTouchPageDif+widthScreen);
                }
            }
        }
        //Draw previous page
        if (xTouchPageDif>0){
            // The previous page's x comes from the current page's first icon x plus the drag minus
            // the screen width: first icon 10, drag 100, screen 480 gives -370. The variable then
            // refers to the previous page.
            xBase=levelIconsPage.getFirstIconX()+xTouchPageDif;
            levelIconsPage=getLevelIconsPage(idxPage-1);
            if (levelIconsPage!=null){
                if (groundMoveShift){
                    levelIconsPage.onDraw(canvas,paint,xBase-widthScreen,drawGroundPage,groundMoveShift);
                }
                else{
                    levelIconsPage.onDrawGrid(canvas,paint,xBase-widthScreen);
                }
            }
        }
        //Draw arrows
        LevelAuxIcon auxIconLeft=mapLevelAuxIcons.get("arrowLeft");
        LevelAuxIcon auxIconRight=mapLevelAuxIcons.get("arrowRight");
        // Arrow visibility follows the active page, and onTouchEvent ignores taps on arrows not
        // marked visible here.
        if (idxActPage>0){
            if (auxIconLeft!=null){
                auxIconLeft.setVisible(true);
                Bitmap bmp=auxIconLeft.getBitmap();
                if (bmp!=null){
                    canvas.drawBitmap(bmp,auxIconLeft.getX(),auxIconLeft.getY(),paint);
                }
            }
        }
        else{
            if (auxIconLeft!=null){
                auxIconLeft.setVisible(false);
            }
        }
        if (idxActPage<vecLevelIconsPage.size()-1){
            if (auxIconRight!=null){
                auxIconRight.setVisible(true);
                Bitmap bmp=auxIconRight.getBitmap();
                if (bmp!=null){
                    canvas.drawBitmap(bmp,auxIconRight.getX(),auxIconRight.getY(),paint);
                }
            }
        }
        else{
            if (auxIconRight!=null){
                auxIconRight.setVisible(false);
            }
        }
        if (bmpPagesCircles!=null && !bmpPagesCircles.isRecycled()){
            try{
                // Centred horizontally with its bottom one indicator height above the screen
                // bottom; if drawing throws IllegalArgumentException, the indicator is skipped for
                // that frame.
                canvas.drawBitmap(bmpPagesCircles,(widthScreen/2)-(bmpPagesCircles.getWidth()/2),heightScreen-(bmpPagesCircles.getHeight()*2),new Paint());
            }
            catch (IllegalArgumentException e){

            }
        }
    }

    /**
     * Returns true when the event was consumed: a tap or drag start, a tracked move, or a release
     * on the pressed icon.
     */
    public boolean onTouchEvent(MotionEvent event){
        int xClick=(int)event.getX();
        int yClick=(int)event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isTouch=true;
                LevelAuxIcon auxIcon=mapLevelAuxIcons.get("arrowRight");
                // An arrow tap outranks an icon under the same point.
                if (auxIcon!=null && auxIcon.isVisible() && auxIcon.onXY(xClick,yClick)){
                    // An arrow tap acts as a drag of 101 px, just past the 100 px threshold in
                    // autoAdjustPage, so the page animates over instead of snapping back.
                    // xTouchPage stays -1, so finger moves before the release are not read as a
                    // drag and cannot turn the animation back.
                    xTouchPage=-1;
                    xTouchPageLast=1;
                    xTouchPageDif=-101;
                    autoAdjustPage=true;
                }
                else{
                    auxIcon=mapLevelAuxIcons.get("arrowLeft");
                    if (auxIcon!=null && auxIcon.isVisible() && auxIcon.onXY(xClick,yClick)){
                        xTouchPage=-1;
                        xTouchPageLast=1;
                        // Mirror of the right arrow: +101 animates towards the previous page.
                        xTouchPageDif=101;
                        autoAdjustPage=true;
                    }
                    else{
                        LevelIcon levelIcon;
                        // Any other press records the icon under it and starts a drag at xClick
                        // with no offset.
                        LevelIconsPage levelIconsPage=getLevelIconsPage(getIdxActPage());
                        if (levelIconsPage!=null){
                            levelIcon=levelIconsPage.getLevelIconAt(xClick,yClick);
                            if (levelIcon!=null){
                                levelIconTouch=levelIcon;
                            }
                        }
                        xTouchPage =xClick;
                        xTouchPageLast=xClick;
                        xTouchPageDif=0;
                    }
                }
                return true;
            // A release inside the pressed icon is a tap; otherwise a tracked drag starts the page
            // animation.
            case MotionEvent.ACTION_UP:
                isTouch=false;
                if (levelIconTouch!=null){
                    if (levelIconTouch.contains(xClick,yClick)){
                        if (levelIconTouchReceiver!=null){
                            levelIconTouchReceiver.onTouchIcon(levelIconTouch);
                            levelIconTouch=null;
                        }
                        return true;
                    }
                }
                // autoAdjustPage then either completes the move (offset beyond 100 px) or snaps
                // back.
                if (xTouchPage>-1){
                    autoAdjustPage=true;
                }
                levelIconTouch=null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (xTouchPage>-1){
                    // While an icon is pressed, moves within 15 px of the last accepted x are
                    // ignored so a shaky tap stays a tap: down at 200, a move to 210 is ignored,
                    // 216 starts the drag and clears the icon.
                    if (levelIconTouch==null || xTouchPageLast-15>xClick || xTouchPageLast+15<xClick){
                        xTouchPageLast=xClick;
                        int xDif=xClick- xTouchPage;
                        // Dragging past the first or last page is refused and the offset keeps its
                        // previous value.
                        if (xDif>0 && idxActPage==0){
                            return false;
                        }
                        if (xDif<0 && idxActPage==vecLevelIconsPage.size()-1){
                            return false;
                        }
                        xTouchPageDif =xDif;
                        levelIconTouch=null;
                        return true;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true whenever the frame must be redrawn: while the animation runs or a finger is
     * down.
     */
    public boolean onRun(){
        boolean runDraw=false;
        if (autoAdjustPage){
            if (autoAdjustPage() || runDraw){
                runDraw=true;
            }
        }
        if (isTouch){
            runDraw=true;
        }
        return runDraw;
    }

    /**
     * Each call moves the offset 50 px further until it passes a screen width, then changes page
     * and resets the swipe state. From -101 on a 480 screen it takes 8 calls to reach -501 and
     * call nextPage. Offsets within 100 px reset at once. Always returns true.
     */
    private boolean autoAdjustPage(){
        if (xTouchPageDif >100){
            xTouchPageDif +=50;
            if (xTouchPageDif >widthScreen){
                autoAdjustPage=false;
                prevPage(1);
                xTouchPage=-1;
                xTouchPageLast =-1;
                xTouchPageDif=0;
            }
        }
        else if (xTouchPageDif <-100){
            xTouchPageDif -=50;
            if (xTouchPageDif <-widthScreen){
                autoAdjustPage=false;
                nextPage(1);
                xTouchPage=-1;
                xTouchPageLast =-1;
                xTouchPageDif=0;
            }
        }
        else{
            autoAdjustPage=false;
            xTouchPage=-1;
            xTouchPageLast =-1;
            xTouchPageDif=0;
        }
        // The indicator is rebuilt once the animation stops, after either a page change or a snap
        // back.
        if (!autoAdjustPage)
        {
            drawPagesCircles();
        }
        return true;
    }

    //----------------------------------------------------------------------------------
    //                                       STATIC METHODS
    //----------------------------------------------------------------------------------

    public static Bitmap loadImageScale(Resources resources,int idResource,int newWidth,int newHeight){
        // Reads only the bounds, then doubles the sample size while half the current size still
        // meets both targets, so the result is never smaller than requested. 2000x1500 to 400x300
        // ends at scale 4, a 500x375 decode.
        BitmapFactory.Options optInf=new BitmapFactory.Options();
        optInf.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(resources,idResource,optInf);
        int scale=1;
        while ((optInf.outWidth/scale)/2>=newWidth && (optInf.outHeight/scale)/2>=newHeight){
            scale*=2;
        }
        BitmapFactory.Options optBmp=new BitmapFactory.Options();
        optBmp.inSampleSize =scale;
        return BitmapFactory.decodeResource(resources,idResource,optBmp);
    }

    /**
     * Same sampling with the target taken from a factor: 1000x800 at 0.3 targets 300x240, ends at
     * scale 2 and decodes 500x400.
     */
    public static Bitmap loadImageScale(Resources resources,int idResource,float scalef){
        BitmapFactory.Options optInf=new BitmapFactory.Options();
        optInf.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(resources,idResource,optInf);
        int newWidth=(int)(optInf.outWidth*scalef);
        int newHeight=(int)(optInf.outHeight*scalef);
        int scale=1;
        while ((optInf.outWidth/scale)/2>=newWidth && (optInf.outHeight/scale)/2>=newHeight){
            scale*=2;
        }
        BitmapFactory.Options optBmp=new BitmapFactory.Options();
        optBmp.inSampleSize =scale;
        return BitmapFactory.decodeResource(resources,idResource,optBmp);
    }

    /**
     * Samples down as far as the target height allows, then scales to the exact height with the
     * width keeping the aspect ratio. 1000x2000 to height 500 targets 250x500, samples at 4 and
     * decodes 250x500 directly.
     */
    public static Bitmap loadImageScaleByHeight(Resources resources,int idResource,int newHeight){
        BitmapFactory.Options optInf=new BitmapFactory.Options();
        optInf.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(resources,idResource,optInf);
        float scalef=(float)newHeight/(float)optInf.outHeight;
        int newWidth=(int)(optInf.outWidth*scalef);
        int scale=1;
        while ((optInf.outWidth/scale)/2>=newWidth && (optInf.outHeight/scale)/2>=newHeight){
            scale*=2;
        }
        BitmapFactory.Options optBmp=new BitmapFactory.Options();
        optBmp.inSampleSize=scale;
        Bitmap bmpRet,bmpTemp;
        bmpTemp=BitmapFactory.decodeResource(resources,idResource,optBmp);
        bmpRet=Bitmap.createScaledBitmap(bmpTemp,newWidth,newHeight,false);
        // createScaledBitmap returns its input when the size already matches, and that one is kept.
        if (bmpRet!=bmpTemp){
            bmpTemp.recycle();
        }
        return bmpRet;
    }

    public static Bitmap readImage(Resources resources,int idResource){
        return BitmapFactory.decodeResource(resources,idResource);
    }

    /**
     * Returns {width, height} from the bounds without decoding pixels.
     */
    public static int[] readImageSize(Resources resources,int idResource){
        BitmapFactory.Options optInf=new BitmapFactory.Options();
        optInf.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(resources,idResource,optInf);
        int ret[]={optInf.outWidth,optInf.outHeight};
        return ret;
    }

    /**
     * Draws the source with saturation 0 into a new RGB_565 bitmap, which has no alpha channel, so
     * the copy is opaque. The source is left as is.
     */
    public static Bitmap getGreyscale(Bitmap bmpOriginal){
        int width,height;
        height=bmpOriginal.getHeight();
        width=bmpOriginal.getWidth();
        Bitmap bmpGrayscale=Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
        Canvas c=new Canvas(bmpGrayscale);
        Paint paint=new Paint();
        ColorMatrix cm=new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f=new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal,0,0,paint);
        return bmpGrayscale;
    }

    /**
     * CLEAR mode sets every pixel to fully transparent.
     */
    public static Bitmap createBitmapTransparent(int width,int height){
        Bitmap bmpTrans=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvasTrans=new Canvas(bmpTrans);
        Paint paintTrans=new Paint();
        paintTrans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvasTrans.drawRect(0,0,width,height,paintTrans);
        return bmpTrans;
    }

    /**
     * Paints a mutable copy of the source through a clamped shader into a rounded rectangle with
     * radii xRad and yRad; the corners outside it stay transparent.
     */
    public static Bitmap getBitmapRound(Bitmap bmpOrg,int xRad,int yRad){
        Bitmap bmpTrans=createBitmapTransparent(bmpOrg.getWidth(),bmpOrg.getHeight());
        Canvas canvasTrans=new Canvas(bmpTrans);
        Bitmap bmpShader=Bitmap.createScaledBitmap(bmpOrg,bmpOrg.getWidth(),bmpOrg.getHeight(),true).copy(bmpOrg.getConfig(),true);
        BitmapShader shader=new BitmapShader(bmpShader,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        Paint paintShader=new Paint();
        paintShader.setAntiAlias(true);
        paintShader.setShader(shader);
        RectF rect=new RectF(0.0f,0.0f,bmpShader.getWidth(),bmpShader.getHeight());
        canvasTrans.drawRoundRect(rect,xRad,yRad,paintShader);
        return bmpTrans;
    }

    /**
     * Width follows the aspect ratio and is truncated: 300x200 to height 450 gives 450x450. The
     * source is not recycled here; disposeIcons recycles it itself.
     */
    public static Bitmap getBitmapScaledByHeight(Bitmap bmpOrg,int newHeight){
        float scalef=(float)newHeight/(float)bmpOrg.getHeight();
        int newWidth=(int)(bmpOrg.getWidth()*scalef);
        Bitmap bmpRet=Bitmap.createScaledBitmap(bmpOrg,newWidth,newHeight,false);
        return bmpRet;
    }

    /**
     * Works on a mutable copy, so the source bitmap is unchanged and the detail lands at the given
     * offset.
     */
    public static Bitmap addBitmapDetail(Bitmap bmpOrg,Bitmap bmpDetail,int xDetail,int yDetail){
        Bitmap bmpRet=bmpOrg.copy(bmpOrg.getConfig(),true);
        Canvas canvasTrans=new Canvas(bmpRet);
        Paint paint=new Paint();
        canvasTrans.drawBitmap(bmpDetail,xDetail,yDetail,paint);
        return bmpRet;
    }

    /**
     * Recycles every bitmap the controller owns, including the circle images handed to
     * setPagesCircleImages, and lets each page release itself. Vectors set to null mean
     * disposeIcons and onDraw cannot run afterwards.
     */
    public void removeController(){
        if (vecGroundPages!=null){
            for (Bitmap bmp:vecGroundPages){
                bmp.recycle();
            }
            vecGroundPages.removeAllElements();
            vecGroundPages=null;
        }
        if (vecLevelIconsPage!=null){
            for (LevelIconsPage levelIconsPage:vecLevelIconsPage){
                levelIconsPage.remove();
            }
            vecLevelIconsPage=null;
        }
        if (bmpPagesCircles!=null){
            bmpPagesCircles.recycle();
            bmpPagesCircles=null;
        }
        if (bmpPagesTransp!=null){
            bmpPagesTransp.recycle();
            bmpPagesTransp=null;
        }
        if (bmpPageCircleFill!=null){
            bmpPageCircleFill.recycle();
            bmpPageCircleFill=null;
        }
        if (bmpPageCircleVoid!=null){
            bmpPageCircleVoid.recycle();
            bmpPageCircleVoid=null;
        }
    }
}
