/*
 * Queues game commands as text entries of the form "cmd:args;" in one shared buffer and posts them
 * to the server as a single "GAE - cmd" request. A send happens when a command needs immediate
 * delivery or when update() finds entries older than 15 time units. Most numeric sends also apply
 * the command locally through CommandHandler before the server sees it. update() drives
 * processResponses, which reads the server's reply, splits a success reply into messages and
 * routes each one by prefix to handlers that change resources, battle logs, rankings, account
 * state and panels, and then clears the reply. While enabled is false nothing is sent or read, and
 * queued entries stay in the buffer.
 */
package com.calvora.game.coc;

import com.calvora.gesture.Device;
import com.calvora.core.net.GaeClient;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.config.ConfigStrings;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.CardBattleRecord;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.util.GameSession;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.packet.PlayerInfo;
import com.calvora.game.coc.scene.AccountFlags;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.OpponentState;
import com.calvora.game.coc.scene.PvpPanel;
import com.calvora.game.coc.scene.RankEntry;
import com.calvora.game.coc.scene.SceneHighScores;
import com.calvora.game.coc.scene.ServerSettings;
import com.calvora.game.coc.scene.TroopManager;
import com.calvora.analytics.FirebaseAnalyticsHelper;
import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;

import java.util.Collections;
import java.util.HashMap;

/**
 * All state lives in one lazily created instance, so every caller shares one pending buffer, one
 * entry count and one flush clock.
 */
public class ServerCommandHandler {

    private static ServerCommandHandler instance;
    /**
     * Game session that commands are applied to locally, and the source of the user info,
     * resources and base read by rename, search and ban handling.
     */
    public GameSession village = new GameSession();
    /**
     * Gates both flushCommands and update; appending to the buffer does not check it.
     */
    public boolean enabled;
    /**
     * Ensures the message for a "90108:" reply is shown at most once for the life of the instance;
     * nothing shown here resets it.
     */
    private boolean notifiedOnce;
    private CommandHandler commandSender = CommandHandler.getInstance();
    private TroopManager rankComparator = new TroopManager();
    /**
     * Starts at construction time, so the first timed flush can come 15 time units after the
     * instance is created.
     */
    private long lastFlushTime = Clock.now();
    /**
     * Entries are appended here, each ending in ';', until compressPendingCommands empties the
     * buffer.
     */
    private StringBuffer pendingBuffer = new StringBuffer();
    private GaeClient gaeClient = GaeClient.getInstance();
    private Device language = Device.getInstance();
    /**
     * Number of entries appended since the last compress; flushCommands sends nothing while it is
     * zero.
     */
    private int pendingCount;

    /**
     * Lazily creates the single instance on first call; every later call returns the same object.
     */
    public static ServerCommandHandler getInstance() {
        if (instance == null) {
            instance = new ServerCommandHandler();
        }
        return instance;
    }

    private ServerCommandHandler() {
    }

    /**
     * Queues "cmd:;" with no values and applies the command locally with null values, through
     * dispatchCommand.
     */
    public void sendSimple(int cmd) {
        dispatchCommand(cmd, null);
    }

    public void send(int cmd) { sendSimple(cmd); }

    /**
     * Wraps the value in a one-element array, so the entry reads "cmd:value;".
     */
    public void sendWithLong(int cmd, long value) {
        dispatchCommand(cmd, new long[]{value});
    }

    /**
     * Appends "cmd:name;" directly instead of going through dispatchCommand, so the command is not
     * applied locally through CommandHandler and the immediate-send list there does not apply.
     */
    public void sendNamed(int cmd, String name) {
        String cmdStr = cmd + ":" + name + ";";
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;

        // For 4006 the entry is queued first. The local rename, the analytics event, the gem spend
        // and the flush follow only if hasEnough accepts the price. Otherwise the entry waits in
        // the buffer for a later flush.
        if (cmd == 4006) {
            // The rename price grows with the renames done so far (UserInfoEntity.shieldTier).
            int gems = village.getUserInfo(true).getShieldBonus();
            if (village.getResources(true).hasEnough(2, gems)) {
                if (GameContext.isAnalyticsEnabled()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Gems", "" + gems);
                    // Records the counter before the increment below, so the event carries the
                    // count of earlier renames.
                    params.put("renameCounter", "" + village.getUserInfo(false).shieldTier);
                    params.put("OldName", village.getUserInfo(false).name);
                    params.put("NewName", name);
                    EventLogger.logEventWithParams("Rename", params);
                }
                village.getUserInfo(false).name = name;
                // Bumping the counter after the name change means the next getShieldBonus call
                // sees one more rename.
                village.getUserInfo(false).shieldTier++;
                village.getResources(false).spend(village, gems, 10);
                flushCommands();
            }
        } else if (cmd == 10001 || cmd == 10002) {
            // These two commands are flushed at once here, matching their place in the immediate
            // list of dispatchCommand.
            flushCommands();
        }
    }

