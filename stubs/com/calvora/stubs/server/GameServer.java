// Stand-in for the game's server, a Google App Engine service that the client reaches over HTTP at
// Device.getServerUrl(): login, load_game_data and cmd. It runs on this machine's loopback on a free
// port and points the client at itself (the setting calvora.server.url). It keeps its accounts and
// villages in memory, for as long as it runs. It has no game rules of its own: villages are written
// with TimeOffsets and changed with CommandHandler and the command model, as the game does it. A new
// account's village and the news come from its own files beside this source (village.map, news.txt).
package com.calvora.stubs.server;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.data.GameData;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuilderEntity;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.PlayerData;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.cmd.TimeOffsets;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.gae.cmd.VillageState;
import com.calvora.game.coc.gae.formula.LogisticCurves;
import com.calvora.game.coc.scene.IapButton;
import com.calvora.game.coc.scene.RewardButton;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.util.GameSession;
import com.calvora.gl.Clock;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class GameServer {
    /**
     * The stand-in's own files, beside this source: the village every new account starts with (a
     * map as VillageScene.loadBuildings reads it) and the news that every load sends.
     */
    private static final File STARTER_MAP = new File("stubs/com/calvora/stubs/server/village.map");
    private static final File NEWS = new File(STARTER_MAP.getParentFile(), "news.txt");
    /** The village a search finds where no other player has one. */
    private static final String OPPONENT_MAP = "tutorial4.map";
    /** What a new account holds besides the buildings of its map. */
    private static final int STARTER_GOLD = 1000, STARTER_WATER = 1000, STARTER_GEMS = 250;
    private static final String DELIMITER = "<DELImr>\n", SEP = "<SEP>/n";

    private final File assets;
    private final HttpServer http;
    /** Every account, the opponent first; an account's user id is its place here plus 1. */
    private final ArrayList<Account> accounts = new ArrayList<Account>();
    private final HashMap<String, Account> byToken = new HashMap<String, Account>();
    private final HashMap<String, Account> bySession = new HashMap<String, Account>();

    /** One account: its village as the game's commands see it, and its battles. */
    static class Account extends GameSession {
        final PlayerData data = new PlayerData();
        final ArrayList<Report> attacks = new ArrayList<Report>();
        final ArrayList<Report> defences = new ArrayList<Report>();
        /** The village the last search found. */
        Account opponent;
        /** The troop types of the last attack start (7001), "a/b/c" by card slot. */
        String attackTroops;
        /** Whether its battle logs changed since a reply last sent them (a login sends them again). */
        boolean logsChanged;

        @Override public VillageState getVillageEntity(boolean viewBinding) { return data.troops; }
        @Override public UserInfoEntity getUserInfoEntity(boolean viewBinding) { return data.userInfo; }
        @Override public BaseEntity getBaseEntity(boolean viewBinding) { return data.base; }
        @Override public FighterEntity getFighterEntity(boolean viewBinding) { return data.fighter; }
        @Override public ResourceEntity getResourceEntity(boolean viewBinding) { return data.resources; }
    }

    /** A battle report (command 7002) as the attacker sent it. */
    static class Report {
        Account attacker, defender;
        long time;
        String replay, destruction, gold, water, stars, seed;
        int trophies;
    }

    /**
     * Loads the game's tables from assets (the folder of the game's asset files), starts the server
     * on a free loopback port and sets calvora.server.url to it.
     */
    public static GameServer start(File assets) throws IOException {
        GameServer server = new GameServer(assets);
        System.setProperty("calvora.server.url", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
        return server;
    }

    private GameServer(File assets) throws IOException {
        this.assets = assets;
        GameData.loadDefenses(read("defenses.csv"));
        GameData.loadUnits(read("fighters.csv"));
        GameData.loadHqLevels(read("hq_levels.csv"));
        GameData.loadExperienceLevels(read("experience_levels.csv"));
        GameData.loadSettings(read("settings.csv"));
        GameData.loadUnits(read("weaponry.csv"));
        GameData.loadAchievements(read("Achievements.csv"));
        newAccount(new File(assets, OPPONENT_MAP), "Outpost");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(assets, name).toPath());
    }

    private Account newAccount(File map, String name) throws IOException {
        Account account = new Account();
        VillageScene scene = new VillageScene();
        scene.loadBuildings(Files.readAllBytes(map.toPath()));
        account.data.base = scene.villageData;
        account.data.userInfo = scene.userInfo;
        // Three builder slots, one of them hired.
        for (int i = 0; i < 3; i++) {
            BuilderEntity builder = new BuilderEntity();
            builder.setAvailable(i == 0);
            account.data.base.builders.add(builder);
        }
        accounts.add(account);
        UserInfoEntity user = account.data.userInfo;
        user.setUserId((long) accounts.size());
        // A name starting with "Guest" makes the game ask the player for one.
        user.name = name != null ? name : "Guest" + accounts.size();
        account.data.resources.distributeStorage(account.data.base);
        account.data.resources.setGold(STARTER_GOLD);
        account.data.resources.setElixir(STARTER_WATER);
        account.data.resources.setGems(STARTER_GEMS);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        HashMap<String, String> params = new HashMap<String, String>();
        for (String pair : Clock.split(form == null ? "" : form, "&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Account account = cookie == null ? null : bySession.get(cookie.substring(cookie.indexOf('=') + 1));
        String reply;
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (endpoint.equals("login")) {
            reply = login(params.get("117001"), exchange);
        } else if (account == null) {
            // Invalid session: the game goes back to its login screen.
            reply = "90106:";
        } else if (endpoint.equals("load_game_data")) {
            reply = loadGameData(account);
        } else {
            reply = command(account, params.get("118001"));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A token seen before gets its account back; a new one gets a new account. */
    private String login(String token, HttpExchange exchange) throws IOException {
        Account account = byToken.get(token);
        if (account == null) {
            account = newAccount(STARTER_MAP, null);
            byToken.put(token, account);
        }
        account.logsChanged = true;
        String session = UUID.randomUUID().toString().replace("-", "");
        bySession.put(session, account);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return "90102:";
    }

    /**
     * The village blob, then code, league, clan, name, two unused lines, the defence count and the
     * defences (attacker, gold, stars, time), an unused line and the three news entries.
     */
    private String loadGameData(Account account) throws IOException {
        String blob = TimeOffsets.getInstance().writeUserData(true, account, null);
        ArrayList<String> defences = new ArrayList<String>();
        for (Report report : account.defences) {
            defences.add(report.attacker.data.userInfo.name + SEP + report.gold + SEP + report.stars + SEP + report.time);
        }
        return "90202:" + String.join(DELIMITER, blob, "", "", "", account.data.userInfo.name, "", "",
                "" + defences.size(), String.join(SEP, defences), "", String.join(DELIMITER, news()));
    }

    /**
     * The news file's items as the news panel reads them, title then text: an item is a title
     * line and the text's lines after it, and a blank line ends it. The panel has three rows;
     * "null" leaves a row out.
     */
    private static String[] news() throws IOException {
        String[] entries = {"null", "null", "null", "null", "null", "null"};
        String[] items = Files.readString(NEWS.toPath()).trim().split("\\n\\s*\\n");
        for (int i = 0; i < items.length && i < 3; i++) {
            String[] lines = (items[i] + "\n").split("\n", 2);
            entries[2 * i] = lines[0];
            entries[2 * i + 1] = lines[1].trim();
        }
        return entries;
    }

    /**
     * Applies a batch "id:a,b;id:;99001:n;" in order ("99001:n" repeats the command before it, n
     * times in all) and answers the replies, with the account's battle logs where they changed
     * since a reply last sent them: the game opens the log tab again on each, which would end a
     * search started from it (a revenge).
     */
    private String command(Account account, String batch) throws IOException {
        ArrayList<String> replies = new ArrayList<String>();
        String last = null;
        for (String entry : Clock.split(batch, ";")) {
            if (entry.startsWith("99001:")) {
                for (int i = 1; i < Integer.parseInt(entry.substring(6)); i++) {
                    apply(account, last, replies);
                }
            } else if (entry.length() > 0) {
                apply(account, entry, replies);
                last = entry;
            }
        }
        if (account.logsChanged && !account.defences.isEmpty()) {
            replies.add("53480802:" + battleLog(account.defences, true));
        }
        if (account.logsChanged && !account.attacks.isEmpty()) {
            replies.add("34059823:" + battleLog(account.attacks, false));
        }
        account.logsChanged = false;
        return "90302:" + String.join(DELIMITER, replies);
    }

    private void apply(Account account, String entry, ArrayList<String> replies) {
        int id = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
        String text = entry.substring(entry.indexOf(':') + 1);
        String[] args = Clock.split(text, ",");
        if (id == 4001) {
            search(account, Long.parseLong(args[1]), replies);
        } else if (id == 3001 && args[3].equals("GemEX")) {
            exchange(account, Integer.parseInt(args[1]), replies);
        } else if (id == 4006) {
            rename(account, text);
        } else if (id == 7001) {
            account.attackTroops = args[3];
        } else if (id == 6001) {
            replies.add(highScores());
        } else if (id == 6002) {
            replies.add(friendRanks());
        } else if (id == 7002) {
            battleReport(account, args, replies);
        } else if (id == 10001 || id == 10002) {
            bind(account, id, text, replies);
        } else {
            long[] values = null;
            try {
                if (args[0].length() > 0) {
                    values = new long[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = Long.parseLong(args[i]);
                    }
                }
            } catch (NumberFormatException e) {
                // Other commands with text (purchases) have no rule in CommandHandler.
                return;
            }
            CommandHandler.getInstance().dispatchCommand(account, id, values);
        }
    }

    /**
     * A gem exchange (3001 "GemEX"): the store's gold or water pack, counted for this village as the
     * store counts it, exchanged with the command model's own ResourceEntity method and answered as
     * ServerCommandHandler reads it (53497465 gold, 53497798 water: gems, amount). Gems that don't
     * cover it get the IAP error, which also closes the verifying screen.
     */
    private void exchange(Account account, int pack, ArrayList<String> replies) {
        ResourceEntity resources = account.data.resources;
        int gold = RewardButton.getRewardAmount(pack, resources), water = IapButton.getAmount(pack, resources);
        int gems = RewardButton.formatReward(pack, resources) + IapButton.getGemBonus(pack, resources);
        if (gold > 0 && resources.exchangeGemsForGold(gems, gold, account)) {
            replies.add("53497465:" + gems + ":" + gold);
        } else if (water > 0 && resources.exchangeGemsForElixir(gems, water, account)) {
            replies.add("53497798:" + gems + ":" + water);
        } else {
            replies.add("97981354:");
        }
    }

    /**
     * A rename (4006), at the price that the command model counts from the renames done
     * (UserInfoEntity.getShieldBonus), as ServerCommandHandler.sendNamed applies it.
     */
    private void rename(Account account, String name) {
        UserInfoEntity user = account.data.userInfo;
        if (account.data.resources.spend(account, user.getShieldBonus(), 10)) {
            user.name = name;
            user.shieldTier++;
        }
    }

    /**
     * A binding (10001 Google, 10002 Facebook): the sign-in's token gets this account at its next
     * login, answered as ServerCommandHandler reads it (46541111 Google, 57779889 Facebook), or
     * 46541112 where the token already has another account.
     */
    private void bind(Account account, int id, String token, ArrayList<String> replies) {
        Account holder = byToken.putIfAbsent(token, account);
        replies.add(holder != null && holder != account ? "46541112:" : id == 10001 ? "46541111:" : "57779889:");
    }

    /**
     * Finds a village to attack, the player's with that id for a revenge (the log's field 15),
     * else the newest other player's, the Outpost where there is none, and takes the search cost,
     * as the game does when it reads the reply.
     */
    private void search(Account account, long revenge, ArrayList<String> replies) {
        Account opponent = accounts.get(0);
        for (Account other : accounts.subList(1, accounts.size())) {
            if (other != account && (revenge == 0 || other.data.userInfo.getID() == revenge)) {
                opponent = other;
            }
        }
        account.opponent = opponent;
        account.getResources(false).spendResource(account, (byte) 0,
                ConfigTables.getBuildingBaseValue(18, account.getBase(true).getTownHallLevel() - 1));
        // The game decodes 67432491 with TimeOffsets.writePlayerData, at its own town hall level.
        // Writing the attacker's view changes the stored amounts, so a copy of the village is written.
        Account found = new Account();
        TimeOffsets.getInstance().writeUserData(false, found, TimeOffsets.getInstance().writeUserData(true, opponent, null));
        int level = account.getBase(true).getTownHallLevel();
        replies.add("67432491:" + TimeOffsets.getInstance().writePlayerData(true, found.data, null, level, level, false));
        // The player id, then the clan name, tag, title and badge that the game draws: none here.
        replies.add("23539418:" + opponent.data.userInfo.getID() + SEP + SEP + SEP + SEP);
    }

    /**
     * Keeps the report of a battle against the last opponent found and hands the loot and the
     * trophy change back as command 7002, applied here and (through 31263101) by the game; the
     * defender loses those trophies the same way. The troops the attack used leave their camp for
     * its last army (command 2005, which Reinforce trains again), here and through the reply's
     * used-troops field. The report's fields, as the game's result screen sends them: defender id,
     * replay, destruction percent, gold, water, camp slot, used troop counts by card slot, stars,
     * battle duration, table value.
     */
    private void battleReport(Account account, String[] args, ArrayList<String> replies) {
        Report report = new Report();
        report.attacker = account;
        report.defender = account.opponent;
        report.time = Clock.now();
        report.replay = args[1];
        report.destruction = args[2];
        report.gold = args[3];
        report.water = args[4];
        report.stars = args[7];
        report.seed = args[8];
        // As the result screen counts it from what the search sent (TimeOffsets.writePlayerData):
        // the win's trophies times the stars out of three, or, without a star, the loss.
        int stars = Integer.parseInt(args[7]), level = account.getBase(true).getTownHallLevel();
        report.trophies = stars > 0 ? LogisticCurves.getLogisticBonus(level) * stars / 3 : LogisticCurves.getLogisticPenalty(level);
        account.attacks.add(report);
        report.defender.defences.add(report);
        account.logsChanged = report.defender.logsChanged = true;
        CommandHandler.getInstance().dispatchCommand(report.defender, 7002, new long[]{0, 0, -report.trophies, 0});
        CommandHandler.getInstance().dispatchCommand(account, 7002,
                new long[]{Long.parseLong(args[3]), Long.parseLong(args[4]), report.trophies, Long.parseLong(args[2])});
        ArrayList<String> used = new ArrayList<String>();
        String[] types = Clock.split(account.attackTroops, "/"), counts = Clock.split(args[6], "/");
        for (int i = 0; i < types.length; i++) {
            if (!counts[i].equals("0")) {
                long[] troops = {Long.parseLong(types[i]), Long.parseLong(counts[i]), Long.parseLong(args[5])};
                CommandHandler.getInstance().dispatchCommand(account, 2005, troops);
                used.add(troops[0] + "," + troops[1] + "," + troops[2]);
            }
        }
        replies.add("31263101:" + args[3] + ":" + args[4] + ":" + report.trophies + ":" + args[2] + ":" + args[5]
                + ":" + String.join("TROOP_SPLIT", used));
    }

    /**
     * The 17 fields of each entry, as ServerCommandHandler.loadBattleLogs reads them and the log
     * panels draw them: the other player's name, the replay version 8707, time, stars, destruction,
     * gold, water, revenge state (0: open), card count and cards, the attacker's trophy change, the
     * replay (attacks only; the attack log plays it), duration, the other player's level, the other
     * player's clan tag (empty: no clans here), the other player's id (which a revenge searches
     * for), result.
     */
    private String battleLog(ArrayList<Report> reports, boolean defences) {
        ArrayList<String> entries = new ArrayList<String>();
        for (Report report : reports) {
            Account other = defences ? report.attacker : report.defender;
            entries.add(String.join(",", other.data.userInfo.name, "8707",
                    "" + report.time, report.stars, report.destruction, report.gold, report.water, "0", "0", "",
                    "" + report.trophies, defences ? "" : report.replay, report.seed, "" + other.data.userInfo.townHallLevel,
                    "", "" + other.data.userInfo.getID(), "0"));
        }
        return String.join(SEP, entries);
    }

    /**
     * Six boards; the first lists every village by trophies, in the fields that the first board's
     * SceneHighScores.addEntry takes: name, trophies, clan, time, rank, subtitle (no clan here).
     */
    private String highScores() {
        ArrayList<Account> ranked = new ArrayList<Account>(accounts);
        ranked.sort((a, b) -> b.data.userInfo.trophies - a.data.userInfo.trophies);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < ranked.size(); i++) {
            UserInfoEntity user = ranked.get(i).data.userInfo;
            rows.append(user.name + "," + user.trophies + ",," + user.lastSeen + "," + (i + 1) + ",\n");
        }
        return "13985275:" + rows + "<group><group><group><group><group>";
    }

    /** Every village as a friend: id, level, name, trophies, clan. */
    private String friendRanks() {
        ArrayList<String> entries = new ArrayList<String>();
        for (Account account : accounts) {
            UserInfoEntity user = account.data.userInfo;
            entries.add(user.getID() + SEP + user.townHallLevel + SEP + user.name + SEP + user.trophies + SEP);
        }
        return "95973539:" + String.join("<group>", entries);
    }
}
