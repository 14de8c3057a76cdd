/*
 * Collects per-tick statistics for green and purple counters. update, called once per tick, stores
 * both counts in a 15000-entry ring history, records the gap in ticks between ticks with nonzero
 * counts in 100-entry ring buffers, then zeroes the counts and advances time. It also rebuilds
 * statusText from the sizes of the two unit sets and empties them every 1000 ticks.
 */
package com.calvora.game.coc;

import com.calvora.game.coc.unit.BattleUnit;

import java.util.HashSet;

public class GameSettings {
    private int time;
    public int greenCount;
    private int[] purpleHistory;
    private int greenHead;
    private int[] greenIntervals;
    public boolean active;
    private int greenLastTime;
    private int purpleLastTime;
    private int purpleHead;
    private int[] greenHistory;
    private HashSet<BattleUnit> greenSet;
    private HashSet<BattleUnit> purpleSet;
    public int purpleCount;
    public String message;
    private static GameSettings instance;
    private int head;
    public String statusText;
    private int[] purpleIntervals;
    
    public static GameSettings getInstance() {
        if (GameSettings.instance == null) {
            GameSettings.instance = new GameSettings();
        }
        return GameSettings.instance;
    }
    
    private GameSettings() {
        this.greenSet = new HashSet<BattleUnit>();
        this.purpleSet = new HashSet<BattleUnit>();
        this.greenHistory = new int[15000];
        this.purpleHistory = new int[15000];
        this.greenIntervals = new int[100];
        this.time = 0;
        this.purpleIntervals = new int[100];
    }
    
    public void update() {
        if (this.greenCount != 0) {
            // Example: a nonzero count at time 12 after the previous one at 9 stores 3; the first
            // stored gap is measured from time 0.
            this.greenIntervals[this.greenHead] = this.time - this.greenLastTime;
            this.greenHead = (this.greenHead + 1) % this.greenIntervals.length;
            this.greenLastTime = this.time;
        }
        if (this.purpleCount != 0) {
            this.purpleIntervals[this.purpleHead] = this.time - this.purpleLastTime;
            this.purpleHead = (this.purpleHead + 1) % this.purpleIntervals.length;
            this.purpleLastTime = this.time;
        }
        this.greenHistory[this.head] = this.greenCount;
        this.purpleHistory[this.head] = this.purpleCount;
        this.head = (1 + this.head) % 15000;
        // Both counters end at 0, so callers add to them afresh each tick.
        this.purpleCount = 0;
        this.greenCount = this.purpleCount;
        ++this.time;
        this.statusText = "綠色" + this.greenSet.size() + "  紫色" + this.purpleSet.size();
        if (this.time % 1000 == 0) {
            this.greenSet.clear();
            this.purpleSet.clear();
        }
    }
    public boolean driftDisabled;
}
