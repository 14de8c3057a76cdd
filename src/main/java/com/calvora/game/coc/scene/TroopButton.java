/*
 * Draws a troop selection button: its texture, the troop icon, a level badge that switches to a
 * max-level frame at the top level, and a resource cost icon unless locked. setIconAndFrames must
 * run before drawing, because it sets the icon and the sheet and frame of the cost icon from
 * config attributes of the action's level id.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.util.ConfigTables;

class TroopButton extends Button {
    Image icon;
    boolean selected;
    int iconSheet;
    int iconFrame;
    public int slotIndex;

    boolean locked;

    public TroopButton(String text) {
        super(text);
    }

    public void setIconAndFrames(Image icon) {
        this.icon = icon;

        // find the level of the actionX
        int buildingId = BuildTimeTables.getLevelId(getActionX());
        // Attributes 7 and 8 of the level id for getActionX give the sheet and frame that drawSelf
        // passes to the cost icon.
        iconSheet = ConfigTables.getAttribute(buildingId, 7);
        iconFrame = ConfigTables.getAttribute(buildingId, 8);
    }

    @Override
    protected String getTypeName() {
        return "TroopUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand[] commands) {

        boolean changed = false;
        if (selected) {
            changed = true;
            // The white colour filter covers the texture, icon and badge; it is reset before the
            // pressed overlays and the cost icon, and changed carries the selection into the cost
            // icon call.
            ScreenDrawer.setColorFilter(1, new int[]{255, 255, 255});
        }
        // The integer product is divided as a float, so scalePercent 100 gives a scale of about
        // 186.1 and offy 163.
        float scaleFactor = scalePercent * 268 / 144f;

        int offy = scalePercent * 163 / 100;

        ScreenDrawer.drawImageScaled(commands, texture
                , (float) getX(),
                (float) getY(),
                frame,
                (float) scalePercent);
        ScreenDrawer.drawImageScaled(commands, icon
                , getX(),
                getY() + offy,
                frame,
                scaleFactor);

        // Both reduce to scalePercent / 100 times 99 and -125, so at 100 the badge sits 99 right
        // of the button and 125 above it, truncated to int.
        int offx = (int) (99 * scaleFactor / 268 * 144 / 100);
        int badgeOffy = -(int) (125 * scaleFactor / 268 * 144 / 100);
        int troopId = getActionX();
        // The level is one more than the id modulo 10000, so 4002 gives 3; maxLevel is attribute 1
        // of the level id for the next troop id, and reaching it picks badge frame 1.
        int level = troopId % 10000 + 1;

        int nextBuildingId = BuildTimeTables.getLevelId(troopId + 1);
        int maxLevel = ConfigTables.getAttribute(nextBuildingId, 1);

        boolean showMaxIcon = (level >= maxLevel);

        ScreenDrawer.drawImage(commands, GameContext.fighterLevelIcon, getX() + offx, getY() + badgeOffy, showMaxIcon ? 1 : 0);
        ScreenDrawer.drawText(getX() + offx, getY() + badgeOffy, level + "", 90.0F);

        if (selected)
            ScreenDrawer.setColorFilter(0, null);


        if (pressed && !locked) {
            ScreenDrawer.drawImageBlended(commands, texture
                    , getX(),
                    getY(),
                    frame,
                    highlight, highlight, highlight, 255, 1, 769, 0,
                    scalePercent * scale / 100.0f);
            ScreenDrawer.drawImageBlended(commands, icon
                    , getX(),
                    getY() + offy,
                    frame,
                    highlight, highlight, highlight, 255, 1, 769, 0,
                    scaleFactor);

        }
        if (!locked) {
            ResourceHud.getInstance().drawResourceAlpha(commands, iconSheet, iconFrame, changed, getX() + scalePercent * 125 / 100, getY() + scalePercent * 150 / 100, 90, scalePercent, 34);
        }
    }
}
