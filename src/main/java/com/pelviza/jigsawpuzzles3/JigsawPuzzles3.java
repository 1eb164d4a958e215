/*
 * Runs a jigsaw puzzle game on libGDX as one ApplicationListener that also takes raw input and
 * gestures. A string status drives a small screen machine: InitScreen clears the four stages and
 * rebuilds the menu, picture grid, piece-count grid, shape picker, scores, info or game screen,
 * and click listeners change status and call it again. For a game, InitPuzzle cuts the chosen
 * picture into masked piece textures held in masPuz and shown in stage3. render draws the stages
 * back to front and runs the timers, while CheckControls picks, drags and snaps pieces until all
 * are locked; the score then goes to Preferences and a splash appears. Most methods pass data
 * through shared fields such as obj, rect, img and str rather than through parameters.
 */
package com.pelviza.jigsawpuzzles3;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonRegionLoader;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import net.dermetfan.gdx.scenes.scene2d.ui.JigsawPuzzle;

public class JigsawPuzzles3 implements ApplicationListener, GestureDetector.GestureListener, InputProcessor {

	SpriteBatch batch;
	PolygonSpriteBatch batchPoly;
	/**
	 * stage holds the menus, buttons and splash and is drawn last. stage2 holds the board preview
	 * and stage3 the pieces; these two share cam, so zoom and pan move only the board. stageBG is
	 * the full-screen background, drawn first.
	 */
	Stage stage, stage2, stage3, stageBG;
	Group grp, grpGame, grpSplash, grpParts;
	OrthographicCamera cam;
	Image img, btnMenu, btnPause, btnMusic, btnSound, imgBGPuzzle, btn;
	String str, gameResult, message;
	Texture tex, imgBGGame, imgBGMenu, imgBGOptions, imgBGPic, imgButtonMenu, imgTitle, imgSplash, imgButtonSound, imgButtonMusic, imgButtonRestart, imgPic, imgPicOrg, imgPics, imgParts, imgShape, imgPointer, imgButtonPause, texMask,
			imgButtonBG, imgButtonEdge, imgButtonGrid, imgButtonImage, imgButtonRandom;
	TextureRegion rect, rect2;
	/**
	 * zoom is the magnification the player sets by pinching, and cam.zoom is always set to its
	 * inverse. ss is the screen width divided by the 800-pixel design width, and every pixel size
	 * is multiplied by it.
	 */
	float zoom = 1.0f, ss, sr, dt;
	int W, H, k, n, num, count, rnd, id, c, countBalls, countBallsPerLevel, countBallsNear, countCollect, countCell, countPower, level;
	BitmapFont font, fontSmall, fontTitle;
	Label lbl, lblScore, lblTime, lblFPS, lblCreate;
	Label.LabelStyle style, styleTitle;
	int menuStartX, menuStartY, menuX, menuY, menuWidth, menuHeight, menuSpace, menuNum, menuNumPre, menuItems, itemW, itemH;
	Actor actorPointer, actor, actBGStats;

	/**
	 * When true, ad calls go to requestHandler on menu, game and splash changes.
	 */
	boolean android = true;
	boolean select;
	boolean soundPlay = true, musicPlay = true;
	/**
	 * poly selects polygon sprites drawn with batchPoly over mask-built scene2d pieces;
	 * CheckControls and render both branch on it.
	 */
	boolean start, turn = true, poly = false;
	
	int maxBonus = 4;
	String StringPlay, StringMenu, StringOptions, StringScores, StringCredits, StringHelp, StringExit, StringEnterName, StringScore, StringTime,
	StringLevels, StringLevel, StringLives, StringClose, StringNext, StringAuthor, StringPlayer;
	String Lang, gameFolder = "jigsawpuzzles", playerName = "PLAYER1";
	
	Vector3 pos;
	Vector2 posPre = new Vector2();

	int xPos, yPos, countTextResult;
	
	/**
	 * masPuz holds the pieces of the current game. Its order is the draw order in grpParts, and
	 * after each pick every piece's id is reset to its index, so ids double as indices.
	 */
	Array<GameObject> masField = new Array<GameObject>();
	/**
	 * Tiles of the picture or piece-count screen; a tile's click listener finds its own entry here
	 * by the number in its name.
	 */
	Array<GameObject> masPic = new Array<GameObject>();
	Array<GameObject> masPuzicles = new Array<GameObject>();
	/**
	 * The ten high-score rows loaded from and saved to Preferences.
	 */
	Array<GameObject> masScores = new Array<GameObject>();
	Array<GameObject> masPuz = new Array<GameObject>();
	Array<GameObject> masPuzShadow = new Array<GameObject>();
	Array<String> masHelp = new Array<String>();
	
	Array<String> masMenu = new Array<String>();
	/**
	 * Scratch list of indices; ArrangeGrid uses it as a bag from which to draw pieces without
	 * repeats.
	 */
	Array<Integer> masPos = new Array<Integer>();
	GameObject obj, obj2, objItemNew, objMove, objMenuItem, objPuzzle, objicle, objDelete, objTile, objTextScore;
	GameObject objField = new GameObject(), objFieldLeft = new GameObject(), objFieldRight = new GameObject(), objFieldAbove = new GameObject(),
					objFieldBelow = new GameObject(), objFieldTemp = new GameObject(), objFon = new GameObject(), objItem = new GameObject(),
					objItem2 = new GameObject(), objItem3 = new GameObject(), objItem4 = new GameObject(), objItem5 = new GameObject(),
					objItem6 = new GameObject(), objItem7 = new GameObject(), objItem8 = new GameObject(), objItem9 = new GameObject(),
					objMouse = new GameObject(), objCursor = new GameObject(), objItemTemp = new GameObject();

	int moveDir, temp, fillCount, fillCountTotal, mouseX, mouseY, 
		exitX, exitY, enterX, enterY, selNum, rows, 
		startX, startY, tempMas, group, offset, 
		dist, distX, distY, cols, emptyCount, emptySpaces, wPic, hPic, xp, yp, xStart, yStart, 
		score, levelSaved, cell, countCells, numCells, pre, 
		xpBall, ypBall, countBallsLeft, xGun, countAngle, xGunPre, countPause,
		itemsCount, countMove, countMoveMax = 20, countGoals, countItems, countSel, countSlide, GameTimeCount, OldTime, angle,
		numAntiXoni, scoreHigh, scoreLevel, scoreLife, scorePerClick, scorePerItem, shift, startCell, typeResult,
		sizeLimit, sizeLimitPreview, maskShiftX, maskShiftY, numBalls = 7, numlines = 0, rowsLevels = 5;
	float objW, objH, scale, scale2, cellSize;
	float dx, dy, cx, cy, gunAngle; 

	GL20 gl;
	boolean move, ExitMap, RoadFlag, DestroyFlag, paused;
	boolean drawDebug;
	/**
	 * shape is the piece style 1 to 3; it chooses the mask folder, is stored in Preferences and is
	 * marked on the shape screen.
	 */
	int mode, position = 1, colsLevels = 10, shiftTime, bgNum = 1,
	cellEnd, cellLeft, cellRight, cellTop, cellBottom, cellNear, cellBall, countSec, countMin, countHour, countPerTime,
	shiftCount = 3, sx = 0, sy = 0, shape = 1;
	float rotX, rotY, puzSize;
	/**
	 * timerShowPic is true during the first three seconds of a game, while the pieces sit in their
	 * solved places; picking is blocked until it clears.
	 */
	boolean mouseDown, buttonOver, found, showResult, timerShowPic;
	String[] masCat;
	int[] masLevel;
	String GameTime, GameTimeHour, GameTimeMin, GameTimeSec;
	int[] mas;
	
	/**
	 * Accumulators in seconds for the game clock, the opening preview and the short delay before a
	 * game is built.
	 */
	float curFrame, curFrameTime, curFrameShowPic, curFrameStart;
	
	Sound SoundDone, SoundMenuEnter, SoundMenuSelect, SoundPut, SoundRight, SoundSplash, SoundTake;

	int bGameWidth, bGameHeight;

	int fw = 4, fh = 4;
	/**
	 * Design resolution that ss scales from.
	 */
	int WC = 800, HC = 480;
	FrameBuffer fb; 
	FPSLogger fps = new FPSLogger();
	ShaderProgram shader;
	FileHandle shaderVert, shaderFrag;
	String status;

	/**
	 * Outline files for the polygon path, one per shape and grid position.
	 */
	FileHandle fileShape1Puz, fileShape2Puz1, fileShape2Puz2, fileShape2Puz3, fileShape2Puz4, fileShape2Puz5, fileShape2Puz6,
			fileShape2Puz7, fileShape2Puz8, fileShape2Puz9, fileShape3Puz1, fileShape3Puz2, fileShape3Puz3, fileShape3Puz4,
			fileShape3Puz5, fileShape3Puz6, fileShape3Puz7, fileShape3Puz8, fileShape3Puz9;

	Input input;
	InputProcessor inputProc;
	Input.TextInputListener textListener;

	Preferences prefs;

	/**
	 * timerEnd delays the splash after a win, splash blocks buttons while it shows, and timerStart
	 * delays building the game after a piece count is chosen.
	 */
	boolean timerLoad, timerEnd, splash, timerStart;
	float frameLoad, frameEnd;

	JigsawPuzzle jp;
	PolygonRegionLoader polyLoader;
	PolygonSprite polySpr;
	ParticleEffect parEffect, parEffect2;
	ParticleEmitter parEmitter;

	ShapeRenderer shapeRenderer;

	Pixmap pixmapColor, pixmapFB, pixmapNet, pixmapOrg, pixmapTemp;

	/**
	 * Platform bridge for ads, supplied by the launcher.
	 */
	private IActivityRequestHandler requestHandler;
	public JigsawPuzzles3(IActivityRequestHandler handler) {
        requestHandler = handler;
	}

