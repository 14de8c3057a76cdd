/*
 * Shows a leaderboard scene with three player tabs, each listing its top rows and then the user's
 * ranked rows, plus a separate friend tab with photos. Server rows arrive through addEntry into
 * shared static lists, which start clears whenever it sends a refresh. populateSlots copies those
 * lists into fixed slot panels, and updateFriendSlots does the same from friendProfiles. The
 * static load must run before start, because start and the layout methods draw from sceneData and
 * the loaded images. start sends each of its two server commands at most once per 60 seconds
 * unless forceRefresh is set, and the fill methods clear the matching pending flags.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gesture.StringTable;
import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.engine.photo.FriendPhotoLoader;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.load.AccountState;
import com.calvora.remoteconfig.client.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SceneHighScores extends BaseScene
{
    /**
     * Images shared by every instance; they stay null until load runs.
     */
    static Image frameRes, tabLeftRes, tabCenterRes, loadingCircleRes, onlineStatusRes;
    private static Image tabRightRes, buttonRes;

    private LeftShotEffect friendLoadingCircle;
    private RightShotEffect loadingCircle;
    private Button closeButton;
    private TextWidget titleLabel;
    private UIPanel blackPanel;
    private UITabPanel clanTabs;
    private UITabPanel playerTabs;
    private UITabPanel highScoreTabs;

    /**
     * Seconds from Clock.nowSeconds when start last sent each command. They start at 0, so the
     * 60-second checks in start pass on the first call once the clock exceeds 60.
     */
    private long lastScoreRequestTime;
    private long lastRefreshTime;

    /**
     * Filled by addEntry: the plain lists (types 0..2) hold rows in display order, and the Ranked
     * lists (types 3..5) also carry rank and id.
     */
    public static ArrayList<StatusRecord> clanEntries;
    public static ArrayList<StatusRecord> clanRankedEntries;
    public static ArrayList<PlayerRecord> friendEntries;
    public static ArrayList<PlayerRecord> friendRankedEntries;
    public static ArrayList<PlayerRecord> playerEntries;
    public static ArrayList<PlayerRecord> playerRankedEntries;
    /**
     * updateFriendSlots shows one friend slot per entry in order, so this list must hold no more
     * than the 50 friendSlots.
     */
    public static ArrayList<RankEntry> friendProfiles;
    /**
     * Row counts indexed like addEntry's type: 0..2 give how many top rows each player tab shows,
     * and 3..5 how many ranked rows may follow. addEntry leaves them unchanged; start zeroes them
     * together with the lists.
     */
    public static int[] entryCounts;
    /**
     * Set when start sends the 6001 refresh or the 6002 request, and cleared by stop.
     */
    public static boolean refreshSent, scoresRequestSent;
    /**
     * Resend guards: scoresRequested stays true from the 6002 request until updateFriendSlots
     * runs, and scoresRefreshPending stays true from the 6001 request until populateSlots runs.
     */
    static boolean scoresRequested, scoresRefreshPending;
    private static short[][] sceneData;
    private String[] tabTitles;
    private FriendScorePanel[] friendSlots;
    /**
     * Indexed [tab][row]. Beyond the 50 top rows, playerSlots has 6 spare rows per tab for ranked
     * rows; clanSlots has none.
     */
    private HighScorePanel[][] clanSlots;
    private HighScorePanel[][] playerSlots;
    /**
     * When true, start skips the 60-second throttle for both requests; no code here resets it.
     */
    public static boolean forceRefresh;

    static
    {
        clanEntries = new ArrayList<StatusRecord>();
        clanRankedEntries = new ArrayList<StatusRecord>();
        playerEntries = new ArrayList<PlayerRecord>();
        playerRankedEntries = new ArrayList<PlayerRecord>();
        friendEntries = new ArrayList<PlayerRecord>();
        friendRankedEntries = new ArrayList<PlayerRecord>();
        friendProfiles = new ArrayList<RankEntry>();

        entryCounts = new int[6];
    }

    public SceneHighScores(String sceneName)
    {
        super(sceneName);
        friendSlots = new FriendScorePanel[50];
        clanSlots = new HighScorePanel[3][50];
        playerSlots = new HighScorePanel[3][56];
        friendLoadingCircle = new LeftShotEffect("LoadingFBRankCircle");
        loadingCircle = new RightShotEffect("LoadingRankCircle");
        closeButton = new Button("close");
        titleLabel = new TextWidget("Title");
        blackPanel = new UIPanel("Black");
        clanTabs = new UITabPanel("ClanTabs", 3);
        playerTabs = new UITabPanel("PlayerTabs", 3);
        highScoreTabs = new UITabPanel("HighScoreTabs", 3);
        // Rows 0..49 exist in all three slot arrays. The second loop fills rows 50..55, which only
        // playerSlots has.
        for (int i = 0; i < 50; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                playerSlots[j][i] = new HighScorePanel("Player" + j + "-" + i);
                clanSlots[j][i] = new HighScorePanel("Clan" + j + " - " + i);
            }
            friendSlots[i] = new FriendScorePanel("FB" + i);
        }
        for (int k = 50; k < 56; k++)
        {
            for (int l = 0; l < 3; l++) playerSlots[l][k] = new HighScorePanel("Player" + l + "-" + k);
        }
    }

    /**
     * Must run before any start, since start passes sceneData to setTiles and the layout methods
     * read sprite positions from it.
     */
    public static void load()
    {
        ResourceLoader resLoader = ResourceLoader.getInstance();
        sceneData = resLoader.loadTiles("scene_high_scores.ung");
        frameRes = resLoader.loadTileMap("high_score_frame.uif");
        tabLeftRes = resLoader.loadTileMap("high_score_tab_left.uif");
        tabCenterRes = resLoader.loadTileMap("high_score_tab_center.uif");
        tabRightRes = resLoader.loadTileMap("high_score_tab_right.uif");
        buttonRes = resLoader.loadTileMap("button_high_scores.uif");
        onlineStatusRes = resLoader.loadTileMap("online_status.uif");
        loadingCircleRes = resLoader.loadTileMap("loading_circle.uif");
    }

    public void updateFriendSlots()
    {
        // The loader is cleared first, so photo requests for profiles that may no longer be listed
        // are dropped before one request is queued per current profile.
        FriendPhotoLoader.getInstance().clear();

        for (int i = 0; i < friendProfiles.size(); i++)
        {
            RankEntry e = friendProfiles.get(i);
            // Slot i shows profile i with rank i+1.
            highScoreTabs.getSlidingPanel(2).addChild(friendSlots[i]);
            friendSlots[i].setEntry(i + 1, e.name, e.trophies, 0L, 0, e.clanName);
            friendSlots[i].emblem = e.userId;
            FriendPhotoLoader.getInstance().request(e.userId);
        }

        // Slots past the profile count are detached, so rows left from a longer earlier list
        // disappear.
        for (int i = friendProfiles.size(); i < friendSlots.length; i++)
        {
            highScoreTabs.getSlidingPanel(2).removeChild(friendSlots[i]);
        }

        // The scroll range grows by the 227-unit row pitch used in layoutFriendTab. For example,
        // 12 profiles give (12-10)*227+540 = 994, and exactly 8 would also give 86, the short-list
        // value.
        if (friendProfiles.size() < 8) highScoreTabs.getSlidingPanel(2).setMax(86);
        else highScoreTabs.getSlidingPanel(2).setMax((friendProfiles.size() - 10) * 227 + 540);

        // Lets start send the next 6002 request once 60 seconds have passed.
        scoresRequested = false;
    }

    /**
     * Fills each player tab: rows 0..entryCounts[i]-1 come from the tab's top list, ranked rows
     * follow them, and the tab's scroll range is set from the last row used.
     */
    public void populateSlots()
    {
        // Find the current user's rank in each ranked list
        int rank = -1;
        Iterator iterator1 = SceneHighScores.playerRankedEntries.iterator();
        while (iterator1.hasNext())
        {
            PlayerRecord record = (PlayerRecord) iterator1.next();
            // A ranked record is the user's when its id is the user's id. A rank stays -1 when the
            // user is not in a ranked list.
            if (GameContext.attackerView.userInfo.getID() == record.id)
            {
                rank = record.rank;
                break;
            }
        }
        int clanRank = -1;
        Iterator iterator2 = SceneHighScores.clanRankedEntries.iterator();
        while (iterator2.hasNext())
        {
            StatusRecord record2 = (StatusRecord) iterator2.next();
            if (GameContext.attackerView.userInfo.getID() == record2.id)
            {
                clanRank = record2.rank;
                break;
            }
        }
        int friendRank = -1;
        Iterator iterator3 = SceneHighScores.friendRankedEntries.iterator();
        while (iterator3.hasNext())
        {
            PlayerRecord record3 = (PlayerRecord) iterator3.next();
            if (GameContext.attackerView.userInfo.getID() == record3.id)
            {
                friendRank = record3.rank;
                break;
            }
        }
        UserInfoEntity userInfo = GameContext.attackerView.userInfo;
        // Tab i reads top list i (0 players, 1 clans, 2 friends) and ranked list i+3.
        for (int i = 0; i < 3; i++)
        {
            playerTabs.getTabButton(i).setText(tabTitles[i], 90);
            // This caps the stored count itself, so the static entryCounts[i] stays at 50
            // afterwards.
            if (SceneHighScores.entryCounts[i] > 50) SceneHighScores.entryCounts[i] = 50;
            for (int number = 0; number < SceneHighScores.entryCounts[i] && number < 50; number++)
            {
                if (i == 0)
                {
                    // A count may exceed the rows received so far; each missing row shows a
                    // Loading... placeholder stamped with the current time.
                    if (number < SceneHighScores.playerEntries.size())
                    {
                        PlayerRecord e = SceneHighScores.playerEntries.get(number);
                        playerSlots[i][number].setEntry(number + 1, e.name, e.score, e.lastUpdateTime, e.status, e.guildName,
                                e.subtitle);
                        // compact is set on a top row whose score equals the user's trophies and
                        // whose name equals the user's name.
                        playerSlots[i][number].compact = userInfo.trophies == e.score && userInfo.name.equals(e.name);
                        continue;
                    }
                    playerSlots[i][number].setEntry(number + 1, "Loading...", 0, Clock.nowSeconds(), 0, null, null);
                    continue;
                }
                if (i == 1)
                {
                    // Clan rows set localized on their slot before filling it.
                    playerSlots[i][number].localized = true;
                    if (number < SceneHighScores.clanEntries.size())
                    {
                        StatusRecord e2 = SceneHighScores.clanEntries.get(number);
                        playerSlots[i][number].setEntry(number + 1, e2.name, e2.score, e2.lastUpdateTime, e2.status, e2.label,
                                null);
                        playerSlots[i][number].compact = userInfo.trophies == e2.score && userInfo.name.equals(e2.name);
                        continue;
                    }
                    playerSlots[i][number].setEntry(number + 1, "Loading...", 0, Clock.nowSeconds(), 0, null, null);
                    continue;
                }
                if (i != 2) continue;
                if (number < SceneHighScores.friendEntries.size())
                {
                    PlayerRecord e3 = SceneHighScores.friendEntries.get(number);
                    playerSlots[i][number].setEntry(number + 1, e3.name, e3.score, e3.lastUpdateTime, e3.status, null,
                            null);
                    playerSlots[i][number].compact = userInfo.trophies == e3.score && userInfo.name.equals(e3.name);
                    continue;
                }
                playerSlots[i][number].setEntry(number + 1, "Loading...", 0, Clock.nowSeconds(), 0, null, null);
            }
            // Append the ranked rows that lie below the top list
            int k = i + 3;
            // m is the next free slot, starting just after the top rows.
            int m = SceneHighScores.entryCounts[i];
            // A positive ranked count requires the ranked list to hold at least that many rows,
            // since get(0) and get(j) read it without a size check.
            if (SceneHighScores.entryCounts[k] > 0)
            {
                // When the first ranked row is not directly below the top list, one slot is left
                // as a gap. For example, with 50 top rows and a first ranked rank of 120, m goes
                // from 50 to 51, leaving room for five ranked rows in slots 51..55.
                if ((k == 3 && SceneHighScores.playerRankedEntries.get(0).rank > SceneHighScores.entryCounts[i] + 1)
                        || (k == 4 && SceneHighScores.clanRankedEntries.get(0).rank > SceneHighScores.entryCounts[i] + 1)
                        || (k == 5
                                && SceneHighScores.friendRankedEntries.get(0).rank > SceneHighScores.entryCounts[i] + 1)) m++;
                // The loop stops when the tab's slots run out (56 in playerSlots), so any further
                // ranked rows are dropped.
                for (int j = 0; j < SceneHighScores.entryCounts[k] && m < playerSlots[i].length; j++)
                {
                    if (k == 3)
                    {
                        // Ranked rows appear only when the user's own rank lies below the top
                        // list. A rank of -1 (user not found) also skips all of them.
                        if (rank <= SceneHighScores.entryCounts[i])
                            continue;
                        // Rows already inside the top list are skipped, so none is shown twice.
                        if (SceneHighScores.playerRankedEntries.get(j).rank <= SceneHighScores.entryCounts[i]) continue;
                        PlayerRecord pd = SceneHighScores.playerRankedEntries.get(j);
                        playerSlots[i][m].setEntry(pd.rank, pd.name, pd.score, pd.lastUpdateTime, pd.status,
                                pd.guildName, pd.subtitle);
                        // In ranked rows the user's row is matched by id rather than by score and
                        // name.
                        playerSlots[i][m].compact = GameContext.attackerView.userInfo.getID() == SceneHighScores.playerRankedEntries
                                .get(j).id;
                        ++m;
                    }
                    else if (k == 4)
                    {
                        if (clanRank <= SceneHighScores.entryCounts[i])
                            continue;
                        if (SceneHighScores.clanRankedEntries.get(j).rank <= SceneHighScores.entryCounts[i]) continue;
                        StatusRecord se = SceneHighScores.clanRankedEntries.get(j);
                        playerSlots[i][m].localized = true;
                        playerSlots[i][m].setEntry(se.rank, se.name, se.score, se.lastUpdateTime, se.status, se.label,
                                null);
                        playerSlots[i][m].compact = GameContext.attackerView.userInfo.getID() == SceneHighScores.clanRankedEntries
                                .get(j).id;
                        ++m;
                    }
                    else
                    {
                        if (k != 5) continue;
                        if (friendRank <= SceneHighScores.entryCounts[i]) continue;
                        if (SceneHighScores.friendRankedEntries.get(j).rank <= SceneHighScores.entryCounts[i]) continue;
                        PlayerRecord fe = SceneHighScores.friendRankedEntries.get(j);
                        playerSlots[i][m].setEntry(fe.rank, fe.name, fe.score, fe.lastUpdateTime, fe.status, null,
                                null);
                        playerSlots[i][m].compact = GameContext.attackerView.userInfo.getID() == SceneHighScores.friendRankedEntries
                                .get(j).id;
                        ++m;
                    }
                }
            }
            // The scroll range follows the rows used, with layoutPlayerTab's 227 row pitch. For
            // example, m = 50 gives 40*227+540 = 9620, the value layoutPlayerTab sets first.
            playerTabs.getSlidingPanel(i).setMax((m - 10) * 227 + 540);
        }
        // Lets start send the next 6001 refresh once 60 seconds have passed.
        SceneHighScores.scoresRefreshPending = false;
    }

    @Override
    public void onBackPressed()
    {
        GameContext.sceneManager.showScene(0);
    }

    /**
     * Routes one server row to its list by type 0..5. Any other type is ignored. Only the ranked
     * types (3..5) keep rank and id, and the id is later matched against the user's id.
     */
    public void addEntry(int type, String name, int score, String guildName, long lastUpdateTime, int status,
            Integer rank, Long id, String subtitle)
    {
        switch (type)
        {
            case 0:
            {
                SceneHighScores.playerEntries.add(new PlayerRecord(name, score, guildName, lastUpdateTime, status, null,
                        null, subtitle));
                break;
            }
            case 1:
            {
                // Clan rows keep guildName but drop subtitle.
                SceneHighScores.clanEntries.add(new StatusRecord(name, score, guildName, lastUpdateTime, status, null, null));
                break;
            }
            case 2:
            {
                // Friend rows drop both guildName and subtitle.
                SceneHighScores.friendEntries.add(new PlayerRecord(name, score, lastUpdateTime, status, null, null));
                break;
            }
            case 3:
            {
                SceneHighScores.playerRankedEntries.add(new PlayerRecord(name, score, guildName, lastUpdateTime, status,
                        rank, id, subtitle));
                break;
            }
            case 4:
            {
                SceneHighScores.clanRankedEntries
                        .add(new StatusRecord(name, score, guildName, lastUpdateTime, status, rank, id));
                break;
            }
            case 5:
            {
                SceneHighScores.friendRankedEntries
                        .add(new PlayerRecord(name, score, lastUpdateTime, status, rank, id));
                break;
            }
        }
    }

    @Override
    protected String getSceneName()
    {
        return "SceneHighScores";
    }

    @Override
    void start()
    {
        // The 6002 request needs login method 2 and a ready RemoteConfig, the same condition that
        // shows the friend tab further down.
        if (!scoresRequested && (Clock.nowSeconds() - lastScoreRequestTime > 60 || forceRefresh)
                && AccountState.getLoginMethod() == 2 && RemoteConfig.getInstance().isReady())
        {
            lastScoreRequestTime = Clock.nowSeconds();
            ServerCommandHandler.getInstance().sendNamed(6002, RemoteConfig.getInstance().getRequestParams());
            scoresRequested = true;
            scoresRequestSent = true;
        }
        // The 6001 refresh is throttled on its own timer and does not depend on the login method.
        if (!scoresRefreshPending && (Clock.nowSeconds() - lastRefreshTime > 60 || forceRefresh))
        {
            lastRefreshTime = Clock.nowSeconds();
            ServerCommandHandler.getInstance().sendSimple(6001);
            scoresRefreshPending = true;
            refreshSent = true;

            // Lists and counts are emptied before the reply arrives, so the populateSlots call
            // later in this start fills no rows, because all counts are zero.
            playerEntries.clear();
            clanEntries.clear();
            friendEntries.clear();
            playerRankedEntries.clear();
            clanRankedEntries.clear();
            friendRankedEntries.clear();
            friendProfiles.clear();

            for (int i = 0; i < 6; i++)
            {
                entryCounts[i] = 0;
            }
        }
        // Must be built before layoutPlayerTab, since both it and populateSlots read tabTitles for
        // the tab labels.
        tabTitles = new String[] { TextTable.getText(202),
                StringTable.getInstance().translate(GameContext.getInstance().villageCode),
                GameContext.getInstance().leagueName };
        
        // Tapping the black panel leaves the scene in the same way as the close button, and logs
        // which tab was open.
        blackPanel.setTiles(blackTiles);
        
        blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y)
            {
                onBackPressed();
                trackAction("BlackPanel");
            }
        });
        
        setTiles(sceneData);
        // The scene becomes a child of blackPanel, which is attached to gameScene only at the end,
        // after all children are set up.
        blackPanel.addChild(this);
        
        titleLabel.setText(TextTable.getText(198), 108);
        titleLabel.drawSprite(sceneData, -102, 100, 5);
        addChild(titleLabel);
        
        closeButton.texture = closeImage;
        closeButton.drawSprite(sceneData, -101, 100, 5);
        addChild(closeButton);
        
        closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y)
            {
                onBackPressed();
                trackAction("CloseButton");
            }
        });
        
        highScoreTabs.setupTabsAt(sceneData, -40, tabCenterRes);
        highScoreTabs.setHorizontal(false);
        highScoreTabs.setTabMode(1);
        addChild(highScoreTabs);
        // Lays out the player tab and fills its slots from the current lists.
        this.layoutPlayerTab();
        // The friend tab is laid out only when the 6002 condition holds; otherwise its button and
        // panel are hidden. If it is the selected tab, it is unhidden here in case an earlier
        // start hid it.
        if (AccountState.getLoginMethod() == 2 && RemoteConfig.getInstance().isReady())
        {
            if (highScoreTabs.getSelectedIndex() == 2)
            {
                highScoreTabs.getTabButton(2).setHidden(false);
                highScoreTabs.getSlidingPanel(2).setHidden(false);
            }
            this.layoutFriendTab();
        }
        else
        {
            highScoreTabs.getTabButton(2).setHidden(true);
            highScoreTabs.getSlidingPanel(2).setHidden(true);
        }
        
        MainScene.gameScene.addChild(blackPanel);
    }

    @Override
    void stop()
    {
        // Only the sent flags are cleared; the scoresRequested and scoresRefreshPending guards
        // carry over to later starts.
        SceneHighScores.refreshSent = false;
        SceneHighScores.scoresRequestSent = false;
        blackPanel.startFade(1, 10);
    }

    /**
     * Places 56 slots per player tab, 227 apart, starting at the position of sprite -20. It sets a
     * provisional scroll max of 9620, which populateSlots then replaces.
     */
    private void layoutPlayerTab()
    {
        highScoreTabs.getTabButton(0).texture = SceneHighScores.tabLeftRes;
        highScoreTabs.getTabButton(0).drawSprite(sceneData, -11, 100, 0);
        highScoreTabs.getTabButton(0).setText(TextTable.getText(199), 90);
        highScoreTabs.getSlidingPanel(0).setScrollEnabled(true);
        
        playerTabs.setupTabsAt(sceneData, -40, buttonRes);
        playerTabs.setHorizontal(false);
        playerTabs.setTabMode(1);
        highScoreTabs.getSlidingPanel(0).addChild(playerTabs);
        
        for (int i = 0; i < 3; i++)
        {
            playerTabs.getSlidingPanel(i).setMax(9620);
            playerTabs.getTabButton(i).drawSprite(sceneData, -(14 + i), 100, 0);
            playerTabs.getTabButton(i).setText(tabTitles[i], 90);
            
            for (int j = 0; j < 56; j++)
            {
                playerSlots[i][j].texture = SceneHighScores.frameRes;
                playerSlots[i][j].draw(SpriteUtil.getX(sceneData, -20),
                        SpriteUtil.getY(sceneData, -20) + j * 227, 100);
                playerTabs.getSlidingPanel(i).addChild(playerSlots[i][j]);
            }
        }
        loadingCircle.draw(768, 1365, 100);
        highScoreTabs.getSlidingPanel(0).addChild(loadingCircle);
        this.populateSlots();
    }

    /**
     * Friend slots sit 132 higher than player slots; they are positioned here but attached only by
     * updateFriendSlots. The sliding panel's bounds extend the -41 area by 60 above and 60 below.
     */
    private void layoutFriendTab()
    {
        highScoreTabs.getTabButton(2).texture = SceneHighScores.tabRightRes;
        highScoreTabs.getTabButton(2).drawSprite(sceneData, -12, 100, 0);
        highScoreTabs.getTabButton(2).setText(TextTable.getText(201), 90);
        
        for (int i = 0; i < friendSlots.length; i++)
        {
            friendSlots[i].texture = SceneHighScores.frameRes;
            friendSlots[i].draw(SpriteUtil.getX(sceneData, -20),
                    SpriteUtil.getY(sceneData, -20) + i * 227 - 132, 100);
        }
        highScoreTabs.getSlidingPanel(2).setBounds(SpriteUtil.getX(sceneData, -41),
                SpriteUtil.getY(sceneData, -41) - 60, 100, 0,
                SpriteUtil.getWidth(sceneData, -41),
                SpriteUtil.getHeight(sceneData, -41) + 120);
        friendLoadingCircle.draw(768, 1365, 100);
        highScoreTabs.getSlidingPanel(2).addChild(friendLoadingCircle);
    }

    /**
     * Logs the action with the open tab as main-sub index, for example "0-2" for main tab 0 with
     * player sub tab 2. Main tab 1 reports clanTabs' index, and tab 2 reports only its own index.
     */
    private void trackAction(String sAction)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Action", sAction);
        if (highScoreTabs.getSelectedIndex() == 0)
        {
            params.put("Tab", String.valueOf(highScoreTabs.getSelectedIndex() + "-" + playerTabs.getSelectedIndex()));
        }
        else if (highScoreTabs.getSelectedIndex() == 1)
        {
            params.put("Tab", String.valueOf(highScoreTabs.getSelectedIndex() + "-" + clanTabs.getSelectedIndex()));
        }
        else if (highScoreTabs.getSelectedIndex() == 2)
        {
            params.put("Tab", String.valueOf(highScoreTabs.getSelectedIndex()));
        }
        EventLogger.logEventWithParams("ActionHighScores", params);
    }
}
