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
   * Boxed so that a missing previous rank or score can be null.
   */
  public Integer previousRank;
  public Long previousScore;
  public String subtitle;
  
  public PlayerRecord(String name, int score, String guild, long ts, int status, Integer prevRank, Long prevScore, String subtitle)
  {
    this.name = name;
    this.guildName = guild;
    this.score = score;
    this.lastUpdateTime = ts;
    this.status = status;
    this.previousRank = prevRank;
    this.previousScore = prevScore;
    this.subtitle = subtitle;
  }

  /** A friend's entry, which has no guild and no subtitle. */
  public PlayerRecord(String name, int score, long ts, int status, Integer prevRank, Long prevScore)
  {
    this(name, score, null, ts, status, prevRank, prevScore, null);
  }
}
