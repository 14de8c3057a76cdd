/*
 * Runs GaeClient against a GameServer that serves src/main/assets and checks that commands persist
 * across loads. Each test logs in, loads game data into a fresh GameSession, and sends cmd
 * requests through the same enqueue-and-poll loop the game uses. @Before gives Clock the
 * application context, clears the session id and resets the shared client. @After stops the server
 * and clears the URL property.
 */
package com.calvora.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.config.ConfigStrings;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.TimeOffsets;
import com.calvora.game.coc.gae.formula.LogisticCurves;
import com.calvora.game.coc.util.GameSession;
import com.calvora.gl.Clock;
import com.calvora.stubs.server.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaeClientVillageTest {
    private GameServer server;
    private final GaeClient client = GaeClient.getInstance();

    @Before
    public void startServer() throws Exception {
        Clock.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The session id starts as null, so the assertNotNull after login shows that login itself
        // set it.
        Clock.getInstance().sessionId = null;
        server = GameServer.start(new File("src/main/assets"));
        // GaeClient comes from getInstance and is shared between tests, so it is reset before each
        // one.
        client.reset();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("calvora.server.url");
    }

    /** Sends as the game does and polls once per "frame" until the reply is handed over. */
    private String request(String tag, int kind, String path, String params) throws InterruptedException {
        client.enqueue(tag, kind, path, params);
        for (int i = 0; i < 1000 && !client.isLoaded(tag); i++) {
            Thread.sleep(10);
            client.update();
        }
        String reply = client.getResult(tag);
        // markLoaded clears the loaded flag, so a later request with the same tag waits for its
        // own reply instead of returning at once; aWinGivesTheTrophiesOfItsStarsOutOfThree sends
        // "GAE - cmd" twice and depends on this.
        client.markLoaded(tag);
        return reply;
    }

    private void login() throws InterruptedException {
        // The whole login reply must be this code followed by an empty body.
        assertEquals("90102:", request("GAE - login", 2, "login",
                "117001=Guest:device-1&117002=1.2.0.9126&117003=Guest&117005=device-1"));
        assertNotNull(Clock.getInstance().sessionId);
    }

    /** load_game_data, decoded into the game's own village as AccountState does it. */
    private GameSession load() throws InterruptedException {
        String reply = request("GAE - load game data", 1, "load_game_data",
                "fcmID=&language=0&117002=1.2.0.9126&117006=device-1");
        String[] lines = Clock.split(ConfigStrings.textAfterColon(reply), "<DELImr>\n");
        assertEquals("90202:", reply.substring(0, 6));
        GameSession session = new GameSession();
        // A new VillageScene is set before each decode, so this load does not decode on top of the
        // previous load's village.
        GameContext.attackerView = new VillageScene();
        assertNotNull(TimeOffsets.getInstance().writeUserData(false, session, lines[0]));
        assertEquals(session.getUserInfoEntity(true).name, lines[4]);
        return session;
    }

    @Test
    public void aCommandSentThroughTheClientLastsIntoTheNextLoad() throws Exception {
        login();
        // The building at index 1 is taken, and its instanceId identifies it both in the command
        // and in the next load.
        BuildingEntity building = load().getBaseEntity(true).buildings.get(1);

        // The command carries the building's id and the position 5,6; the load that follows must
        // show the building there, which proves the server stored the change.
        String reply = request("GAE - cmd", 2, "cmd",
                "118001=1001:" + building.instanceId + ",5,6;&118002=&language=0");

        assertEquals("90302:", reply);
        BuildingEntity moved = load().getBaseEntity(true).findBuildingById(building.instanceId);
        assertEquals(5, moved.posX);
        assertEquals(6, moved.posY);
    }

    @Test
    public void aWinGivesTheTrophiesOfItsStarsOutOfThree() throws Exception {
        login();
        load();
        // This first command sets up the battle, and its reply is not checked.
        request("GAE - cmd", 2, "cmd", "118001=4001:0,0;7001:1,0,0,30070000/30000001,1/2,0,0;&118002=&language=0");

        // Two stars with the second card's two troops used, in camp 0.
        String reply = request("GAE - cmd", 2, "cmd", "118001=7002:1,,60,100,50,0,0/2,2,30,0;&118002=&language=0");

        // The text from "31263101:" up to the next "<DELImr>" is the battle result.
        String result = reply.substring(reply.indexOf("31263101:")).split("<DELImr>")[0];
        // The 100, 50 and 60 repeat the values sent. The trophies are the logistic bonus for 1
        // times two thirds, using integer division; a bonus of 31, for example, gives 62 / 3 = 20.
        assertEquals("31263101:100:50:" + LogisticCurves.getLogisticBonus(1) * 2 / 3 + ":60:0:30000001,2,0", result);
    }
}
