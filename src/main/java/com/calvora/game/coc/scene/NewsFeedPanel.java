/*
 * Renders one news entry, a header and a multi-line message, on a background whose height grows
 * with the message. drawSelf counts the wrapped lines it drew; update turns that count into the
 * layout's stretch value, sets the panel height and asks the owner to relayout, so the height lags
 * one draw behind the text.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.UIPanel;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

import java.lang.reflect.Array;

class NewsFeedPanel extends UIPanel {
   /**
    * Wrapped-line total from the last draw; 0 until the first one.
    */
   private int lineCount;
   private short[][] layout;
   public String header;
   public String message;
   private BattleLogStore owner;

   public NewsFeedPanel(String name, BattleLogStore owner) {
      super(name);
      this.owner = owner;
   }

   @Override
   protected String getTypeName() {
      return "NewsFeedUIPanel";
   }

   @Override
   protected void drawSelf(DrawCommand[] commands) {
      this.renderer.drawLayout(commands, this.layout, this.getX(), this.getY());
      this.renderer.drawText(this.getX() - 270, this.getY() - SpriteUtil.totalHeight(this.layout) / 2 + 100, this.header, 100.0F);
      String[] lines = Clock.split(this.message, "\n");
      this.lineCount = 0;
      int offsetY = 0;

      // Each piece split on "\n" wraps at a width of 1080, and the next piece starts 66 lower for
      // every wrapped line of the one before.
      for(int i = 0; i < lines.length; ++i) {
         this.renderer.drawTextBlock(Renderer.defaultFont, this.getX() - 392, this.getY() - SpriteUtil.totalHeight(this.layout) / 2 + 180 + offsetY, lines[i], 66.0F, 49, 49, 49, 255, 66.0F, 20, 1080);
         offsetY += this.renderer.getLastLineCount() * 66;
         this.lineCount += this.renderer.getLastLineCount();
      }

   }

   @Override
   protected void update() {
      if (this.layout == null) {
         // Copies frame 3 into a fresh 2x8 array so writing the stretch value below leaves the
         // shared frame untouched; frame 3 must have at least 2 rows of 8.
         int[] dimensions = new int[]{2, 8};
         this.layout = (short[][])Array.newInstance(short.class, dimensions);

         for(int row = 0; row < this.layout.length; ++row) {
            for(int column = 0; column < this.layout[row].length; ++column) {
               this.layout[row][column] = BattleLogStore.activityFrames.getFrame(3)[row][column];
            }
         }
      }

      // stretch the background to fit the message lines
      this.layout[1][3] = (short)Math.max(this.lineCount * 66 / 27 + 6, 16);
      // The stretch value just written is max(lineCount*66/27+6, 16): 3 lines give 198/27 = 7,
      // plus 6 = 13, raised to 16; 10 lines give 24 + 6 = 30. The height is then read back from
      // the altered layout.
      this.setHeight(SpriteUtil.totalHeight(this.layout));
      this.owner.layoutNewsFeed();
   }
}
