package com.calvora.game.coc.scene;

/**
 * Plain record. countValue and expireTime are boxed, so they may be null where the other fields
 * always hold a value.
 */
public class StatusRecord {

    public String name;
    public String label;
    public int level;
    public long lastUpdateTime;
    public int status;
    public Integer countValue;
    public Long expireTime;

    public StatusRecord( String name, int level, String label, long lastUpdateTime, int status, Integer count, Long expireTime) {
        this.name = name;
        this.label = label;
        this.level = level;
        this.lastUpdateTime = lastUpdateTime;
        this.status = status;
        this.countValue = count;
        this.expireTime = expireTime;
    }
}
