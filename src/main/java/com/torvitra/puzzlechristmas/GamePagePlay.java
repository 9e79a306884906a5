package com.torvitra.puzzlechristmas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvitra.utilapp.IconController;
import com.torvitra.utilapp.ResourceBuilder;

import java.util.Properties;
import java.util.Vector;

/**
 * Pagina de juego
 */
public class GamePagePlay extends GamePage {

	/**
	 * Index comes from the "game.size" property. The last entry, -1, leaves widthPuzzle below 1,
	 * so restart derives the size from the screen width instead.
	 */
	static private int puzzleSizes[] = {3,4,5,-1};		// Tipos de juegos
	
	private IconController iconControllerInterlevels;	// Controlador de iconos
	private IconController iconControllerLevelEnd;	// Controlador de iconos
	private IconController iconControllerPuzzle;		// Controlador de iconos

	private Typeface typefaceDef, typefaceAlt;		// Tipografía
	protected Paint paintImage,paintText,paintBtn,paintBtnGray;	// Objetos de pintura
	protected Paint paintHint,paintHint2;

	private Bitmap bmpGround;			// Recursos
	private Bitmap bmpImg;				// Imagen del Puzzle lograda
	private Bitmap bmpImgGray;			// Imagen del Puzzle
	private Bitmap bmpBarUpRed, bmpBarUpGreen;
	private Bitmap arrPuzzleBmp[];		// Elementos del Puzzle

	/**
	 * Tile index per cell, row first. The solved layout holds x+width*y in each cell, and -1 marks
	 * the single void.
	 */
	private int arrPuzzle[][];			// Grid del Puzzle

	private PuzzleButton buttonStir, buttonResolve;
	private PuzzleButton buttonMenu, buttonPrev, buttonPrevGray, buttonNext, buttonNext2, buttonNextGray;
	private PuzzleButton buttonEye;

	// Configuración del programa
	private boolean cnfUseImageGray = true;	// Usar imagen gris
	private boolean cnfNextFree = true;		// Se desbloquea el siguiente nivel
	private int cnfAutoRunTime = 1;			// Segundos de espera del autorun
	private int cnfDisorderSteps = -1;		// Pasos del entreveramiento
	private boolean cnfShowBlockHint = true;	// Visualiza el número del hueco

	private long tsStart;						// Timestamp del inicio del juego
	private long secondsPlayPrev = 0;			// Control de segundos
	private boolean lockPuzzleInit = false;		// Bloquear puzzle incial

	private boolean isResolved;					// Mostrar imagen lograda
	private boolean isComplet;					// Granilla Comprobada
	private boolean autoRunOn;					// Ejecutar juego Auto
	private boolean pointsEnabled;				// Activar Puntuaciones
	private int nextUnleashed;					// Clicks para desbloquear next
	private boolean gameComplet = false;		// Juego completado
	
	private int xOffs, yOffs;					// Desplazamietno Juego
	private int widthWin, heightWin;			// Target principal
	private int widthPuzzle, heightPuzzle;		// Alto del Puzzle (ocultos)
	private int widthImg, heightImg;			// Tamaño de la targets
	private int widthBlock, heightBlock;		// Tamaño Bloque principal

	private boolean runDisorder, runDisorderStep;	// En proceso de desordenar
	private int runDisorderCount,runDisorderPrev;	// Control entreveramiento
	private boolean runResolve, runResolveStep;		// En proceso de resolver
	private int disorderSteps;					// Pasos totales entreveramiento

	private PuzzleBlockMove blockMove;			// Bloque que se esta moviendo (manualmente)
	private PuzzleBlockMove blockMoveSound;		// Control de sonido del Bloque movido
	private int xBlockVoid, yBlockVoid;				// Hueco de desplazamiento
	/**
	 * History of void positions, oldest first. The first entry is the start position; an entry of
	 * {-1,-1} marks a restored layout that cannot be undone past.
	 */
	private Vector<int[]> vecMovings;			// Lista de desplazamientos
	private int countMovings;					// Contador de desplazamientos
	private boolean showEye;					// Indica que se esta mostrando imagen grande

	// Variables de puntuación
	private long screenCalcMaxScore;			// Puntuación calculada de la pantalla (jugada perfecta)
	private long screenPersonalActScore;			// Puntuación propia actual de la pantalla
	private long screenPersonalBestScore;			// Puntuación propia de la pantalla
	private long totalPersonalActScore;				// Puntuación total act
	private long totalPersonalBestScore;				// Puntuación total max

	// Variables internas
	private int idxScreenId;					// Indice de las pantallas
	private String jsonGame;					// Datos grabados y pasados del juego

	// Imagenes resueltas
	private Vector<Integer> vecImageIds;
	/**
	 * Parallel to vecImageIds: the best score of each screen, 0 while unsolved.
	 */
	private Vector<Integer> vecResolveds;

	// Sonido
	private SoundManager soundManager;


	/**
	 * Constructor contexto
	 */
	public GamePagePlay(GameView gameView){
		super(gameView);
	}
	/**
	 * Inicialización
	 */
	@Override
	public void init(Context context, Properties properties) {
		int idxSize = Integer.parseInt(properties.getProperty("game.size"));
		int size = puzzleSizes[idxSize];
		
		// Propiedades
		screenPersonalBestScore = Integer.parseInt(properties.getProperty("game.maxScore"));	// Carga
		screenPersonalActScore = screenPersonalBestScore;
		jsonGame = properties.getProperty("game.jsonSaved");
		tsStart = 0;

		// Sonido
		soundManager = new SoundManager(getContext(), -1);
		soundManager.loadSoundRes("move", R.raw.move);
		soundManager.loadSoundRes("applause", R.raw.applause);

		// Construcción inicial
		typefaceDef = Typeface.DEFAULT_BOLD;
		paintImage = new Paint();
		paintText = new Paint();
		paintText.setTypeface(typefaceDef);
		paintText.setAntiAlias(true);
		paintText.setTextSize(18);
		paintText.setStyle(Style.FILL_AND_STROKE);
		paintText.setColor(Color.WHITE);
		paintHint = new Paint();
		paintHint.setTypeface(typefaceDef);
		paintHint.setAntiAlias(false);
		paintHint.setTextSize(11);
		paintHint.setStyle(Style.FILL_AND_STROKE);
		paintHint.setColor(Color.WHITE);
		paintHint2 = new Paint(paintHint);
		paintHint2.setTextSize(10);
		paintHint2.setColor(Color.BLACK);
		paintBtn = new Paint();
		paintBtn.setTypeface(Typeface.DEFAULT_BOLD);
		paintBtn.setAntiAlias(true);
		paintBtn.setTextSize(32);
		paintBtn.setStyle(Style.FILL_AND_STROKE);
		paintBtn.setColor(Color.YELLOW);
		paintBtnGray = new Paint(paintBtn);
		paintBtnGray.setColor(Color.GRAY);

		// Inicialización
		bmpGround = null;
		bmpImg = null;
		bmpImgGray = null;
		arrPuzzle = null;
		arrPuzzleBmp = null;
		widthWin = 0;
		heightWin = 0;
		widthImg=0;
		heightImg=0;
		widthBlock=0;
		heightBlock=0;
		widthPuzzle=size;
		heightPuzzle=size;
		xOffs = 0;
		yOffs = 0;


		iconControllerPuzzle = null;
		iconControllerLevelEnd = null;
		iconControllerInterlevels = null;

		screenCalcMaxScore = 0;
		screenPersonalActScore = 0;
		screenPersonalBestScore = 0;
		totalPersonalActScore = 0;
		totalPersonalBestScore = 0;
		idxScreenId = 0;

		// Cargamos todos los puzzles (imagenes)
		loadPuzzleImagesIDs();
	}
	
