/*
 * State machine that ties each numbered state to a scene object and starts and stops scenes as the
 * state changes. stateNames fixes the number of states and so the size of scenes, and the
 * constructor fills the slots. A listener registered with the base StateMachine starts the new
 * scene and stops the old one unless the new one is its overlay. It also reshows the scene the old
 * one was opened over. enterScene records the overlay and underlying links before switching, so a
 * popup keeps the scene beneath it running. After each successful switch, transitionTable decides
 * whether lastScene is updated.
 */
package com.calvora.game.coc.scene;

import com.calvora.gesture.StateListener;
import com.calvora.gesture.StateMachine;
import com.calvora.game.coc.GameContext;

public class SceneManager extends StateMachine{
    /**
     * The index is the state number. The length, 41, sets the size of scenes, so a new state needs
     * a name here as well as a slot in the constructor.
     */
    private static final String[] stateNames = {
        /* 0x00 */ "MAIN",
        /* 0x01 */ "BUILDING_INFO",
        /* 0x02 */ "DEV_OPTIONS",
        /* 0x03 */ "ADD_NEW_BUILDING",
        /* 0x04 */ "SPEND_GEMS_WHEN_ADD_NEW_BUILDING",
        /* 0x05 */ "NOT_ENOUGH_GEMS",
        /* 0x06 */ "UPGRADE_BUILDING",
        /* 0x07 */ "N/A",
        /* 0x08 */ "SPEND_GEMS_WHEN_UPGRADE_BUILDING",
        /* 0x09 */ "STOP_BUILDING",
        /* 0x0A */ "SPEND_GEMS_WHEN_FINISH_NOW",
        /* 0x0B */ "NEWS",
        /* 0x0C */ "TRAINING_TROOPS",
        /* 0x0D */ "PILOT_INFO",
        /* 0x0E */ "SCORE",
        /* 0x0F */ "IAP_VERIFYING",
        /* 0x10 */ "SCOUT",
        /* 0x11 */ "SEARCHING",
        /* 0x12 */ "ATTACK",
        /* 0x13 */ "ACHIEVEMENT",
        /* 0x14 */ "HIGH_SCORES",
        /* 0x15 */ "SETTINGS",
        /* 0x16 */ "LANGUAGES",
        /* 0x17 */ "TRAINING_TROOPS_IN_BASE",
        /* 0x18 */ "PILOT_INFO_IN_BASE",
        /* 0x19 */ "LAB",
        /* 0x1A */ "UPGRADING_FIGHTER",
        /* 0x1B */ "STOP_PILOT_UPGRADING",
        /* 0x1C */ "SPEND_GEMS_WHEN_FINISH_LAB_UPGRADING_NOW",
        /* 0x1D */ "SPEND_GEMS_WHEN_UPGRADE_FIGHTER",
        /* 0x1E */ "CREATE_CLAN_CHOOSE_BADGE",
        /* 0x1F */ "CREATE_CLAN_CHOOSE_LOCATION",
        /* 0x20 */ "STATE_SPEND_GEMS_WHEN_TRAINING",
        /* 0x21 */ "STATE_EXCHANGE_GEM_FOR_GOLDWATER",
        /* 0x22 */ "STATE_BATTLE_LOG",
        /* 0x23 */ "STATE_DEFENSE_ATTACK_LOG",
        /* 0x24 */ "STATE_EXIT_GAME",
        /* 0x25 */ "STATE_CREDITS",
        /* 0x26 */ "STATE_REMOVE_OBSTACLE",
        /* 0x27 */ "STATE_BIND_ACCOUNT",
        /* 0x28 */ "STATE_RENAME",
    };