    /**
     * Queues "cmd:val1,val2;" and applies it locally, as dispatchCommand does for every
     * long-valued send.
     */
    public void sendWithTwoLongs(int cmd, long val1, long val2) {
        dispatchCommand(cmd, new long[]{val1, val2});
    }

    public void sendWithThreeLongs(int cmd, long val1, long val2, long val3) {
        dispatchCommand(cmd, new long[]{val1, val2, val3});
    }

    public void sendWithFourLongs(int cmd, long val1, long val2, long val3, long val4) {
        dispatchCommand(cmd, new long[]{val1, val2, val3, val4});
    }

    /**
     * Builds one entry from the listed values in this order: attackerId, playerName, stars,
     * damage, loot, result, clan, attackerLevel and randomSeed, then the value from
     * BuildTimeTables. It always flushes right away, together with anything already pending.
     */
    public void sendBattleReport(int cmd, long attackerId, long startTime, int stars, int damage, int loot, int loot2, String clan, int attackerLevel, long randomSeed, int result, String playerName) {
        String cmdStr = cmd + ":" + attackerId + "," + playerName + "," + stars + "," + damage + "," + loot + "," + result + "," + clan + "," + attackerLevel + "," + randomSeed + "," + BuildTimeTables.getAllEntries().get() + ";";
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;
        flushCommands();
    }

    /**
     * Like sendBattleReport, the entry ends with the BuildTimeTables value and then the server id,
     * and the buffer is always flushed at once.
     */
    public void sendTroopInfo(int cmd, long time, int duration, int populationCap, String str1, String str2) {
        String cmdStr = cmd + ":" + time + "," + duration + "," + populationCap + "," + str1 + "," + str2 + "," + BuildTimeTables.getAllEntries().get() + "," + GameContext.serverId + ";";
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;
        flushCommands();
    }

    /**
     * Queues "cmd:value;" without local application and flushes at once.
     */
    public void sendWithString(int cmd, String value) {
        String cmdStr = cmd + ":" + value + ";";
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;
        flushCommands();
    }

    /**
     * Appends the server id as a fifth field. Only command 3001 is flushed here; any other command
     * waits for the next flush.
     */
    public void sendWithFourStrings(int cmd, String str1, String str2, String str3, String str4) {
        String cmdStr = cmd + ":" + str1 + "," + str2 + "," + str3 + "," + str4 + "," + GameContext.serverId + ";";
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;
        if (cmd == 3001) {
            flushCommands();
        }
    }

    public long getLastFlushTime() {
        return lastFlushTime;
    }

    /**
     * Takes the text after the colon, splits it into groups on "<group>" and splits each group on
     * "<SEP>/n" into userId, level, name, trophies and clan. A group that fails to parse or has
     * fewer than five fields is skipped silently. New entries are added to whatever friendProfiles
     * already holds.
     */
    public void loadRankList(String data) {
        String[] entries = Clock.split(ConfigStrings.textAfterColon(data), "<group>");
        for (int i = 0; i < entries.length; i++) {
            try {
                String[] fields = Clock.split(entries[i], "<SEP>/n");
                RankEntry entry = new RankEntry();
                entry.userId = fields[0];
                entry.level = Integer.parseInt(fields[1]);
                entry.name = fields[2];
                entry.trophies = Integer.parseInt(fields[3]);
                entry.clanName = fields[4];
                SceneHighScores.friendProfiles.add(entry);
            } catch (Exception e) {
            }
        }
        // Sorting runs once after every group is added, and only then are the friend slots updated
        // and scoresRequestSent cleared.
        Collections.sort(SceneHighScores.friendProfiles, this.rankComparator);
        GameContext.sceneManager.rankBoard.updateFriendSlots();
        SceneHighScores.scoresRequestSent = false;
    }

    /**
     * Does nothing while enabled is false; otherwise it runs one step of flushing or reply
     * handling.
     */
    public void update() {
        if (enabled) {
            processResponses();
        }
    }

    /**
     * Joins the values with commas after "cmd:" and ends the entry with ';'. For example, values
     * {5, 9} for command 7001 give "7001:5,9;", and null values give "7001:;".
     */
    private void dispatchCommand(int cmd, long[] values) {
        String cmdStr = cmd + ":";
        if (values == null) {
            cmdStr = cmdStr + ";";
        } else {
            for (int i = 0; i < values.length; i++) {
                if (i == values.length - 1) {
                    cmdStr = cmdStr + values[i] + ";";
                } else {
                    cmdStr = cmdStr + values[i] + ",";
                }
            }
        }
        this.pendingBuffer.append(cmdStr);
        this.pendingCount++;

        // Commands that CommandHandler puts in group three are only queued for the server. All
        // others are also applied to the local session at once, with the same values.
        if (!CommandHandler.isGroupThree(cmd)) {
            commandSender.dispatchCommand(village, cmd, values);
        }

        // these commands are sent to the server right away
        switch (cmd) {
            case 3001:
            case 4001:
            case 4004:
            case 4005:
            case 4008:
            case 4009:
            case 6001:
            case 7001:
            case 7002:
            case 7003:
            case 9001:
            case 10001:
            case 10002:
                // The flush comes after the append, so the new entry is part of the request.
                flushCommands();
                break;
            default:
                break;
        }
    }

