package com.calvora.game.coc.scene;

import com.calvora.core.ui.Button;

public class ConditionalButton extends Button
{
  public ConditionalButton(String label)
  {
    super(label);
  }
  
  @Override
  protected void update()
  {
    // Hidden exactly while the main scene has three tabs, rechecked on every update.
    if (MainScene.getTabCount() == 3) {
      setHidden(true);
    } else {
      setHidden(false);
    }
  }
}
