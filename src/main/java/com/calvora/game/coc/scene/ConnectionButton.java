/*
 * Draws a settings button whose frame and label follow the sign-in connection state, read from
 * GamesHelper on every draw. The texture frame, a pressed highlight and the label with its icon
 * are layered in that order, with a colour filter wrapped around them while the button is
 * interactive.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.TextTable;
import com.calvora.signin.GamesHelper;

class ConnectionButton extends Button
{
  public ConnectionButton(String label)
  {
    super(label);
  }
  
  @Override
  protected String getTypeName()
  {
    return "UIButton";
  }
  
  @Override
  protected void drawSelf(DrawCommand[] out)
  {
    String text;
    // When connected, the button uses text 190 and frame 1; otherwise it uses text 191 and frame
    // 0, so the frame is rewritten on each draw.
    if (GamesHelper.getInstance().isConnected()) {
      text = TextTable.getText(190);
      this.frame = 1;
    } else {
      text = TextTable.getText(191);
      this.frame = 0;
    }
    
    if (this.interactive) {
      this.renderer.setColorFilter(1, new int[] { 255, 255, 255 });
    }
    this.renderer.drawFrame(out, this.texture, this.getX(), this.getY(), 
      this.frame, this.scalePercent * this.scale / 100.0F);
    if (this.pressed) {
      this.renderer.drawFrameBlended(out, this.texture, this.getX(), 
        this.getY(), this.frame, this.highlight, this.highlight, this.highlight, 
        255, 1, 769, 0, this.scalePercent * this.scale / 100.0F);
    }
    if (GamesHelper.getInstance().isConnected()) {
      this.renderer.drawTextWithIcon(this.getX() - 15, 
        this.getY(), text, 90.0F, 255, 70, out, 
        SettingsScene.iconTexture, 0, 10, false);
    }
    else {
      this.renderer.drawTextWithIcon(this.getX() - 15, 
        this.getY(), 
        text, 
        90.0F, 
        255, 
        70, 
        out, 
        SettingsScene.iconTexture, 
        0, 
        10, 
        false);
    }
    // Clears the filter set above so it does not tint elements drawn after this button.
    if (this.interactive) {
      this.renderer.setColorFilter(0, null);
    }
  }
}
