package com.calvora.game.coc.scene;

/**
 * Plain record. previousRank and previousScore are boxed, so they may be null where the other fields
 * always hold a value.
 */
public class StatusRecord {

    public String name;
    public String label;
    public int score;
    public long lastUpdateTime;
    public int status;
    public Integer previousRank;
    public Long previousScore;

    public StatusRecord( String name, int level, String label, long lastUpdateTime, int status, Integer count, Long expireTime) {
        this.name = name;
        this.label = label;
        this.score = level;
        this.lastUpdateTime = lastUpdateTime;
        this.status = status;
        this.previousRank = count;
        this.previousScore = expireTime;
    }
}
