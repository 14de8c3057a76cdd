package com.calvora.game.coc.scene;

/**
 * Plain holder for one named entry's level, status and update time; rank and expireTime are boxed,
 * so unlike the other fields they can be null.
 */
public class StatusRecord2 {
   public String name;
   public int level;
   public long lastUpdateTime;
   public int status;
   public Integer rank;
   public Long expireTime;

   public StatusRecord2(String name, int level, long lastUpdateTime, int status, Integer rank, Long expireTime) {
      this.name = name;
      this.level = level;
      this.lastUpdateTime = lastUpdateTime;
      this.status = status;
      this.rank = rank;
      this.expireTime = expireTime;
   }
}