    /* transition table: ordered list of [fromState, toState, transitionId] */
    private static final int[][] transitionTable = {
        {0,     1,      0},
        {1,     0,      1},
        {0,     2,      2},
        {2,     0,      3},
        {0,     3,      4},
        {3,     0,      5},
        {0,     4,      6},
        {4,     0,      7},
        {0,     6,      8},
        {6,     0,      9},
        {4,     5,      10},
        {5,     0,      11},
        {6,     8,      15},
        {8,     0,      16},
        {8,     5,      17},
        {6,     5,      19},
        {0,     9,      21},
        {9,     0,      22},
        {0,     10,     23},
        {10,    0,      24},
        {10,    5,      25},
        {0,     11,     27},
        {11,    0,      28},
        {0,     12,     29},
        {12,    0,      30},
        {12,    5,      31},
        {12,    24,     33},
        {24,    12,     34},
        {24,    0,      35},
        {0,     14,     36},
        {14,    0,      37},
        {15,    0,      40},
        {0,     17,     41},
        {17,    16,     42},
        {16,    17,     43},
        {16,    18,     44},
        {0,     19,     45},
        {19,    0,      46},
        {0,     20,     47},
        {20,    0,      48},
        {0,     21,     49},
        {21,    0,      50},
        {21,    22,     51},
        {22,    21,     52},
        {22,    0,      53},
        {18,    14,     56},
        {0,     25,     61},
        {25,    0,      62},
        {25,    24,     63},
        {24,    25,     64},
        {25,    26,     65},
        {26,    25,     66},
        {26,    0,      67},
        {0,     27,     68},
        {27,    0,      69},
        {0,     28,     70},
        {28,    0,      71},
        {28,    5,      72},
        {26,    29,     73},
        {29,    0,      74},
        {29,    5,      75},
        {0,     30,     76},
        {30,    0,      77},
        {0,     31,     78},
        {31,    0,      79},
        {12,    32,     80},
        {32,    12,     81},
        {32,    5,      82},
        {0,     33,     83},
        {33,    15,     84},
        {33,    0,      85},
        {14,    17,     86},
        {17,    0,      87},
        {0,     34,     88},
        {34,    0,      89},
        {0,     36,     92},
        {36,    0,      93},
        {21,    37,     94},
        {37,    21,     95},
        {3,     1,      96},
        {0,     38,     97},
        {38,    0,      98},
        {0,     24,     99},
        {21,    39,     100},
        {39,    21,     101},
        {0,     39,     102},
        {39,    0,      103},
        {21,    40,     104},
        {40,    21,     105},
        {18,    17,     106},
    };

    /**
     * Public scenes can be reached directly by callers such as IapButton, which sets iapConfirm's
     * reward before switching to its state.
     */
    public AddBuildingScene addNewBuilding = new AddBuildingScene("");
    public AttackHud attack = new AttackHud("SceneAttack");
    public DebugScene devOptions = new DebugScene("SceneDevOptions");
    public ExchangeScene iapConfirm = new ExchangeScene("SceneIAPConfirm");
    public SceneHighScores highScores = new SceneHighScores("");
    public SceneIapVerifying iapVerifying = new SceneIapVerifying("SceneIAPVerifying");
    public MainScene main = new MainScene("");
    public SceneTrainTroops trainTroops = new SceneTrainTroops("SceneTrainTroops");
    public EnterNameScene rename = new EnterNameScene("SceneRename");
    public ServerSettings score = new ServerSettings("SceneScore");
    public ChatButton scout = new ChatButton("SceneScout");
    public OpponentState searching = new OpponentState("SceneSearching");
    public SettingsScene settings = new SettingsScene("");
    public GemCostScene spendGemsAddBuilding = new GemCostScene("SceneSpendGemsWhenAddNewBuilding");
    public FinishBuildingGemScene spendGemsFinishNow = new FinishBuildingGemScene("SceneSpendGemsWhenFinishNow");
    public TrainingGemDialog spendGemsTraining = new TrainingGemDialog("SceneSpendGemsWhenTraining");
    public UpgradeGemDialog spendGemsUpgradeBuilding = new UpgradeGemDialog("SceneSpendGemsWhenUpgradeBuilding");
    /**
     * Updated by setState only when the change just made matches a row of transitionTable;
     * otherwise it keeps its earlier value.
     */
    BaseScene lastScene;
    /**
     * Indexed by state number; the listener and enterScene read it with the current and previous
     * state.
     */
    public BaseScene[] scenes;

    {
        // Instance initializers run in declaration order, so this array exists before the
        // constructor body fills it, and after the scene fields above are built.
        scenes = new BaseScene[stateNames.length];
    }