	/**
	 * Get de la imagen actual del puzzle
	 */
	protected int getScreenImageId(){
		return vecImageIds.get(idxScreenId);
	}
	
	/**
	 * Siguiente pantalla (cambio de imagen)
	 */
	protected int nextImageResId(){
		// Wraps from the last screen back to the first.
		idxScreenId++;
		if (idxScreenId>=vecImageIds.size()) idxScreenId = 0;
		return vecImageIds.get(idxScreenId);
	}
	
	/**
	 * Pantalla anterior (cambio de imagen)
	 */
	protected int prevImageResId(){
		// Clamps at the first screen instead of wrapping.
		idxScreenId--;
		if (idxScreenId<0) idxScreenId = 0;
		return vecImageIds.get(idxScreenId);
	}
	
	private void loadPuzzleImagesIDs(){
		vecImageIds = new Vector<>();
		vecResolveds = new Vector<>();
		// Only resources named puzzle_00 to puzzle_99 are probed. Missing numbers are skipped, so
		// screen indices stay dense and need not match the number in the name.
		for (int idx=0;idx<100;idx++){
			String strIdx = String.valueOf(idx);
			// Pads to two digits, e.g. 7 becomes "07".
			if (strIdx.length()==1) strIdx = "0"+strIdx;
			int idRes = ResourceBuilder.getResourceId(context,"puzzle_"+strIdx,"drawable");
			if (idRes>0){
				vecImageIds.add(idRes);
				vecResolveds.add(0);
			}
		}
	}
	
	/** 
	 * Cambio de tamaño de la vista o el render
	 **/
	@Override
	protected void onSize(int width, int height) {
		// Only the first usable size is taken; later size changes keep the layout built from it.
		if (!this.exitNow && (widthWin<=0 || heightWin<=0)) {
			// widthWin must be set before restart runs, since getAutoSize divides it by a block
			// width in pixels.
			widthWin = width;
			heightWin = height;

			// Tamaño del cuadrado targets
			widthImg = widthWin;
			heightImg = heightWin;
			// Square play area from the shorter side.
			if (widthImg > heightImg) widthImg = heightImg;
			if (heightImg > widthImg) heightImg = widthImg;
			int baseSize = widthImg;
			float relSize = (float)heightWin/(float)widthWin;

			// On screens less than 1.46 times taller than wide, the square shrinks so the top bar
			// and the buttons still fit. Example: 1080x1200 gives 1.111/1.46 = 0.761, so the
			// square is 821 pixels.
			if (relSize < 1.46f){
				float relNew = relSize/1.46f;
				widthImg = (int)(baseSize*relNew);
				heightImg = widthImg;
			}

			// Centramos la target
			restart();	// Reset, antes del centrado ¡¡¡
			// Horizontal centring uses the shrunken square; yOffs is set later from the bar
			// height.
			xOffs = width/2 - widthImg/2;
			int idScreenImg = getScreenImageId();

			// Juego por primera vez, se carga el nivel sin aviso
			if (bmpImg==null){
				// Primera vez
				buttonNext = null;
				loadScreenPuzzle(idScreenImg);
			}
		}
	}

	/**
	 * Reset. Carga el puzzle de la pantalla indicada.
	 */
	@Override
	protected void restart(){
		if (!this.exitNow){
			// Inicialización Varibales
			secondsPlayPrev = 0;
			stopTime();
			stopProcess();
			// Valor por defecto del tamaño
			if (widthPuzzle<1){
				widthPuzzle = getAutoSize();
				heightPuzzle = widthPuzzle; 	// Alto del Puzzle (ocultos)
			} 
			runResolve = false;
			runResolveStep = false;
			runDisorder = false;
			runDisorderStep = false;
			runDisorderCount = 0;
			runDisorderPrev = -1;
			isResolved = false;
			isComplet = false;
			autoRunOn = false;
			pointsEnabled = false;
			nextUnleashed = 0;
			// Varios
			removeImages();
			// Elementos del puzzle
			blockMove = null;
			blockMoveSound = null;
			vecMovings = new Vector<int[]>();
			// Runs before the scores and arrays below are read, so a saved game can replace
			// idxScreenId, vecResolveds and arrPuzzle first.
			buildJSonGame();	// Load configuración juego (si procede)
			// Score de la pantalla
			screenPersonalBestScore = vecResolveds.get(idxScreenId);
			screenPersonalActScore = screenPersonalBestScore;
			if (screenPersonalBestScore>0) isResolved = true;	// Nivel completado, se reenvia imagen y puzzle resuelto
			// Si no se ha resuelto cargamos publis
			if (!isResolved){
				activity.showPopupPubli();
			}
			// Array de datos elementales
			if (arrPuzzle==null){
				// Allocated only once, so a grid restored from the saved game survives.
				// loadScreenPuzzle refills it unless lockPuzzleInit is set.
				arrPuzzle = new int[heightPuzzle][widthPuzzle];
			}
			// Always rebuilt; removeImages has already recycled the previous tiles.
			arrPuzzleBmp = new Bitmap[heightPuzzle*widthPuzzle];
			// Calculamos el score máximo
			calcScreenMaxScore();
		}
	}

