/*
 * Shows the credits text on a dark backdrop attached to the game scene. Tapping the backdrop runs
 * onBackPressed, which marks the credits as closed, sets the audio state to 0 and empties the
 * widget registry's collection. stop() fades the backdrop out.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.WidgetRegistry;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.load.AccountState;

public class CreditsScene extends BaseScene
{
  private TextWidget creditsText = new TextWidget("");
  private UIPanel blackPanel = new UIPanel("Black");

  public CreditsScene(String blockName)
  {
    super(blockName);
  }

  @Override
  public void onBackPressed()
  {
    // Static flag, so the closed state outlives this scene instance.
    AccountState.creditsClosed = true;
    GameContext.audioPlayer.setState(0);
    WidgetRegistry.getAll().clear();
  }

  @Override
  protected String getSceneName()
  {
    return "SceneCredits";
  }

  @Override
  void start()
  {
    // Unlike the other scenes, the backdrop is attached before it is configured, so its tiles and
    // listener are set on a panel that is already attached.
    MainScene.gameScene.addChild(this.blackPanel);
    this.blackPanel.setTiles(this.baseTiles);
    this.blackPanel.setListener(new com.calvora.core.ui.ClickListener()
    {

      @Override
      public void onClick(int x, int y)
      {
        CreditsScene.this.onBackPressed();
      }
    });
    this.creditsText.setText(com.calvora.game.coc.TextTable.getText(441), 90);
    this.creditsText.draw(768, 1365, 100);
    this.blackPanel.addChild(this.creditsText);
  }

  @Override
  void stop()
  {
    this.blackPanel.startFade(1, 10);
  }
}
