package com.calvora.game.coc.scene;

/**
 * Plain record. rank and id are boxed, so they may be null where the other fields
 * always hold a value.
 */
public class StatusRecord {

    public String name;
    public String label;
    public int score;
    public long lastUpdateTime;
    public int status;
    public Integer rank;
    public Long id;

    public StatusRecord( String name, int score, String label, long lastUpdateTime, int status, Integer rank, Long id) {
        this.name = name;
        this.label = label;
        this.score = score;
        this.lastUpdateTime = lastUpdateTime;
        this.status = status;
        this.rank = rank;
        this.id = id;
    }
}