	/**
	 * Carga el tipo de puzzle elegido
	 */
	protected void loadScreenPuzzle(int idScreenImg){
		if (!this.exitNow){
			// Tamaño de los bloques
			widthBlock = widthImg / widthPuzzle;
			heightBlock = heightImg / heightPuzzle;

			// Cargamos los iconos
			synchronized (paintText) {
				// Imagenes de los game controll para el puzzle
				if (bmpGround==null) {

					// Dimensiones de las imagenes de la puntuación en la parte de abajo
					paintHint.setTextSize(widthBlock/5);
					paintHint2.setTextSize(widthBlock/5-1);
					// Example: a width of 1080 gives buttons of 360x120 with icons scaled to
					// 180x120.
					int widthButton = widthWin/3;
					int heightButton = widthButton/3;

					// Creamos las imagenes a partir de los recursos
					Bitmap bmpMenu = ResourceBuilder.readBitmapScale(getResources(),R.drawable.menu_blue204x204,widthButton/2,heightButton);
					Bitmap bmpPlay = ResourceBuilder.readBitmapScale(getResources(),R.drawable.play_blue256x256,widthButton/2,heightButton);
					Bitmap bmpReload = ResourceBuilder.readBitmapScale(getResources(),R.drawable.reload_greenblue256x256,widthButton/2,heightButton);
					Bitmap bmpPrev = ResourceBuilder.readBitmapScale(getResources(),R.drawable.prev_green256x256,widthButton/2,heightButton);
					Bitmap bmpPrevGray = ResourceBuilder.readBitmapScale(getResources(),R.drawable.prev_gray256x256,widthButton/2,heightButton);
					Bitmap bmpNext = ResourceBuilder.readBitmapScale(getResources(),R.drawable.next_green256x256,widthButton/2,heightButton);
					Bitmap bmpNextGray = ResourceBuilder.readBitmapScale(getResources(),R.drawable.next_gray256x256,widthButton/2,heightButton);
					Bitmap bmpNext2 = ResourceBuilder.readBitmapScale(getResources(),R.drawable.next2_green256x256,widthButton/2,heightButton);

					bmpGround = ResourceBuilder.readBitmapScale(getResources(),R.drawable.ground800x800,widthImg-1,heightImg-1);
					// Bar height is four fifths of the button height (96 for 120). It becomes
					// yOffs, the top of the play area.
					bmpBarUpRed = ResourceBuilder.readBitmapScale(getResources(),R.drawable.bar_red,-1,heightButton/5*4);
					bmpBarUpGreen = ResourceBuilder.readBitmapScale(getResources(),R.drawable.bar_green,bmpBarUpRed.getWidth(),bmpBarUpRed.getHeight());
					yOffs = bmpBarUpRed.getHeight();

					paintText.setTextSize(bmpBarUpRed.getHeight()/2);
					paintBtn.setTextSize(paintText.getTextSize());
					paintBtnGray.setTextSize(paintBtn.getTextSize());

					// Botones puntuación
					int yButtons = yOffs+heightImg+(bmpBarUpRed.getHeight()/2);
					buttonStir = new PuzzleButton(bmpPlay,0,yButtons);
					buttonResolve = new PuzzleButton(bmpReload,0,yButtons);
					buttonMenu = new PuzzleButton(bmpMenu,buttonStir.getWidth(),yButtons);
					buttonPrev = new PuzzleButton(bmpPrev, widthWin-bmpNext.getWidth()*2,yButtons);
					buttonPrevGray = new PuzzleButton(bmpPrevGray,widthWin-bmpNext.getWidth()*2,yButtons);
					buttonNext = new PuzzleButton(bmpNext,widthWin-bmpNext.getWidth(),yButtons);
					buttonNext2 = new PuzzleButton(bmpNext2,widthWin-bmpNext.getWidth(),yButtons);
					buttonNextGray = new PuzzleButton(bmpNextGray,widthWin-bmpNext.getWidth(),yButtons);
				}
				// Arreglo los botones
				if(cnfNextFree){
					// buttonNext itself stays disabled here; onDraw picks by isResolved which of
					// the next buttons is drawn.
					buttonNext.enable(false);
					buttonNextGray.enable(false);
					buttonNext2.enable(true);
				} else {
					buttonNext.enable(false);
					buttonNextGray.enable(false);
					buttonNext2.enable(false);
				}
				if (idxScreenId>0){
					buttonPrev.enable(true);
				} else {
					buttonPrev.enable(false);
				}

				if (bmpImg==null){
					// Se cargan la imagen del Puzzle grande
					bmpImg = ResourceBuilder.readBitmapScale(getResources(),idScreenImg,widthImg,heightImg);

					if (cnfUseImageGray)
						bmpImgGray = ResourceBuilder.createBitmapGray(bmpImg);
					else
						bmpImgGray = bmpImg;

					// Botón del ojo
					{
						// Thumbnail of the full image at 1.5 times the button height, centred
						// horizontally and aligned with the middle of the stir button.
						int sizeEye = (int)(buttonResolve.getHeight()*1.5f);
						Bitmap bmpEye = Bitmap.createScaledBitmap(bmpImg,sizeEye,sizeEye,false);
						buttonEye = new PuzzleButton(bmpEye, widthWin/2-bmpEye.getWidth()/2, buttonStir.getY()+buttonStir.getHeight()/2-bmpEye.getHeight()/2);
					}

					// Generamos las miniImegenes partiendo la grande
					int inc = 1;
					for (int y=0;y<heightPuzzle;y++){
						for (int x=0;x<widthPuzzle;x++){
							Bitmap bmp, bmpAux;
							// Tile number, e.g. cell (2,1) in a 4x4 grid is 6. A restored game
							// keeps the grid from the save and only rebuilds the tile images.
							int idx = x+widthPuzzle*y;
							// Array del dato de juego
							if (!lockPuzzleInit) arrPuzzle[y][x] = idx;
							// Miniimagen troceada. Le añadimos un degrade (simulador)
							bmp = Bitmap.createBitmap(bmpImg,widthBlock*x,heightBlock*y,widthBlock-1,heightBlock-1);
							// Efecto bloque
							bmpAux = ResourceBuilder.createBitmapRectShadow(bmp);
							// Each step makes a new bitmap, so the previous one is recycled at
							// once.
							bmp.recycle();
							bmp = bmpAux;
							// Cifra
							if (cnfShowBlockHint && idxScreenId<9){
								// Numbers on the tiles are 1-based and appear only on the first
								// nine screens.
								String txtHint = String.valueOf(inc);
								int xHint = bmp.getWidth()-(int)paintHint.measureText(txtHint,0,txtHint.length())-4;
								int yHint = 4;
								bmpAux = ResourceBuilder.createBitmapWithText(bmp,txtHint,xHint,yHint,paintHint);
								bmp.recycle();
								bmp = bmpAux;
								// Texto sombra
								bmpAux = ResourceBuilder.createBitmapWithText(bmp,txtHint,xHint+1,yHint+1,paintHint2);
								bmp.recycle();
								bmp = bmpAux;
							}
							if (bmp!=null) arrPuzzleBmp[idx] = bmp;
							// Miniimagen del puzzle en juego
							inc++;
						}
					}

					// Se agrega un hueco en el extremos inferior derecho
					if(!lockPuzzleInit) {
						// New games start solved with the void at the bottom-right; the stir then
						// shuffles from there.
						xBlockVoid = widthPuzzle-1;
						yBlockVoid = heightPuzzle-1;
						arrPuzzle[yBlockVoid][xBlockVoid] = -1;
					} else {
						// Sentinel so that resolving stops at the restored layout and then snaps
						// the grid to solved.
						vecMovings.add(new int[]{-1,-1});
					}
					// Array de datos de los moviminetos (hueco)
					vecMovings.add(new int[]{xBlockVoid,yBlockVoid});
				}

				// Comprueba si se ha completado
				countMovings = 0;
				// Sets isComplet from the grid; a solved start shows the stir button.
				isComplet();
				startProcess();
			}
		}
	}

