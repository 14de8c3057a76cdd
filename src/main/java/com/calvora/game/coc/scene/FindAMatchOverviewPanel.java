/*
 * Draws the troop overview shown while finding a match: skin frames, three scaled overview frames,
 * text labels, and the selected camp's occupied/capacity count with a status frame. Every position
 * is the end point of a negative marker in the layout, so setLayout must supply a layout before
 * the first draw.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.DrawCommand;

class FindAMatchOverviewPanel extends UIPanel {
   private SceneTrainTroops overview;
   private short[][] layout;
   /**
    * Fetched once when the panel is built; which camp it reports on comes from the static
    * selectedIndex at draw time.
    */
   private CampState resources = CampState.getInstance();

   public FindAMatchOverviewPanel(String name) {
      super(name);
   }

   public void setOverview(SceneTrainTroops overview) {
      this.overview = overview;
   }

   public void setLayout(short[][] layout) {
      this.layout = layout;
   }

   @Override
   protected String getTypeName() {
      return "OverviewInFindAMatchUIPanel";
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      this.renderer.drawFrame(commands, MainScene.troopFrameSkin, SpriteUtil.frameEndX(this.layout, -20), SpriteUtil.frameEndY(this.layout, -20), 2);
      this.renderer.drawText(SpriteUtil.frameEndX(this.layout, -81), SpriteUtil.frameEndY(this.layout, -81), TextTable.getText(239), 90.0F);
      this.renderer.drawFrame(commands, MainScene.troopFrameSkin, SpriteUtil.frameEndX(this.layout, -90), SpriteUtil.frameEndY(this.layout, -90), 3);
      this.renderer.drawText(SpriteUtil.frameEndX(this.layout, -85), SpriteUtil.frameEndY(this.layout, -85), TextTable.getText(446), 90.0F);
      this.renderer.drawFrame(commands, MainScene.troopFrameSkin, SpriteUtil.frameEndX(this.layout, -16), SpriteUtil.frameEndY(this.layout, -16), 1);

      // Markers -23, -24 and -25 each get one overview frame, raised 17 units above the marker.
      for(int i = 0; i < 3; ++i) {
         this.renderer.drawFrameScaled(commands, SceneTrainTroops.overviewFrameImage, SpriteUtil.frameEndX(this.layout, -(i + 23)), SpriteUtil.frameEndY(this.layout, -(i + 23)) - 17, 0, 90.0F);
      }

      this.renderer.drawFrame(commands, MainScene.troopStatusSkin, SpriteUtil.frameEndX(this.layout, -13), SpriteUtil.frameEndY(this.layout, -13), 0);
      this.renderer.drawText(SpriteUtil.frameEndX(this.layout, -83), SpriteUtil.frameEndY(this.layout, -83), TextTable.getText(364), 90.0F);
      this.renderer.drawFrame(commands, MainScene.troopFrameSkin, SpriteUtil.frameEndX(this.layout, -15), SpriteUtil.frameEndY(this.layout, -15), 0);
      // Both counts come from the camp selected when the frame draws, so switching camps changes
      // the text on the next frame.
      int occupied = this.resources.getOccupied(CampState.selectedIndex);
      int capacity = this.resources.getCapacity2(CampState.selectedIndex);
      this.renderer.drawText(SpriteUtil.frameEndX(this.layout, -82), SpriteUtil.frameEndY(this.layout, -82), occupied + "/" + capacity, 90.0F);
      this.renderer.drawText(SpriteUtil.frameEndX(this.layout, -84), SpriteUtil.frameEndY(this.layout, -84), TextTable.getText(230), 90.0F);
      // Frame 1 while the camp has room, frame 0 once full: 180/200 picks 1, 200/200 picks 0.
      this.renderer.drawFrame(commands, MainScene.troopStatusSkin, SpriteUtil.frameEndX(this.layout, -12), SpriteUtil.frameEndY(this.layout, -12), occupied < capacity ? 1 : 0);
   }
}
