/*
 * A button that draws its texture, a text label and a resource amount for the reinforcement cost,
 * with a tinted overlay while pressed. The cost is cached in reinforceCost by recalculateCost from
 * the spell queue of the button's action X.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ui.Button;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.gl.DrawCommand;

import java.util.List;

class ReinforceButton extends Button {
   /**
    * Cached sum written by recalculateCost; 0 until that first runs.
    */
   int reinforceCost;
   boolean pressed2;

   public ReinforceButton(String name) {
      super(name);
   }

   /**
    * Sums the cost of every entry in the spell queue for this button's action X. drawSelf only
    * shows the cached total, so this must run again whenever the queue changes.
    */
   public void recalculateCost() {
      int actionX = this.getActionX();
      List<TroopEntry> troops = GameContext.attackerView.fighterData.getSpellQueue(actionX);
      this.reinforceCost = 0;

      for(int i = 0; i < troops.size(); ++i) {
         TroopEntry entry = troops.get(i);
         this.reinforceCost += entry.cost;
      }

   }

   @Override
   protected String getTypeName() {
      return "ReinforceUIButton";
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      // pressed2 wraps the whole draw in a colour override that is switched off at the end, so
      // later draws are not affected.
      if (this.pressed2) {
         this.renderer.setColorOverride(1, new int[]{255, 255, 255});
      }

      this.renderer.drawFrameScaled(commands, this.texture, this.getX(), this.getY(), this.frame, this.scalePercent * this.scale / 100.0F);
      // Label size follows scalePercent: 100 gives 90, 50 gives 45.
      this.renderer.drawText(this.getX(), this.getY() - 30, TextTable.getText(240), this.scalePercent * 90 / 100);
      ResourceHud.getInstance().drawResourceTiered(commands, 1, this.reinforceCost, false, this.getX(), this.getY() + 35, 90, 255, this.scalePercent, 3, true);
      if (this.pressed) {
         // Drawn over the base frame, tinted by highlight equally on all three channels.
         this.renderer.drawFrameTinted(commands, this.texture, this.getX(), this.getY(), this.frame, this.highlight, this.highlight, this.highlight, 255, 1, 769, 0, this.scalePercent * this.scale / 100.0F);
      }

      if (this.pressed2) {
         this.renderer.setColorOverride(0, null);
      }

   }
}