	/**
	 * Click a la pantalla
	 * 1. Elige el elemento a mover y lo agarra
	 * 2. Va moviendo según la coordenada de la pantalla
	 * 3. Si mueve suficiente lo libera
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean fRet = false;
		if (!exitNow){
			int event_action = event.getAction();
			int x = (int)event.getX();
			int y = (int)event.getY();

			// Activando en controlador de las imagenes del fin del juego
			if (event_action==MotionEvent.ACTION_DOWN){

				// The menu button passes the indices of solved screens, e.g. "0,2,5".
				if (blockMove==null && buttonMenu.contains(x, y)){
					// Boton Menu
					stopTime();
					startProcess();
					// Indicamos los indices de las imagenes resueltas
					Properties propertiesNavigate = new Properties();
					String strIds = "";
					for (int idx=0;idx<vecResolveds.size();idx++){
						if (vecResolveds.get(idx)>0){
							if (strIds.length()>0) strIds += ",";
							strIds += idx;
						}
					}
					propertiesNavigate.setProperty("idxResResolveds",strIds);
					gameView.changePageTo(GameViewPuzzlet.GAME_PAGE_LEVELS,propertiesNavigate);
					fRet = true;
				} else
					// Juego
					if (blockMove==null && !runDisorder && !runResolve
						&& (isResolved || lockPuzzleInit || (cnfAutoRunTime<0) || (cnfAutoRunTime>=0 && tsStart>0))){

					// Grabbing a tile needs no auto-move in progress and either a solved screen, a
					// restored game, autorun turned off, or the page timer having ticked once.
					int pos[] = getBlockTouch(x, y);
					if (pos!=null){
						// Block positions from here on are relative to the play area.
						x -= xOffs;
						y -= yOffs;
						int xGrid = pos[0];
						int yGrid = pos[1];
						// Se coje el primer click como elemento a mover
						blockMove = new PuzzleBlockMove(arrPuzzle[yGrid][xGrid], xGrid, yGrid, x, y, widthBlock);
						startTime(false);
						invalidate();
						nextUnleashed = 0;
						fRet = true;
					}
				}
				// Botones 
				if (!fRet && blockMove==null){
					if (buttonEye.contains(x, y)){
						nextUnleashed = 0;
						// Se muestra la imagen original de grande
						showEye = true;
						invalidate();
						fRet = true;
					} else {
						// Juego
						showEye = false;
						// Resolve is offered only while unsolved and with history to undo;
						// otherwise the same spot acts as stir.
						if (!isComplet && vecMovings.size()>1){
							if ((!runDisorder) && (!runResolve)){
								if (buttonResolve.contains(x, y)){
									// Se resuelve el puzzle deshaciendo los movimientos
									nextUnleashed = 0;
									pointsEnabled = false; // No puntua
									runResolve = true;
									stopTime();
									fRet = true;
								}
							}
						} else { 
							// Estando finalizado realiza la función de stir, re-entrevera
							if (buttonStir.contains(x, y)){
								nextUnleashed = 0;
								// Se indica inicio del juego ordenador			
								runDisorder = true;
								startTime(true);
								fRet = true;
							}	
						}
						// Botones next y prev
						if (!fRet){
							if (!this.isResolved && !cnfNextFree){
								// Taps on the locked next button must be consecutive, since any
								// other touch resets the counter. The eleventh tap unlocks the
								// next screen.
								if (buttonNextGray.contains(x, y)){
									// Boton bloqueado: crecemos el contador 
									nextUnleashed++;
									// Desbloquear level con mas de 10 toques
									if (nextUnleashed>10){
										isResolved = true; // Desbloquear
									}
								} 
							} else if ((buttonNext.contains(x, y)) || (buttonNext2.contains(x, y))){
								// Boton siguiente nivel
								lockPuzzleInit = false;
								// Clearing the lock makes loadScreenPuzzle build a fresh grid
								// instead of reusing a restored one.
								int idScreenImg = nextImageResId();
								restart();
								loadScreenPuzzle(idScreenImg);
								invalidate();
								fRet = true;
							}
							if (!fRet && (idxScreenId>0) && (buttonPrev.contains(x, y))){
								// Boton puzzle previo
								lockPuzzleInit = false;
								int idScreenImg = prevImageResId();
								restart();
								loadScreenPuzzle(idScreenImg);
								invalidate();
								fRet = true;
							}
						}
					}
				}
			}

			// Movimiento
			if (event_action==MotionEvent.ACTION_MOVE){
				nextUnleashed = 0;
				// Moves during an auto-move are ignored.
				if (blockMove!=null && (!blockMove.isAutoMove())){
					x -= xOffs;
					y -= yOffs;
					// Controlar si se puede mover
					int xGrid = blockMove.getGridX();
					int yGrid = blockMove.getGridY();
					int pos[] = getCollindantBlockVoid(xGrid, yGrid);
					if (pos!=null){
						int xGridVoid = pos[0];
						int yGridVoid = pos[1];
						// Se puede mover
						boolean fMoved = false;
						// Moviendo en X
						if (x<blockMove.getMoveX() && ((xGridVoid<xGrid) || (blockMove.isMovedX()))){
							blockMove.moveX(x-blockMove.getMoveX());
							fMoved = true;
						}
						if (x>blockMove.getMoveX() && ((xGridVoid>xGrid) || (blockMove.isMovedX()))){
							blockMove.moveX(x-blockMove.getMoveX());
							fMoved = true;
						}
						if (y<blockMove.getMoveY() && ((yGridVoid<yGrid) || (blockMove.isMovedY()))){
							blockMove.moveY(y-blockMove.getMoveY());
							fMoved = true;
						}
						if (y>blockMove.getMoveY() && ((yGridVoid>yGrid) || (blockMove.isMovedY()))){
							blockMove.moveY(y-blockMove.getMoveY());
							fMoved = true;
						}
						if (fMoved){
							// Conir el tiempo si estaba parado
							startTime(false);
							// solo se produce un sonido por movimiento
							if (blockMoveSound==null || blockMoveSound!=blockMove){
								// Sonido
								blockMoveSound = blockMove;
								// One sound per grabbed block, not per move event.
								soundManager.playSound("move");
							}
							// Repintado
							invalidate();
							fRet = true;
						}
					}
				}
			}

			// Liberar
			if (event_action==MotionEvent.ACTION_UP){
				// Se finaliza de mover el bloque
				if (blockMove != null && (!blockMove.isAutoMove())){
					long ts = System.currentTimeMillis(); 
					// A release within 500 ms of grabbing counts as a tap and sends the block
					// straight to the void.
					if (ts-blockMove.getTsCreate()<500){
						// Se mueve directo si es un toque; sin arrastre, un pixel hacia el hueco da la dirección
						int pos[] = getCollindantBlockVoid(blockMove.getGridX(), blockMove.getGridY());
						if (pos!=null && !blockMove.isMovedX() && !blockMove.isMovedY()){
							if (pos[0]!=blockMove.getGridX()) blockMove.moveX(pos[0]-blockMove.getGridX());
							else blockMove.moveY(pos[1]-blockMove.getGridY());
						}
						blockMove.resetTouchXY();
						blockMove.moveAutoToVoid();
					} else {
						// Si mueve al hueco
						blockMove.moveAuto();
					}
					// Conir el tiempo si estaba parado
					startTime(false);
					// Repintado
					invalidate();
					fRet = true;
					nextUnleashed = 0;
				} else
					// Botones de la targets grande
					if (blockMove==null && showEye){
						// Se oculta la imagen original de grande
						nextUnleashed = 0;
						showEye = false;
						invalidate();
						fRet = true;
					}
			}
		}
		return fRet;
	}

	/**
	 * Pintado
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!exitNow){
			try {
				// Barra de textos de datos superior
				int xBarUp = 0;
				// The bar is tiled across the width; the do-while draws it at least once.
				do {
					if (!isResolved){
						canvas.drawBitmap(bmpBarUpRed,xBarUp,0,paintImage);
					} else {
						canvas.drawBitmap(bmpBarUpGreen,xBarUp,0,paintImage);
					}
					xBarUp += (bmpBarUpRed.getWidth());
				} while (xBarUp<widthWin);

				// Imagen de fondo
				if (!showEye){
					canvas.drawBitmap(bmpGround, xOffs, yOffs, paintImage);	// Fondo

					// Granilla
					for (int y=0;y<heightPuzzle;y++)
						for (int x=0;x<widthPuzzle;x++){
							int idBlock = arrPuzzle[y][x];
							// The void and the dragged block are skipped here; the dragged one is
							// drawn on top later at its pixel position.
							if (idBlock>=0 && ((blockMove==null) || (!blockMove.isBlock(x, y)))){
								Bitmap bmpBlock = arrPuzzleBmp[idBlock];
								if (bmpBlock!=null){
									int xOffsX = xOffs + (x*widthBlock);
									int yOffsY = yOffs + (y*widthBlock);
									canvas.drawBitmap(bmpBlock,xOffsX,yOffsY,paintImage);
								}
							}
						}

					// Se muestra completado
					if (isResolved){
						// When solved, the last tile is drawn into the void to show the whole
						// picture.
						if (isComplet){
							if (blockMove==null){
								Bitmap bmpBlock = arrPuzzleBmp[widthPuzzle*heightPuzzle-1];
								int xOffsX = xOffs + ((widthPuzzle-1)*widthBlock);
								int yOffsY = yOffs + ((heightPuzzle-1)*heightBlock);
								canvas.drawBitmap(bmpBlock,xOffsX,yOffsY,paintImage);
							}
						}
					}
				} else {
					// Imagenes GRANDES, fondo
					if (isResolved)
						canvas.drawBitmap(bmpImg,xOffs,yOffs,paintImage);
					else
						canvas.drawBitmap(bmpImgGray,xOffs,yOffs,paintImage);
				}

				// Imagen (Bloque) que se mueve
				if (!showEye && (blockMove!=null)){
					Bitmap bmpBlock = arrPuzzleBmp[blockMove.getIdBlock()];
					int xOffsX = xOffs + blockMove.getCornerX();
					int yOffsY = yOffs + blockMove.getCornerY();
					canvas.drawBitmap(bmpBlock,xOffsX,yOffsY,paintImage);
				}
				
				if (!showEye){
					if (isComplet || vecMovings.size()<=1){
						// Botón Stir
						canvas.drawBitmap(buttonStir.getBmp(),buttonStir.getX(),buttonStir.getY(),paintImage);
					} else {
						// Botón Resolve
						canvas.drawBitmap(buttonResolve.getBmp(),buttonResolve.getX(),buttonResolve.getY(),paintImage);
					}

					if (!cnfNextFree && !isResolved){
						// Prev
						if (idxScreenId==0)
							canvas.drawBitmap(buttonPrevGray.drawButton(),buttonPrevGray.getX(),buttonPrevGray.getY(),paintImage);
						else
							canvas.drawBitmap(buttonPrev.drawButton(),buttonPrev.getX(),buttonPrev.getY(),paintImage);
						// Next bloqueado
						canvas.drawBitmap(buttonNextGray.drawButton(),buttonNextGray.getX(),buttonNextGray.getY(),paintImage);
					
					} else {
						// Prev
						if (idxScreenId==0)
							canvas.drawBitmap(buttonPrevGray.drawButton(),buttonPrevGray.getX(),buttonPrevGray.getY(),paintImage);
						else
							canvas.drawBitmap(buttonPrev.drawButton(),buttonPrev.getX(),buttonPrev.getY(),paintImage);

						if (isResolved)
							// Next desbloqueado
							canvas.drawBitmap(buttonNext.drawButton(),buttonNext.getX(),buttonNext.getY(),paintImage);
						else
							// Next bloqueado
							if (buttonNext2.isEnabled())
								canvas.drawBitmap(buttonNext2.drawButton(),buttonNext2.getX(),buttonNext2.getY(),paintImage);
							else
								canvas.drawBitmap(buttonNextGray.drawButton(),buttonNextGray.getX(),buttonNextGray.getY(),paintImage);
					}
				}				
				
				// Botón menu y cartel revelador
				canvas.drawBitmap(buttonMenu.getBmp(),buttonMenu.getX(),buttonMenu.getY(),paintImage);
				canvas.drawBitmap(buttonEye.getBmp(),buttonEye.getX(),buttonEye.getY(),paintImage);

				int w = (int)(ResourceBuilder.getTextSizeFloat(paintText,"W")[0]);
				String label = context.getString(R.string.bar_label_time)+countMovings;
				float widthLabel = ResourceBuilder.getTextSizeFloat(paintText,label)[0];
				// Baselines sit at three quarters of the bar minus 5, e.g. a 96-pixel bar puts the
				// text at 67.
				canvas.drawText(label, w*2, yOffs/4*3-5,paintText);
				label = context.getString(R.string.bar_label_points)+(int)screenPersonalActScore;
				widthLabel = ResourceBuilder.getTextSizeFloat(paintText,label)[0];
				canvas.drawText(label, widthWin/2-widthLabel/2, yOffs/4*3-5,paintText);
				label = context.getString(R.string.bar_label_Total)+(totalPersonalActScore);
				widthLabel = ResourceBuilder.getTextSizeFloat(paintText,label)[0];
				canvas.drawText(label, widthWin-widthLabel-w*2, yOffs/4*3-5,paintText);
				
			} catch(Exception ex){ex.printStackTrace();}
		}
	}


	/**
	 * Timer
	 * @param tsNow Timestamp actual
	 * @param timePlay Milisegundos de juego
	 */
	@Override
	protected boolean onTime(long tsNow, long timePlay) {
		boolean fRefresh = false;
		if (!exitNow){
			// The first tick fixes the start time that the autorun and grab rules measure from.
			if (tsStart<=0) tsStart = tsNow; // Timestamp de la activación
			// Tiempo
			long secondsPlay = (timePlay)/1000;
			if (secondsPlay!=secondsPlayPrev){
				secondsPlayPrev = secondsPlay;
				fRefresh = true;
			}
			// Auto run con tiempo 
			if (!isResolved && !isRunningTime())
				if ((!lockPuzzleInit) && (!isComplet)){
					// An unsolved screen starts its clock five seconds after the page began.
					if ((tsNow-tsStart)>5000){
						startTime(true);
					}

				}
			// Proceso general
			if (blockMove!=null && blockMove.isAutoMove()){
				// Automovido de bloque
				boolean fEndAutoMove = blockMove.moveAuto();
				// This branch runs once moveAuto returns false, which ends the animation.
				if (!fEndAutoMove){
					int idBlock = blockMove.getIdBlock();
					int xGridOrg = blockMove.getGridX();
					int yGridOrg = blockMove.getGridY();
					int xGridFinal = blockMove.getGridFinalX();
					int yGridFinal = blockMove.getGridFinalY();
					// Detección de cambio de bloque
					if ((xGridOrg!=xGridFinal) || (yGridOrg!=yGridFinal)){
						// Modificamos el arreglos
						xBlockVoid = xGridOrg;
						// The block's original cell becomes the void.
						yBlockVoid = yGridOrg;
						arrPuzzle[yBlockVoid][xBlockVoid] = -1;
						arrPuzzle[yGridFinal][xGridFinal] = idBlock;
						// Desplazamientos
						if ((!runResolve) && (vecMovings.size()<1001)){
							boolean fRegistrarMovimiento = true;
							if (vecMovings.size()>1){
								// Si vuelve por donde ha venido borrara el registro anterior (no se grava)
								int xyLast[] = vecMovings.get(vecMovings.size()-2);
								// Returning the void to where it just was cancels the last entry
								// instead of adding one. Example: [A, B] plus a move back to A
								// leaves [A].
								if (xyLast[0]==xBlockVoid && xyLast[1]==yBlockVoid){
									vecMovings.removeElementAt(vecMovings.size()-1);
									fRegistrarMovimiento = false;
								}
							}
							if (fRegistrarMovimiento) vecMovings.add(new int[]{xBlockVoid,yBlockVoid});
						} 
					}
					// Fin del proceso del Block con animación. Solo se llama 1 vez
					blockMoveStoped();
					// Borrar autoMove
					blockMove = null;
					blockMoveSound = null;
				}
				// Forzar repintado
				fRefresh = true;
			} else {		
				// Lanzador de autorun (arrancar despues espera)
				if ((!runDisorder) && (!isResolved) && (!autoRunOn) && (!lockPuzzleInit)){
					if (cnfAutoRunTime>=0){
						if (tsStart>0){
							// The timePlay argument is replaced by wall time since the first tick;
							// stirring starts after cnfAutoRunTime seconds.
							timePlay = System.currentTimeMillis()-tsStart;
							if (timePlay/1000>=cnfAutoRunTime){
								runDisorder = true;
							}
						}
					}
				}
				// Lanzador de autorun (modo ruido inicial)
				if (runDisorder){
					// Proceso de entreveramiento (stir)
					runButtonStart();
					soundManager.playSound("move");
					fRefresh = true;
				} else 
					// Restauración
					if (runResolve){
						runResolveStart();
						soundManager.playSound("move");
						fRefresh = true;
					}
			}	
		}
		// Respintado
		return fRefresh;
	}


