/*
 * AccountState runs the game's startup, sign-in and first load as a numbered state machine
 * (sceneState), with a second machine (loadingStateMachine) for the splash logo in front of it.
 * The constructor fits the 1536x2730 design canvas to the screen. Each frame, update() runs the
 * handler for the current state: splash, fonts and texts, menu textures, the story tutorial, then
 * Google, Facebook or guest sign-in, then the server game-data request and the handoff to
 * GameContext. render() draws the screen that matches that state. The touch callbacks track which
 * tap regions are pressed and pass input to the tutorials and UiManager. syncSettings reads
 * settings from device storage at start (mode 0) and writes them back on background and exit (mode
 * 1), walking the same keys in the same order both times.
 */
package com.calvora.game.coc.load;

import com.calvora.analytics.EventLogger;
import com.calvora.ui.config.Settings;
import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Image;
import com.calvora.batch.Sprite;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteSorter;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.net.GaeClient;
import com.calvora.core.net.HttpRequest;
import com.calvora.cache.SoundPlayer;
import com.calvora.gesture.Device;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gesture.StringTable;
import com.calvora.gesture.TouchGestureDetector;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ChatLog;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.LightDarkButtonWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UiManager;
import com.calvora.game.GameEventHandler;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.FpsGovernor;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.GameFlags;
import com.calvora.game.coc.PendingVerify;
import com.calvora.game.coc.PendingVerifyQueue;
import com.calvora.game.coc.RetryPolicy;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.config.ConfigStrings;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.TimeOffsets;
import com.calvora.game.coc.util.GameSession;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialScene;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.scene.AccountFlags;
import com.calvora.game.coc.scene.AddBuildingScene;
import com.calvora.game.coc.scene.AlertScreen;
import com.calvora.game.coc.scene.BaseScene;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.LanguageScene;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.SettingsScene;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.audio.MusicPlayer;
import com.calvora.audio.SoundEffects;
import com.calvora.platform.service.StartupService;
import com.calvora.remoteconfig.PlatformInitializer;
import com.calvora.remoteconfig.RemoteConfigHelper;
import com.calvora.login.FacebookSession;
import com.calvora.analytics.FirebaseAnalyticsHelper;
import com.calvora.signin.GamesHelper;
import com.calvora.signin.SignInHelper;

import java.util.HashMap;

/**
 * Event handler that the platform calls for frames, input, lifecycle, sign-in and purchase
 * results. Most flow decisions here switch on sceneState numbers, and each state's handler in
 * update() is paired with a drawing branch in render().
 */
public class AccountState extends GameEventHandler {

	protected static Image buttonSkin;
	/**
	 * Wall-clock milliseconds when the game-data request was queued and when its reply was
	 * handled.
	 */
	public static double gameDataRequestTime;
	public static double gameDataLoadedTime;
	/**
	 * Set from Clock.currentTimeMillis() once gameWorld.init reports completion in state 3.
	 */
	public static long startTimeMillis;
	public static long sessionStartTime;
	public static long lastSyncTime;
	public static long nextSyncTime;
	/**
	 * Text shown on the notice panel in states 10 and 14. In state 14 a message starting with
	 * "Entity loss" sends the next touch-up to state 30, which signs out.
	 */
	public static String errorMessage;
	public static short[][] logoTiles;
	/**
	 * While false, render() draws a "Beta Server" label at each random cloud position, unless the
	 * server URL ends with one of the two listed hosts.
	 */
	public static boolean isBetaServerHidden;
	public static int pushNotificationAsked;
	/**
	 * 1 after a Google login, 2 after a Facebook login, 3 for a guest login and 0 when reset. The
	 * value is persisted under "loginMethod", and state 5 uses it to resume a sign-in.
	 */
	private static int loginMethod;
	public static boolean isGuestHidden;
	/**
	 * Panel that holds the sign-in, update, reload and skip buttons. finishTutorial() destroys all
	 * of its children.
	 */
	public static UIPanel scene = new UIPanel("MainMenuScene");
	public static SoundPlayer titleSound = new SoundPlayer(1, 2, 3);
	public static String defaultCode = "123456789";
	public static boolean defaultFlag = true;
	public static boolean secondaryFlag = true;
	public static boolean isFromChina = false;
	/** Set when the credits screen is left with the back key. */
	public static boolean creditsClosed;

	/**
	 * Region highlight rises by HIGHLIGHT_STEP each update while pressed and falls by the same
	 * step after release, clamped to 0..HIGHLIGHT_MAX. A fresh press starts at 1, so it goes 1, 3,
	 * 5, 6 up and 6, 4, 2, 0 down.
	 */
	private static final int HIGHLIGHT_MAX = 6;
	private static final int HIGHLIGHT_STEP = 2;

	private boolean isPaused;
	private long gameStartTime;
	/**
	 * Retry reference time. It is set to Clock.now() on the first 90109 reply and replaced by the
	 * reply's number after the colon when that number parses. drawErrorRetry counts down to this
	 * value plus 180.
	 */
	private long retryUntilTime;
	private short[][] splashLogoTiles;
	private String loginProvider;
	private String facebookToken;
	private Image facebookButtonSkin;
	private Image googleButtonSkin;
	private Image guestButtonSkin;
	public short[][] noticeTiles;
	/**
	 * True once a game-data request is already queued. It stops handleGameDataResponse from
	 * queuing a second request on entering state 13.
	 */
	private boolean isGameDataRequested;
	/**
	 * True when the "Data" key does not hold 77. The mode-0 getters then skip storage and return
	 * their defaults.
	 */
	private boolean isFirstRun;
	/**
	 * Set by a 90112 reply. It adds the store-page update button on the notice screen and keeps a
	 * touch-up from leaving state 10 or 14.
	 */
	private boolean isLoginError;
	/**
	 * Set once game data has been applied. onEnterForeground does nothing until then.
	 */
	private boolean isReturningFromBackground;
	private boolean isTitleSoundStarted;
	/**
	 * Set by the first 90109 reply so the retry time is parsed only once. While set, states 8 and
	 * 13 draw the retry notice instead of the waiting text.
	 */
	private boolean isRetryRequested;
	/**
	 * Forces the loading bar to 100% from the end of state 3 until frame 100 of state 4.
	 */
	private boolean isLoadingFinished;
	private float pinchScale;
	/**
	 * Running positions in the settingsInts and settingsLongs caches. Every int or long getter
	 * call advances one of them, so a key's cache slot is its position in the call order of
	 * syncSettings.
	 */
	private int intSettingIndex;
	private int longSettingIndex;
	/**
	 * 0 reads storage, 1 writes it. It is set on each syncSettings call.
	 */
	private int settingsMode;
	private int pinchCenterX;
	private int pinchCenterY;
	private Image localizedTitle;
	/**
	 * sceneState drives update() and render(). loadingStateMachine only moves from null to the
	 * splash logo to loading.
	 */
	public LoadingFlowStateMachine sceneState = new LoadingFlowStateMachine();
	public LogoLoadingStateMachine loadingStateMachine = new LogoLoadingStateMachine();
	public Sprite loadingBar = new Sprite();
	/**
	 * Per-region arrays indexed by region id, from 0 to 199. touchActive means a pointer is
	 * currently inside the region; touchRegistered means a press started in it.
	 */
	private boolean[] touchActive = new boolean[200];
	private boolean[] touchRegistered = new boolean[200];
	private boolean[] regionUsed = new boolean[200];
	private ChatLog fpsCounter = ChatLog.getInstance();
	private PendingVerifyQueue iapStore = PendingVerifyQueue.getInstance();
	private int[] regionIds = new int[30];
	/**
	 * Alpha per frame for the fade states 20 and 21. Both states end when their frame reaches the
	 * last index, 5.
	 */
	private final int[] fadeInAlphas = { 0, 50, 100, 150, 200, 255 };
	private final int[] fadeOutAlphas = { 255, 200, 150, 100, 50, 0 };
	/**
	 * Current highlight level per region, from 0 to HIGHLIGHT_MAX. It is read through
	 * getRegionHighlight.
	 */
	private int[] regionHighlight = new int[200];
	/**
	 * Pointer id that pressed each region, or -1 when no pointer holds it. onTouchUp frees only
	 * the regions held by the lifting pointer.
	 */
	private int[] regionOwner = new int[200];
	/**
	 * Last value read or written for each int setting slot. A mode-1 sync writes an int only when
	 * it differs from its slot. The constructor fills the array with values just above
	 * Integer.MIN_VALUE, for example -2147483641 for slot 0.
	 */
	private int[] settingsInts = new int[4096];
	/**
	 * Label positions inside the design canvas, rolled once in initStep.
	 */
	private int[] cloudX = new int[20];
	private int[] cloudY = new int[20];
	private int[][] regions;
	/**
	 * Long counterpart of settingsInts, with 1024 slots that start at zero.
	 */
	private long[] settingsLongs;
	private ResourceLoader menuLoader;
	/**
	 * Menu texture pages. Slots 0 and 1 hold the background, 2 the story tutorial, 3 the splash
	 * logo, 4 "menu/4.png" and 5 the localized title. Slot 1 is left out of the surface reload.
	 */
	private DrawCommand[] menuImages;
	private TutorialScene tutorialPlayer;
	private Button facebookButton;
	private Button guestButton;
	private Button reloadButton;
	private Button signInAgainButton;
	private Button skipButton;
	private Button updateButton;
	private LightDarkButtonWidget googleButton;
	private GaeClient requestQueue;
	private TouchGestureDetector gestureDetector;
	/**
	 * Clock singleton used here for key-value storage, the session id, device details and
	 * releasing or reloading images.
	 */
	private Clock device;
	private Renderer renderer;
	private Device platform;
	public GameContext gameWorld;
	private int regionCount;
	/**
	 * Letterbox offsets in screen pixels. Only one of them is non-zero, on the axis that has spare
	 * room after scaling.
	 */
	public int offsetX;
	public int offsetY;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Uniform scale from the design canvas to the screen. It is the smaller of the two axis
	 * ratios.
	 */
	public float menuScale;
	/**
	 * Clock.now() when construction ended. The splash logo stays up at least 1.5 seconds after
	 * this.
	 */
	private double menuStartTime;

