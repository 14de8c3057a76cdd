/*
 * Draws a weapon slot button that dims when the coin count is below the weapon's cost. It shows
 * either a cost line with an animated coin, or a plain badge count in the corner. update sets
 * disabled from the same comparison, and drawSelf uses disabled to swap the animated coin for a
 * still image.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.CoinSpawner;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.weapon.WeaponManager;

class WeaponUiButton extends Button {

    public int weaponId;
    public Image iconTexture;
    /**
     * Drawn in the corner when config 85 is off or weaponId is not a weapon id.
     */
    public int badgeCount;
    public WeaponUiButton(String id) {
        super(id);
    }

    @Override
    protected String getTypeName() {
        return "WeaponUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand drawCmds[]) {
        // Hidden while tutorialStateActive once the tutorial status is past 100.
        if(VillageScene.tutorialStateActive && TutorialState.getStatus() > 100 ) {            
            return;
        }
        boolean enough = false;
        // Despite its name, enough is true when coins fall short of the cost, which selects the
        // dim frame 1.
        if( CoinSpawner.getInstance().getCount() < WeaponManager.getInstance().getWeaponCost(weaponId) )
            enough = true;
        Renderer.getInstance().draw( drawCmds, texture, getX(), getY(), enough ? 1 : 0, 255, 255, 255, 255, 
                1, 769, 0, (float)(super.scalePercent * super.scale) / 100F);
        if (iconTexture != null)
            renderer.draw(drawCmds, iconTexture, getX(), getY(), enough ? 1 : 0, 255, 255, 255, 255, 770, 771, 0, (float)(super.scalePercent * super.scale) / 100F);
        if( ConfigTables.isConfigEnabled( 85 ) && BaseWeapon.isWeaponId(weaponId)) {            
            // The coin advances one frame every two ticks and wraps by the image length: tick 9
            // with 4 frames gives frame 0.
            if( !disabled )
                renderer.draw(drawCmds, ResourceHud.images[3], getX(), getY() + (super.scale * 160) / 180, (Device.getTick() / 2) % ResourceHud.images[3].getLength(), (float)(super.scalePercent * super.scale) / 200F);
            else
                renderer.draw(drawCmds, ResourceHud.fallbackImage, getX(), getY() + (super.scale * 160) / 180, 0, (float)(super.scalePercent * super.scale) / 200F);
            // The cost label sits 160/180 of scale below the button, so scale 180 puts it 160
            // down, in font size 78 times scale over 100.
            renderer.drawText(getX(), getY() + (super.scale * 160) / 180, (new StringBuilder()).append("").append(WeaponManager.getInstance().getWeaponCost(weaponId)).toString(), (super.scale * 78) / 100F);
        }
        else
            Renderer.getInstance().drawText(getX() + (super.scale * 110) / 180, getY() + (-(super.scale * 140) / 180), ((new StringBuilder()).append("").append(badgeCount).toString()), 50F, 255, 34);
    }

    @Override
    protected void update() {
        // Rechecked on every update, so the button enables itself again as soon as the coin count
        // reaches the cost.
        if( CoinSpawner.getInstance().getCount() < WeaponManager.getInstance().getWeaponCost(weaponId) )
            disabled=true;
        else
            disabled = false;
    }
}