	/**
	 * Blockmovin detenido. Se restaura la pausa
	 * Proceso de cada movimiento, en el:
	 * - Comprobar si esta completo
	 * - Desencadenar el runDisorder (autoentreveramiento)
	 * - Desencadena el runResolve (autodesentreveramiento)
	 */
	protected void blockMoveStoped(){
		// Only player moves made while scoring is on, that left their cell, count toward the score.
		if (!runDisorder && !runResolve && pointsEnabled && !blockMove.isBlock(blockMove.getGridFinalX(), blockMove.getGridFinalY())) countMovings ++;

		// Comprobación de la integridad del puzzle
		isComplet();

		// Proceso de entreveramiento inicial
		if (runDisorder){
			// Stir ends after disorderSteps moves. Scoring is turned on only then, so the shuffle
			// itself never scores.
			if (!(runDisorderCount>0 && runDisorderCount<disorderSteps)){
				// Final del entreveramiento
				runDisorder = false;
				runDisorderStep = false;
				runDisorderCount = 0;
				pointsEnabled = true; // Activacion final del stir
				if (isComplet) {
					pauseTime();
				}else {
					startTime(true); // restart time
				}
			} else {
				//Siguiente step
				runDisorderStep = false;	
			}
		} 
		// Proceso de desentreveramiento final
		if (runResolve){
			runResolveStep = false;
		}

		// Si no esta ordenado y no hay proceso automatico se reanuda el tiempo
		if (!runDisorder && !runResolve && !isComplet){
			startTime(false);
		}
	}

