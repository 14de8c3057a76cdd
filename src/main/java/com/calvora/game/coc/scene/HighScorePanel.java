/*
 * Draws one leaderboard row from values stored by setEntry: a background frame, the rank, the
 * player name, an optional subtitle and description, and a score icon. Text positions come from
 * anchor points on frame 0 of SceneHighScores.frameRes, shifted by fixed amounts.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gesture.StringTable;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.ResourceHud;

class HighScorePanel extends UIPanel
{
  private int rank;
  private String playerName;
  private String displayText;
  private String subtitle;
  private int score;
  private long timestamp;
  private int status;
  

  /**
   * One resource drawer shared by every row.
   */
  private static ResourceHud drawer = ResourceHud.getInstance();
  
  boolean localized;
  boolean compact;
  
  public HighScorePanel(String label)
  {
    super(label);
  }
  
  public void setEntry(int rank, String playerName, int score, long timestamp, int status, String displayText, String subtitle)
  {
    this.rank = rank;
    this.playerName = playerName;
    this.score = score;
    this.timestamp = timestamp;
    this.status = status;
    this.subtitle = subtitle;
    // A localized entry keeps displayText as given, null included. Otherwise a non-null value is
    // translated through StringTable, and a null one leaves the previous text in place.
    if (this.localized) {
      this.displayText = displayText;
    } else if (displayText != null) {
      this.displayText = StringTable.getInstance().translate(displayText);
    }
  }
  
  @Override
  protected String getTypeName()
  {
    return "HighScoreUIPanel";
  }
  
  @Override
  protected void drawSelf(DrawCommand[] out)
  {
    // Rows draw while a refresh is pending even without a name, so playerName
    // may be null below.
    if ((SceneHighScores.scoresRefreshPending) || (this.playerName != null))
    {

      // Compact rows always use frame 2; other rows alternate by rank, so rank 3 takes frame 1 and
      // rank 4 takes frame 0.
      if (this.compact) {
        this.renderer.drawFrameAt(out, SceneHighScores.frameRes, this.getX(), this.getY(), 2);
      } else {
        this.renderer.drawFrameAt(out, SceneHighScores.frameRes, this.getX(), this.getY(), this.rank % 2);
      }
      
      short[][] frame = SceneHighScores.frameRes.getFrame(0);
      

      this.renderer.drawPlainText(this.getX() + SpriteUtil.pointX(frame, -10), this.getY() + SpriteUtil.pointY(frame, -10), this.rank + ".", 90.0F);
      

      this.renderer.drawLeftLabel(this.getX() + SpriteUtil.pointX(frame, -10) + 100, this.getY() + SpriteUtil.pointY(frame, -12), this.playerName, 90.0F, 18);
      

      int offsetX = this.getX() + SpriteUtil.pointX(frame, -10) + 100;
      if (this.subtitle != null) {
        // When a subtitle is drawn, the description starts 20 past the value this call returns
        // instead of at the default x.
        offsetX = this.renderer.drawFontText(Renderer.smallFont, this.getX() + SpriteUtil.pointX(frame, -10) + 120, this.getY() + SpriteUtil.pointY(frame, -12) + 80, this.subtitle, 78.0F) + 20;
      }
      
      if (this.displayText != null) {
        this.renderer.drawLeftFontText(Renderer.smallFont, offsetX, this.getY() + SpriteUtil.pointY(frame, -12) + 80, this.displayText, 78.0F, 49, 49, 49, 18);
      }
      

      // The score icon is skipped only for the pair of name Error with score -123; either one
      // alone still draws it.
      if ((!"Error".equals(this.playerName)) || (this.score != -123)) {
        drawer.drawResource(out, 5, this.score, true, this.getX() + SpriteUtil.pointX(frame, -14), this.getY() + SpriteUtil.pointY(frame, -14), 90);
      }
    }
  }
}
