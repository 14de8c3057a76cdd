package com.calvora.game.coc.scene;

/**
 * Plain data holder for one leaderboard entry.
 */
public class PlayerRecord
{
  public String name;
  public String guildName;
  public int score;
  public long lastUpdateTime;
  public int status;
  /**
   * Boxed so that a missing rank or id can be null.
   */
  public Integer rank;
  public Long id;
  public String subtitle;
  
  public PlayerRecord(String name, int score, String guild, long ts, int status, Integer rank, Long id, String subtitle)
  {
    this.name = name;
    this.guildName = guild;
    this.score = score;
    this.lastUpdateTime = ts;
    this.status = status;
    this.rank = rank;
    this.id = id;
    this.subtitle = subtitle;
  }

  /** A friend's entry, which has no guild and no subtitle. */
  public PlayerRecord(String name, int score, long ts, int status, Integer rank, Long id)
  {
    this(name, score, null, ts, status, rank, id, null);
  }
}