	/**
	 * Proceso de entrevero inicial del puzzle
	 */
	private void runButtonStart(){
		// runDisorderStep holds off the next random move until blockMoveStoped clears it after
		// the animation.
		if (!runDisorderStep){
			// Se mueve un bloque aleatoriamente
			countMovings = 0; // El contador reseteado para que contabilice el entreveramiento
			autoRunOn = true;
			runDisorderCount++;
			boolean moved = false;
			int prioridad; 
			do {
				prioridad = random.nextInt(4);
				// Directions 0/1 and 2/3 are opposites; the one that would undo the previous move
				// is skipped. On grids of 2 or more another direction always exists, so the loop
				// ends.
				switch (prioridad){
				case 0:
					if (runDisorderPrev!=1) moved = moveLeft();
					break;
				case 1:
					if (runDisorderPrev!=0) moved = moveRight();
					break;
				case 2:
					if (runDisorderPrev!=3) moved = moveUp();
					break;
				case 3:
					if (runDisorderPrev!=2) moved = moveDown();
					break;	
				}
			} while (!moved);
			// Activación del SteepinRun
			runDisorderPrev = prioridad;
			runDisorderStep = true;
		}
	}

	/**
	 * Proceso de desentreverado
	 */
	private void runResolveProcess(){
		if (!runResolveStep){
			// A history this long is dropped, so the resolve snaps straight to the solved grid.
			if (vecMovings.size()>=1000) vecMovings.removeAllElements(); // Agarotado, recuperación plana
			if (vecMovings.size()<2){
				// Fin de entrevere
				completGrid(); // Porsiacas
				// Terminamos el RunResolve
				runResolve = false;
				runResolveStep = false;
			} else{
				// Retroceso del ultimo movimiento
				int[] xyLast = vecMovings.get(vecMovings.size()-1);
				vecMovings.removeElementAt(vecMovings.size()-1);
				int[] xyPrev = vecMovings.get(vecMovings.size()-1);
				// Moves the void back to the previous recorded position; e.g. a previous void to
				// the left means the left neighbour slides right.
				int xPrev = xyPrev[0];
				int yPrev = xyPrev[1];
				// At the {-1,-1} sentinel no move is made, and the next step completes the grid.
				if (xPrev>-1 && yPrev>-1){
					if (xPrev<xBlockVoid && yPrev==yBlockVoid){
						moveRight();
					} else if (xPrev>xBlockVoid && yPrev==yBlockVoid){
						moveLeft();
					} else if (yPrev<yBlockVoid && xPrev==xBlockVoid){
						moveDown();
					} else if (yPrev>yBlockVoid && xPrev==xBlockVoid){
						moveUp();
					}
					runResolveStep = true;
				}
			}
		}
	}
	/**
	 * Se desentreva completamente el puzzle
	 */
	private void runResolveStart(){
		runResolve = true;
		runResolveProcess();
		// El contador se resetea para que contabilice el entreveramiento
		countMovings = 0;
	}

