/*
 * Shows one achievement as a panel: its background, a progress bar with a current/target count, a
 * level frame, a title and description from the text table, and two reward amounts. Progress is
 * the count from the shared village state divided by the goal in column 2 of the level table, as a
 * whole percentage. start must run before drawSelf, since it loads the layout and the village
 * state that drawSelf reads. When start finds the goal reached below level 3, it sets the badge to
 * 1 and adds a claim button whose listener sends the claim command and clears the badge.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.batch.Sprite;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.VillageState;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gl.DrawCommand;

class AchievementPanel extends UIPanel {
   /**
    * Static, so one sprite is shared by every panel; each start call points it at the badge image
    * before drawSelf uses it for the bar.
    */
   private static Sprite sharedBatch = new Sprite();
   private VillageState achievements;
   private short[][] layout;
   public NotifyBadge badge = new NotifyBadge("");
   /**
    * Key into the village state and the level table for every lookup this panel makes.
    */
   public int achievementId;
   private Button claimButton;

   public AchievementPanel(String name, int achievementId) {
      super(name);
      this.achievementId = achievementId;
      this.claimButton = new Button("Claim" + achievementId);
   }

   public void start() {
      this.layout = ResourceImages.achievementImage.getFrame(0);
      this.achievements = GameContext.attackerView.villageState;
      sharedBatch.sprite = ResourceImages.badgeImage;
      // Claimable when the count reaches the goal and the level is below 3. Example: count 12 and
      // goal 10 give 1200/10 = 120, which passes; count 9 gives 90 and falls to the else branch.
      // Integer division means 99.9% still reads as 99.
      if (this.achievements.getTroopLevel(this.achievementId, GameContext.attackerView.villageData, GameContext.attackerView.fighterData) * 100 / ConfigTables.getLevelValue(this.achievementId, this.achievements.getSpellLevel(this.achievementId), 2) >= 100 && this.achievements.getSpellLevel(this.achievementId) < 3) {
         this.badge.setNumber(1);
         this.claimButton.texture = ResourceImages.sliderImage;
         // Places the button at layout marker -11, the same marker drawSelf uses for the bar and
         // count, so the button takes their place.
         this.claimButton.drawFrame(this.getX() + SpriteUtil.frameStartX(this.layout, -11), this.getY() + SpriteUtil.frameStartY(this.layout, -11), 100, 5);
         this.claimButton.setText(TextTable.getText(207), 90);
         this.addChild(this.claimButton);
         this.claimButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int x, int y) {
               ServerCommandHandler.getInstance().sendWithLong(4003, AchievementPanel.this.achievementId);
               // Re-reads the same local state that start used, so the button hides only once that
               // state shows progress under 100 or level 3; otherwise it stays visible.
               if (AchievementPanel.this.achievements.getTroopLevel(AchievementPanel.this.achievementId, GameContext.attackerView.villageData, GameContext.attackerView.fighterData) * 100 / ConfigTables.getLevelValue(AchievementPanel.this.achievementId, AchievementPanel.this.achievements.getSpellLevel(AchievementPanel.this.achievementId), 2) < 100 || AchievementPanel.this.achievements.getSpellLevel(AchievementPanel.this.achievementId) == 3) {
                  AchievementPanel.this.claimButton.setHidden(true);
               }

               // The badge clears on every press, whichever way the check above went.
               AchievementPanel.this.badge.setNumber(0);
            }
         });
      } else {
         // Zero keeps the badge empty when nothing can be claimed at start.
         this.badge.setNumber(0);
      }

   }

   @Override
   protected String getTypeName() {
      return "AchievementUIPanel";
   }

   /**
    * The bar and count appear only while progress is below 100 or the level is 3, the opposite of
    * the claim condition in start, so a claimable panel shows the button in their place.
    */
   @Override
   protected void drawSelf(DrawCommand[] commands) {
      this.renderer.drawFrame(commands, ResourceImages.achievementImage, this.getX(), this.getY(), 0);
      int progress = this.achievements.getTroopLevel(this.achievementId, GameContext.attackerView.villageData, GameContext.attackerView.fighterData) * 100 / ConfigTables.getLevelValue(this.achievementId, this.achievements.getSpellLevel(this.achievementId), 2);
      if (progress < 100 || this.achievements.getSpellLevel(this.achievementId) == 3) {
         // Fills the bar over marker -11's offset and size, passing progress out of 100; progress
         // 70 fills 70 of 100.
         sharedBatch.drawFlat(commands, this.getX() + SpriteUtil.frameOffsetX(this.layout, -11), this.getY() + SpriteUtil.frameOffsetY(this.layout, -11), 1, 0, SpriteUtil.frameWidth(this.layout, -11), SpriteUtil.frameHeight(this.layout, -11), progress, 100, 18);
         int current = this.achievements.getTroopLevel(this.achievementId, GameContext.attackerView.villageData, GameContext.attackerView.fighterData);
         int target = ConfigTables.getLevelValue(this.achievementId, this.achievements.getSpellLevel(this.achievementId), 2);
         // Clamping keeps the label at the goal once the count passes it: count 12 with goal 10
         // prints 10/10.
         if (current > target) {
            current = target;
         }

         this.renderer.drawText(this.getX() + SpriteUtil.frameStartX(this.layout, -11), this.getY() + SpriteUtil.frameStartY(this.layout, -11), current + "/" + target, 90.0F);
      }

      // The level value itself picks the frame of the locked image, so levels 0 to 3 select frames
      // 0 to 3.
      this.renderer.drawFrame(commands, ResourceImages.lockedImage, this.getX() + SpriteUtil.frameStartX(this.layout, -10), this.getY() + SpriteUtil.frameStartY(this.layout, -10), this.achievements.getSpellLevel(this.achievementId));
      this.renderer.drawText(this.getX() + SpriteUtil.frameStartX(this.layout, -12), this.getY() + SpriteUtil.frameStartY(this.layout, -12), this.getTitle(this.achievementId), 90.0F);
      this.renderer.drawTextBlock(Renderer.defaultFont, SpriteUtil.frameLeft(this.layout, -13), this.getY() - 20, this.getDescription(this.achievementId), 66.0F, 49, 49, 49, 255, 50.0F, 18, 700);
      this.renderer.drawFontText(Renderer.defaultFont, this.getX(), this.getY() + 125, "Rewards", 66.0F, 49, 49, 49, 255, 18);
      // Column 4 of the level table gives the amount for resource 4 and column 3 the amount for
      // resource 2, both at the current level.
      ResourceHud.getInstance().drawResource(commands, 4, ConfigTables.getLevelValue(this.achievementId, this.achievements.getSpellLevel(this.achievementId), 4), true, this.getX() + 340, this.getY() + 125, 100);
      ResourceHud.getInstance().drawResource(commands, 2, ConfigTables.getLevelValue(this.achievementId, this.achievements.getSpellLevel(this.achievementId), 3), true, this.getX() + 540, this.getY() + 125, 100);
   }

   /**
    * Only ids 0, 3, 6, 9, 12, 15 and 21 map to a text entry; every other id, listed or not,
    * reaches default and keeps the placeholder title.
    */
   private String getTitle(int achievementId) {
      String title = "Name";
      switch(achievementId) {
      case 0:
         title = TextTable.getText(415);
         break;
      case 1:
      case 2:
      case 4:
      case 5:
      case 7:
      case 8:
      case 10:
      case 11:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         break;
      case 3:
         title = TextTable.getText(417);
         break;
      case 6:
         title = TextTable.getText(419);
         break;
      case 9:
         title = TextTable.getText(421);
         break;
      case 12:
         title = TextTable.getText(423);
         break;
      case 15:
         title = TextTable.getText(425);
         break;
      case 21:
         title = TextTable.getText(439);
      }

      // Levels 0, 1 and 2 become I, II and III; level 3 and any other value leave the numeral
      // empty, so the title loses its number.
      String numeral = "";
      switch(this.achievements.getSpellLevel(achievementId)) {
      case 0:
         numeral = "I";
         break;
      case 1:
         numeral = "II";
         break;
      case 2:
         numeral = "III";
         break;
      case 3:
      }

      // The <number> token in the title is replaced by the numeral, so level 1 gives II.
      return title.replaceAll("<number>", numeral);
   }

   /**
    * Same id mapping as getTitle, but the token takes the goal from column 2 of the level table,
    * so the text shows 10 when the current level needs a count of 10.
    */
   private String getDescription(int achievementId) {
      String description = "Action";
      switch(achievementId) {
      case 0:
         description = TextTable.getText(416);
         break;
      case 1:
      case 2:
      case 4:
      case 5:
      case 7:
      case 8:
      case 10:
      case 11:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         break;
      case 3:
         description = TextTable.getText(418);
         break;
      case 6:
         description = TextTable.getText(420);
         break;
      case 9:
         description = TextTable.getText(422);
         break;
      case 12:
         description = TextTable.getText(424);
         break;
      case 15:
         description = TextTable.getText(426);
         break;
      case 21:
         description = TextTable.getText(440);
      }

      return description.replaceAll("<number>", "" + ConfigTables.getLevelValue(achievementId, this.achievements.getSpellLevel(achievementId), 2));
   }

}