    /**
     * Expects "prefix:value". A nonzero value grants that many gems quietly and calls
     * RetryPolicy.stop(). A scene manager in state 15 goes back to state 0 whether the value is
     * zero or not. A parse failure leaves everything unchanged.
     */
    private void handleStopCommand(String stopData) {
        try {
            String[] parts = Clock.split(stopData, ":");
            int value = Integer.parseInt(parts[1]);
            if (value != 0) {
                GameContext.attackerView.resourceData.addGemsQuietly(value, 0, null, null);
                RetryPolicy.stop();
            }
            if (GameContext.sceneManager.getState() == 15) {
                GameContext.sceneManager.setState(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects "prefix:slot:count" and passes both numbers to exchangeGemsForElixir. The state 15
     * reset runs only if both numbers parse.
     */
    private void handleCountUpdate(String battleData) {
        try {
            String[] parts = Clock.split(battleData, ":");
            int slot = Integer.parseInt(parts[1]);
            int count = Integer.parseInt(parts[2]);
            GameContext.attackerView.resourceData.exchangeGemsForElixir(slot, count, null);
            if (GameContext.sceneManager.getState() == 15) {
                GameContext.sceneManager.setState(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same layout as handleCountUpdate, "prefix:slot:cost", but the exchange is to gold.
     */
    private void handleCostUpdate(String battleData) {
        try {
            String[] parts = Clock.split(battleData, ":");
            int slot = Integer.parseInt(parts[1]);
            int cost = Integer.parseInt(parts[2]);
            GameContext.attackerView.resourceData.exchangeGemsForGold(slot, cost, null);
            if (GameContext.sceneManager.getState() == 15) {
                GameContext.sceneManager.setState(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects "prefix:gems:price:productId". All three parts are read before anything is applied,
     * so a short or malformed message changes nothing. After that, the gems are granted, the price
     * is added to total coins, and the product id is removed from the pending verification queue.
     */
    private void handleIapPurchase(String iapData) {
        try {
            String[] parts = Clock.split(iapData, ":");
            int gems = Integer.parseInt(parts[1]);
            int price = Integer.parseInt(parts[2]);
            String productId = parts[3];
            GameContext.attackerView.resourceData.addGemsQuietly(gems, 0, null, null);
            GameContext.attackerView.userInfo.addTotalCoins(price);
            PendingVerifyQueue.getInstance().removeTransaction(productId);
            if (GameContext.sceneManager.getState() == 15) {
                GameContext.sceneManager.setState(0);
            }
            // The price is logged as the value of "IAP5Done" and again as a float event labelled
            // "TWD".
            EventLogger.logValue("IAP5Done", price);
            EventLogger.logFloatEvent(price, "TWD");
        } catch (Exception e) {
        }
    }

    // Collapses runs of identical commands into one entry followed by "99001:<repeat count>;"
    private String compressPendingCommands() {
        // Only consecutive duplicates collapse. The entries A;A;A;B become A;99001:3;B; while
        // A;B;A stays three entries.
        String[] commands = Clock.split(this.pendingBuffer.toString(), ";");
        StringBuffer result = new StringBuffer();
        String lastCmd = null;
        int count = 0;

        for (int i = 0; i < commands.length; i++) {
            // lastCmd starts as null, and equals(null) is false, so the first entry always opens a
            // run.
            if (!commands[i].equals(lastCmd)) {
                if (count > 1) {
                    result.append("99001:" + count + ";");
                }
                result.append(commands[i]).append(";");
                lastCmd = commands[i];
                count = 1;
            } else {
                count++;
            }
        }

        // Closes the last run, which the loop leaves open when the buffer ends in repeats.
        if (count > 1) {
            result.append("99001:" + count + ";");
        }

        // Emptying the buffer and resetting the count here means compressing also consumes the
        // queue, and flushCommands calls it only when it actually sends.
        this.pendingBuffer.delete(0, this.pendingBuffer.length());
        this.pendingCount = 0;
        return result.toString();
    }

    /**
     * Posts the form body "118001=<compressed entries>&118002=<analytics token>&language=<device
     * language>" under the request name "GAE - cmd", which processResponses later polls.
     * lastFlushTime moves only when a send happens.
     */
    public void flushCommands() {
        if (enabled && pendingCount > 0) {
            gaeClient.send("GAE - cmd", 2, "cmd", "118001=" + compressPendingCommands() + "&118002=" + FirebaseAnalyticsHelper.getToken() + "&language=" + this.language.getLanguage());
            lastFlushTime = Clock.now();
        }
    }

    private void handlePlaceholder(String data) {
    }

    /**
     * Cuts the prefix and its colon, empties myBattleLogs, splits the rest on "<SEP>/n" into
     * entries and splits each entry on commas. An entry with fewer than three fields, or one that
     * parseBattleLog rejects, is dropped without a message.
     */
    private void loadBattleLogs(String data) {
        String content = data.substring("53480802:".length());
        BattleLogStore.myBattleLogs.clear();
        String[] entries = Clock.split(content, "<SEP>/n");
        for (int i = 0; i < entries.length; i++) {
            String[] fields = Clock.split(entries[i], ",");
            if (fields.length >= 3) {
                try {
                    // Both log lists fill the members the log panels draw: defenderName holds the
                    // opponent's name, opponentTag its clan tag, durationSeconds the stars,
                    // darkElixirLoot the destruction percent, defenderTrophies and
                    // destructionPercent the gold and elixir, defenderLevel the revenge state,
                    // starCount the trophy change and goldLoot the level; card coordY, coordZ and
                    // coordX hold id, count and level.
                    BattleLogStore.myBattleLogs.add(parseBattleLog(fields));
                } catch (Exception e) {
                }
            }
        }

        // Tab 4 opens only while tab 3 is selected.
        if (MainScene.getSelectedTab() == 3) {
            MainScene.openTab(4);
        }
    }

    /** One log entry of either list, seventeen fields; a missing or malformed one throws. */
    private static BattleLogEntity parseBattleLog(String[] fields) {
        // Fields 0 to 7 and 10 to 16 map straight onto log members. Field 8 is the number of card
        // records to read from field 9, whose records are separated by "<cardBR>" and hold three
        // colon-separated numbers each.
        BattleLogEntity log = new BattleLogEntity();
        log.defenderName = fields[0];
        log.attackerLevel = Integer.parseInt(fields[1]);
        log.startTime = Long.parseLong(fields[2]);
        log.durationSeconds = Integer.parseInt(fields[3]);
        log.darkElixirLoot = Integer.parseInt(fields[4]);
        log.defenderTrophies = Integer.parseInt(fields[5]);
        log.destructionPercent = Integer.parseInt(fields[6]);
        log.defenderLevel = Integer.parseInt(fields[7]);
        // The count, not the number of pieces in field 9, drives the loop below. A count larger
        // than the pieces present throws, and the whole entry is dropped by the caller.
        int cardRecordCount = Integer.parseInt(fields[8]);
        String[] cardEntries = Clock.split(fields[9], "<cardBR>");
        for (int j = 0; j < cardRecordCount; j++) {
            String[] cardFields = Clock.split(cardEntries[j], ":");
            CardBattleRecord card = new CardBattleRecord();
            card.coordY = Integer.parseInt(cardFields[0]);
            card.coordZ = Integer.parseInt(cardFields[1]);
            card.coordX = Integer.parseInt(cardFields[2]);
            // Card records with a second value of zero or less are skipped. For example, a count
            // of 2 with "12:0:3<cardBR>7:2:1" keeps only the 7:2:1 record.
            if (card.coordZ > 0) {
                log.replayEvents.add(card);
            }
        }
        log.starCount = Integer.parseInt(fields[10]);
        log.replayId = fields[11];
        // The finish time goes through a setter, unlike the other members, which are assigned
        // directly.
        log.setFinishTime(Long.parseLong(fields[12]));
        log.goldLoot = Integer.parseInt(fields[13]);
        log.opponentTag = fields[14];
        log.lootTimestamp = Long.parseLong(fields[15]);
        log.elixirLoot = Integer.parseInt(fields[16]);
        return log;
    }

    /**
     * Mirrors loadBattleLogs for the enemy list, with the same entry format and the same
     * parseBattleLog, and opens tab 4 under the same tab-3 condition.
     */
    private void loadEnemyBattleLogs(String data) {
        String content = data.substring("34059823:".length());
        BattleLogStore.enemyBattleLogs.clear();
        String[] entries = Clock.split(content, "<SEP>/n");
        for (int i = 0; i < entries.length; i++) {
            String[] fields = Clock.split(entries[i], ",");
            if (fields.length >= 3) {
                try {
                    BattleLogStore.enemyBattleLogs.add(parseBattleLog(fields));
                } catch (Exception e) {
                }
            }
        }

        if (MainScene.getSelectedTab() == 3) {
            MainScene.openTab(4);
        }
    }

    /**
     * Expects six categories separated by "<group>", read as indices 0 to 5, and each category
     * holds rows separated by newlines. Every loop stops one piece short of the split, so the
     * piece after the final newline is never parsed or counted. For example, pieces "r1", "r2" and
     * "" give an entry count of 2.
     */
    private void loadRanks(String data) {
        String content = data.substring("13985275:".length());
        String[] categories = Clock.split(content, "<group>");

        // Category 0 rows have six fields: id, level, name, trophies, rank and clan.
        String[] rows0 = Clock.split(categories[0], "\n");
        SceneHighScores.entryCounts[0] = rows0.length - 1;
        boolean errorLogged0 = false;
        for (int i = 0; i < rows0.length - 1; i++) {
            String row = rows0[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                String name = fields[2];
                long trophies = Long.parseLong(fields[3]);
                int rank = Integer.parseInt(fields[4]);
                String clanName = fields[5];
                GameContext.sceneManager.rankBoard.addEntry(0, fileId, level, name, trophies, rank, null, null, clanName);
            } catch (Exception e) {
                if (!errorLogged0) {
                    errorLogged0 = true;
                    Clock.log("loadRanks1: " + row);
                    Clock.logException(e);
                }
                // A bad row still adds exactly one entry, a placeholder named "Error" at level
                // -123. The number of entries added therefore always matches entryCounts. Only the
                // first bad row of each category is logged.
                GameContext.sceneManager.rankBoard.addEntry(0, "Error", -123, "", 0L, 0, null, null, null);
            }
        }

        // Category 1 rows have five fields: id, level, name, rating and rank. No clan is passed.
        String[] rows1 = Clock.split(categories[1], "\n");
        SceneHighScores.entryCounts[1] = rows1.length - 1;
        boolean errorLogged1 = false;
        for (int i = 0; i < rows1.length - 1; i++) {
            String row = rows1[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                String name = fields[2];
                long rating = Long.parseLong(fields[3]);
                int rank = Integer.parseInt(fields[4]);
                GameContext.sceneManager.rankBoard.addEntry(1, fileId, level, name, rating, rank, null, null, null);
            } catch (Exception e) {
                if (!errorLogged1) {
                    errorLogged1 = true;
                    Clock.log("loadRanks2: " + row);
                    Clock.logException(e);
                }
                GameContext.sceneManager.rankBoard.addEntry(1, "Error", -123, "", 0L, 0, null, null, null);
            }
        }

        // Category 2 rows have four fields and no name: id, level, amount and rank.
        String[] rows2 = Clock.split(categories[2], "\n");
        SceneHighScores.entryCounts[2] = rows2.length - 1;
        boolean errorLogged2 = false;
        for (int i = 0; i < rows2.length - 1; i++) {
            String row = rows2[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                long amount = Long.parseLong(fields[2]);
                int rank = Integer.parseInt(fields[3]);
                GameContext.sceneManager.rankBoard.addEntry(2, fileId, level, null, amount, rank, null, null, null);
            } catch (Exception e) {
                if (!errorLogged2) {
                    errorLogged2 = true;
                    Clock.log("loadRanks3: " + row);
                    Clock.logException(e);
                }
                GameContext.sceneManager.rankBoard.addEntry(2, "Error", -123, "", 0L, 0, null, null, null);
            }
        }

        // Category 3 rows have eight fields: id, level, name, trophies, rank, donations, total and
        // clan. Its placeholder passes 0 for the total instead of null.
        String[] rows3 = Clock.split(categories[3], "\n");
        SceneHighScores.entryCounts[3] = rows3.length - 1;
        boolean errorLogged3 = false;
        for (int i = 0; i < rows3.length - 1; i++) {
            String row = rows3[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                String name = fields[2];
                long trophies = Long.parseLong(fields[3]);
                int rank = Integer.parseInt(fields[4]);
                int donations = Integer.parseInt(fields[5]);
                long total = Long.parseLong(fields[6]);
                String clanName = fields[7];
                GameContext.sceneManager.rankBoard.addEntry(3, fileId, level, name, trophies, rank, donations, total, clanName);
            } catch (Exception e) {
                if (!errorLogged3) {
                    errorLogged3 = true;
                    Clock.log("loadRanks4: " + row);
                    Clock.logException(e);
                }
                GameContext.sceneManager.rankBoard.addEntry(3, "Error", -123, "", 0L, 0, null, 0L, null);
            }
        }

        // Category 4 rows match category 3 without the clan, so they have seven fields.
        String[] rows4 = Clock.split(categories[4], "\n");
        SceneHighScores.entryCounts[4] = rows4.length - 1;
        boolean errorLogged4 = false;
        for (int i = 0; i < rows4.length - 1; i++) {
            String row = rows4[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                String name = fields[2];
                long trophies = Long.parseLong(fields[3]);
                int rank = Integer.parseInt(fields[4]);
                int donations = Integer.parseInt(fields[5]);
                long total = Long.parseLong(fields[6]);
                GameContext.sceneManager.rankBoard.addEntry(4, fileId, level, name, trophies, rank, donations, total, null);
            } catch (Exception e) {
                if (!errorLogged4) {
                    errorLogged4 = true;
                    Clock.log("loadRanks5: " + row);
                    Clock.logException(e);
                }
                GameContext.sceneManager.rankBoard.addEntry(4, "Error", -123, "", 0L, 0, null, 0L, null);
            }
        }

        // Category 5 rows have six fields and no name: id, level, donations, rank, total and a
        // final long that is passed through as the eighth argument.
        String[] rows5 = Clock.split(categories[5], "\n");
        SceneHighScores.entryCounts[5] = rows5.length - 1;
        boolean errorLogged5 = false;
        for (int i = 0; i < rows5.length - 1; i++) {
            String row = rows5[i];
            String[] fields = Clock.split(row, ",");
            try {
                String fileId = fields[0];
                int level = Integer.parseInt(fields[1]);
                long donations = Long.parseLong(fields[2]);
                int rank = Integer.parseInt(fields[3]);
                int total = Integer.parseInt(fields[4]);
                long junk = Long.parseLong(fields[5]);
                GameContext.sceneManager.rankBoard.addEntry(5, fileId, level, null, donations, rank, total, junk, null);
            } catch (Exception e) {
                if (!errorLogged5) {
                    errorLogged5 = true;
                    Clock.log("loadRanks6: " + row);
                    Clock.logException(e);
                }
                GameContext.sceneManager.rankBoard.addEntry(5, "Error", -123, "", 0L, 0, null, 0L, null);
            }
        }

        // The slots are filled once, after all six categories have been loaded, and then
        // refreshSent is cleared.
        GameContext.sceneManager.rankBoard.populateSlots();
        SceneHighScores.refreshSent = false;
    }

    // Flushes pending commands after 15 time units, otherwise handles the last server reply
    private void processResponses() {
        // A due flush takes priority. In a step that flushes, any waiting reply is left for a
        // later update.
        if (Clock.now() - lastFlushTime > 15L && pendingCount > 0) {
            flushCommands();
        } else if (gaeClient.hasResponse("GAE - cmd")) {
            // Reply labels come from ConfigStrings.formatLabel. A reply with this label switches
            // the scene state to 22 and hides the game scene.
            if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90107))) {
                GameContext.gameContext.sceneState.setState(22);
                MainScene.gameScene.setHidden(true);
            } else if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90302))) {
                String[] messages = Clock.split(ConfigStrings.textAfterColon(gaeClient.getResponse("GAE - cmd")), "<DELImr>\n");
                if (messages != null) {
                    for (int i = 0; i < messages.length; i++) {
                        String message = messages[i];
                        if (message.startsWith("53497078:")) {
                            handleIapPurchase(message);
                        } else if (message.startsWith("53497178:")) {
                            handleStopCommand(message);
                        } else if (message.startsWith("53497465:")) {
                            handleCostUpdate(message);
                        } else if (message.startsWith("53497798:")) {
                            handleCountUpdate(message);
                        } else if (message.startsWith("97981354")) {
                            // The verify error carries its parts after "<SEP>/n": part 1 is shown
                            // as red text and part 2 is the transaction to drop from the pending
                            // queue. Either part may be missing.
                            String[] verifyParts = Clock.split(message, "<SEP>/n");
                            if (GameContext.sceneManager.getState() == 15) {
                                GameContext.sceneManager.setState(0);
                            }
                            if (verifyParts.length > 1) {
                                MessageBuffer.getInstance().addRedMessage("IAP Error: " + verifyParts[1]);
                            }
                            if (verifyParts.length > 2) {
                                PendingVerifyQueue.getInstance().removeTransaction(verifyParts[2]);
                            }
                            EventLogger.logEvent("IAPVerifyError");
                        } else if (message.startsWith("67432491:")) {
                            // The search cost is looked up by town hall level minus one, as
                            // GameContext.getMaxDeploy shows it.
                            village.getResources(false).spend(village, (byte) 0, ConfigTables.getBuildingBaseValue(18, village.getBase(true).getTownHallLevel() - 1));
                            // Everything after the prefix is stored as clanName, and then the
                            // search panel is refreshed.
                            GameContext.getInstance().clanName = message.substring("67432491:".length());
                            GameContext.sceneManager.searchPanel.refresh();
                            if (GameContext.isAnalyticsEnabled()) {
                                EventLogger.logEvent("SearchOpponentsSuccess");
                                // A nonzero pendingTimeA adds the revenge event to the success
                                // log.
                                if (GameContext.pendingTimeA != 0L) {
                                    EventLogger.logEvent("Revenge Search OK");
                                }
                            }
                        } else if (message.startsWith("23539418:")) {
                            // Expects five "<SEP>/n" fields: the player id, then the alliance
                            // name, tag, role and badge.
                            String[] playerFields = Clock.split(message.substring("23539418:".length()), "<SEP>/n");
                            String playerId = playerFields[0];
                            GameContext.getInstance().allianceName = playerFields[1];
                            GameContext.getInstance().allianceTag = playerFields[2];
                            GameContext.getInstance().allianceRole = playerFields[3];
                            GameContext.getInstance().allianceBadge = playerFields[4];
                            PlayerInfo.currentPlayerId = playerId;
                            GameContext.sceneManager.searchPanel.refresh();
                        } else if (message.startsWith("42670528:")) {
                            // The six names fill three slots of two names each, in order.
                            String[] nameFields = Clock.split(Clock.split(message, ":")[1], "<SEP>/n");
                            BattleLogStore.slotNames[0][0] = nameFields[0];
                            BattleLogStore.slotNames[0][1] = nameFields[1];
                            BattleLogStore.slotNames[1][0] = nameFields[2];
                            BattleLogStore.slotNames[1][1] = nameFields[3];
                            BattleLogStore.slotNames[2][0] = nameFields[4];
                            BattleLogStore.slotNames[2][1] = nameFields[5];
                        } else if (message.startsWith("89978143:")) {
                            ServerSettings.battleDuration = Long.parseLong(Clock.split(message, ":")[1]);
                        } else if (message.startsWith("31263101:")) {
                            // Expects "prefix:a:b:c:d:slot" with an optional seventh part. The
                            // four amounts are applied as command 7002 straight through
                            // CommandHandler, so nothing is added to the pending buffer and the
                            // command is not echoed back to the server.
                            String[] refundParts = Clock.split(message, ":");
                            long[] refundAmounts = new long[]{Long.parseLong(refundParts[1]), Long.parseLong(refundParts[2]), Long.parseLong(refundParts[3]), Long.parseLong(refundParts[4])};
                            int slotIndex = Integer.parseInt(refundParts[5]);
                            commandSender.dispatchCommand(village, 7002, refundAmounts);
                            ResourceHud.getInstance().hasBonus = false;
                            // Teams are moved to storage only when attackFlag is 0 and the seventh
                            // part is present and non-empty. Entries are separated by
                            // "TROOP_SPLIT", each with three comma-separated counts, and empty
                            // entries are skipped.
                            if (GameContext.attackFlag == 0 && refundParts.length >= 7 && refundParts[6].length() > 0) {
                                String[] teamEntries = Clock.split(refundParts[6], "TROOP_SPLIT");
                                for (int i2 = 0; i2 < teamEntries.length; i2++) {
                                    if (teamEntries[i2].length() > 0) {
                                        String[] teamCounts = Clock.split(teamEntries[i2], ",");
                                        long[] troopCounts = new long[]{Long.parseLong(teamCounts[0]), Long.parseLong(teamCounts[1]), Long.parseLong(teamCounts[2])};
                                        commandSender.moveFightersToStorage(village, troopCounts);
                                    }
                                }
                            }
                            // The slot named in the message is disabled, and both village and pvp
                            // panels are redrawn to show it.
                            CampState.getInstance().slotEnabled[slotIndex] = false;
                            GameContext.sceneManager.villagePanel.refreshSlots();
                            GameContext.sceneManager.villagePanel.refreshAll();
                            MainScene.pvpPanel.refreshSlots();
                            PvpPanel.refreshAll();
                        } else if (message.startsWith("13985275:")) {
                            loadRanks(message);
                        } else if (message.startsWith("95973539:")) {
                            loadRankList(message);
                        } else if (message.startsWith("90108:")) {
                            // The count after the prefix replaces "<number>" in text 153. This is
                            // shown only for the first such message this instance sees.
                            if (!notifiedOnce) {
                                String countStr = message.substring("90108:".length()).trim();
                                MessageBuffer.getInstance().addRedMessage(TextTable.getText(153).replaceAll("<number>", countStr));
                                notifiedOnce = true;
                            }
                        } else if (message.startsWith("-9")) {
                            MessageBuffer.getInstance().addRedMessage(TextTable.getText(156));
                            OpponentState.forceStart = true;
                            EventLogger.logEvent("SorryCanNotFindAnOpponent");
                        } else if (message.startsWith("26769325")) {
                            MessageBuffer.getInstance().addRedMessage(TextTable.getText(600));
                            OpponentState.forceStart = true;
                            EventLogger.logEvent("RevengeFailed Player online");
                        } else if (message.startsWith("80376574")) {
                            MessageBuffer.getInstance().addRedMessage(TextTable.getText(601));
                            OpponentState.forceStart = true;
                            EventLogger.logEvent("RevengeFailed Player shield is on");
                        } else if (message.startsWith("-77")) {
                            // The ban length is lastLogin minus the current time, cast to int
                            // before formatting.
                            MessageBuffer.getInstance().addRedMessage("Violation - banned for " + TimeFormatter.formatTime((int) (village.getUserInfo(true).lastLogin - Clock.now())));
                            OpponentState.forceStart = true;
                            EventLogger.logEvent("ViolationCanNotFindAnOpponent");
                        } else if (message.startsWith("21474836:")) {
                            handlePlaceholder(message);
                        } else if (message.startsWith("53480802")) {
                            loadBattleLogs(message);
                        } else if (message.startsWith("34059823")) {
                            loadEnemyBattleLogs(message);
                        } else if (message.startsWith("-10")) {
                            GameContext.gameContext.sceneState.setState(23);
                        } else if (message.startsWith("46541112")) {
                            AccountFlags.showBindWarning = true;
                            AccountFlags.bindPending = true;
                            // Scene state 39 is entered only when both the scene manager and the
                            // village game state are at 0. Otherwise the player just gets a red
                            // message.
                            if (GameContext.sceneManager.getState() == 0 && VillageScene.gameState.getState() == 0) {
                                GameContext.sceneManager.setState(39);
                            } else {
                                MessageBuffer.getInstance().addRedMessage("Error - account is used.");
                            }
                        } else if (message.startsWith("46541113")) {
                            MessageBuffer.getInstance().addRedMessage("Binding Error");
                        } else if (message.startsWith("46541111")) {
                            // The two login replies differ only in the login state they set, 1 or
                            // 2, and both hide the guest option.
                            AccountState.setLoginState(1);
                            AccountState.isGuestHidden = true;
                        } else if (message.startsWith("57779889")) {
                            AccountState.setLoginState(2);
                            AccountState.isGuestHidden = true;
                        } else if (message.startsWith("99999999")) {
                            MessageBuffer.getInstance().addRedMessage(ConfigStrings.textAfterColon(message));
                        }
                    }
                }
            } else if (!gaeClient.getResponse("GAE - cmd").equals("Network not available")) {
                if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90106))) {
                    AccountState.errorMessage = TextTable.getText(220);
                    GameContext.gameContext.sceneState.setState(14);
                    MainScene.gameScene.setHidden(true);
                } else if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90111))) {
                    // The message defaults to "Error 501" and is replaced by the server's text
                    // when that text is non-empty. The text is shown as a red message only while
                    // the village game state is 1.
                    String errorText = ConfigStrings.textAfterColon(gaeClient.getResponse("GAE - cmd"));
                    AccountState.errorMessage = "Error 501";
                    if (errorText != null && errorText.length() > 0) {
                        AccountState.errorMessage = "Error: " + errorText;
                    }
                    GameContext.getInstance().searchFailed = true;
                    if (VillageScene.gameState.getState() == 1) {
                        MessageBuffer.getInstance().addRedMessage(errorText);
                        OpponentState.forceStart = true;
                    }
                } else if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90114))) {
                    // Expects the slot index first and then a second field whose text after the
                    // colon becomes the error message. The slot is disabled and the panels are
                    // refreshed, as in the refund handling.
                    String[] completionFields = Clock.split(ConfigStrings.textAfterColon(gaeClient.getResponse("GAE - cmd")), "<DELImr>\n");
                    int slotIndex = Integer.parseInt(completionFields[0]);
                    ServerSettings.errorMessage = ConfigStrings.textAfterColon(completionFields[1]);
                    ResourceHud.getInstance().hasBonus = false;
                    CampState.getInstance().slotEnabled[slotIndex] = false;
                    GameContext.sceneManager.villagePanel.refreshSlots();
                    GameContext.sceneManager.villagePanel.refreshAll();
                    MainScene.pvpPanel.refreshSlots();
                    PvpPanel.refreshAll();
                } else if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90110))) {
                    AccountState.errorMessage = TextTable.getText(219);
                    GameContext.gameContext.sceneState.setState(14);
                    MainScene.gameScene.setHidden(true);
                } else if (gaeClient.getResponse("GAE - cmd").startsWith(ConfigStrings.formatLabel(90303))) {
                    // Only the first line of the detail is read. A detail with no newline makes
                    // substring throw, the exception is swallowed, and no message is shown.
                    String errorDetail = ConfigStrings.textAfterColon(gaeClient.getResponse("GAE - cmd"));
                    try {
                        String[] errorEntries = Clock.split(errorDetail.substring(0, errorDetail.indexOf("\n")), "<DELImr>\n");
                        if (errorEntries != null) {
                            for (int i = 0; i < errorEntries.length; i++) {
                                int errorCode = Integer.parseInt(errorEntries[i]);
                                // Code -9 resumes the waiting game context and shows text 120. Any
                                // other code is shown inside a generic server-error message and,
                                // when analytics is on, is logged both as a plain event and with
                                // the code as a parameter.
                                if (errorCode == -9) {
                                    GameContext.getInstance().resumeFromWait();
                                    MessageBuffer.getInstance().addRedMessage(TextTable.getText(120));
                                    if (GameContext.isAnalyticsEnabled()) {
                                        EventLogger.logEvent("SearchOpponentsFail");
                                    }
                                } else {
                                    MessageBuffer.getInstance().addRedMessage("We're sorry! The server has an error(" + errorCode + ").");
                                    if (GameContext.isAnalyticsEnabled()) {
                                        EventLogger.logEvent("SearchOpponentsError");
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("ErrorCode", "" + errorCode);
                                        EventLogger.logEventWithParams("SearchOpponentsError", params);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Runs after every branch, including unmatched replies, so each reply is handled only
            // once.
            gaeClient.clearResponse("GAE - cmd");
        }
    }
}
