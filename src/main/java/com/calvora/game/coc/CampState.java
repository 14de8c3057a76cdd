/*
 * Keeps housing figures for three army camps. refresh rebuilds trained space, queued space and
 * capacity from the attacker view's queues and camp buildings. update looks at each camp's first
 * queued troop; when its start time has come and it fits, update sends command 2002 and refreshes
 * the attached training scene. notifyChanged sends command 2003 and queues two pending ids. The
 * figures change only in refresh, so the getters stay stale until it runs again after the queues
 * change; getInstance creates the one shared instance lazily.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.scene.SceneTrainTroops;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.types.ArmyCamp;

import java.util.List;

public class CampState {
    public boolean[] slotEnabled = new boolean[3];
    private SceneTrainTroops listener;
    /**
     * Set by update for each camp whose first queued troop has started; a camp with an empty or
     * unstarted queue keeps its last value.
     */
    private boolean[] slotFull = new boolean[3];
    private int[] occupied = new int[3];
    /**
     * refresh fills this and totalQueued with the same sums of the training queue's kind values.
     */
    private int[] queuedSpace = new int[3];
    /**
     * Stays 0 for any camp index that no camp building matches in refresh.
     */
    private int[] capacity = new int[3];
    private static CampState instance = null;
    /**
     * The camp chosen in the training scene and for battle.
     */
    public static int selectedIndex;
    /**
     * Index that stands for all three camps together.
     */
    public static final int ALL_CAMPS = 3;
    private int[] totalQueued = new int[3];
    
    public int getOccupied(final int n) {
        return this.occupied[n];
    }
    
    public int getQueuedSpace(final int n) {
        return this.queuedSpace[n];
    }
    
    public int getCapacity2(final int n) {
        return this.capacity[n];
    }
    
    public int getTotalQueued(final int n) {
        return this.totalQueued[n];
    }
    
    public boolean isSlotFull(final int n) {
        return this.slotFull[n];
    }

    public int getTrainedSpace(final int n) { return this.getOccupied(n); }

    public int getPendingSpace(final int n) { return this.getTotalQueued(n); }

    public int getCapacity(final int n) { return this.getCapacity2(n); }

    public boolean isTrainingBlocked(final int n) { return this.isSlotFull(n); }

    public void attach(final SceneTrainTroops listener) { this.setListener(listener); }

    public void finishTraining(final int order, final int n) { this.notifyChanged(order, n); }

    /**
     * Space of the trained troops; ALL_CAMPS sums the camps.
     */
    public int getTrainedCount(final int n) { return sum(this.occupied, n); }

    /**
     * Space of the queued troops; ALL_CAMPS sums the camps.
     */
    public int getOccupiedCount(final int n) { return sum(this.queuedSpace, n); }

    public int getTotalSpace(final int n) { return sum(this.capacity, n); }

    /**
     * Any n other than ALL_CAMPS indexes the array directly, so n must be 0 to 2; ALL_CAMPS adds
     * all three, e.g. 20, 25 and 0 give 45.
     */
    private static int sum(final int[] values, final int n) {
        if (n != ALL_CAMPS) {
            return values[n];
        }
        int total = 0;
        for (int i = 0; i < values.length; ++i) {
            total += values[i];
        }
        return total;
    }
    
    public static CampState getInstance() {
        if (CampState.instance == null) {
            CampState.instance = new CampState();
        }
        return CampState.instance;
    }
    
    private CampState() {
    }
    
    public void refresh() {
        for (int i = 0; i < this.occupied.length; ++i) {
            this.occupied[i] = 0;
            this.queuedSpace[i] = 0;
            this.capacity[i] = 0;
            this.totalQueued[i] = 0;
            // Each entry's kind field is added as its housing space; an empty queue leaves the
            // camp at 0.
            final List<TroopEntry> queue = GameContext.attackerView.fighterData.getTrainingQueue(i);
            for (int j = 0; j < queue.size(); ++j) {
                final TroopEntry e = queue.get(j);
                this.totalQueued[i] += e.kind;
                this.queuedSpace[i] += e.kind;
            }
            final List<TroopEntry> trained = GameContext.attackerView.fighterData.getTroopQueue(i);
            for (int k = 0; k < trained.size(); ++k) {
                final TroopEntry e2 = trained.get(k);
                this.occupied[i] += e2.kind;
            }
        }
        // Only buildings of kind 41 (type id / 10000) with order 0 to 2 set a camp's capacity; a
        // later building with the same order overwrites an earlier one.
        for (int n3 = 0; n3 < GameContext.attackerView.getBuildingCount(); ++n3) {
            final BattleUnit building = GameContext.attackerView.getBuilding(n3);
            if (building.isOfKind(410000) && building.order < 3) {
                this.capacity[building.order] = ((ArmyCamp)building).getCapacity();
            }
        }
    }
    
    public void reset() { this.refresh(); }

    public void setListener(final SceneTrainTroops listener) {
        this.listener = listener;
    }
    
    public void notifyChanged(final int order, final int n) {
        ServerCommandHandler.getInstance().sendWithTwoLongs(2003, order, n);
        PendingIdList.getInstance().addId(100000);
        PendingIdList.getInstance().addId(100001);
        // Without an attached scene the command is still sent; only the redraw is skipped.
        if (this.listener != null) {
            this.listener.refreshParking();
        }
    }
    
    public void update() {
        boolean b = false;
        for (int i = 0; i < this.occupied.length; ++i) {
            final List<TroopEntry> queue = GameContext.attackerView.fighterData.getTrainingQueue(i);
            if (0 < queue.size()) {
                final TroopEntry e = queue.get(0);
                if (Clock.now() >= e.startTime) {
                    // the first queued troop only finishes when the camp still has room for it
                    this.slotFull[i] = (this.getOccupied(i) + e.kind > this.getCapacity2(i));
                    // Example: 18 trained plus a troop of 5 against capacity 20 gives 23 > 20, so
                    // the camp is marked full and nothing is sent.
                    if (!this.slotFull[i]) {
                        ServerCommandHandler.getInstance().sendWithThreeLongs(2002, i, e.slot, Clock.now());
                        if (VillageScene.gameState.getState() == 0) {
                            PendingIdList.getInstance().addId(100001);
                        }
                        GameContext.audioPlayer.listener.countTroops();
                        b = true;
                    }
                }
            }
        }
        // The scene is refreshed once after the loop, even when several camps sent a command.
        if (b && this.listener != null) {
            this.listener.refreshParking();
        }
    }
}
