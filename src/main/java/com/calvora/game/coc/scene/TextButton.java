/*
 * Draws a button frame, a label and the shield-bonus amount from the village user info, all scaled
 * by scalePercent.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.DrawCommand;

class TextButton extends Button {
   public TextButton(String name) {
      super(name);
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      // A disabled button wraps the draw in a colour override that is reset at the end.
      if (this.disabled) {
         this.renderer.setColorOverride(1, new int[]{255, 255, 255});
      }

      // Pressed draws the same base frame and then a tinted overlay on it; frame 0 is used in both
      // branches.
      if (this.pressed) {
         Renderer.getInstance().drawFrameScaled(commands, this.texture, this.getX(), this.getY(), 0, this.scalePercent * this.scale / 100.0F);
         Renderer.getInstance().drawFrameTinted(commands, this.texture, this.getX(), this.getY(), 0, this.highlight, this.highlight, this.highlight, 255, 1, 769, 0, this.scalePercent * this.scale / 100.0F);
      } else {
         Renderer.getInstance().drawFrameScaled(commands, this.texture, this.getX(), this.getY(), 0, this.scalePercent * this.scale / 100.0F);
      }

      // The label sits 40% of scalePercent above centre and the amount the same distance below: at
      // 100, 40 units each way.
      this.renderer.drawTextAnchored(this.getX(), this.getY() - this.scalePercent * 40 / 100, TextTable.getText(374), this.scalePercent * 90 / 100, 3);
      ResourceHud.getInstance().drawResourceScaled(commands, 2, ServerCommandHandler.getInstance().village.getUserInfo(true).getShieldBonus(), false, this.getX(), this.getY() + this.scalePercent * 40 / 100, 90, 255, this.scalePercent, 3);
      if (this.disabled) {
         this.renderer.setColorOverride(0, null);
      }

   }
}
