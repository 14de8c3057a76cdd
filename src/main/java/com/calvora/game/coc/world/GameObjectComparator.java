package com.calvora.game.coc.world;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;

import java.util.Comparator;

/**
 * Draw order of the scene: objects whose ground centre lies higher on the screen come first, so
 * nearer ones are drawn over them. At the same depth the lower object comes first.
 */
public class GameObjectComparator implements Comparator<BattleUnit> {
	@Override
	public int compare(BattleUnit a, BattleUnit b) {
		int byDepth = Float.compare(depth(a), depth(b));
		return byDepth != 0 ? byDepth : Float.compare(a.getZ(), b.getZ());
	}

	private static float depth(BattleUnit unit) {
		return VillageScene.gridToScreenY(unit.getCenterX(), unit.getCenterY(), 0.0f);
	}
}