	@Override
	public void create() {

		// Starts at the menu; InitScreen at the end of create builds whatever status says.
		status = "menu";
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();
		// Example: a 1600-pixel-wide screen gives ss = 2, so game buttons are 96 pixels and menu
		// buttons 256 by 96.
		ss = (float) W / WC;
		sr = W / H;
		bGameWidth = (int)(48 * ss);
		bGameHeight = (int)(48 * ss);
		buttonWidth = (int)(128 * ss);
		buttonHeight = (int)(48 * ss);
		
		level = 1;

		score = 0;

		cellSize = (int)(110 * ss);
		// sx and sy would centre an fw by fh grid of cellSize squares on the screen.
		sx = (int)((W - cellSize * fw) / 2);
		sy = (int)(H - ((H + cellSize * fh) / 2));

		// cols and rows start at 3 and are replaced when the player picks a piece count.
		sizeLimit = (int)(640 * ss);
		sizeLimitPreview = (int)(200 * ss);
		offset = (int)(32 * ss);
		cols = 3;
		rows = 3;
		
		gl = Gdx.graphics.getGL20();

		// The gesture detector sees each event before this class's own InputProcessor methods,
		// which forward touches to stage and stage2 by hand.
		InputMultiplexer multi = new InputMultiplexer();
		GestureDetector gesture = new GestureDetector(this);
		multi.addProcessor(gesture);
		multi.addProcessor(this);
		input = Gdx.app.getInput();
		input.setInputProcessor(multi);
		// Catching BACK lets keyDown go back to the menu instead of letting the system close the
		// app.
		input.setCatchBackKey(true);
		prefs = Gdx.app.getPreferences(gameFolder);
		prefs.flush();
		
		// One font file loaded three times so that each copy can keep its own scale.
		font = new BitmapFont(Gdx.files.internal("data/font.fnt"), false);
		fontSmall = new BitmapFont(Gdx.files.internal("data/font.fnt"), false);
		fontTitle = new BitmapFont(Gdx.files.internal("data/font.fnt"), false);
		font.getData().setScale(ss * 0.3f);
		fontSmall.getData().setScale(ss * 0.2f);
		fontTitle.getData().setScale(ss * 0.45f);
		
		style = new Label.LabelStyle(font, font.getColor());
		styleTitle = new Label.LabelStyle(fontTitle, fontTitle.getColor());

		obj = new GameObject();
		
		stage = new Stage(new StretchViewport(W, H));
		stage2 = new Stage(new StretchViewport(W, H));
		stage3 = new Stage(new StretchViewport(W, H));
		stageBG = new Stage(new StretchViewport(W, H));
		cam = new OrthographicCamera(W, H);
        cam.setToOrtho(false);
        cam.zoom = 1 / zoom;
		// Only stage2 and stage3 use the zoomable camera; stage and stageBG keep their own so
		// menus and background stay fixed.
		stage2.getViewport().setCamera(cam);
		stage3.getViewport().setCamera(cam);
		
		grpGame = new Group();
		grpParts = new Group();
		grpSplash = new Group();
		
		polyLoader = new PolygonRegionLoader(null);
		fileShape1Puz = Gdx.files.internal("data/shape1/puzzle");
		fileShape2Puz1 = Gdx.files.internal("data/shape2/puzzle1");
		fileShape2Puz2 = Gdx.files.internal("data/shape2/puzzle2");
		fileShape2Puz3 = Gdx.files.internal("data/shape2/puzzle3");
		fileShape2Puz4 = Gdx.files.internal("data/shape2/puzzle4");
		fileShape2Puz5 = Gdx.files.internal("data/shape2/puzzle5");
		fileShape2Puz6 = Gdx.files.internal("data/shape2/puzzle6");
		fileShape2Puz7 = Gdx.files.internal("data/shape2/puzzle7");
		fileShape2Puz8 = Gdx.files.internal("data/shape2/puzzle8");
		fileShape2Puz9 = Gdx.files.internal("data/shape2/puzzle9");
		fileShape3Puz1 = Gdx.files.internal("data/shape3/puzzle1");
		fileShape3Puz2 = Gdx.files.internal("data/shape3/puzzle2");
		fileShape3Puz3 = Gdx.files.internal("data/shape3/puzzle3");
		fileShape3Puz4 = Gdx.files.internal("data/shape3/puzzle4");
		fileShape3Puz5 = Gdx.files.internal("data/shape3/puzzle5");
		fileShape3Puz6 = Gdx.files.internal("data/shape3/puzzle6");
		fileShape3Puz7 = Gdx.files.internal("data/shape3/puzzle7");
		fileShape3Puz8 = Gdx.files.internal("data/shape3/puzzle8");
		fileShape3Puz9 = Gdx.files.internal("data/shape3/puzzle9");
		
		imgBGGame = LoadImage("bgGame.jpg");
		imgBGMenu = LoadImage("bgMenu.jpg");
		imgBGOptions = LoadImage("bgOptions.jpg");
		imgBGPic = LoadImage("bgPic.png");
		imgButtonBG = LoadImage("buttonBG.png");
		imgButtonEdge = LoadImage("ButtonEdge.png");
		imgButtonGrid = LoadImage("ButtonGrid.png");
		imgButtonImage = LoadImage("ButtonImage.png");
		imgButtonRandom = LoadImage("ButtonRandom.png");
		imgButtonMenu = LoadImage("BMenu.png");
		imgButtonMusic = LoadImage("ButtonMusic.png");
		imgButtonPause = LoadImage("ButtonPause.png");
		imgButtonRestart = LoadImage("ButtonRestart.png");
		imgButtonSound = LoadImage("ButtonSound.png");
		imgParts = LoadImage("parts.png");
		imgPic = LoadImage("pics/animals/animals1.jpg");
		imgPicOrg = LoadImage("pics/animals/animals1.jpg");
		imgPics = LoadImage("pics/pics.jpg");
		imgPointer = LoadImage("pointer.png");
		imgShape = LoadImage("shape.png");
		imgSplash = LoadImage("splash.png");
		imgTitle = LoadImage("title.png");

		batch = new SpriteBatch();
		batchPoly = new PolygonSpriteBatch();
		
		SetShader("shader", "shader");
		
		shapeRenderer = new ShapeRenderer();
		
		// Order matters: Init fills masMenu, which InitMenu counts; InitAudio loads the click
		// sounds before any button can be clicked; LoadInfo reads shape before a screen shows it;
		// InitScreen builds the first screen last.
		Init();
		InitAudio();
		LoadInfo();
		InitScreen();
	}
	
	int buttonWidth, buttonHeight;
	
	/**
	 * Loads from the data/images folder with linear filtering and also leaves the texture in the
	 * shared tex field.
	 */
	public Texture LoadImage(String str) {
		tex = new Texture(Gdx.files.internal("data/images/" + str));
		tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return tex;		
	}
	
	@Override
	public void dispose() {
		font.dispose();
		fontSmall.dispose();
		fontTitle.dispose();
		imgBGGame.dispose();
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBGPic.dispose();
		imgButtonBG.dispose();
		imgButtonMenu.dispose();
		imgButtonMusic.dispose();
		imgButtonPause.dispose();
		imgButtonRestart.dispose();
		imgButtonSound.dispose();
		imgParts.dispose();
		imgPic.dispose();
		imgPics.dispose();
		imgPointer.dispose();
		imgShape.dispose();
		imgSplash.dispose();
		imgTitle.dispose();
		imgButtonEdge.dispose();
		imgButtonGrid.dispose();
		imgButtonImage.dispose();
		imgButtonRandom.dispose();
		imgPicOrg.dispose();
		SoundDone.dispose();
		SoundMenuEnter.dispose();
		SoundMenuSelect.dispose();
		SoundPut.dispose();
		SoundRight.dispose();
		SoundSplash.dispose();
		SoundTake.dispose();
		batch.dispose();
		batchPoly.dispose();
		stage.dispose();
		stage2.dispose();
		stage3.dispose();
		stageBG.dispose();
		shapeRenderer.dispose();
	}
	
	public void Init() {
	
		// Lang is fixed here, so only the English branch below runs.
		Lang = "en";

		if (Lang.equals("en")) {
			StringAuthor = "Ivan Petrov";
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLives = "Lives";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";

			masHelp.add("Play a classic Jigsaw Puzzle game.");
			masHelp.add("Combine pieces into one picture.");
		}
		
		if (Lang.equals("ru")) {
			StringAuthor = "Иван Петров";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLives = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			
			masHelp.add(""); 
			masHelp.add("");
			masHelp.add("");
			masHelp.add("");
		}
			
		// Menu labels follow the text branch; their order fixes which screen each button opens in
		// InitMenu.
		masMenu.add(StringPlay);
		masMenu.add("SELECT");
		masMenu.add(StringScores);
		masMenu.add("INFO");
		menuItems = masMenu.size;

		// Eight picture categories, one per row of the picture screen; GetPic builds file paths
		// from these names.
		masCat = new String [] {"animals", "flowers", "food", "mountains", "paintings", "water", "trees", "birds"};
		
	}

	
	/**
	 * Every screen change goes through here. It empties all stages and groups, builds the screen
	 * named by status, and adds the groups back last so they draw above what the Init methods put
	 * into the stages directly.
	 */
	public void InitScreen() {
		
		stage.clear();
		stage2.clear();
		stage3.clear();
		stageBG.clear();
		grpGame.clear();
		grpParts.clear();
		grpSplash.clear();
		
		if (status.equals("load")) {
			InitBG(imgBGOptions);
			str = "LOADING ...";
			lbl = new Label(str, styleTitle);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(H / 2);
			grpGame.addActor(lbl);
			timerLoad = true;
		} else if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else {
			InitBG(imgBGOptions);
			if (status.equals("pics")) {
				InitPics();
			}
			if (status.equals("parts")) {
				InitParts();
			}
			if (status.equals("shape")) {
				InitShape();
			}
			if (status.equals("scores")) {
				InitTextScores();
			}
			if (status.equals("info")) {
				InitTextInfo();
			}
		}
		// Every screen except loading and menu gets the menu button in the top-right corner.
		if (!status.equals("load")) {
			if (!status.equals("menu")) {
				InitButtonMenu();
			}
		}
		
		stage.addActor(grpGame);
		stage.addActor(grpSplash);
		stage3.addActor(grpParts);

	}

	/**
	 * Score sits bottom left and the clock bottom right; DrawText updates both on each unpaused
	 * frame.
	 */
	public void InitText() {
		lblScore = new Label(StringScore + ": ", styleTitle);
		lblScore.setX(8 * ss);
		lblScore.setY(4 * ss);
		grpGame.addActor(lblScore);

		lblTime = new Label("00:00:00", styleTitle);
		lblTime.setX(W - lblTime.getWidth() - 8 * ss);
		lblTime.setY(4 * ss);
		grpGame.addActor(lblTime);
		
		lblFPS = new Label("", styleTitle);
		lblFPS.setX(12 * ss);
		lblFPS.setY(32 * ss);
		
	}