	private boolean moveLeft(){
		boolean moved = false;
		// Slides the tile right of the void into it, so the void moves one cell right. Returns
		// false at the right edge.
		if (xBlockVoid<widthPuzzle-1){
			int idBlock = arrPuzzle[yBlockVoid][xBlockVoid+1];
			blockMove = new PuzzleBlockMove(idBlock,xBlockVoid+1,yBlockVoid,(xBlockVoid+1)*widthBlock,yBlockVoid*widthBlock,widthBlock);
			// A one-pixel nudge gives the auto-move its direction.
			blockMove.moveX(-1);
			blockMove.moveAutoToVoid();
			moved = true;
		}
		return moved;
	}
	private boolean moveRight(){
		boolean moved = false;
		if (xBlockVoid>0){
			int idBlock = arrPuzzle[yBlockVoid][xBlockVoid-1];
			blockMove = new PuzzleBlockMove(idBlock,xBlockVoid-1,yBlockVoid,(xBlockVoid-1)*widthBlock,yBlockVoid*widthBlock,widthBlock);
			blockMove.moveX(1);
			blockMove.moveAutoToVoid();
			moved = true;
		}
		return moved;
	}
	private boolean moveUp(){
		boolean moved = false;
		if (yBlockVoid<heightPuzzle-1){
			int idBlock = arrPuzzle[yBlockVoid+1][xBlockVoid];
			blockMove = new PuzzleBlockMove(idBlock,xBlockVoid,yBlockVoid+1,xBlockVoid*widthBlock,(yBlockVoid+1)*widthBlock,widthBlock);
			blockMove.moveY(-1);
			blockMove.moveAutoToVoid();
			moved = true;
		}
		return moved;
	}
	private boolean moveDown(){
		boolean moved = false;
		if (yBlockVoid>0){
			int idBlock = arrPuzzle[yBlockVoid-1][xBlockVoid];
			blockMove = new PuzzleBlockMove(idBlock,xBlockVoid,yBlockVoid-1,xBlockVoid*widthBlock,(yBlockVoid-1)*widthBlock,widthBlock);
			blockMove.moveY(1);
			blockMove.moveAutoToVoid();
			moved = true;
		}
		return moved;
	}

	/**
	 * Obtiene el bloque a partir de las coordenadas de la pantalla
	 */
	private int[] getBlockTouch(int x, int y){
		// Converts screen pixels to a grid cell; null for the void or outside the grid.
		x = Math.floorDiv(x-xOffs, widthBlock);
		y = Math.floorDiv(y-yOffs, heightBlock);
		if (x>=0 && y>=0 && x<widthPuzzle && y<heightPuzzle && arrPuzzle[y][x]>=0){
			return new int[]{x,y};
		} 
		return null;
	}

	/**
	 * Obtiene el hueco contiguo al bloque
	 * @param xGrid
	 * @param yGrid
	 * @return Posición del hueco o null si no es contiguo
	 */
	private int[] getCollindantBlockVoid(int xGrid, int yGrid){
		// Verificar si es este bloque contiguo al void y poder liberarlo
		// Norte
		if (yGrid>0 && arrPuzzle[yGrid-1][xGrid]==-1){
			// Only one cell holds -1, so at most one neighbour matches.
			return new int[]{xGrid,yGrid-1};
		} else
			// Sur
			if (yGrid<heightPuzzle-1 && arrPuzzle[yGrid+1][xGrid]==-1){
				return new int[]{xGrid,yGrid+1};
			} else
				// Oeste
				if (xGrid>0 && arrPuzzle[yGrid][xGrid-1]==-1){
					return new int[]{xGrid-1,yGrid};
				} else
					// Este
					if (xGrid<widthPuzzle-1 && arrPuzzle[yGrid][xGrid+1]==-1){
						return new int[]{xGrid+1,yGrid};
					}
		return null;
	}

	/**
	 * Completo el grid
	 */
	private void completGrid(){
		vecMovings.removeAllElements();
		// Arreglo datos del puzzle al completo ordenado
		xBlockVoid = widthPuzzle-1;
		yBlockVoid = heightPuzzle-1;
		for (int y=0;y<heightPuzzle;y++){
			for (int x=0;x<widthPuzzle;x++){
				int idx = x+widthPuzzle*y;
				arrPuzzle[y][x] = idx;
			}
		}
		arrPuzzle[yBlockVoid][xBlockVoid] = -1;
		vecMovings.add(new int[]{xBlockVoid,yBlockVoid});
		// Final
		isComplet = true;
		pauseTime();
	}

	/**
	 * Comprobación si esta compleytado el puzzle 
	 * @return Si retorna true si esta completo
	 */
	public boolean isComplet(){
		// The void must sit where xBlockVoid says, and every other cell must hold its own index.
		for (int y=0;y<heightPuzzle;y++){
			for (int x=0;x<widthPuzzle;x++){
				// Hueco desordenado
				if (x==xBlockVoid && y==yBlockVoid){
					if (arrPuzzle[yBlockVoid][xBlockVoid]!=-1){
						isComplet = false;
						return isComplet;
					}
				} else {
					// Bloques desordenados 
					int idx = x+widthPuzzle*y;
					if (arrPuzzle[y][x]!=idx) {
						isComplet = false;
						return isComplet;
					}
				}
			}
		}
		// Posición final del puzzle
		xBlockVoid = widthPuzzle-1;
		yBlockVoid = heightPuzzle-1;
		// A solved grid keeps a single history entry, so resolve is no longer offered.
		vecMovings.removeAllElements();
		vecMovings.add(new int[]{xBlockVoid,yBlockVoid});
		// Puntuación
		if (pointsEnabled){
			// Scoring happens once per stir, since pointsEnabled is cleared here.
			soundManager.playSound("applause");
			pointsEnabled = false;
			isResolved = true;
			screenPersonalActScore = calcScreenActScore();
			if (screenPersonalActScore>screenPersonalBestScore){
				screenPersonalBestScore = screenPersonalActScore;
				// Only improvements are stored, so a screen never loses its best score.
				vecResolveds.setElementAt((int)screenPersonalBestScore,idxScreenId);
			}
			// Totales personales
			long personalScores = 0;
			for (int resolved:vecResolveds) personalScores+=resolved;
			// Scored del la pantalla
			totalPersonalActScore = personalScores;
			// The game end fires only when every screen is solved and this solve raised the total
			// best.
			long prevBestScore = totalPersonalBestScore;
			if (totalPersonalActScore>totalPersonalBestScore) totalPersonalBestScore = totalPersonalActScore;
			// Juego finalizado (si toca)
			if (isGameComplet())
				if (totalPersonalBestScore>prevBestScore){
					gameComplet = true;
					activity.onGameEnd();
				}
		}
		pauseTime();
		isComplet = true;
		return isComplet;
	}

	public void calcScreenMaxScore(){		
		int maxDisorderSteps = widthPuzzle*heightPuzzle*4;
		// cnfDisorderSteps above 10000 falls back to 4 moves per cell; at 0 or below, the steps
		// grow with the screen index.
		if(cnfDisorderSteps>0){
			if (cnfDisorderSteps>10000){
				disorderSteps = maxDisorderSteps;
			} else {
				disorderSteps = cnfDisorderSteps;
			}
		} else {
			// Example with a 4x4 grid, screen 0 and 10 screens: max 64, average (2*64)/10 = 12,
			// steps 2+12 = 14, and the maximum score 16+14+17 = 47.
			int avgSteps = ((idxScreenId+2)*maxDisorderSteps)/vecResolveds.size();
			disorderSteps = ((idxScreenId<5)?idxScreenId+2:2)+avgSteps;
			if (disorderSteps<3) disorderSteps = 3;
			if (disorderSteps>maxDisorderSteps) disorderSteps = maxDisorderSteps;
		}
		// total screens 
		screenCalcMaxScore = widthPuzzle*heightPuzzle+(disorderSteps)+((idxScreenId+1)*17);
	}
	/**
	 * Puntuación de la pantalla según los movimientos realizados
	 */
	private long calcScreenActScore(){
		long score = 0;
		// Each move costs 50 out of 100 per stir step, and one move or none scores 0. Example: 14
		// steps and 20 moves give 1400-1000 = 400, and 28 moves or more give 0.
		long maxScore = disorderSteps*100; 
		if(countMovings>1){
			score = maxScore - (countMovings*50);
		}
		return score<0?0:score;
	}

