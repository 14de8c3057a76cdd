/*
 * Shop button for elixir packs. Each instance keeps a pack id and a text id. The static helpers
 * turn a pack id into an elixir amount and a gem price from the village's elixir capacity and
 * stock. drawSelf shows the amount, the label and the price at offsets scaled with the button. A
 * click either shows a red message (when interactive is set) or hands the pack to the exchange
 * scene, switches the scene manager to state 33 and logs the pack.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.formula.CostTable;

public class IapButton extends Button implements ClickListener {

    private int packId;
    private int textId;

    public IapButton(int packId, int textId) {
        // The widget id is the label text looked up for textId.
        super(TextTable.getText(textId));
        this.packId = packId;
        this.textId = textId;
    }

    /**
     * Reads GameContext.attackerView, which must be set before this is called.
     */
    public static int getGemBonus(int packId) {
        return getGemBonus(packId, GameContext.attackerView.resourceData);
    }

    /** The same for the village that holds these resources (the server stand-in counts with it). */
    public static int getGemBonus(int packId, ResourceEntity resources) {
        // Prices exactly the quantity getAmount returns for the same pack, through CostTable;
        // unknown pack ids cost 0. For example, capacity 1500 with the 10% pack prices
        // getGemCost(150).
        int gemCost;
        switch(packId) {
            case 80000067:
                gemCost = CostTable.getGemCost((int)(resources.getElixirCapacity() * 0.1));
                break;

            case 80010507:
                gemCost = CostTable.getGemCost((int)(resources.getElixirCapacity() * 0.5));
                break;

            case 80024507:
                // With full storage the quantity is 0, and the price is whatever getGemCost(0)
                // returns.
                gemCost = CostTable.getGemCost(resources.getElixirCapacity() - resources.getElixir());
                break;

            default:
                gemCost = 0;
                break;
        }
        return gemCost;
    }

    public static int getAmount(int packId) {
        return getAmount(packId, GameContext.attackerView.resourceData);
    }

    /**
     * Must stay in step with getGemBonus, which prices these same quantities.
     */
    public static int getAmount(int packId, ResourceEntity resources) {
        int amount;
        switch(packId) {
            case 80000067:
                // The cast truncates: capacity 1005 gives 100.
                amount = (int)(resources.getElixirCapacity() * 0.1);
                break;

            case 80010507:
                amount = (int)(resources.getElixirCapacity() * 0.5);
                break;

            case 80024507:
                amount = resources.getElixirCapacity() - resources.getElixir();
                break;

            default:
                amount = 0;
                break;
        }
        return amount;
    }

    @Override
    public void onClick(int clickX, int clickY) {
        if (interactive) {
            // While interactive is set, the click only shows text 173 and the scene does not
            // change.
            com.calvora.core.ui.MessageBuffer.getInstance().addRedMessage(TextTable.getText(173));
        } else {
            GameContext.sceneManager.iapConfirm.setReward(packId);
            // The reward is set before the switch, so iapConfirm, the scene in slot 33, already
            // holds the pack when the state change starts it.
            GameContext.sceneManager.setState(33);
            StorePanel.logIap(packId);
        }
    }

    public int getPackId() {
        return packId;
    }

    @Override
    protected String getTypeName() {
        return "IAPUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand drawCommands[]) {
        // Float result of an int product: scalePercent 100 and scale 80 give 80.
        float scale = scalePercent * super.scale / 100F;
        if (interactive) {
            renderer.setTint(1, new int[] {
                255, 255, 255
            });
        }
        // The second-last and last texture frames are drawn as backing layers beneath the current
        // frame's sprite.
        renderer.draw(drawCommands, texture, getX(), getY(), super.texture.getLength() - 2, scale);
        renderer.draw(drawCommands, super.texture, getX(), getY(), super.texture.getLength() - 1, 255, 255, 255, 255, 
                1, 771, 0, scale);
        renderer.draw(drawCommands, super.texture, getX(), getY(), super.frame, scale);
        if (pressed) {
            renderer.draw(drawCommands, super.texture, getX(), getY(), super.frame, highlight, 
                    highlight, highlight, 255, 1, 769, 0, scale);
        }
        // Offsets scale with the button: at scale 80 the amount sits 48 below, the label 116 and
        // the price 198.
        renderer.drawText(getX(), getY() + (int)((60F * scale) / 100F), Clock.formatAmount(getAmount(packId)), 78F, 15, 255, 15, 255);
        renderer.drawText(Renderer.defaultFont, getX(), getY() + (int)((145F * scale) / 100F), TextTable.getText(textId), 78F, 255, 255, 255, 
                255, 50F, 3, 438);
        ResourceHud.getInstance().drawResourceTiered(drawCommands, 2, getGemBonus(packId), true, getX(), getY() + (int)((248F * scale) / 100F), 90, 255, 100, 3, true);
        if (interactive) {
            renderer.setTint(0, null);
        }
    }
}