	/**
	 * Fetches the shared singletons, links this object to Clock and GameContext, resets the region
	 * tables, and fits the 1536x2730 design canvas into the screen. It ends in state 0 with no
	 * logo, so the first update() runs initStep.
	 */
	public AccountState(int width, int height) {
		regions = new int[200][5];
		settingsLongs = new long[1024];
		menuLoader = ResourceLoader.getInstance();
		menuImages = new DrawCommand[7];
		tutorialPlayer = new TutorialScene();

		facebookButton = new Button("Facebook");
		guestButton = new Button("Guest");
		reloadButton = new Button("Reload");
		signInAgainButton = new Button("SignInAgain");
		skipButton = new Button("Skip");
		updateButton = new Button("Update");

		googleButton = new LightDarkButtonWidget("Google+");

		requestQueue = GaeClient.getInstance();
		gestureDetector = TouchGestureDetector.getInstance();
		device = Clock.getInstance();
		device.attach(this);

		renderer = Renderer.getInstance();
		renderer.setup();
		platform = Device.getInstance();
		platform.setLanguageOrder(LanguageScene.languageOrder);

		gameWorld = GameContext.getInstance();
		gameWorld.setCanvas(this);

		UiManager.getInstance().addWidget(scene);

		gameWorld.lastCheckTime = Clock.now();

		Image.totalCount = 0;
		regionCount = 0;
		// Seeds the int settings cache, so the compare in getIntSetting mode 1 sees a value that a
		// real setting is unlikely to hold.
		for (int i = 0; i < settingsInts.length; i++)
			settingsInts[i] = -2147483641 + i;
		for (int i = 0; i < 30; i++)
			regionIds[i] = -1;
		for (int i = 0; i < 200; i++) {
			touchRegistered[i] = false;
			regionOwner[i] = -1;
		}
		// The first texture id goes in regionIds slot 0, and regionCount becomes 1.
		regionIds[regionCount++] = platform.nextTextureId();
		offsetX = 0;
		offsetY = 0;

		screenWidth = width;
		screenHeight = height;

		EffectRenderer.getInstance().setSize(screenWidth, screenHeight);

		// Example: a 1080x2340 screen gives scaleX 0.703 and scaleY 0.857. Width limits, so
		// offsetY = (int)(2340 - 1919.5) / 2 = 210, and the content is centred vertically.
		final float TARGET_WIDTH = 1536;
		final float TARGET_HEIGHT = 2730;
		final float scaleX = width / (float) TARGET_WIDTH;
		final float scaleY = height / (float) TARGET_HEIGHT;
		if (scaleX < scaleY) {
			menuScale = scaleX;
			offsetY = (int) (screenHeight - TARGET_HEIGHT * scaleX) / 2;
			renderer.setAnchorMode(2);
			// Screen height scaled to a width of 320. Above 2815 the top padding grows to h -
			// 2790, otherwise it is 25. For 1080x2340, h is 693, so the padding is 25.
			final int h = screenHeight * 320 / screenWidth;
			if (h > 2815) {
				final int notchPadding = h - 2790;
				renderer.setTopPadding(notchPadding);
			} else {
				final int normalPadding = 25;
				renderer.setTopPadding(normalPadding);
			}
		} else {
			menuScale = scaleY;
			// Example: 1536x2048 gives scaleX 1 and scaleY 0.750. Height limits, so offsetX =
			// (int)(1536 - 1152.3) / 2 = 191. Equal ratios need no offset and use anchor mode 1.
			if (scaleX > scaleY) {
				offsetX = (int) (screenWidth - TARGET_WIDTH * scaleY) / 2;
				renderer.setAnchorMode(3);
			} else {
				renderer.setAnchorMode(1);
			}
		}
		// Gives the gesture detector the same offset and scale, so touch points line up with the
		// drawn canvas.
		TouchGestureDetector.getInstance().setTransform(offsetX, offsetY, menuScale);
		menuStartTime = Clock.now();
		// State 0 has initStep run first. The null logo state keeps render() to a bare flush until
		// the splash is loaded.
		sceneState.initState(0);
		loadingStateMachine.initState(LogoLoadingStateMachine.STATE_NULL);
		requestQueue.reset();
	}

	public static int getLoginMethod() {
		return loginMethod;
	}

	/**
	 * Alias of getLoginMethod.
	 */
	public static int getLoginType() { return getLoginMethod(); }

	/**
	 * Version text is "ver. " on 2X devices and "Ver. " otherwise.
	 */
	public static String getVersionPrefix() {
		return Device.getInstance().is2X() ? "ver. " : "Ver. ";
	}

	public static String getFullVersion() {
		return getVersionPrefix() + "1.2.0.9126";
	}

	/** The settings screen shows it under the player id, where the secret taps count. */
	public static String getAccountInfo() { return getFullVersion(); }

	public static void setSessionStartTime(long sessionStartTime) {
		AccountState.sessionStartTime = sessionStartTime;
	}

	public static void setLoginMethod(int loginMethod) {
		AccountState.loginMethod = loginMethod;
	}

	public static void setLoginState(int loginMethod) { setLoginMethod(loginMethod); }

	/**
	 * Registers a region with both callback flags off.
	 */
	public void addTouchRegion(int regionId, int x, int y, int w, int h) {
		addRegion(regionId, x, y, w, h, false, false);
	}

	/**
	 * Stores the top-left corner and size of a tap region, and stores simpleCallback as 1 or 0 in
	 * column 4. Ids outside 0..199 are ignored. Re-adding an id overwrites its rectangle.
	 */
	public void addRegion(int regionId, int x, int y, int w, int h,
			boolean simpleCallback, boolean emitJsonCallback) {
		if (regionId < 0 || regionId >= regionUsed.length)
			return;
		regions[regionId][0] = x;
		regions[regionId][1] = y;
		regions[regionId][2] = w;
		regions[regionId][3] = h;
		regions[regionId][4] = simpleCallback ? 1 : 0;
		regionUsed[regionId] = true;
	}

	/**
	 * Clears only the used flag. The rectangle stays until the next addRegion for the same id.
	 */
	public void removeRegion(int regionId) {
		regionUsed[regionId] = false;
	}

	/**
	 * Pauses music and the clock, then saves all settings with syncSettings(1). Command 4004 is
	 * sent unless the player is on the sign-in menu (5) or a retry wait (28, 29). The active
	 * tutorial gets its background status code.
	 */
	@Override
	public void onEnterBackground() {
		MusicPlayer.pauseCurrent();
		device.pause();

		// Logs the event only for someone on the sign-in menu who has never logged in and finished
		// none of the three tutorials.
		if (loginMethod == 0) {
			if (sceneState.getState() == 5) {
				if (TutorialState.tutorialComplete == 0
						&& TutorialManager.tutorialComplete == 0
						&& TutorialFlow.tutorialDone == 0) {
					EventLogger
							.logEvent("EnterBGNeverLoginNorTutorial");
				}
			}
		}

		syncSettings(1);
		if (sceneState.getState() != 5
				&& sceneState.getState() != 28
				&& sceneState.getState() != 29) {
			ServerCommandHandler.getInstance().send(4004);
		}
		// Only the first active tutorial in this order gets its status changed.
		if (VillageScene.tutorialStateActive) {
			TutorialState.setStatus(21);
		} else if (VillageScene.tutorialManagerActive) {
			TutorialManager.changeStatus(201);
		} else if (VillageScene.tutorialFlowActive) {
			TutorialFlow.setStatusAndReport(201);
		}
	}

	/**
	 * Resumes music and the clock. Once game data has been applied, an idle time above 120 units
	 * of Clock.now() (seconds, going by the 1.5-second logo delay) sends the game to state 23 for
	 * a full reload. A shorter idle only sends command 4005 with the push token.
	 */
	@Override
	public void onEnterForeground() {
		MusicPlayer.resumeCurrent();
		device.resume();
		EventLogger.logEvent("enterForeground");

		if (isReturningFromBackground) {
			gameWorld.lastCheckTime = Clock.now();
			if (Clock.now() - GameContext.lastIdleNudge > 120L) {
				sceneState.changeState(23);
			} else {
				ServerCommandHandler.getInstance().sendWithString(4005,
						FirebaseAnalyticsHelper.getToken());
			}
			// Resets the idle reference, so repeated foregrounding measures from this moment.
			GameContext.lastIdleNudge = Clock.now();
		}
	}

	/**
	 * Saves settings and releases music on exit. Command 4004 is skipped only while on the sign-in
	 * menu.
	 */
	@Override
	public void exit() {
		syncSettings(1);
		if (sceneState.getState() != 5) {
			ServerCommandHandler.getInstance().send(4004);
		}
		MusicPlayer.releaseAll();
	}

	@Override
	public String getEncodedData() {
		return "KyywyhmzwHk1akiPIqTwm4NQmmv8m4tmKyyw8Hb8m4NmsZv+iq3WDwrTfdAboOV7db0IY+pqkVMfQz8ArqgtjjEdTkW9qj38baMsPUsz5srLVLskBDW6FlWz8CPcvpFgk0JHvxZP7NDAzy4qyKK54s:Iws0fNZnAoanh:aKxhL82DRYnOk74rzvdJtSIHJyCy7M6dvmGbsFjZvClfdVka9cZSzlBIbQ:Bsi3vIbttqvmf1lBRHknEUz3Dc0AnsJ8PAIw9:l3zW+z30buHp9m7sZhcHsBC5imKsTnPyn3E8vHy8xG4rpFO8HkgNUp4n8JmKi1OAb26Wk9iYwAV/FCfLSfCTo9R0US6rqq+GD7y1SG09rOyjrQHWOmpKuaIgrJvqyXm4mw";
	}

	/**
	 * Returns the shared product id array, not a copy.
	 */
	@Override
	public String[] getProductIds() {
		return GameContext.gemProductIds;
	}

	public int getRegionCenterX(int regionId) {
		return regions[regionId][0] + regions[regionId][2] / 2;
	}

	public int getRegionCenterY(int regionId) {
		return regions[regionId][1] + regions[regionId][3] / 2;
	}

	/**
	 * Out-of-range indexes read as no highlight.
	 */
	@Override
	public int getRegionHighlight(int index) {
		if (index < 0 || index >= regionHighlight.length)
			return 0;
		return regionHighlight[index];
	}

	/**
	 * Renderer.hitTest is given the region's centre and size, worked out from the stored corner.
	 * For example, x 100, y 200, w 300, h 80 gives centre (250, 240). Unused or out-of-range ids
	 * never hit.
	 */
	public boolean hitTestRegion(int x, int y, int regionId) {
		if (regionId < 0 || regionId >= regionUsed.length)
			return false;
		return !regionUsed[regionId] ? false : renderer.hitTest(x, y,
				regions[regionId][0] + regions[regionId][2]
						/ 2, regions[regionId][1]
						+ regions[regionId][3] / 2,
				regions[regionId][2],
				regions[regionId][3]);
	}

	/**
	 * A region counts as pressed only while the point is inside it and a pointer that started in
	 * it is still over it.
	 */
	@Override
	public boolean isRegionPressed(int x, int y, int regionId) {
		return hitTestRegion(x, y, regionId) && touchActive[regionId];
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * No-op command hooks.
	 */
	@Override
	public void onCommand(int argA) {
	}

	@Override
	public void onCommandResult(int argA) {
	}

	/**
	 * GameContext.audioPlayer.getState() is used as an index into its scenes array, so that state
	 * must always be a valid scene index.
	 */
	@Override
	public void onBackPressed() {
		// Forward the back key to the current scene
		GameContext.audioPlayer.scenes[GameContext.audioPlayer.getState()].onBackPressed();
	}

	/**
	 * Ignored while an account bind is pending. Otherwise state 25 starts the Facebook login on
	 * the next update.
	 */
	public void onFacebookButtonClick() {
		if (AccountFlags.bindPending) {
			return;
		}
		EventLogger.logEvent("FBSignIn1Click");
		sceneState.changeState(25);
	}

	/**
	 * With a bind pending, the token goes to the server as command 10002 and the audioPlayer
	 * returns to state 0. Otherwise the token is accepted only in state 25; it is stored with
	 * provider "Facebook", and state 8 sends the login request.
	 */
	@Override
	public void onFacebookLogin(String token) {
		if (AccountFlags.bindPending) {
			facebookToken = token;
			ServerCommandHandler.getInstance().sendNamed(10002,
					facebookToken);
			GameContext.audioPlayer.changeState(0);
			return;
		}
		if (sceneState.getState() == 25) {
			setLoginMethod(2);
			facebookToken = token;
			loginProvider = "Facebook";
			sceneState.changeState(8);
			return;
		}
	}

	@Override
	public void onFacebookLoginCancelled() {
	}

	/**
	 * Works like onFacebookLogin but binds with command 10001 and accepts the token only in state
	 * 7. facebookToken holds the token of whichever provider signed in. A Google login also sets
	 * Settings.enabled.
	 */
	@Override
	public void onGoogleLogin(String token) {
		if (AccountFlags.bindPending) {
			facebookToken = token;
			ServerCommandHandler.getInstance().sendNamed(10001,
					facebookToken);
			GameContext.audioPlayer.changeState(0);
			return;
		}
		if (sceneState.getState() == 7) {
			setLoginMethod(1);
			facebookToken = token;
			loginProvider = "Google";
			sceneState.changeState(8);
			Settings.enabled = true;
		}
	}

	@Override
	public void onGoogleLoginCancelled() {
	}

	/**
	 * A failed Google sign-in during state 7 returns to the sign-in menu. In any other state it is
	 * ignored.
	 */
	@Override
	public void onGoogleLoginFailed() {
		if (sceneState.getState() == 7) {
			sceneState.changeState(5);
		}
	}

	/**
	 * The ad callbacks below log their event, and all but the two audio ones attach the tag under
	 * "tag". Only completion does more.
	 */
	@Override
	public void onHeyzapAudioFinished() {
		EventLogger.logEvent("onHeyzapAudioFinished");
	}

	@Override
	public void onHeyzapAudioStarted() {
		EventLogger.logEvent("onHeyzapAudioStarted");
	}

	@Override
	public void onHeyzapAvailable(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapAvailable",
				param);
	}