	/** 
	 * Eslabon entre gameView y esta clase para iniciar los tiempos del juego
	 * @param start
	 */
	protected void startTime(boolean start){
		gameView.startTime(start);
	}

	/** 
	 * Eslabon entre gameView y esta clase para detener los tiempos del juego
	 */
	protected void stopTime(){
		gameView.stopTime();
	}

	/** 
	 * Eslabon entre gameView y esta clase para pausar los tiempos del juego
	 */
	protected void pauseTime(){
		gameView.pauseTime();
	}

	/** 
	 * Eslabon entre gameView y esta clase para continuar los tiempos del juego
	 */
	protected void replayTime(){
		gameView.replayTime();
	}

	/** Estado del tiempo de juego
	 * @return
	 */
	protected boolean isRunningTime(){
		return gameView.isRunningTime();
	}

	/**
	 * Comprueba si esta completado el juego (vector de completadas)
	 */
	boolean isGameComplet(){
		for (int resolved:vecResolveds) if (resolved<1) return false;
		return true;
	}

	/**
	 * Tiempo de juego en segundos
	 * @return
	 */
	public long getTimeSec(){
		return gameView.getTimePlaySec();
	}

	public void setAudio(boolean on){
		soundManager.mute(!on);
	}

	public boolean isGameOver(){
		return gameComplet;
	}
	public int getScore(){
		return (int)totalPersonalActScore;
	}
	public int getMaxScore(){
		return (int)totalPersonalBestScore;
	}
	public void refresh() { }
	public void pause(){
		if (soundManager!=null) soundManager.stopSounds();
	}
	// Partida
	public String getJsonGame() {
		String strJson = null;
		// Returns null before the first grid exists.
		if (arrPuzzle!=null){
			GsonBuilder builder = new GsonBuilder(); 
			Gson gson = builder.create();

			JsonObject jobj = new JsonObject();
			jobj.add("puzzle", gson.toJsonTree(arrPuzzle));
			jobj.add("resolveds", gson.toJsonTree(vecResolveds));
			// Números
			jobj.addProperty("size",arrPuzzle.length);
			jobj.addProperty("actScreen",idxScreenId);
			jobj.addProperty("actScore",totalPersonalActScore);
			jobj.addProperty("maxScore",totalPersonalBestScore);
			jobj.addProperty("time", gameView.getTimePlay());
			jobj.addProperty("pointsEnabled",pointsEnabled);
			// Build JSON String
			strJson = gson.toJson(jobj);
		}
		return strJson;
	}
	private void buildJSonGame(){
		// Restores at most once, since jsonGame is cleared after a successful parse. A parse
		// failure is printed and leaves the fields assigned up to that point.
		if (jsonGame!=null){
			// Construimos el puzzle grabado
			try{
				JsonParser jsonParser = new JsonParser(); 
				JsonObject jsonObject = jsonParser.parse(jsonGame).getAsJsonObject();
				JsonArray jsonPuzzleY = jsonObject.getAsJsonArray("puzzle");
				if (jsonPuzzleY!=null){
					// The grid is taken as square, with the row count as its side.
					int tmpArrPuzzle[][] = new int[jsonPuzzleY.size()][jsonPuzzleY.size()];
					for (int y=0;y<jsonPuzzleY.size();y++){
						JsonArray jsonPuzzleX = jsonPuzzleY.get(y).getAsJsonArray();
						for (int x=0;x<jsonPuzzleX.size();x++){
							int value = jsonPuzzleX.get(x).getAsInt();
							// A negative value marks the void.
							if (value<0){
								// Posición del hueco
								xBlockVoid = x;
								yBlockVoid = y;
							}
							tmpArrPuzzle[y][x] = value;
						}
					}
					arrPuzzle = tmpArrPuzzle;
					widthPuzzle = arrPuzzle.length;
					heightPuzzle = arrPuzzle.length;
				}
				JsonArray jsonVecResolveds = jsonObject.getAsJsonArray("resolveds");
				if (jsonVecResolveds!=null){
					vecResolveds = new Vector<Integer>();
					for (int idx=0;idx<jsonVecResolveds.size();idx++)
						vecResolveds.add(jsonVecResolveds.get(idx).getAsInt());
				}
				idxScreenId = jsonObject.get("actScreen").getAsInt();
				totalPersonalActScore = jsonObject.get("actScore").getAsInt();
				totalPersonalBestScore = jsonObject.get("maxScore").getAsInt();
				gameView.setTime(jsonObject.get("time").getAsLong());
				
 				// A restored unsolved grid is locked: its start cannot be undone and no fresh grid
 				// replaces it.
 				if (!isComplet()){
					// Puntuación
					pointsEnabled = jsonObject.get("pointsEnabled").getAsBoolean();
					// Ya no puede tocarse el puzzle si es del inicio
					lockPuzzleInit = true;					
				}
				
				// No se volverá a recuperar el juego
				jsonGame = null;
				
				startTime(true);

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Calcula un size dependiendo del ancho de la pantalla en bloques de 13 mm
	 */
	private int getAutoSize(){
		// Example: 1080 pixels with 13 mm at 100 pixels gives 10 columns. Results below the
		// largest fixed size, 5, are raised to it.
		int autoSize = widthWin / (int)ResourceBuilder.getPixelsInMM(getResources(),13);
		if (autoSize< puzzleSizes[puzzleSizes.length-2]) autoSize = puzzleSizes[puzzleSizes.length-2];
		return autoSize;
	}
	
	public void usePuzzle(int idRes, int idxRes){
		int idxPrev = idxScreenId;
		// Crear nuevo puzzle
		idxScreenId = idxRes;
		this.restart();
		// Reselecting the screen already shown keeps the lock and so the restored layout.
		if (idxPrev!=idxScreenId) lockPuzzleInit = false;
		loadScreenPuzzle(idRes);
		invalidate();

	}
	
	private void removeImages(){
		// Imagenes
		if (bmpImgGray!=null){
			bmpImgGray.recycle();
			bmpImgGray = null;
		}
		if (buttonEye!=null){
			buttonEye.getBmp().recycle();	// Imagen de menor dimensión
			buttonEye = null;
		}
		if (arrPuzzleBmp!=null){
			for (int idx=0;idx<arrPuzzleBmp.length;idx++) 
				if (arrPuzzleBmp[idx]!=null) {
					arrPuzzleBmp[idx].recycle();
					arrPuzzleBmp[idx] = null; 
				}
		}
		if (bmpImg!=null){
			bmpImg.recycle();
			bmpImg = null;
		}
		// Llamada al Garbage Colector
		System.gc();
	}
	
	@Override
	public void finish() {
		super.finish();
		removeImages();
		// Imagenes restantes
		if (bmpGround!=null){
			// These are created together with bmpGround, so its presence guards all of them.
			bmpGround.recycle();
			bmpBarUpRed.recycle();
			bmpBarUpGreen.recycle();
			buttonStir.getBmp().recycle();
			buttonResolve.getBmp().recycle();
			buttonMenu.getBmp().recycle();
			buttonPrev.getBmp().recycle();
			buttonPrevGray.getBmp().recycle();
			buttonNext.getBmp().recycle();
			buttonNext2.getBmp().recycle();
			buttonNextGray.getBmp().recycle();
		}
	}
}
