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
    // Hidden exactly while the main scene has tab 3 selected, rechecked on every update.
    if (MainScene.getSelectedTab() == 3) {
      setHidden(true);
    } else {
      setHidden(false);
    }
  }
}