    /**
     * One PilotInfoScene instance sits behind pilotInfoInBase and each alias on the next line, so
     * a change made through any of these names reaches the same object.
     */
    PilotInfoScene pilotInfoInBase = new PilotInfoScene("");
    // Other names callers use for the troop info scene, the troop training scene (which also
    // counts the troops) and the high scores.
    public PilotInfoScene troopSelector = pilotInfoInBase, infoDialog = pilotInfoInBase, infoPopup = pilotInfoInBase;
    /**
     * Both names refer to the trainTroops object present at construction; reassigning trainTroops
     * later does not move them.
     */
    public SceneTrainTroops listener = trainTroops, villagePanel = trainTroops;
    // The scouting scene stays in the battle panel and the search transition over everything;
    // settings takes the taps that unlock its hidden options.
    public ChatButton statusBar = scout;
    /**
     * Both names refer to the searching scene, which sits in slot 17.
     */
    public OpponentState notificationLayer = searching, searchPanel = searching;
    public SettingsScene switchScreen = settings;
    public SceneHighScores rankBoard = highScores;
    /**
     * Static, so it is read once from MainScene.gameScene when the class loads, and later changes
     * to that field are not seen here.
     */
    static SceneStage root = MainScene.gameScene;

    UpgradeInfoScene upgradingFighter = new UpgradeInfoScene("ScenePilotUpgrade");

    /**
     * Private scenes below are reached only through their slots in scenes.
     */
    ResourceShortageDialog spendGemsUpgradeFighter = new ResourceShortageDialog("sceneSpendGemsWhenUpgradeFighter");
    private ResourceImages achievement = new ResourceImages("SceneAchievement");
    private AlertScreen battleLog = new AlertScreen("SceneBattleLog");
    private AccountFlags bindAccount = new AccountFlags("SceneBindAccount");

    private BuildingDetailScene buildingInfo = new BuildingDetailScene("SceneBuildingInfo");

    private BuildingUpgradeScreen upgradeBuilding = new BuildingUpgradeScreen("SceneUpgradeBuilding");

    private AchievementScene createClanBadge = new AchievementScene("SceneChooseBadge");
    private ChooseLocationScene createClanLocation = new ChooseLocationScene("SceneChooseLocation");

    private CreditsScene credits = new CreditsScene("SceneCredits");
    private ExitConfirmScene exitGame = new ExitConfirmScene("SceneExitGame");

    private LabScene lab = new LabScene("SceneLab");
    private LanguageScene languages = new LanguageScene("");
    private NewsScene news = new NewsScene("SceneNews");
    private NotEnoughGemsScene notEnoughGems = new NotEnoughGemsScene("SceneNotEnoughGems");
    private RemoveObstacleScene removeObstacle = new RemoveObstacleScene("SceneRemoveObstacle");
    private SpeedUpBuildDialog spendGemsLabUpgrading = new SpeedUpBuildDialog("SceneSpendGemsWhenFinishLabUpgradingNow");
    private CancelBuildDialog stopBuilding = new CancelBuildDialog("SceneStopBuilding");
    private CancelBuildInfoDialog stopPilotUpgrading = new CancelBuildInfoDialog("SceneStopPilotUpgrading");