	/**
	 * Builds one button per masMenu entry, stacked and centred. menuY counts down from the top, so
	 * the first item is highest and H - menuY turns it into scene2d's upward y.
	 */
	public void InitMenu() {

		n = 0;
		menuWidth = (int)(160 * ss);
		menuHeight = (int)(48 * ss);
		menuSpace = (int)(2 * ss);
		menuStartX = ((W - menuWidth) / 2);
		// Centres the whole stack: its height is items times (height + space), less one space.
		menuStartY = ((H - ((menuHeight + menuSpace) * menuItems) + menuSpace) / 2);

		for (int i = 0; i < menuItems; i++) {
			menuX = menuStartX;
			menuY = menuStartY + n * (menuHeight + menuSpace) + menuHeight;

			// The left half of imgButtonBG is the button face; rect2 takes the right half.
			rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
			rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());

			img = new Image(rect);
			img.setName("bMenu" + n);
			img.setWidth(menuWidth);
			img.setHeight(menuHeight);
			img.setX(menuX);
			img.setY(H - menuY);
			// The button's name carries its index, so one shared listener maps bMenu0 to pictures,
			// bMenu1 to shapes, bMenu2 to scores and bMenu3 to info.
			img.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					str = e.getTarget().getName();
					if (soundPlay)
						SoundMenuSelect.play();

					if (str.equals("bMenu0"))
						status = "pics";
					if (str.equals("bMenu1"))
						status = "shape";
					if (str.equals("bMenu2"))
						status = "scores";
					if (str.equals("bMenu3"))
						status = "info";
					if (android)
						requestHandler.showAds(false);
					InitScreen();
				}
			});
			grpGame.addActor(img);

			lbl = new Label(masMenu.get(i), style);
			lbl.setX(img.getX() + ((img.getWidth() - lbl.getWidth()) / 2));
			lbl.setY(img.getY() + (img.getHeight() - lbl.getHeight()) / 2);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
			n += 1;
		}

	}
	
	/**
	 * Reads the saved piece style, using 3 when none is stored, then the score table.
	 */
	public void LoadInfo() {
		if (prefs != null) {
			if (prefs.contains("shape")) {
				shape = prefs.getInteger("shape");
			} else {
				shape = 3;
			}
		}
		
		LoadScores();
	}
	
	/**
	 * Always builds ten rows from the keys scores1 to scores10 and time1 to time10; a missing
	 * score key reads as 0.
	 */
	public void LoadScores() {

		masScores.clear();
		for (int i = 0; i < 10; i++) {
			obj = new GameObject();
			obj.score = prefs.getInteger("scores" + (i + 1));
			obj.textPlace = Integer.toString(i + 1);
			obj.textUser = "Player";
			obj.textScores = Integer.toString(obj.score);
			obj.textTime = prefs.getString("time" + (i + 1));
			if (obj.textTime == "")
				obj.textTime = "00:00:00";
			masScores.add(obj);
		}
	}	

	public void SaveInfo() {	
		
		prefs.putInteger("shape", shape);

		prefs.flush();
		
	}
	/**
	 * Inserts the current score above the first row it equals or beats, so ties rank the newer
	 * result higher, and pop then trims back to ten rows. Example: rows 500, 300, 0 and a score of
	 * 300 gives 500, 300 (new), 300. A score of 0 is never inserted, and score stays 0 until a
	 * puzzle is solved, so leaving mid-game adds nothing.
	 */
	public void SaveScores() {
		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			if (score > 0 && score >= obj.score) {
				obj2 = new GameObject();
				obj2.score = score;
				obj2.textPlace = Integer.toString(i + 1);
				obj2.textUser = "Player";
				obj2.textScores = Integer.toString(score);
				obj2.textTime = GameTime;
				masScores.insert(i, obj2);
				masScores.pop();
				break;
			}
		}
		
		// All ten rows are written back each time, so the saved table matches masScores.
		for (int i = 0; i < masScores.size; i++) {		
			obj = masScores.get(i);
			prefs.putInteger("scores" + (i + 1), obj.score);
			prefs.putString("time" + (i + 1), obj.textTime);
		}
		prefs.flush();
	}
	
	/**
	 * Lays the ten rows out as a table whose left column starts at a fifth of the width. The first
	 * row sits at (H + 9 line heights) / 2 and each row is one line lower, so the ten lines are
	 * centred on the screen.
	 */
	public void InitTextScores() {
		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			Label lblNum = new Label(Integer.toString(i + 1) + ".", styleTitle);
			lblNum.setX((W - W * 0.6f) / 2);
			lblNum.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lblNum.setTouchable(Touchable.disabled);
			grpGame.addActor(lblNum);
			
			Label lblName = new Label(obj.textUser, styleTitle);
			lblName.setX(lblNum.getX() + 60 * ss);
			lblName.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lblName.setTouchable(Touchable.disabled);
			grpGame.addActor(lblName);
			
			Label lblScore = new Label(obj.textScores, styleTitle);
			lblScore.setX(lblNum.getX() + 260 * ss);
			lblScore.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lblScore.setTouchable(Touchable.disabled);
			grpGame.addActor(lblScore);
			
			Label lblTime = new Label(obj.textTime, styleTitle);
			lblTime.setX(lblNum.getX() + 380 * ss);
			lblTime.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lblTime.setTouchable(Touchable.disabled);
			grpGame.addActor(lblTime);
		}
	}

	public void InitButtonMenu() {

		// Takes the second 64-pixel cell of the button sheet.
		rect = new TextureRegion(imgButtonMenu, 64, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameWidth);
		img.setX(W - img.getWidth() - 4 * ss);
		img.setY(H - img.getHeight() - 4 * ss);
		// Blocked while paused or while the splash shows; from a game it saves scores before
		// leaving.
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					if (status.equals("game"))
						SaveScores();
					ExitToMenu();
				}
			}
		});
		grpGame.addActor(img);

	}

	/**
	 * Clears pause, splash and end-timer state so the next game starts without a pending splash.
	 */
	public void ExitToMenu() {
		paused = false;
		splash = false;
		timerEnd = false;
		frameEnd = 0;
		status = "menu";
		InitScreen();
		if (android)
			requestHandler.showAds(true);
	}

	/**
	 * Shows the right half of the sheet while running and the left half while paused. Clicking
	 * flips paused and rebuilds the button, which is how the picture swaps. Pause stops the clock
	 * and blocks picking pieces.
	 */
	public void InitButtonPause() {
		rect = new TextureRegion(imgButtonPause, 0, 0, imgButtonPause.getWidth() / 2, imgButtonPause.getHeight());
		rect2 = new TextureRegion(imgButtonPause, imgButtonPause.getWidth() / 2, 0, imgButtonPause.getWidth() / 2, imgButtonPause.getHeight());
		if (!paused)
			btnPause = new Image(rect2);
		else
			btnPause = new Image(rect);
		btnPause.setWidth(bGameWidth);
		btnPause.setHeight(bGameHeight);
		btnPause.setX(4 * ss);
		btnPause.setY(H - bGameHeight - 4 * ss);
		grpGame.addActor(btnPause);
		btnPause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					paused = !paused;
					grpGame.removeActor(btnPause);
					InitButtonPause();
				}
			}
		});
	}

	public void InitButtonMusic() {

		rect = new TextureRegion(imgButtonMusic, 0, 0, imgButtonMusic.getWidth() / 2, imgButtonMusic.getHeight());
		rect2 = new TextureRegion(imgButtonMusic, imgButtonMusic.getWidth() / 2, 0, imgButtonMusic.getWidth() / 2, imgButtonMusic.getHeight());
		// Placed one button width plus a gap to the right of the pause button, so btnPause must
		// already exist.
		btnMusic.setWidth(bGameWidth);
		btnMusic.setHeight(bGameHeight);
		btnMusic.setX(btnPause.getX() + (btnPause.getWidth() + 4 * ss));
		btnMusic.setY(btnPause.getY());
		grpGame.addActor(btnMusic);
		btnMusic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					musicPlay = !musicPlay;
					grpGame.removeActor(btnMusic);
					InitButtonMusic();
				}
			}
		});
	}

	/**
	 * The left half of the sheet means sound on and the right half means off. The click sound
	 * plays before soundPlay flips, so switching sound off still clicks once.
	 */
	public void InitButtonSound() {

		rect = new TextureRegion(imgButtonSound, 0, 0, imgButtonSound.getWidth() / 2, imgButtonSound.getHeight());
		rect2 = new TextureRegion(imgButtonSound, imgButtonSound.getWidth() / 2, 0, imgButtonSound.getWidth() / 2, imgButtonSound.getHeight());
		if (!soundPlay)
			btnSound = new Image(rect2);
		else
			btnSound = new Image(rect);
		btnSound.setWidth(bGameWidth);
		btnSound.setHeight(bGameHeight);
		// Takes the slot right of the pause button, so InitButtonPause must run first.
		btnSound.setX(btnPause.getX() + 1 * (btnPause.getWidth() + 4 * ss));
		btnSound.setY(btnPause.getY());
		grpGame.addActor(btnSound);
		btnSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					soundPlay = !soundPlay;
					grpGame.removeActor(btnSound);
					InitButtonSound();
				}
			}
		});

	}
	
	/**
	 * Placed two slots right of the pause button; its click only plays the click sound.
	 */
	public void InitButtonRestart() {
		
		rect = new TextureRegion(imgButtonRestart, 0, 0, imgButtonRestart.getWidth() / 2, imgButtonRestart.getHeight());
		btn = new Image(rect);
		btn.setWidth(bGameWidth);
		btn.setHeight(bGameHeight);
		btn.setX(btnPause.getX() + 2 * (btnPause.getWidth() + 4 * ss));
		btn.setY(btnPause.getY());
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay)
					SoundMenuSelect.play(); 
			}
		});
		grpGame.addActor(btn);
		
	}

	/**
	 * Bottom-centred button that switches status to game.
	 */
	public void InitButtonPlay() {
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		img = new Image(rect);
		img.setWidth(buttonWidth);
		img.setHeight(buttonHeight);
		img.setX((W - img.getWidth()) / 2);
		img.setY(img.getHeight() + 8 * ss);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay)
					SoundMenuSelect.play();
				status = "game";
				InitScreen();
			}
		});
		grpGame.addActor(img);

		str = "PLAY";
		lbl = new Label(str, new Label.LabelStyle(font, font.getColor()));
		lbl.setX((img.getX() + (img.getWidth() - lbl.getWidth()) / 2));
		lbl.setY((img.getY() + (img.getHeight() - lbl.getHeight()) / 2) + 2);		
		lbl.setTouchable(Touchable.disabled);
		grpGame.addActor(lbl);

	}
	
	/**
	 * The right-edge tools are stacked about the middle of the screen: Random lowest, then Grid,
	 * Edge and Image on top.
	 */
	public void InitButtonRandom() {
		rect = new TextureRegion(imgButtonRandom, 64, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		img.setX(W - img.getWidth() - 4 * ss);
		img.setY((H / 2) - (2 * (img.getHeight() + 12 * ss))); 
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) { 
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					// Clearing timerShowPic stops the automatic scatter from later overriding the
					// arrangement chosen here; the Grid and Edge buttons do the same.
					timerShowPic = false;
					ArrangeRandom();
				}				 
			}
		});
		grpGame.addActor(img);
		
	}
	public void InitButtonGrid() {
		rect = new TextureRegion(imgButtonGrid, 64, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		img.setX(W - img.getWidth() - 4 * ss);
		img.setY((H / 2) - (img.getHeight() + 8 * ss)); 
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) { 
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					timerShowPic = false;
					ArrangeGrid();
				}				 
			}
		});
		grpGame.addActor(img);
		
	}

	public void InitButtonEdge() {
		rect = new TextureRegion(imgButtonEdge, 64, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		img.setX(W - img.getWidth() - 4 * ss);
		img.setY((H / 2) + 8 * ss); 
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) { 
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					timerShowPic = false;
					ArrangeEdge();
				}				 
			}
		});
		grpGame.addActor(img);
		
	}

	/**
	 * Scatters only loose pieces (state 0); locked pieces keep their places. x stays to the right
	 * of a 128*ss strip and y between 80*ss margins, so pieces land around the board rather than
	 * past the screen edges.
	 */
	public void ArrangeRandom() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				obj = masPuz.get(y * cols + x);
				if (obj.state == 0) {
					obj.x = 128 * ss + (float)(Math.random() * (W - 128 * 2 * ss - (itemW + offset * 2) + offset));
					obj.y = 80 * ss + (float)(Math.random() * (H - 80 * 2 * ss));
				}
			}
		}
	}
	
	/**
	 * Lays loose pieces on a cols by rows grid in random order. masPos is refilled with 0 to n-1
	 * and each cell draws and removes one index, so every piece is drawn exactly once.
	 */
	public void ArrangeGrid() {

		masPos.clear();
		for (int i = 0; i < cols * rows; i++) {
			masPos.add(i);
		}

		// itemW cancels out: spaceX = (W - 256*ss) / (2 * (cols + 1)). Example: W = 800, ss = 1,
		// cols = 3 gives 544 / 8 = 68 pixels.
		int spaceX = (int)(((W - 128 * 2 * ss) * itemW) / (itemW * (cols + 1) * 2));
		int spaceY =  (int)(((H - 80 * ss - itemH * 2) * itemH) / (itemH * (rows + 1) * 2));

		// place the loose pieces on a grid in random order
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				rnd = (int)(Math.random() * masPos.size);
				obj = masPuz.get(masPos.get(rnd));
				masPos.removeIndex(rnd);

				// A locked piece still uses up its draw but stays where it is, so its grid cell
				// stays empty.
				if (obj.state == 0) {
					xStart = (int)(((W - cols * (obj.width + spaceX) / scale) / 2));
					yStart = (int)(((H + rows * ((obj.height + spaceY) / scale))) / 2);
					obj.x = xStart - obj.width / 3 / scale + x * (obj.width + spaceX) / scale;
					obj.y = yStart - 1.25f * obj.height / scale - y * (obj.height + spaceY) / scale;
				}

			}
		}

	}

	/**
	 * Puts each loose piece on one of four sides chosen at random: 0 the left strip, 1 the right,
	 * 2 the bottom, 3 the top, with y measured upward. The other coordinate is random along that
	 * side, leaving 1.5 piece sizes so the piece stays on screen.
	 */
	public void ArrangeEdge() {

		// move each loose piece to a random side of the board
		for (int i = 0; i < cols * rows; i++) {
			obj = masPuz.get(i);
			if (obj.state == 0) {
				rnd = (int)(Math.random() * 4);
				if (rnd == 0) {
					obj.x = 128 * ss;
					obj.y = (float)(40 * ss + Math.random() * (H - 80 * ss - itemH * 1.5f));
				}
				if (rnd == 1) {
					obj.x = W - 128 * ss - itemW * 1.5f;
					obj.y = (float)(40 * ss + Math.random() * (H - 80 * ss - itemH * 1.5f));
				}
				if (rnd == 2) {
					obj.x = (float)(128 * ss + Math.random() * ((W - 128 * 2 * ss) - itemW * 1.5f));
					obj.y = 40 * ss;
				}
				if (rnd == 3) {
					obj.x = (float)(128 * ss + Math.random() * ((W - 128 * 2 * ss) - itemW * 1.5f));
					obj.y = H - 40 * ss - itemH * 1.5f;
				}
			}
		}
	}
	

	/**
	 * Toggles the hidden full-picture preview that InitPuzzle puts behind the board.
	 */
	public void InitButtonImage() {
		rect = new TextureRegion(imgButtonImage, 64, 0, 64, 64);
		img = new Image(rect);
		img.setWidth(bGameWidth);
		img.setHeight(bGameHeight);
		img.setX(W - img.getWidth() - 4 * ss);
		img.setY((H / 2) + (img.getHeight() + 24 * ss)); 
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) { 
				str = e.getTarget().getName();
				if (!paused && !splash) {
					if (soundPlay)
						SoundMenuSelect.play();
					imgBGPuzzle.setVisible(!imgBGPuzzle.isVisible());
				}				 
			}
		});
		grpGame.addActor(img);
		str = "IMAGE";
	}
	
	/**
	 * Loads two particle effects and places them 64 pixels either side of the screen centre.
	 */
	public void InitParticles() {
		
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/particles/par1"), Gdx.files.internal("data/particles"));
		parEffect.setPosition(W / 2 + 64, H / 2);

		parEffect2 = new ParticleEffect();
		parEffect2.load(Gdx.files.internal("data/particles/par2"), Gdx.files.internal("data/particles"));
		parEffect2.setPosition(W / 2 - 64, H / 2);

	}
	
	public void InitAudio() {
	
		SoundDone = NewSound("data/sounds/done.wav");			
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");			
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");			
		SoundPut = NewSound("data/sounds/put.wav");			
		SoundRight = NewSound("data/sounds/right.wav"); 		
		SoundSplash = NewSound("data/sounds/splash.wav");			
		SoundTake = NewSound("data/sounds/take.wav");			

	}

	public Music NewMusic(String file) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}

	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}
	
	/**
	 * Order matters: InitPuzzle creates imgBGPuzzle, which the Image button toggles, and the Pause
	 * button must exist before the Sound button, which is placed beside it. StartUp runs last to
	 * reset the clock.
	 */
	public void InitScreenGame() {
		
		InitBGGame();
		InitPuzzle();
		InitText();
		InitButtonPause();
		InitButtonSound();
		InitButtonRandom();
		InitButtonGrid();
		InitButtonEdge();
		InitButtonImage();

		StartUp();
	}

	/**
	 * Resets the score, clock and timers for a new game. timerShowPic starts true, so the pieces
	 * show the solved picture for three seconds before CountTime scatters them.
	 */
	public void StartUp() {
		
		num = 0;
		count = 0;
		score = 0;
		countSec = 0;
		countMin = 0;
		countHour = 0;
		countPause = 0;
		curFrame = 0;
		curFrameShowPic = 0;
		curFrameStart = 0;
		start = false;
		timerShowPic = true;
		timerStart = false;
		
		GameTime = "00:00:00";

	}
	
	/**
	 * Stretches the top-left 1024 by 768 area of the texture over the whole screen.
	 */
	public void InitBG(Texture img) {
		
		rect = new TextureRegion(img, 0, 0, 1024, 768);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);

	}
	
	public void InitBGGame() {
				
		rect = new TextureRegion(imgBGGame, 0, 0, 1024, 768);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(H);
		stageBG.addActor(actor);

	}
	

	/**
	 * Row 0 of the title sheet is chosen for English and row 1 for Russian, each 128 pixels tall.
	 */
	public void InitTitle() {
		
		int row = 0;
		if (Lang == "en")
			row = 0;
		if (Lang == "ru")
			row = 1;
		
		rect = new TextureRegion(imgTitle, 0, row * 128, 1024, 128);
		actor = new Image(rect);
		actor.setWidth(W);
		actor.setHeight(128 * ss);
		actor.setX((W - actor.getWidth()) / 2);
		actor.setY(H - actor.getHeight());
		grpGame.addActor(actor);

	}
	
	/**
	 * The picture sheet and picture screen are 10 by 8 tiles, one category per row and ten
	 * pictures each.
	 */
	int colsPic = 10, rowsPic = 8;

	/**
	 * Builds 80 tiles with ids 1 to 80 in reading order, each cut from its own 128-pixel cell of
	 * imgPics and centred as a block. The listener strips the three-letter prefix from the tile
	 * name to get the id, stores it in idPic and opens the piece-count screen.
	 */
	public void InitPics() {

		masPic.clear();

		int num = 1;

		float space = 4 * ss;

		for (int y = 0; y < rowsPic; y++) {

			for (int x = 0; x < colsPic; x++) {

				obj = new GameObject(); 
				obj.id = num;
				obj.name = "pic" + obj.id;
				obj.width = 44 * ss;
				obj.height = 44 * ss;
				obj.x = (W - ((obj.width + space) * colsPic) + space) / 2 + x * (obj.width + space);
				obj.y = (H + ((obj.height + space) * rowsPic) - space) / 2 - obj.height - y * (obj.height + space);
				AddRegion(grpGame, obj, imgPics, x * 128, y * 128, 128, 128);

				obj.img.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent e, float x, float y) {
						str = e.getTarget().getName();
						if (soundPlay)
							SoundMenuSelect.play();
						obj = masPic.get(Integer.valueOf(str.substring(3)) - 1);
						idPic = obj.id;
						status = "parts";
						InitScreen();
					}
				});
				num += 1;
				masPic.add(obj);
			}
		}
	}
    
    Pixmap pix;
    int itemHFull, itemWFull, itemStartY, itemStartX;
    int idPic = 1;
    Pixmap pixmap;

    /**
     * Builds a full game from idPic, cols, rows and shape. It frees the previous pieces and
     * pictures, loads the picture, pads it with a transparent margin, cuts one enlarged region per
     * cell that includes room for tabs, masks each region into a piece, and places each piece at
     * its solved spot. The pieces start there; the first scatter comes later from CountTime.
     */
    public void InitPuzzle() {
    	
		masPos.clear();
		for (int i = 0; i < cols * rows; i++)
			masPos.add(-1);

		 // The previous game's pieces and pictures are released before the new ones are built.
		 for (int i = 0; i < masPuz.size; i++) {
			 masPuz.get(i).tex.dispose();
			 masPuz.get(i).pixmap.dispose();
		 }
		 masPuz.clear();
		 masPuzShadow.clear();
		 imgPic.dispose();
		 imgPicOrg.dispose();

		 imgPic = GetPic(idPic);
		 
		 wPic = imgPic.getWidth();
		 hPic = imgPic.getHeight();

		 // scale is how much larger a full piece tile is than its cell, to make room for tabs.
		 if (shape == 1)
			scale = 1.52f;
		 
		 if (shape == 2)
			scale = 1.52f;
		 
		 if (shape == 3)
			scale = 1.54f;
		 
		 scale2 = 0.9f * ss;

		 // Example: a 600-pixel-wide picture with cols = 3 and scale 1.52 gives itemW = 200,
		 // itemWFull = 304 and itemStartX = 52, the tab margin on each side of a cell.
		 itemW = wPic / cols;
		 itemH = hPic / rows;
		 itemWFull = (int)(itemW * scale);
		 itemHFull = (int)(itemH * scale);

		 itemStartX = (itemWFull - itemW) / 2;
		 itemStartY = (itemHFull - itemH) / 2;

		 startX = ((W - wPic) / 2);
		 startY = ((H + hPic) / 2);
		 
		 // Displayed piece size scaled to the screen, slightly smaller than the source cell.
		 objW = itemW * scale2;
		 objH = itemH * scale2;

		 xStart = (int)(((W - cols * (objW) / scale) / 2));
		 yStart = (int)(((H + rows * (objH / scale))) / 2);
		 
		 if (shape == 1)
			 puzSize = 192;
		 if (shape == 2)
			 puzSize = 192;
		 if (shape == 3)
			 puzSize = 192;

		 // Stored on each piece as obj.scale.
		 float objScale = hPic / puzSize / rows;

	     jp = new JigsawPuzzle();
	     
	     TextureData td = imgPic.getTextureData();
	     if (!td.isPrepared()) {
	         td.prepare();
	     }
	     // The pixmap taken from the texture data is freed once it has been copied into the padded
	     // pixmap.
	     pixmap = td.consumePixmap();

	     // pad the picture so that the tabs of edge pieces stay inside the texture
	     int w = pixmap.getWidth() + (itemStartX * 2);
	     int h = pixmap.getHeight() + (itemStartY * 2);

	     Pixmap pixmap2 = new Pixmap(w, h, Pixmap.Format.RGBA8888);
	     
	     pixmap2.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), itemStartX, itemStartY, pixmap.getWidth(), pixmap.getHeight());
	     pixmap.dispose();
	     
	     // imgPic now wraps pixmap2, and PixmapFromRegion reads piece pixels back through its
	     // texture data. pixmap2 is therefore freed only after the loop, once every piece has been
	     // cut.
	     imgPic = new Texture(pixmap2, Pixmap.Format.RGBA8888, false);
	     imgPic.setFilter(TextureFilter.Linear, TextureFilter.Linear);	
	     
        for (int y = 0; y < rows; y++) {

        	for (int x = 0; x < cols; x++) {

         	   id = y * cols + x;

         	   // The first cell also creates the hidden preview from the unpadded picture and a
         	   // frame image with the same bounds. The frame is added second, so it draws above
         	   // the preview.
         	   if (x == 0 && y == 0) {
                 	imgBGPuzzle = new Image(imgPicOrg);
                 	imgBGPuzzle.setWidth(cols * itemW * ss / scale - 32 * ss);
                 	imgBGPuzzle.setHeight(rows * itemH * ss / scale - 33 * ss);
                 	imgBGPuzzle.setX((W - imgBGPuzzle.getWidth()) / 2);
                 	imgBGPuzzle.setY((H - imgBGPuzzle.getHeight()) / 2);          	
            	    imgBGPuzzle.setVisible(false);
            	    
            	    stage2.addActor(imgBGPuzzle);
          	 
              	 	img = new Image(imgBGPic);
              	 	img.setWidth(imgBGPuzzle.getWidth());
              	 	img.setHeight(imgBGPuzzle.getHeight());
              	 	img.setX(imgBGPuzzle.getX());
              	 	img.setY(imgBGPuzzle.getY());          	
            	    
            	    stage2.addActor(img);
         	   }
                
             obj = new GameObject();
             obj.id = id;
             obj.width = objW;
             obj.height = objH;
             obj.widthFull = itemWFull;
             obj.heightFull = itemHFull;
             obj.scale = objScale;
             obj.xCenter = (float)(obj.widthFull * 0.5);
             obj.yCenter = (float)(obj.heightFull * 0.5);
             obj.state = 0;
             
             // The solved spot counts across and down from the preview's top-left, one cell per
             // step, shifted back by the tab margin so the visible body of the piece lines up with
             // its cell.
             obj.xInit = imgBGPuzzle.getX() + (x * obj.width / scale) - itemStartX / scale * ss;
             obj.yInit = imgBGPuzzle.getY() + imgBGPuzzle.getHeight() - (y * obj.height / scale) - itemHFull / scale * ss + ((itemH / 2) / scale * ss) - 0.6f * (itemStartY / scale * ss);

             obj.x = obj.xInit;
             obj.y = obj.yInit;
                  
             // Border sides get 0 and inner sides 1; a piece copies its left and top from the
             // right and bottom of the neighbours already built, so shared edges agree.
             if (x == 0) {
                 if (y == 0) {
                     obj.left = 0;
                     obj.right = rnd = 1;
                 }
             }
             else if (x > 0 && x < cols - 1) {
             	obj.left = masPuz.get(id - 1).right;
                 obj.right = rnd = 1;
             }
             else if (x == cols - 1) {
             	obj.left = masPuz.get(id - 1).right;
                 obj.right = 0;
             }
                  
             if (y == 0) {
                 obj.top = 0;
                 obj.bottom = rnd = 1;
             }
             else if (y > 0 && y < rows - 1) {
                 obj.top = masPuz.get((y - 1) * cols + x).bottom;               	
                 obj.bottom = rnd = 1;
             }
             else if (y == rows - 1) {
                 obj.top = masPuz.get((y - 1) * cols + x).bottom;
                 obj.bottom = 0;
             }

             // Worked for the example above with x = 1: 304 - 52 * 3 - 1 = 147, and adding
             // itemStartX gives a region starting at 199. That is the padded cell start 252 less
             // the 52-pixel margin and one pixel per column, so the region covers the cell plus
             // its tab margin.
             xPos = itemWFull * x - itemStartX * (x * 2 + 1) - x;
     		 yPos = itemHFull * y - itemStartY * (y * 2 + 1) - y;
          
			rect = new TextureRegion(imgPic, xPos + itemStartX,  yPos + itemStartY, itemWFull, itemHFull);
			obj.rect = rect;

			// poly is false, so pieces go through the pixel mask path.
			if (poly)
				CreatePolyReg(obj, x, y);
			else
				CreateMask(obj, x, y);
        	masPuz.add(obj);

                }
            }
        pixmap2.dispose();
		 
    }
    
    /**
     * Polygon-path version of CreateMask: chooses one outline file per grid position and builds a
     * sprite at 1.05 times the piece size.
     */
    public void CreatePolyReg(GameObject obj, int x, int y) {
        
    	if (shape == 1) {
    	   	obj.polyReg = polyLoader.load(rect, fileShape1Puz);
        } else if (shape == 2) {
            if (y == 0 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz1);
            else if (y == 0 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz2);
            else if (y == 0 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz3);
            else if (y > 0 && y < rows - 1 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz4);
            else if (y > 0 && y < rows - 1 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz5);
            else if (y > 0 && y < rows - 1 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz6);
            else if (y == rows - 1 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz7);
            else if (y == rows - 1 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz8);
            else if (y == rows - 1 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape2Puz9);
        } else if (shape == 3) {
            if (y == 0 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz1);
            else if (y == 0 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz2);
            else if (y == 0 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz3);
            else if (y > 0 && y < rows - 1 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz4);
            else if (y > 0 && y < rows - 1 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz5);
            else if (y > 0 && y < rows - 1 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz6);
            else if (y == rows - 1 && x == 0)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz7);
            else if (y == rows - 1 && x > 0 && x < cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz8);
            else if (y == rows - 1 && x == cols - 1)
            	obj.polyReg = polyLoader.load(rect, fileShape3Puz9);
        }
        obj.polySpr = new PolygonSprite(obj.polyReg);
    	obj.polySpr.setOrigin(0.5f, 0.5f);
    	obj.polySpr.setSize((float)(obj.width * 1.05), (float)(obj.height * 1.05));
    	obj.polySpr.setPosition(obj.x, obj.y);

    }
    
    /**
     * Chooses one of nine masks by grid position: 1 to 3 for the top row (left corner, middle,
     * right corner), 4 to 6 for middle rows and 7 to 9 for the bottom row. Shape 1 uses mask 1
     * everywhere. With cols and rows of at least 3, every branch can be reached.
     */
    public void CreateMask(GameObject obj, int x, int y) {
    	
    	if (shape == 1) {
    		InitMask(obj, 1);
        } else if (shape == 2) {
            if (y == 0 && x == 0)
            	InitMask(obj, 1);
            else if (y == 0 && x > 0 && x < cols - 1)
            	InitMask(obj, 2);
            else if (y == 0 && x == cols - 1)
            	InitMask(obj, 3);
            else if (y > 0 && y < rows - 1 && x == 0)
            	InitMask(obj, 4);
            else if (y > 0 && y < rows - 1 && x > 0 && x < cols - 1)
            	InitMask(obj, 5);
            else if (y > 0 && y < rows - 1 && x == cols - 1)
            	InitMask(obj, 6);
            else if (y == rows - 1 && x == 0)
            	InitMask(obj, 7);
            else if (y == rows - 1 && x > 0 && x < cols - 1)
            	InitMask(obj, 8);
            else if (y == rows - 1 && x == cols - 1)
            	InitMask(obj, 9);
        } else if (shape == 3) {
            if (y == 0 && x == 0)
            	InitMask(obj, 1);
            else if (y == 0 && x > 0 && x < cols - 1)
            	InitMask(obj, 2);
            else if (y == 0 && x == cols - 1)
            	InitMask(obj, 3);
            else if (y > 0 && y < rows - 1 && x == 0)
            	InitMask(obj, 4);
            else if (y > 0 && y < rows - 1 && x > 0 && x < cols - 1)
            	InitMask(obj, 5);
            else if (y > 0 && y < rows - 1 && x == cols - 1)
            	InitMask(obj, 6);
            else if (y == rows - 1 && x == 0)
             	InitMask(obj, 7);
            else if (y == rows - 1 && x > 0 && x < cols - 1)
            	InitMask(obj, 8);
            else if (y == rows - 1 && x == cols - 1)
            	InitMask(obj, 9);
        }
    }    
    
    /**
     * Cuts the piece's region into its own pixmap and loads the mask image for this shape and
     * type. The mask is stretched to the full piece size, and the piece's alpha is multiplied by
     * it, so pixels outside the outline become transparent. The result is kept as objOrg.pixmap
     * and objOrg.tex, which the next InitPuzzle frees; all temporary pixmaps and textures are
     * freed here.
     */
    public void InitMask(GameObject objOrg, int type) {

        pixmap = PixmapFromRegion(objOrg.rect);
    	
        tex = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        str = "data/shape" + shape + "/puzzle" + type + ".png";
        texMask = new Texture(Gdx.files.internal(str));
 	 
        // Zero shifts make PixmapMask read mask pixels at the same coordinates as piece pixels.
        maskShiftX = 0;
        maskShiftY = 0;
        
        TextureData td = texMask.getTextureData();
        if (!td.isPrepared()) {
            td.prepare();
        }
        Pixmap mask2 = td.consumePixmap();
        
        // scale the mask image to the size of the piece
        Pixmap mask = new Pixmap(itemWFull, itemHFull, Pixmap.Format.RGBA8888);

     	// Stretching the mask to itemWFull by itemHFull makes it line up pixel for pixel with the
     	// piece region.
     	mask.drawPixmap(mask2, 0, 0, mask2.getWidth(), mask2.getHeight(), 0, 0, mask.getWidth(), mask.getHeight());

        Pixmap pixmap2 = new Pixmap(itemWFull, itemHFull, Pixmap.Format.RGBA8888);
        PixmapMask(pixmap, mask, pixmap2, false);
  
        objOrg.pixmap = new Pixmap(itemWFull, itemHFull, Pixmap.Format.RGBA8888);
        objOrg.pixmap.drawPixmap(pixmap2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight(), 0, 0, objOrg.pixmap.getWidth(), objOrg.pixmap.getHeight());

        objOrg.tex = new Texture(objOrg.pixmap, Pixmap.Format.RGBA8888, false);
        objOrg.tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);    

        objOrg.rect = new TextureRegion(objOrg.tex, 0, 0, objOrg.tex.getWidth(), objOrg.tex.getHeight());
        tex.dispose();
        texMask.dispose();
        pixmap.dispose();
        mask2.dispose();
        mask.dispose();
        pixmap2.dispose();

        CreatePart(objOrg);

    }

    /**
     * Copies the region's rectangle out of its texture's pixel data into a new pixmap of the same
     * format. The result is also left in the shared pixmap field, and the caller frees it.
     */
    public Pixmap PixmapFromRegion(TextureRegion rect) {
    	
    	int xr = rect.getRegionX();
    	int yr = rect.getRegionY();
    	int wr = rect.getRegionWidth();
    	int hr = rect.getRegionHeight();
   	    TextureData td = rect.getTexture().getTextureData();
	    if (!td.isPrepared()) {
	         td.prepare();
	    }
	    Pixmap pixmap2 = td.consumePixmap();

	    pixmap = new Pixmap(wr, hr, td.getFormat());
	    pixmap.drawPixmap(pixmap2, 0, 0, xr, yr, wr, hr);
        
	    return pixmap;
    }
    
    /**
     * Wraps the masked texture in a JigsawPuzzle piece at 1.05 times the displayed size and places
     * it at the current piece position. It is added to grpParts, which stage3 draws, and to jp.
     */
    public void CreatePart(GameObject objOrg) {

    	objOrg.part = new JigsawPuzzle.Piece( new TextureRegionDrawable(new TextureRegion(objOrg.rect)) );
		objOrg.part.setOrigin(0.5f, 0.5f);
		objOrg.part.setWidth((float)(objOrg.width * 1.05));
		objOrg.part.setHeight((float)(objOrg.height * 1.05));
		objOrg.part.setPosition(objOrg.x, objOrg.y);
		grpParts.addActor(objOrg.part);

		jp.add(objOrg.part);
    }

    /**
     * Stores handles to the fixed shader files and turns off pedantic uniform checks; no program
     * is compiled here.
     */
    public void SetShader(String strVert, String strFrag) { 

        ShaderProgram.pedantic = false;

        shaderVert = Gdx.files.internal("data/shader/shader.vert");
        shaderFrag = Gdx.files.internal("data/shader/shader.frag");
    }
    
    /**
     * Walks every pixel of the source and writes it to result with its alpha multiplied by the
     * mask's alpha, or by one minus it when inverted. Colour channels are kept. Example: a pixel
     * of alpha 1 under mask alpha 0.5 comes out at 0.5, and under mask alpha 0 it is fully
     * transparent. The mask must cover the source size plus maskShiftX and maskShiftY.
     */
    public void PixmapMask(Pixmap pixmap, Pixmap mask, Pixmap result, boolean invertMaskAlpha) {
    	
        int pixmapWidth = pixmap.getWidth();
        int pixmapHeight = pixmap.getHeight();

        Color pixelColor = new Color();
        Color maskPixelColor = new Color();
        
        for (int x = 0; x < pixmapWidth; x++) {
            for (int y = 0; y < pixmapHeight; y++) {
                // sets pixelColor to the color of the pixel at (x, y)
                Color.rgba8888ToColor(pixelColor, pixmap.getPixel(x, y));
                
                Color.rgba8888ToColor(maskPixelColor, mask.getPixel(maskShiftX + x, maskShiftY + y));
                	
                // if requested, invert mask alpha value
                maskPixelColor.a = invertMaskAlpha ? 1 - maskPixelColor.a : maskPixelColor.a;
                
                pixelColor.a *= maskPixelColor.a;
                
                // sets the pixel color to match the original alpha value scaled by
                // the mask alpha value
                result.setColor(pixelColor);
                result.drawPixel(x, y);
            }
        }
    }    

    /**
     * Maps a picture id to a category and a number within it. Example: id 23 gives cat 2 (food)
     * and num 3, so it loads food3.jpg from the food folder. imgPicOrg is set to the same texture
     * so that it still holds the unpadded picture after InitPuzzle replaces imgPic.
     */
    public Texture GetPic(int idPic) {
          
        int cat = (idPic - 1) / colsPic;
        int num = idPic - colsPic * cat;
           
        imgPic = new Texture(Gdx.files.internal("data/images/pics/" + masCat[cat] + "/" + masCat[cat] + num + ".jpg"));
        imgPic.setFilter(TextureFilter.Linear, TextureFilter.Linear);	

        imgPicOrg = imgPic;
    	
        return imgPic;
    }    

    /**
     * Builds 20 piece-count tiles with ids 2 to 21; a tile with id n makes an (n+1) by (n+1)
     * puzzle and is labelled with its piece count. Example: id 2 shows 9 and 3x3. A click sets
     * cols and rows, shows the wait label and starts timerStart, so CountTime builds the game 0.1
     * seconds later.
     */
    public void InitParts() {
     	
		masPic.clear();

		int num = 2;

		float spaceX = 40 * ss;
		float spaceY = 32 * ss;

		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 5; x++) {

				obj = new GameObject();
				obj.id = num;
				obj.name = "part" + obj.id;
				obj.width =  96 * ss;
				obj.height = 48 * ss;
				obj.x = (W - (5f * (obj.width + spaceX)) + spaceX) / 2 + x * (obj.width + spaceX);
				obj.y = (H + (4f * (obj.height + spaceY)) - spaceY) / 2 - obj.height - y * (obj.height + spaceY);
				AddRegion(grpGame, obj, imgParts, 0, 0, 128, 64);

				obj.img.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent e, float x, float y) {
						str = e.getTarget().getName();
						if (soundPlay)
							SoundMenuSelect.play();
						// Strips the four-letter prefix from the tile name to get the id.
						cols = Integer.valueOf(str.substring(4)) + 1;
						rows = cols;
						lblCreate.setVisible(true);
						timerStart = true;
						curFrameStart = 0;
					}
				});
				str = Integer.toString((num + 1) * (num + 1)); 
				lbl = new Label(str, styleTitle);
				lbl.setX((obj.img.getX() + (obj.img.getWidth() - lbl.getWidth()) / 2));
				lbl.setY((obj.img.getY() + (obj.img.getHeight() - lbl.getHeight()) / 2) + 2);		
				lbl.setTouchable(Touchable.disabled);
				grpGame.addActor(lbl);
				str = (num + 1) + "x" + (num + 1);
				lbl = new Label(str, style);
				lbl.setX((obj.img.getX() + (obj.img.getWidth() - lbl.getWidth()) / 2));
				lbl.setY((obj.img.getY() - 1.7f * lbl.getHeight() + (obj.img.getHeight() - lbl.getHeight()) / 2) + 2);		
				lbl.setTouchable(Touchable.disabled);
				grpGame.addActor(lbl);
				
				num += 1;
				masPic.add(obj);
			}
		}
		
		// The wait label is created after the loop, so the listeners above reach it only when
		// clicked.
		str = "Creating puzzle ...";
		lblCreate = new Label(str, styleTitle);
		lblCreate.setX((W - lblCreate.getWidth()) / 2);
		lblCreate.setY((H - lbl.getHeight() - 16 * ss));
		lblCreate.setVisible(false);
		grpGame.addActor(lblCreate);
		
	}
    
	/**
	 * Shows the three piece styles in a row with a pointer on the current one. A click moves the
	 * pointer, stores the style in Preferences and goes straight to picture selection.
	 */
	public void InitShape() {
     
		int colsShape = 3;
		int rowsShape = 1;
		int shapeWidth = (int)(80 * ss);
		int shapeHeight = (int)(80 * ss);
		int shapeSpaceX = (int)(32 * ss);
		int shapeSpaceY = (int)(32 * ss);
		int shapeStartX = ((W - (shapeWidth + shapeSpaceX) * colsShape + shapeSpaceX) / 2);
		// Subtracting a negative row count puts the row above the middle of the screen.
		int shapeStartY = ((H - (shapeHeight + shapeSpaceY) * -rowsShape - shapeSpaceY) / 2);
		
		actorPointer = new Image(imgPointer);
		actorPointer.setWidth(shapeWidth);
		actorPointer.setHeight(shapeHeight);
	    actorPointer.setTouchable(Touchable.disabled);

		for (int y = 0; y < rowsShape; y++) {
			for (int x = 0; x < colsShape; x++) {

				id = y * colsShape + x + 1;
				rect = new TextureRegion(imgShape, (id - 1) * 128, 0, 128, 128);
				img = new Image(rect);
				img.setName(Integer.toString(id));
				img.setWidth(shapeWidth);
				img.setHeight(shapeHeight);
				img.setX((shapeWidth + shapeSpaceX) * x + shapeStartX);
		        img.setY(H - shapeStartY + (shapeHeight + shapeSpaceY) * y);
				if (id == shape) {
					actorPointer.setX(img.getX());
					actorPointer.setY(img.getY());
						
				}
				img.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent e, float x, float y) {
						str = e.getTarget().getName();
						img = (Image)e.getTarget();
						if (soundPlay)
							SoundMenuSelect.play();
						actorPointer.setX(img.getX());
						actorPointer.setY(img.getY());
						shape = Integer.parseInt(img.getName());
						
						prefs.putInteger("shape", shape);
						prefs.flush();
					
						status = "pics";
						InitScreen();
					}
				});

				grpGame.addActor(img);

			}
		}
		grpGame.addActor(actorPointer);
	}

	public void log(int input) {Gdx.app.log("", Integer.toString(input)); }
	public void log(float input) {Gdx.app.log("", Float.toString(input)); }
	public void log(String input) {Gdx.app.log("", input); }

	/**
	 * A positive obj.size overrides width and height with a square of that size.
	 */
	public void AddImage(Group grp, GameObject obj, Texture img) {
		if (obj.size > 0) {
			obj.width = obj.size;
			obj.height = obj.size;
		}
		obj.img = new Image(img);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grp.addActor(obj.img);
	}

	/**
	 * The image is named after obj.name so a shared listener can find the object from the click
	 * target; the origin is centred for rotation and scaling.
	 */
	public void AddRegion(Group grp, GameObject obj, Texture img, int x, int y, int w, int h) {
		rect = new TextureRegion(img, x, y, w, h);
		obj.img = new Image(rect);
		obj.img.setName(obj.name);
		obj.img.setWidth(obj.width);
		obj.img.setHeight(obj.height);
		obj.img.setOriginX(obj.width / 2);
		obj.img.setOriginY(obj.height / 2);
		obj.img.setX(obj.x);
		obj.img.setY(obj.y);
		grp.addActor(obj.img);
	}

	@Override
	public void render() {

		dt = Gdx.graphics.getDeltaTime();
		mouseX = input.getX();						
		mouseY = H - input.getY();

		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stageBG.act(dt);
		stageBG.draw();

		stage2.act(dt);
		stage2.draw();
			
		stage3.act(dt);
		stage3.draw();
		
		batch.begin();
		if (status == "load")
			CountTimeLoad();
		else if (status == "parts")
			CountTime();
		else if (status == "game")
			DrawScreenGame();
		batch.end();
		
		// Piece positions set here reach the screen when stage3 draws on the next frame.
		if (status == "game") {
			if (poly)
				DrawPuzzle();
			else
				DrawPuzzle2();
		}
				
		stage.act(dt);
		stage.draw();
		
	}
	
	/**
	 * Controls and the end timer run even while paused, so a piece held at pause time can still be
	 * dropped and the splash still appears after EndGame pauses the game; the clock stops.
	 */
	public void DrawScreenGame() {
		CheckControls();
		CountTimeEnd();
		if (!paused) {
			CountTime();
			DrawText();
		}
	}

	public void DrawText() {
		lblScore.setText(StringScore + ": " + Integer.toString(score));
		lblTime.setText(GameTime);
		lblFPS.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));
	}
	
	/**
	 * Polygon-path drawing in camera space. A dragged piece follows the pointer less the grab
	 * offset stored when it was picked, so it does not jump to the pointer.
	 */
	public void DrawPuzzle() {
		batchPoly.setProjectionMatrix(cam.combined);
		batchPoly.begin();
		for (int i = 0; i < masPuz.size; i++) {
			obj = masPuz.get(i);
			if (obj.move) { 
				// H - mouseY turns the upward y back into screen y, which unproject expects before
				// mapping into the zoomed and panned world.
				pos = new Vector3(mouseX, H - mouseY, 0);
				cam.unproject(pos);
				obj.x = pos.x - obj.shiftX;
				obj.y = pos.y - obj.shiftY;
			}
			obj.polySpr.setPosition(obj.x, obj.y);
			obj.polySpr.draw(batchPoly);
		}
		batchPoly.end();
	}

	/**
	 * Mask-path update: moves the dragged piece as DrawPuzzle does and syncs every piece actor to
	 * its object's position.
	 */
	public void DrawPuzzle2() {
		batch.setProjectionMatrix(cam.combined);
		for (int i = 0; i < masPuz.size; i++) {
			obj = masPuz.get(i);
			if (obj.move) { 
				pos = new Vector3(mouseX, H - mouseY, 0);
				cam.unproject(pos);
				obj.x = pos.x - obj.shiftX;
				obj.y = pos.y - obj.shiftY;
			}
			obj.part.setPosition(obj.x, obj.y);
		}
	}

	/**
	 * Centres the help lines as a block, leaving two line heights between lines, and adds the
	 * credits at the bottom.
	 */
	public void InitTextInfo() {

		for (int i = 0; i < masHelp.size; i++) {
			str = masHelp.get(i);
			yStart = (int)(masHelp.size * fontTitle.getLineHeight() / 2);
			lbl = new Label(str, styleTitle);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart + (H - lbl.getHeight() - (i * fontTitle.getLineHeight() * 2)) / 2);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}

		InitTextCredits();

	}

	/**
	 * Stacks the credit lines upward from the bottom edge, so the first line is highest.
	 */
	public void InitTextCredits() {
		  
		Array<String> masCredits = new Array<String>();
		masCredits.add(StringAuthor + " (c) 2014");
		masCredits.add("www.puzzlestudio.example");
		for (int i = 0; i < masCredits.size; i++) {
			lbl = new Label(masCredits.get(i), styleTitle);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY((masCredits.size - i) * lbl.getHeight());
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
		
	}
	
	/**
	 * Advances the game clock and two one-shot timers. curFrame is reduced by 1 on each second, so
	 * the fraction beyond a second carries over to the next.
	 */
	public void CountTime() {
    	
    	// Example: curFrame 0.98 plus dt 0.04 gives 1.02, which adds one second and leaves 0.02.
    	curFrame = curFrame + dt;
    	if (curFrame >= 1f)
    	{
    		curFrame -= 1;
    		countSec = countSec + 1;

    		// Seconds roll into minutes at 60 and minutes into hours; each field is padded to two
    		// digits, so GameTime reads like 01:02:05.
    		if (countSec == 60)
    		{
    			countSec = 0;
    			countMin = countMin + 1;
    		}
    		if (countMin == 60)
    		{
    			countMin = 0;
    			countHour = countHour + 1;
    		}
    		if (countSec < 10)			
    			GameTimeSec = "0" + countSec;
    		else
    			GameTimeSec = Integer.toString(countSec);
    		if (countMin < 10)			
    			GameTimeMin = "0" + countMin;
    		else
    			GameTimeMin = Integer.toString(countMin);			
    		if (countHour < 10)			
    			GameTimeHour = "0" + countHour;
    		else
    		    GameTimeHour = Integer.toString(countHour);
    		GameTime = GameTimeHour + ":" + GameTimeMin + ":" + GameTimeSec;
    	}

    	// After three seconds of showing the solved picture, pieces are scattered and picking is
    	// allowed.
    	if (timerShowPic) {
    		curFrameShowPic += dt;
    		if (curFrameShowPic >= 3) {
    			curFrameShowPic = 0;
    			timerShowPic = false;
    			ArrangeRandom();
    		}
    	}
    	
    	// Runs on the piece-count screen, where render calls CountTime. The delay lets the wait
    	// label show before the game is built.
    	if (timerStart) {
    		curFrameStart += dt;
    		if (curFrameStart >= 0.1f) {
    			curFrameStart = 0;
    			timerStart = false;
    			status = "game";
    			InitScreen();
    		}
    	}
    	
	}
	
	/**
	 * The loading screen moves to the menu after five seconds.
	 */
	public void CountTimeLoad() {
		frameLoad += dt;
    	if (timerLoad) {
    		if (frameLoad >= 5) {
    			frameLoad = 0;
    			timerLoad = false;
				status = "menu";
				InitScreen();
    		}
    	}
	}

	/**
	 * Shows the result splash one second after EndGame.
	 */
	public void CountTimeEnd() {
		if (timerEnd) {
			frameEnd += dt;
    		if (frameEnd >= 1) {
    			frameEnd = 0;
    			timerEnd = false;
				ShowSplash(gameResult);
    		}
		}
	}
	
	public void CheckControls() {

		input.isKeyPressed(Input.Keys.PLUS);
		input.isKeyPressed(Input.Keys.MINUS);

		// A new touch picks a piece only when unpaused and nothing is already held.
		if (input.justTouched()) {

			if (!paused) {
	            if (!move) {
					posPre.x = mouseX;
					posPre.y = mouseY;
					// pick the topmost loose piece under the pointer
					for (int i = masPuz.size - 1; i >= 0; i--) {
	
						obj = masPuz.get(i);
				
						Rectangle rect;
						if (poly)
							rect = obj.polySpr.getBoundingRectangle();
						else
							rect = new Rectangle(obj.part.getX() + obj.part.getWidth() / 6, obj.part.getY() + obj.part.getHeight() / 6, obj.part.getWidth() - obj.part.getWidth() / 6, obj.part.getHeight() - obj.part.getHeight() / 6);
	
						pos = new Vector3(mouseX, H - mouseY, 0);
				        cam.unproject(pos);

						// Pieces cannot be picked during the opening preview or once locked.
						if (!timerShowPic && obj.state == 0) {
					 		if (rect.contains(pos.x, pos.y)) {
				    			// The piece is nudged up and right while held; the same offset is
				    			// removed on release. shiftX and shiftY keep the grab point under
				    			// the pointer.
				    			obj.x += ss * 4 / zoom;
				    			obj.y += ss * 4 / zoom;
				    			obj.shiftX = pos.x - obj.x;
				    			obj.shiftY = pos.y - obj.y;

								selNum = obj.id;
								obj.move = true;
								move = true;
								// Moving the piece to the end of masPuz and re-adding its actor
								// makes it draw on top and be found first next time.
								masPuz.removeIndex(i);
								masPuz.add(obj);
								grpParts.removeActor(obj.part);
								grpParts.addActor(obj.part);
								if (soundPlay)
									SoundTake.play();
								break;
					 		}
				 		}
				 	}

					// Ids are reset to list positions after the reorder, so selNum and CheckPos
					// can use an id as an index.
					for (int i = 0; i < masPuz.size; i++) {
						obj = masPuz.get(i);
						obj.id = i;
					}
	
				}
	
			}

		}

		// Release is seen as the first frame with no touch while a piece is held.
		if (!input.isTouched() && move) { 

			move = false;
			
			for (int i = 0; i < masPuz.size; i++) {
				obj = masPuz.get(i);
				if (obj.move) {
					selNum = obj.id;
					obj.move = false;
					obj.x -= ss * 4 / zoom;
					obj.y -= ss * 4 / zoom;
					if (soundPlay)
						SoundPut.play();
					// A drop within a quarter of the piece size of its solved spot snaps and locks
					// it.
					if (CheckPos(selNum) && soundPlay)
						SoundRight.play();
					if (CheckSolved()) {
						// Score is cols times 10000 minus the elapsed seconds, never below 0.
						// Example: cols = 4 and 2:05 gives 4 * (10000 - 125) = 39500.
						score = cols * (10000 - (countHour * 3600 + countMin * 60 + countSec));
						if (score < 0)
							score = 0;
						if (soundPlay)
							SoundDone.play();
						SaveScores();
						EndGame("win");
					}
					break;
				}
			}
			
		}

	}

	/**
	 * Pauses play, blocks the buttons and starts the one-second wait before ShowSplash.
	 */
	public void EndGame(String result) {
		gameResult = result;
		paused = true;
		splash = true;
		timerEnd = true;
		if (android)
			requestHandler.showInter();
	}
	
	/**
	 * The puzzle is solved only when every one of the cols * rows pieces is locked (state 1).
	 */
	public boolean CheckSolved() {
		itemsCount = 0;
		for (int i = 0; i < cols * rows; i++) {
			obj2 = masPuz.get(i);
			if (obj2.state == 1)
				itemsCount++;
		}
	    return itemsCount == cols * rows;
	}

	/**
	 * Example: a piece 180 pixels wide has a 45-pixel horizontal tolerance. On a hit it snaps
	 * exactly to its solved spot and becomes state 1, which also stops it from being picked again.
	 */
	public boolean CheckPos(int id) {
		obj2 = masPuz.get(id);
	    if (Math.abs(obj2.x - obj2.xInit) < obj2.width / 4 && Math.abs(obj2.y - obj2.yInit) < obj2.height / 4) {
			obj2.x = obj2.xInit;
			obj2.y = obj2.yInit;
	        obj2.state = 1;
	        return true;
	    }
		return false;
	}
	
	/**
	 * Snaps a piece beside a neighbour when they are close: id differences of 1 and -1 mean left
	 * and right neighbours, and cols and -cols mean the rows above and below. It relies on ids
	 * matching grid positions.
	 */
	public void CheckClose(int id) {
		obj = masPuz.get(id);
	    for (int i = 0; i < masPuz.size; i++) {
	        obj2 = masPuz.get(i);
	        if (Math.abs(obj.x - obj2.x) < itemW + obj.width / 4 && Math.abs(obj.y - obj2.y) < obj.height / 4) {
	        	if (id - i == 1) {
	        		log("xr");
	        		obj.x = (float)(obj2.x + objW / scale);
	        		obj.y = obj2.y;
	        	}
	        	if (id - i == -1) {
	        		log("xl");
	        		obj.x = (float)(obj2.x - objW / scale);
	        		obj.y = obj2.y;
	        	}
			}
	        if (Math.abs(obj.x - obj2.x) < obj.width / 4 && Math.abs(obj.y - obj2.y) < itemH + obj.height / 4) {
	        	if (id - i == cols) {
	        		obj.y = obj2.y + itemH;
	        		obj.x = obj2.x;
	        	}
	        	if (id - i == -cols) {
	        		obj.y = obj2.y - itemH;
	        		obj.x = obj2.x;
	        	}
	        }
		}
	}
	
	/**
	 * Marks every piece selected and adds one to countSel for each.
	 */
	public void CheckConnected(int id) {
		
		for (int i = 0; i < cols * rows; i++) {
			masPuz.get(i).selected = true;
			countSel++;
		}
	}

	/**
	 * Builds the result panel in grpSplash, which is in stage and so draws above the game: a
	 * title, the score, the final time and a close button.
	 */
	public void ShowSplash(String result) {
		
		if (soundPlay)
			SoundSplash.play();
		paused = true;
		splash = true;

		img = new Image(imgSplash);
		img.setWidth(256 * ss);
		img.setHeight(256 * ss);
		img.setX((W - img.getWidth()) / 2);
		img.setY((H - img.getHeight()) / 2);
		grpSplash.addActor(img);
		if (result == "win")
			str = "WELL DONE!";
		lbl = new Label(str, styleTitle);
		lbl.setX((img.getX() + (img.getWidth() - lbl.getWidth()) / 2));
		lbl.setY((img.getY() + (img.getHeight()) - lbl.getHeight() * 2));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		str = StringScore + ": " + score;
		lbl = new Label(str, styleTitle);
		lbl.setX((img.getX() + (img.getWidth() - lbl.getWidth()) / 2));
		lbl.setY((img.getY() + (img.getHeight()) / 2));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		str = GameTime;
		lbl = new Label(str, styleTitle);
		lbl.setX((img.getX() + (img.getWidth() - lbl.getWidth()) / 2));
		lbl.setY((img.getY() + (img.getHeight()) / 2 - lbl.getHeight()));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);
		
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(img.getX() + ((img.getWidth() - btn.getWidth()) / 2));
		btn.setY(img.getY() + btn.getHeight() - 8 * ss);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay)
					SoundMenuSelect.play();
				CloseSplash();
			}
		});
		grpSplash.addActor(btn);

		str = StringClose;
		lbl = new Label(str, style);
		lbl.setX((btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2));
		lbl.setY((btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2));
		lbl.setTouchable(Touchable.disabled);
		grpSplash.addActor(lbl);

		if (android)
			requestHandler.showAds(true);

	}

	/**
	 * Dismisses the splash and returns to picture selection for the next puzzle.
	 */
	public void CloseSplash() {
		paused = false;
		splash = false;
		grpSplash.clear();
		if (android)
			requestHandler.showAds(false);
		status = "pics";
		InitScreen();
	}
	
	/**
	 * Stages are not in the input multiplexer, so touches reach stage and stage2 only through
	 * these forwards. stage3 gets none, and CheckControls handles pieces itself.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		stage.touchDown(x, y, pointer, button);
		stage2.touchDown(x, y, pointer, button);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		stage.touchUp(x, y, pointer, button);
		stage2.touchUp(x, y, pointer, button);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		stage.touchDragged(x, y, pointer);
		stage2.touchDragged(x, y, pointer);
		return false;
	}

	/**
	 * The SpriteBatch projection and each stage's viewport follow the new size, so clicks still
	 * map onto the stages.
	 */
	@Override
	public void resize(int width, int height) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
		stage.getViewport().update(width, height);
		stage2.getViewport().update(width, height);
		stage3.getViewport().update(width, height);
		stageBG.getViewport().update(width, height);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean keyDown(int key) {
		// BACK is caught because create sets setCatchBackKey. It returns to the menu from any
		// other screen and exits from the menu. Escape is the desktop's back key.
		if (key == Input.Keys.BACK || key == Input.Keys.ESCAPE) {
			if (!status.equals("menu"))
				ExitToMenu();
			else
				System.exit(0);
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Pinching in divides zoom by a factor of 0.98 per event and spreading multiplies it by 1.02.
	 * The bounds are checked before the change, so zoom can end just past 0.5 or 3. Example: zoom
	 * 2 gives cam.zoom 0.5, which doubles the board on screen.
	 */
	@Override
	public boolean zoom (float originalDistance, float currentDistance) {
		if (status.equals("game")) {
		 	if (currentDistance < originalDistance) {
		   	 	if (zoom > 0.5f) {
		   	 		zoom *= 0.98f;
		       		cam.zoom = 1 / zoom;
		   	 	}
			} else {
		    	if (zoom < 3f) {
		    	    zoom *= 1.02f;
		    	    cam.zoom = 1 / zoom;
		    	}
			}
		}
		return false;
	}
	
	@Override
	public boolean mouseMoved(int arg0, int arg1) {
		return false;
	}

	@Override
	public boolean fling(float speedX, float speedY, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	/**
	 * Dragging empty space moves the camera against the finger, divided by zoom so the board
	 * follows the finger at any magnification. y is added because screen y grows downward while
	 * world y grows upward. A held piece blocks panning.
	 */
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (status.equals("game")) {
			if (!move) {
				cam.position.x -= deltaX / zoom;
				cam.position.y += deltaY / zoom;
			}
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}
	
}
