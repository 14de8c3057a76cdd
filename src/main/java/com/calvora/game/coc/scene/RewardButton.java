/*
 * Store button for a gold reward sized from the current village's resources, confirmed through a
 * dialog before anything is granted. getRewardAmount gives the gold and formatReward gives its gem
 * price through CostTable. Both are keyed by the same three item ids and fall back to 0 for any
 * other id, and drawSelf shows both values.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.formula.CostTable;

public class RewardButton extends Button implements ClickListener
{
	private int itemId;
	private int textId;

	public RewardButton(int type, int text)
	{
		super(TextTable.getText(text));
		this.itemId = type;
		this.textId = text;
	}

	/**
	 * Uses the attacker view's resource data; the overload below takes any ResourceEntity.
	 */
	public static int formatReward(int id)
	{
		return formatReward(id, GameContext.attackerView.resourceData);
	}

	/** The same for the village that holds these resources (the server stand-in counts with it). */
	public static int formatReward(int id, ResourceEntity resources)
	{
		int ret;
		switch (id) {
		// With a gold capacity of 20000, id 70000600 prices 2000 gold and 70011667 prices 10000.
		// Id 70024999 prices capacity minus current gold, for example 20000 - 15000 = 5000.
		case 70000600:
			ret = (int) (resources
					.getGoldCapacity() * 0.1);
			ret = CostTable.toGemCost(ret);
			break;
		case 70011667:
			ret = (int) (resources
					.getGoldCapacity() * 0.5);
			ret = CostTable.toGemCost(ret);
			break;
		case 70024999:
			ret = resources
					.getGoldCapacity()
					- resources
							.getGold();
			ret = CostTable.toGemCost(ret);
			break;
		default:
			ret = 0;
		}

		return ret;
	}

	/**
	 * Same three cases as formatReward, but returns the gold before the gem conversion.
	 */
	public static int getRewardAmount(int id)
	{
		return getRewardAmount(id, GameContext.attackerView.resourceData);
	}

	public static int getRewardAmount(int id, ResourceEntity resources)
	{
		int ret;
		switch (id) {
		case 70000600:
			ret = (int) (resources
					.getGoldCapacity() * 0.1);
			break;
		case 70011667:
			ret = (int) (resources
					.getGoldCapacity() * 0.5);
			break;
		case 70024999:
			ret = resources
					.getGoldCapacity()
					- resources
							.getGold();
			break;
		default:
			ret = 0;
		}

		return ret;
	}

	@Override
	public void onClick(int x, int y)
	{
		// While interactive is set, a click only shows red text 173. Otherwise the reward id goes
		// to the confirm dialog, dialog 33 opens and the click is logged.
		if (this.interactive) {
			MessageBuffer.getInstance().addRedMessage(
					TextTable.getText(173));
		} else {
			GameContext.sceneManager.iapConfirm.setReward(this.itemId);
			GameContext.sceneManager
					.openDialog(33);
			StorePanel.logIap(this.itemId);
		}
	}

	public int getItemId()
	{
		return this.itemId;
	}

	@Override
	protected String getTypeName()
	{
		return "IAPUIButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] out)
	{
		float percent = this.scalePercent * this.scale / 100.0F;

		// The filter wraps the whole draw and is cleared at the end so it cannot tint later
		// elements.
		if (this.interactive) {
			this.renderer.setColorFilter(1, new int[] { 255, 255, 255 });
		}

		this.renderer.drawFrame(out, this.texture, this
				.getX(),
				this.getY(),
				this.texture.getLength() - 2, percent);

		this.renderer.drawFrameBlended(out, this.texture, this
				.getX(),
				this.getY(),
				this.texture.getLength() - 1, 255, 255, 255, 255, 1,
				771, 0, percent);

		this.renderer.drawFrame(out, this.texture, this
				.getX(),
				this.getY(),
				this.frame, percent);

		if (this.pressed) {
			this.renderer.drawFrameBlended(out, this.texture, this
					.getX(),
					this.getY(),
					this.frame,
					this.highlight,
					this.highlight,
					this.highlight, 255, 1, 769, 0, percent);
		}

		// The gold amount sits on top in yellow, the title in the middle and the gem price at the
		// bottom, each offset scaled by percent.
		this.renderer.drawText(this.getX(),
				this.getY()
						+ (int) (60.0F * percent / 100.0F), Clock
						.formatNumber(getRewardAmount(this.itemId)), 78.0F,
				255, 255, 15, 255);

		this.renderer.drawFontTextFitted(Renderer.titleFont, this
				.getX(),
				this.getY()
						+ (int) (145.0F * percent / 100.0F),
				TextTable.getText(this.textId), 78.0F, 255,
				255, 255, 255, 50.0F, 3, 438);

		ResourceHud drawer = ResourceHud.getInstance();

		drawer.drawResourceTiered(out, 2, formatReward(this.itemId),
				true, this.getX(),
				(int) (percent * 248.0F / 100.0F) + this.getY(), 90, 255,
				100, 3, true);

		if (this.interactive)
			this.renderer.setColorFilter(0, null);
	}
}