    public SceneManager() {
        // Each slot index matches stateNames. For example, slot 33,
        // STATE_EXCHANGE_GEM_FOR_GOLDWATER, holds iapConfirm.
        scenes[0] = main;
        scenes[1] = buildingInfo;
        scenes[2] = devOptions;
        scenes[3] = addNewBuilding;
        scenes[4] = spendGemsAddBuilding;
        scenes[5] = notEnoughGems;
        scenes[6] = upgradeBuilding;
        scenes[8] = spendGemsUpgradeBuilding;
        scenes[9] = stopBuilding;
        scenes[10] = spendGemsFinishNow;
        scenes[11] = news;
        scenes[12] = trainTroops;
        scenes[14] = score;
        scenes[15] = iapVerifying;
        scenes[16] = scout;
        scenes[17] = searching;
        scenes[18] = attack;
        scenes[19] = achievement;
        scenes[20] = highScores;
        scenes[21] = settings;
        scenes[22] = languages;
        scenes[24] = pilotInfoInBase;
        scenes[25] = lab;
        scenes[26] = upgradingFighter;
        scenes[27] = stopPilotUpgrading;
        scenes[28] = spendGemsLabUpgrading;
        scenes[29] = spendGemsUpgradeFighter;
        scenes[30] = createClanBadge;
        scenes[31] = createClanLocation;
        scenes[32] = spendGemsTraining;
        scenes[33] = iapConfirm;
        scenes[34] = battleLog;
        scenes[36] = exitGame;
        scenes[37] = credits;
        scenes[38] = removeObstacle;
        scenes[39] = bindAccount;
        scenes[40] = rename;
        // Registered last, once every used slot is filled, because it reads scenes by state
        // number.
        setListener(new StateListener() {

            @Override
            public void onStateChanged(int prevState, int newState) {
                // isNonBlockingScene is false only for 2 and 3, so the building mover is reset to
                // 0 only when both the old and new state are 2 or 3. A switch from 0 to 3 leaves
                // it alone.
                if (!isNonBlockingScene(prevState) && !isNonBlockingScene(newState)) {
                    GameContext.buildingMover.setState(0);
                }
                // The range check keeps a negative id, such as a previous state that was never
                // set, from indexing scenes.
                if (newState > -1 && newState < scenes.length) {
                    scenes[newState].start();
                }
                if (prevState > -1 && prevState < scenes.length) {
                    // A scene opened through enterScene leaves the one beneath it running. For
                    // example, enterScene(5) from state 4 sets scenes[4].overlay to notEnoughGems,
                    // so scenes[4] is not stopped.
                    if (scenes[prevState].overlay != scenes[newState]) {
                        scenes[prevState].stop();
                    }
                    // Leaving a popup for a state other than the one it was opened over calls
                    // onShow on the scene beneath it. Going from 5 to 0 after opening 5 over 4
                    // reshows scenes[4] while scenes[0] is started.
                    if (scenes[newState] != scenes[prevState].underlying && scenes[prevState].underlying != null) {
                        scenes[prevState].underlying.onShow();
                    }
                }
            }
        });
    }

    @Override
    public boolean setState(int destState) {
        if (super.setState(destState)) {
            // Looks up the pair just made. 0 to 33 has row 83, so lastScene becomes iapConfirm. 33
            // to 5 has no row, so lastScene is unchanged, although the switch itself still
            // succeeded.
            int transitionId = findTransition(getPreviousState(), getState());
            if (transitionId != -1) {
                lastScene = scenes[getState()];
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean enterScene(int stateId) {
        // Both links are written before setState so that the state-change listener sees them; they
        // stay in place after the popup closes.
        scenes[stateId].underlying = scenes[getState()];
        scenes[getState()].overlay = scenes[stateId];
        return setState(stateId);
    }

    public void stopCurrentScene() {
        // Stops the current scene without changing the state.
        scenes[getState()].stop();
    }

    // Other names under which callers switch scenes; showPopup opens the scene over the current one.
    public boolean play(int stateId) { return setState(stateId); }
    public boolean open(int stateId) { return setState(stateId); }
    public boolean openScene(int stateId) { return setState(stateId); }
    public boolean openScreen(int stateId) { return setState(stateId); }
    public boolean openDialog(int stateId) { return setState(stateId); }
    public boolean showScene(int stateId) { return setState(stateId); }
    public boolean switchScene(int stateId) { return setState(stateId); }
    public boolean goTo(int stateId) { return setState(stateId); }
    public boolean showPopup(int stateId) { return enterScene(stateId); }
    /**
     * Returns the base machine's tick count.
     */
    public int getStateTime() { return getTicks(); }

    @Override
    protected void update() {
    }

    /**
     * Linear scan in table order; the first row matching both states gives the id, and -1 means no
     * row matched.
     */
    private int findTransition(int fromState, int toState) {
        for (int i = 0; i < transitionTable.length; i++) {
            if (fromState == transitionTable[i][0] && toState == transitionTable[i][1]) {
                return transitionTable[i][2];
            }
        }
        return -1;
    }

    /**
     * Only states 2 and 3 count as blocking; every other id, including out-of-range ones, is
     * treated as non-blocking.
     */
    private boolean isNonBlockingScene(int stateId) {
        boolean result;
        switch (stateId) {
            case 2:
            case 3:
                result = false;
                break;

            default:
                result = true;
                break;
        }
        return result;
    }
}