	@Override
	public void onHeyzapClick(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapClick", param);
	}

	/**
	 * Completion also moves the audioPlayer to state 15, resets RetryPolicy and sends command
	 * 9001.
	 */
	@Override
	public void onHeyzapComplete(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapComplete", param);
		GameContext.audioPlayer.changeState(15);

		RetryPolicy.init();
		ServerCommandHandler.getInstance().send(9001);
	}

	@Override
	public void onHeyzapFailedToFetch(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapFailedToFetch",
				param);
	}

	@Override
	public void onHeyzapFailedToShow(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapFailedToShow",
				param);
	}

	@Override
	public void onHeyzapHide(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapHide", param);
	}

	@Override
	public void onHeyzapIncomplete(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapIncomplete",
				param);
	}

	@Override
	public void onHeyzapShow(String state) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tag", state);
		EventLogger.logEventWithParams("onHeyzapShow", param);
	}

	/**
	 * Passes the pinch to the game world and keeps the last scale and centre.
	 */
	@Override
	public void onDrag(float scale, int centerX, int centerY) {
		gameWorld.handleDrag(scale, centerX, centerY);
		pinchScale = scale;
		pinchCenterX = centerX;
		pinchCenterY = centerY;
	}

	/**
	 * Touch movement goes both to the game world and to the UI widgets.
	 */
	@Override
	public void onScroll(int pointer, float x, float y) {
		gameWorld.updateTouch(pointer, x, y);
		UiManager.getInstance().dispatchTouch(pointer, x, y);
	}

	/**
	 * The version label is inset 66 on notched screens and 7 otherwise, and sits 50 above the
	 * bottom edge.
	 */
	private void drawVersionLabel() {
		final int x = renderer.getLeftX() + (renderer.isNotched() ? 66 : 7);
		renderer.drawAnchoredText(x, renderer.getBottomY() - 50, getVersionPrefix()
				+ "1.2.0.9126", 78.0F, 24);
	}

	/**
	 * Configures the renderer with the design canvas, letterbox and frame counter, and clears to
	 * black. It then draws the splash or the screen for the current sceneState, followed by
	 * overlays.
	 */
	@Override
	public void render() {
		renderer.configure(1536, 2730, screenWidth, screenHeight, menuScale,
				offsetX, offsetY, Device.getFrameCounter());
		renderer.reset();
		renderer.setScale(1.0f);
		renderer.clear(0, 0, 0, 255);
		// Before the splash is loaded, only the queued sprites and the chat log are drawn.
		if (loadingStateMachine.getState() == LogoLoadingStateMachine.STATE_NULL) {
			SpriteSorter.getInstance().setEnabled(false);
			SpriteSorter.getInstance().flush();
			fpsCounter.draw();
		} else if (loadingStateMachine.getState() == LogoLoadingStateMachine.STATE_UWAN_LOGO) {
			SpriteSorter.getInstance().setEnabled(false);
			renderer.drawLayout(menuImages, splashLogoTiles, 768.0F, 1365.0F);
			SpriteSorter.getInstance().flush();
			fpsCounter.draw();
		} else {
			// Each case draws the screen for the state that update() is handling. States with no
			// case draw nothing beyond the overlays.
			switch (sceneState.getState()) {
			case 1:
			case 2:
				drawBackground();
				break;
			case 3:
			case 6:
			case 12:
				drawLoadingScreen();
				break;
			case 4:
			case 20:
			case 21:
				gameWorld.renderBaseLayer();
				// Fade-in alpha comes from fadeInAlphas by frame, for example 150 at frame 3. It
				// is 255 past the table. "Loading..." appears from alpha 200, so on frames 4 and
				// 5.
				if (20 == sceneState.getState()) {
					int alpha;
					if (sceneState.getFrame() < fadeInAlphas.length) {
						alpha = fadeInAlphas[sceneState.getFrame()];
					} else {
						alpha = 255;
					}
					renderer.drawImage(GameContext.baseTextures, BaseScene.layoutA,
							768.0F, 1365.0F, alpha, 100.0F);
					// Fade-out reverses the table, so the text shows only on frames 0 and 1.
					if (alpha >= 200) {
						renderer.drawText(Renderer.menuFont, 768,
								1365, "Loading...", 108.0F);
					}
					break;
				} else if (21 == sceneState.getState()) {
					int alpha;
					if (sceneState.getFrame() < fadeOutAlphas.length) {
						alpha = fadeOutAlphas[sceneState.getFrame()];
					} else {
						alpha = 255;
					}
					renderer.drawImage(GameContext.baseTextures, BaseScene.layoutA,
							768.0F, 1365.0F, alpha, 100.0F);
					if (alpha >= 200) {
						renderer.drawText(Renderer.menuFont, 768,
								1365, "Loading...", 108.0F);
					}
					break;
				}
				break;
			case 5:
				drawBackground();
				drawVersionLabel();
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			case 7:
			case 25:
				drawBackground();
				drawVersionLabel();
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			case 8:
			case 13:
				// A login or data request that hit a 90109 reply shows the retry countdown.
				// Otherwise text 157 sits under the background.
				if (isRetryRequested) {
					drawErrorRetry();
				} else {
					drawBackground();
					drawVersionLabel();
					renderer.drawText(768, 2365, TextTable.getText(157), 90.0F);
				}
				break;
			// Error notice: title 149 and errorMessage are placed at the noticeTiles frame end
			// points -10 and -11, and the wrapped message is limited to 1200 wide.
			case 10:
			case 14:
				drawBackground();
				renderer.drawLayout(menuImages, noticeTiles, 768.0F, 1365.0F);
				renderer.drawText(SpriteUtil.frameEndX(noticeTiles, -10), SpriteUtil.frameEndY(noticeTiles, -10), TextTable.getText(149), 108.0F);
				renderer.drawWrappedText(SpriteUtil.frameEndX(noticeTiles, -11), SpriteUtil.frameEndY(noticeTiles, -11), errorMessage, 90.0F, 1200);
				renderer.drawAnchoredText(renderer.getLeftX(), renderer.getBottomY() - 50, getVersionPrefix() + "1.2.0.9126", 40.0F, 24);
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			case 19:
				renderer.drawImage(GameContext.baseTextures, BaseScene.layoutA,
						768.0F, 1365.0F);
				renderer.drawText(Renderer.menuFont, 768, 1365,
						"Loading...", 108.0F);
				break;
			case 22:
				drawBackground();
				renderer.drawAnchoredText(renderer.getLeftX(), renderer.getBottomY() - 50, getVersionPrefix() + "1.2.0.9126", 40.0F, 24);
				renderer.drawWrappedText(768, 2365, TextTable.getText(152), 90.0F, 1000);
				break;
			case 23:
				drawBackground();
				break;
			case 24:
				drawBackground();
				renderer.drawLayout(menuImages, noticeTiles, 768.0F, 1365.0F);
				renderer.drawText(SpriteUtil.frameEndX(noticeTiles, -10), SpriteUtil.frameEndY(noticeTiles, -10), TextTable.getText(221), 108.0F);
				renderer.drawWrappedText(SpriteUtil.frameEndX(noticeTiles, -11), SpriteUtil.frameEndY(noticeTiles, -11), TextTable.getText(222), 90.0F, 1200);
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			case 26:
				drawBackground();
				renderer.drawLayout(menuImages, noticeTiles, 768.0F, 1365.0F);
				renderer.drawText(SpriteUtil.frameEndX(noticeTiles, -10), SpriteUtil.frameEndY(noticeTiles, -10), TextTable.getText(154), 108.0F);
				renderer.drawWrappedText(SpriteUtil.frameEndX(noticeTiles, -11), SpriteUtil.frameEndY(noticeTiles, -11), TextTable.getText(155), 90.0F, 1200);
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			case 27:
				tutorialPlayer.draw(menuImages);
				if (sceneState.getState() != 4
						&& sceneState.getState() != 11) {
					UiManager.getInstance().render(menuImages);
				}
				break;
			// Retry waits after a 90109 reply.
			case 28:
			case 29:
				drawErrorRetry();
				break;
			case 30:
				drawBackground();
				drawVersionLabel();
				break;
			default:
				break;
			}

			// Timer slot 1 is closed after the scene is flushed. The debug overlay reports that
			// slot as "Paint".
			SpriteSorter.getInstance().flush();
			Device.getInstance().endFrame(1);

			// The overlay is drawn only in perfMode and after menu textures exist.
			if (GameContext.perfMode && menuImages != null) {
				EffectRenderer.getInstance().setCallCount(-1000);
				drawDebugOverlay();
			}
			drawDebugHook();

			// During tutorial step 6, a skip banner and a bobbing pointer are drawn at the
			// selected troop's screen position. That position is the village offset plus the
			// unit's key, scaled and then moved to the canvas centre. With no troop selected, the
			// point is (768, 1000).
			if (VillageScene.tutorialStateActive) {
				switch (TutorialState.getStatus()) {
				case 6: {
					BattleUnit focusedUnit = VillageScene.instance.selectedTroop;
					int clickX;
					int clickY;
					if (focusedUnit != null) {
						clickX = (int) ((VillageScene.instance
								.getOffsetX(false) + focusedUnit
									.getScreenKeyA())
									* VillageScene.instance.getScale() + 768.0F);
						clickY = (int) ((VillageScene.instance
								.getOffsetY(false) + focusedUnit
									.getScreenKeyB())
									* VillageScene.instance.getScale() + 1365.0F);
					} else {
						clickY = 1000;
						clickX = 768;
					}
					// The banner sits 700 above the target. If that would go above 250 it moves to
					// 1800; for example, clickY 900 gives 200, so the banner moves to 1800.
					int btnY = clickY - 700;
					if (btnY < 250) {
						btnY = 1800;
					}
					renderer.drawImage(GameContext.baseTextures,
							TutorialState.classicSkipButton,
							768.0F, btnY, 0);
					renderer.drawWrappedText(768, btnY, TextTable
							.getText(373), 100.0F,
							1300);
					renderer.drawImage(GameContext.baseTextures,
							TutorialState.tileGrid,
							clickX + 330, clickY + 100
									+ Device.getInstance().getWave(4) * 30.0F);
					break;
				}
				default:
					break;
				}
			}
			// Deploy mode is drawn on top whenever the world has locked the UI.
			if (gameWorld.uiLocked) {
				gameWorld.showDeployMode();
			}

			// Takes the longest time any request has been connecting. Past 8 seconds the animated
			// bad-connection icon appears, going forward one image every two frames.
			if (!platform.isLoading()) {
				long maxConnectionTime = 0L;
				for (HttpRequest request : requestQueue.requests) {
					maxConnectionTime = request.isConnecting()
							&& maxConnectionTime < Clock.now() - request.getStartTime() ? Clock.now()
							- request.getStartTime()
							: maxConnectionTime;
				}

				// In village state 1 the icon sits 200 in from the bottom-right corner. Otherwise
				// it is centred.
				if (maxConnectionTime > 8L && GameContext.badConnectionImage != null) {
					if (VillageScene.gameState.getState() == 1) {
						renderer.drawImage(GameContext.baseTextures, GameContext.badConnectionImage,
								renderer.getRightX() - 200, renderer.getBottomY() - 200,
								Device.getFrameCounter() / 2 % GameContext.badConnectionImage.getLength());
					} else {
						renderer.drawImage(GameContext.baseTextures,
								GameContext.badConnectionImage, 768.0F, 1365.0F,
								Device.getFrameCounter() / 2 % GameContext.badConnectionImage.getLength());
					}
				}
			}
			// One label is drawn per cloud position, each in the first colour.
			if (!isBetaServerHidden) {
				final int[][] colors = { { 255, 0, 0 }, { 0, 255, 0 },
						{ 255, 255, 0 }, { 255, 0, 255 }, { 0, 255, 255 } };
				boolean drawText = !platform.getServerUrl().endsWith("app-backend.example/")
						&& !platform.getServerUrl().endsWith(
								"game-host.example/");
				for (int i = 0; i < cloudX.length; i++) {
					int labelX = cloudX[i];
					if (drawText) {
						renderer.drawText(cloudX[i],
								cloudY[i],
								"Beta Server", 50,
								colors[0][0], colors[0][1],
								colors[0][2], 255);
						int colorIndex = 1 % colors.length;
					}
				}
			}
			SpriteSorter.getInstance().flush();
		}
	}

	/**
	 * Re-tests every region that a press started in, so sliding off a region turns it inactive and
	 * sliding back turns it active again. Slot 0 is never scanned.
	 */
	@Override
	public void onTouchMove(int pointer, int id, int button, int touchX, int touchY, int type) {
		for (int i = 1; i < touchRegistered.length; i++)
			if (touchRegistered[i])
				touchActive[i] = hitTestRegion(touchX, touchY, i);
		// The tutorials get the move first. UiManager sees the hover only if all three decline it.
		if (TutorialState.handleTouch(false, touchX, touchY) || TutorialManager.handleClick(false, touchX, touchY) || TutorialFlow.handleTouch(false, touchX, touchY)) {
		} else {
			UiManager.getInstance().dispatchHover(pointer, id, touchX, touchY, type);
		}
	}

	/**
	 * A press marks each region under the point as registered and active, records the pointer as
	 * owner and starts its highlight at 1. The tutorials then get the press before the UI.
	 */
	@Override
	public void onTouchDown(int pointer, int id, int button, int touchX, int touchY, int type) {
		// Every touch resets the idle reference used by onEnterForeground.
		GameContext.lastIdleNudge = Clock.now();

		renderer.setLastTouch(touchX, touchY);
		for (int i = 1; i < touchRegistered.length; i++) {
			if (hitTestRegion(touchX, touchY, i)) {
				touchRegistered[i] = true;
				touchActive[i] = true;
				regionOwner[i] = pointer;
				regionHighlight[i] = 1;
			}
		}
		if (TutorialState.handleTouch(true, touchX, touchY) || TutorialManager.handleClick(true, touchX, touchY) || TutorialFlow.handleTouch(true, touchX, touchY)) {
		} else {
			UiManager.getInstance().dispatchTouchDown(pointer, id, touchX, touchY, type);

			// Settings screen taps feed the secret tap counter. In audioPlayer state 37, once that
			// counter is exactly 5, a tap inside (589,404)-(941,501) turns on developer mode.
			if (GameContext.audioPlayer.getState() == 21) {
				GameContext.audioPlayer.settings.handleSecretTap(touchX, touchY);
			} else if (GameContext.audioPlayer.getState() == 37
					&& SettingsScene.secretTapCount == 5
					&& Device.isInRect(touchX, touchY, 589, 404, 941, 501)) {
				// Developer mode also disables event logging.
				GameContext.devMode = true;
				EventLogger.disabled = true;
				EventLogger.logEvent("Internal Testers");
			}
		}
	}

	/**
	 * Touch-up first handles dismissal of the error screens, then releases regions, then gives the
	 * tutorials and UI the release.
	 */
	@Override
	public void onTouchUp(int pointer, int id, int activeCount, int touchX, int touchY, int type) {
		// Any release dismisses the error notice unless it came from a 90112 reply. State 10 also
		// signs Google out before returning to the menu. State 14 goes to the sign-out state 30
		// for an entity-loss message.
		switch (sceneState.getState()) {
		case 10:
			if (!isLoginError) {
				SignInHelper.getInstance().signOut();
				sceneState.changeState(5);
			}
			break;
		case 14:
			if (!isLoginError) {
				if (errorMessage.startsWith("Entity loss")) {
					sceneState.changeState(30);
					break;
				}
				sceneState.changeState(5);
			}
			break;
		default:
			break;
		}
		// A release with activeCount equal to 0 frees every region. Otherwise only the regions held
		// by the lifting pointer are freed.
		for (int i = 0; i < touchRegistered.length; i++) {
			if (activeCount == 0
					|| touchRegistered[i] && regionOwner[i] == pointer) {
				touchRegistered[i] = false;
				touchActive[i] = false;
				regionOwner[i] = -1;
			}
		}

		if (TutorialState.handleTouch(false, touchX, touchY)
				|| TutorialManager.handleClick(false, touchX, touchY)
				|| TutorialFlow.handleTouch(false, touchX, touchY)) {
		} else {
			UiManager.getInstance().dispatchTouchUp(pointer, id, touchX, touchY, type);
		}
	}

	/**
	 * After the GL surface is recreated, state 6 reloads the menu textures.
	 */
	@Override
	public void onSurfaceRecreated() {
		sceneState.changeState(6);
	}

	/**
	 * Starts the chain 20 (fade in), then 19 (load secondary textures), then 21 (fade out), then 4
	 * (game).
	 */
	public void beginGameTransition() {
		sceneState.changeState(20);
	}

	/**
	 * The flag is both stored here and passed to the world's dragging state.
	 */
	@Override
	public void setPaused(boolean focused) {
		isPaused = focused;
		gameWorld.setDragging(focused);
	}

	/**
	 * Frame step. It opens timer slot 4, updates the shared services, moves region highlights, and
	 * moves the splash to loading once it has shown long enough. It then runs state handlers until
	 * the state settles, and finally advances the state's frame counter.
	 */
	@Override
	public void update() {
		Device.getInstance().beginFrame(4);
		updateServices();

		// Update region highlight effects based on touch state.
		for (int i = 0; i < touchRegistered.length; i++) {
			// A region ramps up only while it is both registered and active. Otherwise it decays
			// toward 0.
			if (touchRegistered[i] && touchActive[i]) {
				if (regionHighlight[i] < HIGHLIGHT_MAX) {
					regionHighlight[i] += HIGHLIGHT_STEP;
					if (regionHighlight[i] > HIGHLIGHT_MAX) {
						regionHighlight[i] = HIGHLIGHT_MAX;
					}
				}
			} else if (regionHighlight[i] > 0) {
				regionHighlight[i] -= HIGHLIGHT_STEP;
				if (regionHighlight[i] < 0) {
					regionHighlight[i] = 0;
				}
			}
		}
		// The splash switches only after the loading bar skin has loaded and 1.5 seconds have
		// passed since construction.
		if (loadingStateMachine.getState() == LogoLoadingStateMachine.STATE_UWAN_LOGO) {
			if (loadingBar.sprite != null) {
				final double MENU_LOADING_DELAY_SECONDS = 1.5;
				if (Clock.now() - menuStartTime > MENU_LOADING_DELAY_SECONDS) {
					loadingStateMachine.changeState(LogoLoadingStateMachine.STATE_LOADING);
					// The splash page is freed once the logo is gone.
					device.releaseImage(menuImages[3]);
					// If menu loading has already reached state 3, the loader's progress is
					// committed at this point.
					if (sceneState.getState() == 3) {
						menuLoader.commitProgress();
					}
				}
			}
		}
		// The loop repeats while a handler changes the state, so a newly entered state is handled
		// in the same update. Handlers must not change state in an unconditional cycle, or this
		// loop never ends.
		int stateBeforeUpdate;
		// Keep running the state handlers until the state stops changing
		do {
			stateBeforeUpdate = sceneState.getState();
			switch (sceneState.getState()) {
			case 0:
				initStep();
				break;
			case 1:
				loadTextsStep();
				break;
			case 2:
				loadMenuTextures();
				break;
			case 3:
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("Init4LoadingGame");
				}

				// The title sound starts once, when loading is visible. It is skipped when state 3
				// was entered from the story tutorial.
				if (!isTitleSoundStarted && loadingStateMachine.getState() == LogoLoadingStateMachine.STATE_LOADING) {
					if (sceneState.getPreviousState() != 27) {
						titleSound.playDefault();
					}
					isTitleSoundStarted = true;
				}

				// gameWorld.init is called with the frame number on each update until it reports
				// done. State 12 then follows.
				if (gameWorld.init(sceneState.getFrame())) {
					isLoadingFinished = true;
					sceneState.changeState(12);
					startTimeMillis = Clock.currentTimeMillis();
				}
				break;
			case 4:
				// Frame 0 of the game state logs the event, asks the platform to load sounds if
				// they are not registered yet, records the start time and enables server commands.
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("GAME");
					if (!gameWorld.soundsRegistered) {
						platform.requestLoad("LoadingWavs", null);
					}
					gameStartTime = Clock.elapsedRealtime();
					ServerCommandHandler.getInstance().enabled = true;
				} else if (sceneState.getFrame() == 100) {
					isLoadingFinished = false;
				}
				gameWorld.tick();

				// Resends command 9001 whenever the retry policy asks for it.
				if (RetryPolicy.shouldRetry()) {
					RetryPolicy.retry();
					ServerCommandHandler.getInstance().send(9001);
				}
				break;
			case 5:
				if (sceneState.getFrame() == 0) {
					AccountFlags.bindPending = false;
					TutorialState.showLogin();
					TutorialManager.showLogin();
					// Resumes a sign-in from the last session. A stored Facebook method with a
					// live session resets the method to 0, enters state 25 and has the session
					// report its token, which arrives in onFacebookLogin while in state 25.
					if (loginMethod == 2 && FacebookSession.getInstance().isLoggedIn()) {
						setLoginMethod(0);
						sceneState.changeState(25);
						FacebookSession.getInstance()
								.notifyToken();
						break;
					}

					// The same applies to Google, where a completed pending sign-in result is
					// processed in state 7.
					if (loginMethod == 1 && SignInHelper.getInstance().isPendingResultDone()) {
						setLoginMethod(0);
						sceneState.changeState(7);
						SignInHelper.getInstance().processPendingResult();
						break;
					}

					// The sign-in buttons are stacked at y 2165 (Facebook), 2365 (Google) and 2565
					// (guest, unless hidden). Each click handler only logs and changes state.
					googleButton.texture = googleButtonSkin;
					googleButton.drawFrame(768, 2365, 120, 10);
					scene.addChild(googleButton);
					googleButton.setListener(
							new ClickListener() {
								@Override
								public void onScrolled(
										int controlId,
										int value) {
									EventLogger.logEvent("GoogleSignIn1Click");
									sceneState.changeState(7);
								}
							});

					facebookButton.texture = facebookButtonSkin;
					facebookButton.drawFrame(768, 2165, 120, 10);
					scene.addChild(facebookButton);
					facebookButton.setListener(
							new ClickListener() {
								@Override
								public void onScrolled(
										int controlId,
										int value) {
									onFacebookButtonClick();
								}
							});

					if (!isGuestHidden) {
						guestButton.texture = guestButtonSkin;
						guestButton.drawFrame(768, 2565, 120, 10);
						guestButton.setText(
								TextTable.getText(500),
								90);
						scene.addChild(guestButton);
						guestButton.setListener(
								new ClickListener() {
									@Override
									public void onScrolled(
											int controlId,
											int value) {
										EventLogger.logEvent("GuestSignIn1Click");
										sceneState.changeState(16);
									}
								});
					}
					// skipRequested goes straight to the guest login. syncSettings sets it
					// whenever the fourth tutorial is not finished.
					if (TutorialState.skipRequested) {
						EventLogger.logEvent("GuestSignInAuto");
						sceneState.changeState(16);
					}
				}
				break;
			case 6:
				reloadMenuAssets();
				break;
			case 7:
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("GoogleSignIn2SignIn");
					SignInHelper.getInstance().startSignIn();
				}
				break;
			case 8:
				handleLoginResponse();
				break;
			case 10:
			case 14:
				// The store-page button is added only for the 90112 error. Other errors are
				// dismissed by any touch.
				if (sceneState.getFrame() == 0 && isLoginError) {
					updateButton.texture = buttonSkin;
					updateButton.setText(TextTable.getText(357), 90);
					updateButton
							.drawFrame(
									SpriteUtil.frameEndX(noticeTiles, -12),
									SpriteUtil.frameEndY(noticeTiles, -12),
									100, 5);
					scene.addChild(updateButton);
					updateButton.setListener(
							new ClickListener() {
								@Override
								public void onScrolled(
										int controlId,
										int value) {
									PlatformInitializer
											.openStorePage("YOUR_PACKAGE_NAME");
								}
							});
				}
				break;
			case 11:
				// Calls stepLoading with the frame number until it reports done, then rebuilds the
				// build-time tables and enters the game state.
				if (gameWorld.stepLoading(sceneState.getFrame())) {
					BuildTimeTables.refreshAllEntries();
					sceneState.changeState(4);
				}
				break;
			case 12:
				// Frame 2 of state 12 gives the full loading bar a short time on screen. With no
				// stored session the player goes to the sign-in menu; otherwise game data loads
				// directly.
				if (sceneState.getFrame() == 2) {
					EventLogger.logEvent("Init5LoadedOK");
					gameWorld.mapLoaded = true;
					// device.sessionId comes from the "JSESSIONID" setting and is cleared when a
					// login request is sent.
					if (device.sessionId == null) {
						sceneState.changeState(5);
					} else {
						sceneState.changeState(13);
					}
					if (device.isInternetAvailable()) {
						EventLogger.logEvent("Init6InternetOK");
					}
					HashMap map = new HashMap<>();
					map.put("MANUFACTURER", device.getManufacturer());
					map.put("MODEL", device.getModel());
					map.put("VERSION", device.getOsVersion());
					map.put("Resolution", device.getResolution());
					map.put("is2X", "" + platform.is2X());
					map.put("is30FPS", "" + platform.is30Fps());
					map.put("DeviceYear", "" + platform.getDeviceYear());
					EventLogger.logEventWithParams("Spec", map);
					StartupService.getInstance().onGameLoaded();
				}
				break;
			case 13:
				handleGameDataResponse();
				break;
			case 16:
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("GuestSignIn2SignIn");
					setLoginMethod(3);

					// The guest token is the configured prefix, a colon and the device id. It is
					// sent through the same login request as the provider tokens.
					facebookToken = ConfigStrings.guestPrefix
							+ ":" + device.getDeviceId();

					loginProvider = "Guest";
					sceneState.changeState(8);
					EventLogger.logEvent("GuestSignIn3Done");
				}
				break;
			case 19:
				loadSecondaryTextures();
				break;
			case 20:
				// Each fade leaves at its last alpha index, frame 5.
				if (sceneState.getFrame() == (fadeInAlphas.length - 1)) {
					sceneState.changeState(19);
				}
				break;
			case 21:
				if (sceneState.getFrame() == (fadeOutAlphas.length - 1)) {
					sceneState.changeState(4);
				}
				break;
			case 23:
				if (sceneState.getFrame() == 0) {
					// A reload clears the request flag, so entering state 13 queues a fresh
					// game-data request.
					reloadButton.startFade(1, 10);
					isGameDataRequested = false;
					sceneState.changeState(13);
				}
				break;
			case 24:
			case 26:
				// The notice screens 24 and 26 hide the game scene and show a reload button that
				// goes to state 23.
				if (sceneState.getFrame() == 0) {
					MainScene.gameScene.setHidden(true);
					reloadButton.texture = buttonSkin;
					reloadButton.setText(TextTable.getText(223), 90);
					reloadButton
							.drawFrame(
									SpriteUtil.frameEndX(noticeTiles, -12),
									SpriteUtil.frameEndY(noticeTiles, -12),
									100, 5);
					scene.addChild(reloadButton);
					reloadButton.setListener(
							new ClickListener() {
								@Override
								public void onScrolled(
										int controlId,
										int value) {
									sceneState.changeState(23);
								}
							});
				}
				break;
			case 25:
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("FBSignIn2SignIn");
					FacebookSession.getInstance()
							.ensureLogin();
				}
				break;
			case 27:
				if (sceneState.getFrame() == 0) {
					EventLogger.logEvent("Tutorial1Story");
					this.skipButton.texture = TutorialScene.skipButton;
					final Button button = this.skipButton;
					// The skip button sits 200 left of the right edge and 100 below the top, or
					// 220 and 240 on notched screens.
					final int frameX = this.renderer.getRightX()
							- (renderer.isNotched() ? 200 + 20 : 200);
					final int frameY = this.renderer.getTopY();
					button.drawFrame(frameX, (renderer.isNotched() ? 240 : 100) + frameY, 100, 30);
					this.skipButton.setText(TextTable
							.getText(375), 100);
					scene.addChild(this.skipButton);
					this.skipButton.setListener(
							new ClickListener() {
								@Override
								public void onScrolled(
										int controlId,
										int value) {
									EventLogger.logEvent("Tutorial1Skip");
									finishTutorial();
								}
							});
				}
				// The story plays until it finishes or skip is pressed. Both paths run
				// finishTutorial.
				tutorialPlayer.update();
				if (tutorialPlayer.isFinished()) {
					finishTutorial();
				}
				break;
			case 28:
				// The frame modulo 900 reaches 840 first at frame 840, so the login is retried
				// after 840 updates (14 seconds at 60 updates a second).
				if (sceneState.getFrame() % 900 == 840) {
					sceneState.changeState(8);
				}
				break;
			case 29:
				if (sceneState.getFrame() % 900 == 840) {
					isGameDataRequested = false;
					sceneState.changeState(13);
				}
				break;
			case 30:
				// After 120 frames on the entity-loss path, the session and login method are
				// cleared, all three providers sign out, and the sign-in menu returns.
				if (sceneState.getFrame() == 120) {
					Clock.getInstance().sessionId = null;
					setLoginMethod(0);
					FacebookSession.getInstance()
							.signOut();
					SignInHelper.getInstance()
							.signOut();
					GamesHelper.getInstance()
							.signOut();
					sceneState.changeState(5);
				}
				break;
			default:
				break;
			}
		} while (stateBeforeUpdate != sceneState.getState());
		// Advances the frame only for the state left after the loop.
		sceneState.tick();
		Device.getInstance().endFrame(4);
	}

	/**
	 * Runs a load that the platform has queued. For the "LoadingWavs" tag, requested in state 4,
	 * this is where the game world loads its sounds.
	 */
	@Override
	public void processPendingLoad() {
		if (platform.isLoading()) {
			platform.startLoading();
			if ("LoadingWavs".equals(platform.getLoadingTag())) {
				gameWorld.loadSounds();
			}
			platform.finishLoading();
		}
	}

	/**
	 * A false result while waiting in state 25 returns to the sign-in menu.
	 */
	@Override
	public void onFacebookLoginResult(boolean hasFocus) {
		if (!hasFocus && sceneState.getState() == 25) {
			sceneState.changeState(5);
		}
	}

	/**
	 * Sends the purchase for server verification as command 3001 and queues it in
	 * PendingVerifyQueue. syncSettings then persists it under the iapTransaction keys.
	 */
	@Override
	public void onPurchaseComplete(String productId, String signedData, String signature) {
		// The transaction id is the signed data, a dash and a random value from the platform.
		String transactionId = signedData + "-" + platform.getRandomSeed();
		EventLogger.logEvent("IAP4Verify");
		ServerCommandHandler.getInstance().sendWithFourStrings(
				3001, productId, signedData, signature,
				transactionId);
		GameContext.audioPlayer.changeState(15);
		// The queued entry carries the same transaction id that was sent.
		iapStore.enqueue(productId, signedData, signature, transactionId);
	}

	/**
	 * Called after game data is applied. It overrides three GameFlags from remote config and logs
	 * each value. Only the int read keeps its current value as the default.
	 */
	private void loadRemoteConfig() {
		final RemoteConfigHelper firebaseRc = RemoteConfigHelper
				.getInstance();
		GameFlags.modeNone = firebaseRc
				.getInt("isTutorialShortcutT3mT4f",
						GameFlags.modeNone);
		EventLogger.logEvent("isTutorialShortcutT3mT4f "
				+ GameFlags.modeNone);
		// These two flags are also persisted by syncSettings ("isChristmas"), and
		// handleGameDataResponse reads soundEnabled right after this call.
		GameFlags.soundEnabled = firebaseRc.getBoolean("isAlwaysCDN");
		EventLogger.logEvent("isAlwaysCDN" + GameFlags
				.soundEnabled);
		GameFlags.debugMode = firebaseRc.getBoolean("isChristmas");
		EventLogger.logEvent("isChristmas"
				+ GameFlags.debugMode);
	}

	/**
	 * Frees the story page and marks the first tutorial complete; that flag is saved on the next
	 * syncSettings(1). It resets the loader for state 3 and removes every child of the menu panel,
	 * skip button included.
	 */
	private void finishTutorial() {
		device.releaseImage(menuImages[2]);
		TutorialScene.tutorialComplete = 1;
		EventLogger.logEvent("Tutorial1Finish");
		menuLoader.resetLoaded();
		sceneState.changeState(3);
		// destroyChildren clears the whole panel, not only the skip button.
		scene.destroyChildren();
	}

	/**
	 * Loads font pages and metrics, then always reloads texts.csv and country_texts.csv. The font
	 * part runs when includeMenuFont is set or when the saved language index differs from the
	 * current one.
	 */
	private void loadFonts(boolean includeMenuFont,
			boolean includeLocalizedFont) {
		// Each font has 5 page images plus a .uif metrics file, under "menu/0/" for the base fonts
		// and "menu/<language index>/" for the localized ones.
		if (includeMenuFont
				|| Device.toLanguageIndex(platform.getSavedLanguage()) != Device
						.toLanguageIndex(platform.getLanguage())) {
			if (includeMenuFont) {
				final DrawCommand[] menuFontPages = new DrawCommand[5];
				for (int i = 0; i < menuFontPages.length; i++) {
					menuFontPages[i] = menuLoader
							.loadImage("menu/0/font_"
									+ i + ".png");
				}
				Renderer.menuFont = platform
						.loadFont(menuLoader
								.loadBytes("menu/0/font.uif"));
				if (Renderer.menuFont != null) {
					Renderer.menuFont.textures = menuFontPages;
					Renderer.menuFont.leading = 10;
				}
				final DrawCommand[] menuSlimPages = new DrawCommand[5];
				for (int i = 0; i < menuSlimPages.length; i++) {
					menuSlimPages[i] = menuLoader
							.loadImage("menu/0/slim_"
									+ i + ".png");
				}
				Renderer.menuSlimFont = platform
						.loadFont(menuLoader
								.loadBytes("menu/0/slim.uif"));
				if (Renderer.menuSlimFont != null) {
					Renderer.menuSlimFont.textures = menuSlimPages;
					Renderer.menuSlimFont.leading = 10;
				}
			} else if (!includeLocalizedFont) {
				// When only the localized fonts are being replaced, the old localized pages are
				// released first. A localized font that is the menu font itself is never released.
				if (Renderer.activeFont != Renderer.menuFont) {
					if (Renderer.activeFont.textures != null) {
						for (int i = 0; i < Renderer.activeFont.textures.length; i++) {
							if (Renderer.activeFont.textures[i] != null) {
								device.releaseImage(Renderer.activeFont.textures[i]);
								Renderer.activeFont.textures[i] = null;
							}
						}
					}
					if (Renderer.activeSlimFont.textures != null) {
						for (int i = 0; i < Renderer.activeSlimFont.textures.length; i++) {
							if (Renderer.activeSlimFont.textures[i] != null) {
								device.releaseImage(Renderer.activeSlimFont.textures[i]);
								Renderer.activeSlimFont.textures[i] = null;
							}
						}
					}
				}
			}
			// Language index 0 uses the menu fonts directly. Other indexes load their own fonts
			// and fall back to the menu fonts for missing glyphs.
			if (Device.toLanguageIndex(platform.getLanguage()) != 0) {
				final DrawCommand[] activeFontPages = new DrawCommand[5];
				for (int i = 0; i < activeFontPages.length; i++) {
					activeFontPages[i] = menuLoader
							.loadImage("menu/"
									+ Device.toLanguageIndex(platform
											.getLanguage()) + "/font_" + i
									+ ".png");
				}
				Renderer.activeFont = platform
						.loadFont(menuLoader
								.loadBytes("menu/"
										+ Device.toLanguageIndex(platform
												.getLanguage())
										+ "/font.uif"));
				if (Renderer.activeFont != null) {
					Renderer.activeFont.textures = activeFontPages;
					Renderer.activeFont.fallback = Renderer.menuFont;
				}
				final DrawCommand[] activeSlimPages = new DrawCommand[5];
				for (int i = 0; i < activeSlimPages.length; i++) {
					activeSlimPages[i] = menuLoader
							.loadImage("menu/"
									+ Device.toLanguageIndex(platform
											.getLanguage()) + "/slim_" + i
									+ ".png");
				}
				Renderer.activeSlimFont = platform
						.loadFont(menuLoader
								.loadBytes("menu/"
										+ Device.toLanguageIndex(platform
												.getLanguage())
										+ "/slim.uif"));
				if (Renderer.activeSlimFont != null) {
					Renderer.activeSlimFont.textures = activeSlimPages;
					Renderer.activeSlimFont.fallback = Renderer.menuSlimFont;
				}
			} else {
				Renderer.activeFont = Renderer.menuFont;
				Renderer.activeSlimFont = Renderer.menuSlimFont;
			}
			Renderer.useActiveFonts();
		}

		// Text tables are reloaded every time, even when the fonts are skipped.
		TextTable.loadTable(menuLoader.loadBytes("texts.csv"));
		StringTable.load(menuLoader.loadBytes("country_texts.csv"));
	}

	/**
	 * Draws the logo layout centred on the canvas, then the localized title at y 620 using the
	 * language as the frame index, when that title is loaded.
	 */
	private void drawBackground() {
		renderer.drawLayout(menuImages, logoTiles, 768.0F, 1365.0F);
		if (localizedTitle != null) {
			renderer.drawImage(menuImages, localizedTitle, 768.0F, 620.0F,
					platform.getLanguage());
		}
	}

	/**
	 * State 2. Frame 0 starts a game-data request early when a session is stored and fetches
	 * remote config. On each accepting pass it issues the menu loads, and the step ends in the
	 * story tutorial (27) or in state 3.
	 */
	private void loadMenuTextures() {
		if (sceneState.getFrame() == 0) {
			menuLoader.init();

			// Setting isGameDataRequested here makes state 13 reuse this request instead of
			// queuing another.
			if (device.sessionId != null) {
				requestGameData();
				gameDataRequestTime = Clock.currentTimeMillis();
				isGameDataRequested = true;
			}

			RemoteConfigHelper.getInstance().fetchConfig(60);

			EventLogger.logEvent("Init3FirstLoading");
		}
		if (menuLoader.isAccepting()) {
			menuImages[0] = menuLoader
					.loadImage("menu/"
							+ GameContext.getSpeedPrefix()
							+ "0.png");
			menuImages[1] = menuLoader
					.loadImage("menu/"
							+ GameContext.getSpeedPrefix()
							+ "1.png");
			logoTiles = menuLoader
					.loadTiles("menu/game_logo.ung");
			// Only languages 3, 4, 5 and 6 load page 5 and the localized title image.
			if (platform.getLanguage() == 3
					|| platform.getLanguage() == 5
					|| platform.getLanguage() == 6
					|| platform.getLanguage() == 4) {
				menuImages[5] = menuLoader.loadImage("menu/"
								+ GameContext.getSpeedPrefix()
								+ "5.png");
				localizedTitle = menuLoader
						.loadTileMap("menu/localized_title.uif");
			}

			// The story page and music are loaded only while the first tutorial is unfinished.
			// finishTutorial frees the page.
			if (TutorialScene.tutorialComplete == 0) {
				menuImages[2] = menuLoader
						.loadImage("menu/" + GameContext.getSpeedPrefix()
								+ "2.png");
				gameWorld.storyMusic = menuLoader
						.loadStream("story" + Device.getResolutionSuffix(),
								1);
				if (gameWorld.storyMusic != null) {
					gameWorld.storyMusic.prepare();
				}
			}
			menuImages[4] = menuLoader.loadTextureWith
					("menu/4.png", false, true);
			gameWorld.homeMusic = menuLoader.loadStream
					("home" + Device.getResolutionSuffix(),
							-1);
			if (gameWorld.homeMusic != null) {
				gameWorld.homeMusic.prepare();
			}
			noticeTiles = menuLoader.loadTiles("menu/scene_notice.ung");
			googleButtonSkin = menuLoader
					.loadTileMap("menu/google_sign_in_button.uif");
			guestButtonSkin = menuLoader
					.loadTileMap("menu/guest_sign_in_button.uif");
			facebookButtonSkin = menuLoader
					.loadTileMap("menu/facebook_sign_in_button.uif");
			buttonSkin = menuLoader
					.loadTileMap("menu/button_green.uif");
			loadingBar.sprite = menuLoader
					.loadTileMap("menu/loading_bar.uif");

			TutorialScene.loadAssets(menuLoader);
			tutorialPlayer.buildLayout();
			TutorialManager.inputLocked = TutorialManager.tutorialComplete == 0;

			// Loader state 1 starts the queued loads and state 4 ends the step. Resetting the
			// loaded list before state 3 starts fresh progress counting.
			if (menuLoader.getState() == 1) {
				menuLoader.startLoading();
			} else if (menuLoader.getState() == 4) {
				menuLoader.stopLoading();
				if (TutorialScene.tutorialComplete == 0) {
					sceneState.changeState(27);
				} else {
					menuLoader.resetLoaded();
					sceneState.changeState(3);
				}
			}
		}
	}

	/**
	 * State 13. It queues the game-data request if none is pending, waits for the reply, and then
	 * applies the village data and enters the game, or picks an error or retry state. The reply is
	 * marked handled at the end so it is processed only once.
	 */
	private void handleGameDataResponse() {
		if (sceneState.getFrame() == 0 && !isGameDataRequested) {
			requestQueue.reset();
			requestGameData();
			gameDataRequestTime = Clock.currentTimeMillis();
		}
		// The request name must match the one given to enqueue in requestGameData.
		if (requestQueue
				.isLoaded("GAE - load game data")) {
			gameDataLoadedTime = Clock.currentTimeMillis();
			EventLogger.logEvent("LOAD_GAME_DATA");
			// A 90202 prefix means success. The text after the colon holds fields separated by the
			// "<DELImr>\n" delimiter.
			if (requestQueue
					.getResult("GAE - load game data")
					.startsWith(
							ConfigStrings
									.formatLabel(90202))) {
				isRetryRequested = false;
				String blob = ConfigStrings.textAfterColon(
						requestQueue.getResult("GAE - load game data"));
				try {
					// Field 0 is the village blob, fields 1 to 4 the village code, league, clan
					// tag and name, 7 the battle-log count, 8 the log entries and 10 to 15 three
					// news title and body pairs. Any parse error leaves the fields assigned so far
					// and goes on with blob as it stands.
					String[] lines = Clock.split(
							ConfigStrings
									.textAfterColon(
											requestQueue
													.getResult("GAE - load game data")),
							"<DELImr>\n");
					blob = lines[0];

					gameWorld.villageCode = lines[1];
					gameWorld.leagueName = lines[2];
					gameWorld.clanTag = lines[3];
					gameWorld.playerName = lines[4];
					// Each log entry takes four "<SEP>/n" fields: name, gold, stars and return
					// time. A count of 2 reads 8 fields.
					int logCount = Integer.parseInt(lines[7]);
					if (logCount > 0) {
						String[] entries = Clock.split(
								lines[8],
								"<SEP>/n");
						gameWorld.battleLogs.clear();
						int idx = 0;
						for (int i = 0; i < logCount; i++) {
							BattleLogEntity entry = new BattleLogEntity();
							entry.defenderName = entries[idx++];
							entry.goldLoot = Integer.parseInt(entries[idx++]);
							entry.starCount = Integer.parseInt(entries[idx++]);
							entry.returnTimestamp = Long.parseLong(entries[idx++]);
							gameWorld.battleLogs.add(entry);
						}
						AlertScreen.compactFlag = true;
						if (GameContext
								.areAllFlagsSet()) {
							EventLogger.logValue("DefenseLog",
									logCount);
						}
					}

					// The old first news body is kept so a change can raise the news badge.
					String currentLatestNews = BattleLogStore.newsText[0][1];
					BattleLogStore.entryCount = 0;
					BattleLogStore.newsText[0][0] = lines[10];
					BattleLogStore.newsText[0][1] = lines[11];
					BattleLogStore.newsText[1][0] = lines[12];
					BattleLogStore.newsText[1][1] = lines[13];
					BattleLogStore.newsText[2][0] = lines[14];
					BattleLogStore.newsText[2][1] = lines[15];
					// The entry count is the highest slot whose title is not the text "null". A
					// third title alone gives 3.
					if (!BattleLogStore.newsText[2][0].equals("null")) {
						BattleLogStore.entryCount = 3;
					} else if (!BattleLogStore.newsText[1][0].equals("null")) {
						BattleLogStore.entryCount = 2;
					} else if (!BattleLogStore.newsText[0][0].equals("null")) {
						BattleLogStore.entryCount = 1;
					}
					if (!BattleLogStore.newsText[0][1]
							.equals(currentLatestNews)) {
						BattleLogStore.newsTabButton
								.setNewsBadge(1);
					} else {
						BattleLogStore.newsTabButton
								.setNewsBadge(0);
					}
				} catch (Exception e) {
				}
				// From here on the game is treated as loaded, whether or not the parse succeeded.
				// A new VillageScene is built from the blob and started before the world starts
				// and state 4 begins.
				isReturningFromBackground = true;
				GameSession session = new GameSession();
				GameContext.attackerView = new VillageScene();
				TimeOffsets.getInstance().writeUserData(
						false, session, blob);
				GameContext.attackerView.setAsInstance();
				GameContext.attackerView.startBattle(true);
				CampState.getInstance().refresh();
				gameWorld.startBattle();
				sceneState.changeState(4);

				FirebaseAnalyticsHelper.setUserProperty("HQLevel", "" + session.getBaseEntity(true).townHallLevel);
				loadRemoteConfig();
				// A village code of "CN", in any case, sets the region flag. soundEnabled, read
				// from the "isAlwaysCDN" remote key, forces it on regardless.
				if (gameWorld.villageCode != null
						&& gameWorld.villageCode.toUpperCase().equals(
								"CN")) {
					platform.setChinaRegion(true);
					isFromChina = true;
				} else {
					platform.setChinaRegion(false);
					isFromChina = false;
				}
				if (GameFlags.soundEnabled) {
					platform.setChinaRegion(true);
				}
			} else {
				// Error replies hide the game scene. Most lead to the notice state 14, a 90106
				// reply returns to sign-in with its message, and a 90109 reply waits in state 29.
				MainScene.gameScene.setHidden(true);
				if (requestQueue
						.getResult("GAE - load game data")
						.equals("Network not available")) {
					errorMessage = "Network not available";
					sceneState
							.changeState(14);
				} else if (requestQueue
						.getResult("GAE - load game data")
						.startsWith(
								ConfigStrings
										.formatLabel(90107))) {
					errorMessage = TextTable
							.getText(152);
					sceneState
							.changeState(14);
				} else if (requestQueue
						.getResult("GAE - load game data")
						.startsWith(
								ConfigStrings
										.formatLabel(90112))) {
					ConfigStrings.textAfterColon(requestQueue
							.getResult("GAE - load game data"));
					// A 90112 reply shows text 445 and the update button, and touch-ups no longer
					// dismiss the screen.
					isLoginError = true;
					errorMessage = TextTable
							.getText(445);
					sceneState
							.changeState(14);
				} else if (requestQueue
						.getResult("GAE - load game data")
						.startsWith(
								ConfigStrings
										.formatLabel(90106))) {
					// The message after the colon is stored, but state 5 does not draw it.
					errorMessage = ConfigStrings
							.textAfterColon(requestQueue
									.getResult("GAE - load game data"));
					sceneState
							.changeState(5);
				} else if (requestQueue
						.getResult("GAE - load game data")
						.startsWith(
								ConfigStrings
										.formatLabel(90109))) {
					// Only the first 90109 reply sets the retry time. A number that fails to parse
					// leaves it at Clock.now().
					if (!isRetryRequested) {
						isRetryRequested = true;
						retryUntilTime = Clock.now();
						try {
							retryUntilTime = Long.parseLong(ConfigStrings
									.textAfterColon(requestQueue
											.getResult("GAE - load game data")));
						} catch (Exception e) {
						}
					}
					sceneState
							.changeState(29);
				} else if (requestQueue
						.getResult("GAE - load game data")
						.startsWith(
								ConfigStrings
										.formatLabel(90204))) {
					// This message prefix is what onTouchUp checks to send the player to the
					// sign-out state.
					errorMessage = "Entity loss (-501)";
					sceneState
							.changeState(14);
				} else {
					errorMessage = ConfigStrings
							.textAfterColon(requestQueue
									.getResult("GAE - load game data"));
					sceneState
							.changeState(14);
				}
			}
			// Marks the reply handled so later updates do not process it again.
			requestQueue.markLoaded("GAE - load game data");
		}
	}

	/**
	 * Stored as an int, 1 for true. Any other stored value reads as false.
	 */
	private boolean getBoolSetting(String key, boolean defaultValue) {
		return getIntSetting(key, defaultValue ? 1 : 0) == 1;
	}

	/**
	 * In mode 0 after the first run, the stored int is read (Integer.MIN_VALUE meaning missing)
	 * and cached. In mode 0 on the first run, the default is returned uncached. In mode 1, the
	 * value passed as default is written only if it differs from its cache slot; slots beyond the
	 * cache are always written.
	 */
	private int getIntSetting(String key, int defaultValue) {
		int value = defaultValue;
		if (settingsMode == 0 && !isFirstRun) {
			value = device.readInt(key);
			// Integer.MIN_VALUE from readInt is treated as "no stored value".
			if (value == -2147483648) {
				value = defaultValue;
			}
			if (intSettingIndex < settingsInts.length) {
				settingsInts[intSettingIndex] = value;
			}
		} else if (settingsMode == 1) {
			// In save mode the default argument is the value to store, and that value is returned
			// unchanged.
			value = defaultValue;
			if (intSettingIndex < settingsInts.length) {
				if (value != settingsInts[intSettingIndex]) {
					device.writeInt(key, value);
					settingsInts[intSettingIndex] = value;
				}
			} else {
				device.writeInt(key, value);
			}
		}
		// The index advances on every call, in all modes, so read and write passes line up slot by
		// slot.
		intSettingIndex++;
		return value;
	}

	/**
	 * Long version of getIntSetting, with the same modes and slot counting. Integer.MIN_VALUE
	 * widened to long is the missing-value marker.
	 */
	private long getLongSetting(String key, long defaultValue) {
		if (settingsMode == 0 && !isFirstRun) {
			long value = device.readLong(key);
			if (value != -2147483648L) {
				defaultValue = value;
			}
			if (longSettingIndex < settingsLongs.length) {
				settingsLongs[longSettingIndex] = defaultValue;
			}
		} else if (settingsMode == 1) {
			if (longSettingIndex < settingsLongs.length) {
				if (defaultValue != settingsLongs[longSettingIndex]) {
					device.writeLong(key, defaultValue);
					settingsLongs[longSettingIndex] = defaultValue;
				}
			} else {
				device.writeLong(key, defaultValue);
			}
		}
		longSettingIndex++;
		return defaultValue;
	}

	/**
	 * Loads or saves every persisted setting. Each getter is passed the current value, so mode 0
	 * returns the stored value (or keeps the current one) and mode 1 writes the current one. The
	 * key order must stay the same in both modes because the cache slots follow it.
	 */
	private void syncSettings(int mode) {
		settingsMode = mode;
		intSettingIndex = 0;
		longSettingIndex = 0;
		// The "Data" key holds 77 after any completed save. Its absence marks a first run, on
		// which reads are skipped.
		isFirstRun = device.readInt("Data") != 77;
		MusicPlayer.volume = getIntSetting(
				"BGMVolume",
				MusicPlayer.volume);
		SoundEffects.volume = getIntSetting(
				"SFXVolume",
				SoundEffects.volume);
		platform.setLanguage(getIntSetting(
				"Language",
				platform.getLanguage()));
		pushNotificationAsked = getIntSetting("isPushNotificationAsked",
				pushNotificationAsked);
		TutorialState.skipRequested = getBoolSetting(
				"isAutoLoginByGuest",
				TutorialState.skipRequested);
		isFromChina = getBoolSetting("isFromChina",
				isFromChina);
		GameFlags.debugMode = getBoolSetting("isChristmas",
				GameFlags.debugMode);
		if (pushNotificationAsked == 1 && mode == 0) {
			FirebaseAnalyticsHelper.noOp();
		}
		// Every news text is stored under "NEWS_FEED<i>_<j>".
		for (int i = 0; i < BattleLogStore.newsText.length; i++) {
			for (int j = 0; j < BattleLogStore.newsText[i].length; j++) {
				BattleLogStore.newsText[i][j] = getStringSetting(
						"NEWS_FEED" + i + "_" + j,
						BattleLogStore.newsText[i][j]);
			}
		}
		FpsGovernor.getInstance().highFpsMode = getBoolSetting(
				"isMissileSmoke",
				FpsGovernor.getInstance().highFpsMode);
		FpsGovernor.getInstance().throttled = getBoolSetting(
				"is30FPS",
				FpsGovernor.getInstance().throttled);
		// The target frame rate follows the restored or current 30 FPS flag: 30 when set, 60
		// otherwise.
		if (FpsGovernor.getInstance().throttled) {
			platform.setTargetFps(30);
		} else {
			platform.setTargetFps(60);
		}
		TutorialState.tutorialReset = getIntSetting("isTutorialReset",
				TutorialState.tutorialReset);
		TutorialScene.tutorialComplete = getIntSetting("Tutorial1Completed",
				TutorialScene.tutorialComplete);
		TutorialState.tutorialComplete = getIntSetting("Tutorial2Completed",
				TutorialState.tutorialComplete);
		TutorialManager.tutorialComplete = getIntSetting(
				"Tutorial3Completed",
				TutorialManager.tutorialComplete);
		TutorialFlow.tutorialDone = getIntSetting(
				"Tutorial4Completed",
				TutorialFlow.tutorialDone);
		// This replaces the "isAutoLoginByGuest" value read above. Automatic guest login follows
		// whether the fourth tutorial is done.
		TutorialState.skipRequested = TutorialFlow.tutorialDone == 0;

		gameWorld.savedScale = getIntSetting("lastMapScale",
				(int) gameWorld.savedScale);
		gameWorld.offsetX = getIntSetting("lastMapOriginX",
				(int) gameWorld.offsetX);
		gameWorld.offsetY = getIntSetting("lastMapOriginY",
				(int) gameWorld.offsetY);
		// A scale of 0, as on a first run, restores the defaults: scale 100, origin (0, 150).
		if (gameWorld.savedScale == 0.0F) {
			gameWorld.savedScale = 100.0F;
			gameWorld.offsetX = 0.0F;
			gameWorld.offsetY = 150.0F;
		}

		// On load, the default comes from GamesHelper's connection state. A first run turns the
		// setting on.
		Settings.enabled = getBoolSetting("isGPGSConnected",
				GamesHelper.getInstance().isConnected());
		if (isFirstRun) {
			Settings.enabled = true;
		}
		gameWorld.lastReminderTime = getLongSetting(
				"bindAccountReminderTime",
				gameWorld.lastReminderTime);
		// The number of pending purchases is stored first. On load its default is the current
		// queue size. Each purchase then uses six keys ending in its index, and because each one
		// uses int and long slots, the slots of all later keys depend on this count.
		int totalSlots = getIntSetting("IAPTransactionRetrySize",
				PendingVerifyQueue.getInstance().pending.size());
		for (int i = 0; i < totalSlots; i++) {
			PendingVerify transaction;
			// Loading builds new entries and appends them to the queue. Saving reads the existing
			// entries by index.
			if (settingsMode == 0) {
				transaction = new PendingVerify();
			} else {
				transaction = PendingVerifyQueue.getInstance().pending
						.get(i);
			}
			transaction.retryCount = getIntSetting(
					"iapTransaction.retryTimes" + i,
					transaction.retryCount);
			transaction.lastAttemptTime = getLongSetting(
					"iapTransaction.verifyStartTime" + i,
					transaction.lastAttemptTime);
			transaction.transactionId = getStringSetting(
					"iapTransaction.checksum" + i,
					transaction.transactionId);
			transaction.packageName = getStringSetting(
					"iapTransaction.packageName" + i,
					transaction.packageName);
			transaction.receipt = getStringSetting(
					"iapTransaction.productSKU" + i,
					transaction.receipt);
			transaction.signature = getStringSetting(
					"iapTransaction.purchaseToken" + i,
					transaction.signature);
			if (settingsMode == 0) {
				PendingVerifyQueue.getInstance().pending.add(transaction);
			}
		}
		// The last required building counts are stored per building type id for all three button
		// groups.
		for (int i = 0; i < AddBuildingScene.economyButtons.length; i++) {
			AddBuildingScene.economyButtons[i].savedRequired = getIntSetting("lastMaxBuildingNumber"
					+ AddBuildingScene.economyButtons[i].getTypeId(),
					AddBuildingScene.economyButtons[i].savedRequired);
		}
		for (int i = 0; i < AddBuildingScene.defenseButtons.length; i++) {
			AddBuildingScene.defenseButtons[i].savedRequired = getIntSetting("lastMaxBuildingNumber"
					+ AddBuildingScene.defenseButtons[i].getTypeId(),
					AddBuildingScene.defenseButtons[i].savedRequired);
		}
		for (int i = 0; i < AddBuildingScene.supportButtons.length; i++) {
			AddBuildingScene.supportButtons[i].savedRequired = getIntSetting("lastMaxBuildingNumber"
					+ AddBuildingScene.supportButtons[i].getTypeId(),
					AddBuildingScene.supportButtons[i].savedRequired);
		}
		loginMethod = getIntSetting("loginMethod", loginMethod);
		isGuestHidden = getBoolSetting("isGuestHide",
				isGuestHidden);
		// The session id is stored last among the keys, and the "Data" marker is written only
		// after all keys when saving.
		device.sessionId = getStringSetting("JSESSIONID",
				device.sessionId);
		// The marker and the flush come only at the end of a save, so a save that stops part-way
		// leaves the marker unchanged.
		if (settingsMode == 1) {
			device.writeInt("Data", 77);
			device.flush();
		}
	}

	/**
	 * Strings skip the cache. Every save writes them, storing null as "", and a load turns a
	 * stored "" back into null.
	 */
	private String getStringSetting(String key, String defaultValue) {
		String value = defaultValue;
		if (settingsMode == 0 && !isFirstRun) {
			value = device.readString(key);
			// An empty stored string, including a missing key if readString returns "", becomes
			// null.
			if (value.equals("")) {
				value = null;
			}
		} else if (settingsMode == 1) {
			value = defaultValue;
			if (value != null) {
				device.writeString(key, value);
			} else {
				device.writeString(key, "");
			}
		}
		return value;
	}

	/**
	 * Queues the game-data request under the same name that handleGameDataResponse polls. The
	 * query carries the push token, the language index, the version string and the device uid.
	 */
	private void requestGameData() {
		requestQueue.enqueue("GAE - load game data",
				1,
				"load_game_data", "fcmID="
						+ FirebaseAnalyticsHelper.getToken() + "&language="
						+ platform.getLanguage() + "&117002=1.2.0.9126&117006="
						+ device.getDeviceUid());
	}

	/**
	 * Retry notice: the background and notice panel with texts 149 and 150, plus a countdown to
	 * retryUntilTime + 180.
	 */
	private void drawErrorRetry() {
		drawBackground();
		renderer.drawLayout(menuImages, noticeTiles, 768.0F, 1365.0F);
		renderer.drawText(SpriteUtil.frameEndX(noticeTiles, -10), SpriteUtil.frameEndY(noticeTiles, -10), TextTable.getText(149), 108.0F);
		renderer.drawWrappedText(SpriteUtil.frameEndX(noticeTiles, -11), SpriteUtil.frameEndY(noticeTiles, -11), TextTable.getText(150), 90.0F, 1200);
		// For example, when the retry time fell back to Clock.now() at the reply, the countdown
		// starts at 180 and goes down as Clock.now() grows.
		renderer.drawWrappedText(SpriteUtil.frameEndX(noticeTiles, -12), SpriteUtil.frameEndY(noticeTiles, -12), TextTable.getText(151) + ": " + TimeFormatter.formatTime((int) (retryUntilTime + 180L - Clock.now())), 90.0F, 1200);
	}

	/**
	 * Draws the background, a loading bar with a percent label and the version.
	 */
	private void drawLoadingScreen() {
		drawBackground();
		int loaded = menuLoader.getLoadedCount();
		int total = menuLoader.getProgressTotal();
		// No known total yet shows 0 of 100, which also keeps the percent division from dividing
		// by zero.
		if (menuLoader.getProgressTotal() == 0) {
			total = 100;
			loaded = 0;
		}
		// After the world has finished initialising the bar is shown full.
		if (isLoadingFinished) {
			total = 100;
			loaded = 100;
		}
		if (loadingBar.sprite != null) {
			// The bar sits 300 above the bottom, or 366 on notched screens, starting 400 left of
			// centre. The percent text sits 110 below the bar's y.
			final int bottomMargin = (renderer.isNotched() ? 66 : 0)
					+ 300;
			loadingBar.draw(menuImages, renderer.getCenterX() - 400,
					renderer.getBottomY() - bottomMargin, 1, 0,
					loaded, total, 3);
			// Integer percent: 37 of 120 loaded shows 3700 / 120 = 30%.
			renderer.drawText(renderer.getCenterX(), renderer.getBottomY()
					- (bottomMargin - 110), loaded * 100 / total + "%", 90.0F);
		}
		drawVersionLabel();
	}

	/**
	 * Frame timing overlay. Slot 2 is the whole frame in milliseconds, so 40 ms shows as 25 FPS in
	 * red; 30 FPS and above is green. The other lines show each timer slot, screen size, draw
	 * calls, sprites and the FPS flags.
	 */
	private void drawDebugOverlay() {
		if (Renderer.activeFont != null) {
			final int x = renderer.getLeftX() + 32;
			final int y = renderer.getTopY() + 504;
			final int fps = (int) (1000.0 / platform.getFrameTime(2));
			if (fps < 30) {
				renderer.drawAnchoredText(x, y, "FPS: " + fps, 40.0F, 255, 0, 0, 18);
			} else {
				renderer.drawAnchoredText(x, y, "FPS: " + fps, 40.0F, 0, 255, 0, 18);
			}
			renderer.drawAnchoredText(x, y + 50, "Update: "
					+ (float) platform.getFrameTime(0) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 100, "Paint: "
					+ (float) platform.getFrameTime(1) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 150, "Water: "
					+ (float) platform.getFrameTime(3) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 200, "Frame: "
					+ (float) platform.getFrameTime(2) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 250, "main Update: "
					+ (float) platform.getFrameTime(4) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 300, "object Update: "
					+ (float) platform.getFrameTime(5) + " ms", 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 350, "Screen: " + screenWidth
					+ "x" + screenHeight, 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 400, "DrawCalls: "
					+ renderer.getDrawCallCount(), 50.0F, 255, 255, 200, 18);
			renderer.drawAnchoredText(x, y + 450, "Sprites: "
					+ renderer.getSpriteCount(), 50.0F, 255, 255, 200, 18);
			renderer.drawAnchoredText(x, y + 650, "isMissileSmoke: "
					+ FpsGovernor.getInstance().highFpsMode, 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 700, "is30FPS: "
					+ FpsGovernor.getInstance().throttled, 40.0F, 255, 255, 255, 18);
			renderer.drawAnchoredText(x, y + 750, "FPSMode: " + (platform.getFpsMode() == 60 ? "FPS60" : "FPS30"), 40.0F, 255, 255, 255, 18);

			if (VillageScene.instance != null) {
				renderer.drawAnchoredText(x, y + 850, "Map Scale: "
						+ VillageScene.instance.getScale(), 40.0F,
						255, 255, 255, 18);
			}
		}
	}

	private void drawDebugHook() {
	}

	/**
	 * State 1. It loads the menu and localized fonts and the text tables, then moves to state 2
	 * when the loader reaches state 4.
	 */
	private void loadTextsStep() {
		if (sceneState.getFrame() == 0) {
			menuLoader.init();
			EventLogger.logEvent("Init2LoadingTexts");
		}
		if (menuLoader.isAccepting()) {
			// includeLocalizedFont is true only on the pass where the loader has finished.
			loadFonts(true, menuLoader.getState() == 4);
			if (menuLoader.getState() == 1) {
				menuLoader.startLoading();
			} else if (menuLoader
					.getState() == 4) {
				menuLoader.stopLoading();
				sceneState.changeState(2);
			}
		}
	}

	/**
	 * State 8. Frame 0 fades out the sign-in buttons and sends the login request with the token,
	 * version, provider and device id. On a 90102 reply it goes on to the game-data load. Other
	 * replies pick an error or retry screen.
	 */
	private void handleLoginResponse() {
		if (sceneState.getFrame() == 0) {
			requestQueue.reset();
			googleButton.startFade(1, 10);
			guestButton.startFade(1, 10);
			facebookButton.startFade(1, 10);
			String param = "";
			param = param + "117001="
					+ facebookToken;
			param = param + "&117002=1.2.0.9126";
			param = param + "&117003=" + loginProvider;
			param = param + "&117005=" + device.getDeviceId();

			requestQueue.enqueue("GAE - login",
					2, "login", param);
			// The stored session is cleared once the login request is sent.
			device.sessionId = null;
		}
		if (requestQueue
				.isLoaded("GAE - login")) {
			// Success clears both request flags, so state 13 queues a fresh request and the retry
			// screen no longer shows.
			if (requestQueue.getResult("GAE - login")
					.startsWith(
							ConfigStrings
									.formatLabel(90102))) {
				isGameDataRequested = false;
				isRetryRequested = false;
				sceneState.changeState(13);
			} else {
				// isLoginError is cleared on each failure and set again only by a 90112 reply.
				isLoginError = false;
				if (requestQueue.getResult("GAE - login")
						.equals("Network not available")) {
					errorMessage = "Network not available";
					sceneState
							.changeState(10);
				} else if (requestQueue
						.getResult("GAE - login")
						.startsWith(
								ConfigStrings.formatLabel(90107))) {
					errorMessage = TextTable
							.getText(152);
					sceneState
							.changeState(10);
				} else if (requestQueue
						.getResult("GAE - login")
						.startsWith(
								ConfigStrings.formatLabel(90112))) {
					ConfigStrings.textAfterColon(requestQueue
							.getResult("GAE - login"));
					isLoginError = true;
					errorMessage = TextTable
							.getText(445);
					sceneState
							.changeState(10);
				} else if (requestQueue
						.getResult("GAE - login")
						.startsWith(
								ConfigStrings.formatLabel(90109))) {
					// The login retry works like the game-data one but waits in state 28, which
					// resends the login.
					if (!isRetryRequested) {
						isRetryRequested = true;
						retryUntilTime = Clock.now();
						try {
							retryUntilTime = Long.parseLong(ConfigStrings
									.textAfterColon(requestQueue
											.getResult("GAE - login")));
						} catch (Exception e) {
						}
					}
					sceneState
							.changeState(28);
				} else {
					errorMessage = ConfigStrings
							.textAfterColon(requestQueue
									.getResult("GAE - login"));
					sceneState
							.changeState(10);
				}
			}
			requestQueue.markLoaded("GAE - login");
		}
	}

	/**
	 * State 6, after the surface is recreated. Frame 2 asks the platform to reload every named
	 * menu page except slot 1. When the reply comes, each page is rebuilt from its buffer in the
	 * same slot order. A pending game reload restores the world's file names instead.
	 */
	private void reloadMenuAssets() {
		int i;
		int count;
		// The names are counted first so the key array is the exact size.
		if (sceneState.getFrame() == 2) {
			count = 0;
			for (i = 0; i < menuImages.length; i++) {
				if (i != 1
						&& menuImages[i] != null
						&& !menuImages[i].getFileName().equals("")) {
					count++;
				}
			}
			String[] keys = new String[count];
			count = 0;
			for (i = 0; i < menuImages.length; i++) {
				if (i != 1
						&& menuImages[i] != null
						&& !menuImages[i].getFileName().equals("")) {
					keys[count] = menuImages[i].getFileName();
					count++;
				}
			}

			platform.requestLoad("Android reload menu", keys);
		} else if (sceneState.getFrame() > 1
				&& platform.isReloadPending("Android reload menu")) {
			// Keys and buffers come back in the order they were requested, so walking the slots
			// with the same filter matches each buffer to its page.
			String[] keys = platform.getReloadKeys();
			byte[][] buffers = platform.reloadData;
			int index = 0;
			for (i = 0; i < menuImages.length; i++) {
				if (i != 1
						&& menuImages[i] != null
						&& !menuImages[i].getFileName().equals("")) {
					menuImages[i] = device.reloadImage(
							keys[index], buffers[index]);
					index++;
				}
			}
			// After the menu pages are rebuilt, the caches are flushed and the world backs up its
			// file names.
			device.flushCaches();
			gameWorld.backupFileNames();
		} else if (sceneState.getFrame() > 1
				&& platform.isReloadPending("Android reload game")) {
			gameWorld.restoreFileNames();
		}
	}

	/**
	 * State 19 during the game transition. It reloads only the localized fonts and texts,
	 * releasing the previous localized pages, then starts the fade-out in state 21 and puts the
	 * audioPlayer in state 21.
	 */
	private void loadSecondaryTextures() {
		if (sceneState.getFrame() == 0) {
			menuLoader.init();
		}
		if (menuLoader.isAccepting()) {
			// Passing false skips the menu fonts, which stay loaded from state 1.
			loadFonts(false, menuLoader
					.getState() == 4);
			if (menuLoader.getState() == 1) {
				menuLoader.startLoading();
			} else if (menuLoader
					.getState() == 4) {
				menuLoader.stopLoading();
				sceneState.changeState(21);
				GameContext.audioPlayer.changeState(21);
			}
		}
	}

	/**
	 * Per-frame updates for sound, resource loading, UI, network requests, the chat log and the
	 * platform, run in this order before any state handler.
	 */
	private void updateServices() {
		SoundPlayer.update();
		ResourceLoader.getInstance().update();
		UiManager.getInstance().update();
		GaeClient.getInstance().update();
		ChatLog.getInstance().update();
		platform.update();
	}

	/**
	 * State 0. Frame 0 detects the device, loads saved settings, rolls the label positions and
	 * logs the locale. The splash page, logo tiles and title sound are then loaded, and the step
	 * moves to state 1 with the splash logo showing.
	 */
	private void initStep() {
		if (sceneState.getFrame() == 0) {
			platform.detectDevice();

			// Settings are loaded before anything reads the language, tutorial flags or session
			// id.
			syncSettings(0);
			if (isFirstRun) {
				EventLogger.logEvent("FirstRun");
			}
			menuLoader.init();
			// The remainders by 1536 and 2730 keep the positions inside the design canvas when the
			// seed is not negative.
			for (int i = 0; i < cloudX.length; i++) {
				cloudX[i] = platform.getRandomSeed() % 1536;
				cloudY[i] = platform.getRandomSeed() % 2730;
			}
			EventLogger.logEvent("Init1StudioLogo");
			EventLogger.logEvent("enterForeground");

			HashMap map = new HashMap<>();
			map.put("iOS", "false");
			map.put("LocaleLanguageCode", device.getLocaleLanguageCode());
			map.put("Language", ""
					+ platform.toLanguageLabel(platform.getLanguage()));
			EventLogger.logEventWithParams(
					"DetectLocale", map);
		}
		if (menuLoader.isAccepting()) {
			menuImages[3] = menuLoader.loadImage("menu/" + GameContext.getSpeedPrefix() + "3.png");
			splashLogoTiles = menuLoader.loadTiles("menu/uwan_logo.ung");
			titleSound.play("lr_title");
			if (menuLoader.getState() == 1) {
				menuLoader.startLoading();
			} else if (menuLoader.getState() == 4) {
				// Finishing the first load marks the platform's initial load done and switches the
				// logo machine so render() shows the splash.
				menuLoader.stopLoading();
				platform.finishInitialLoad();
				sceneState.changeState(1);
				loadingStateMachine.changeState(LogoLoadingStateMachine.STATE_UWAN_LOGO);
			}
		}
	}
}
