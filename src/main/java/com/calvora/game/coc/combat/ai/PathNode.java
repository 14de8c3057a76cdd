/*
 * Holds one grid cell for a cost-based path search: column, row, cost so far (gCost) built through
 * parent links, an estimate towards a goal (hCost) and a bonus from the scene. reset leaves gCost
 * at Integer.MAX_VALUE, setParent(null) gives the start cell 0, and getFCost adds both costs.
 */
package com.calvora.game.coc.combat.ai;

import com.calvora.gesture.Device;
import com.calvora.game.coc.VillageScene;

public class PathNode {

	private int gCost;
	private int hCost;
	private int bonus;
	private int column;

	private PathNode parent;

	private int row;

	private boolean blocked;

	public PathNode(int i, int j) {
		column = i;
		row = j;
	}

	/**
	 * Neighbours of (k, l) get a randomized one-step estimate, and farther cells get the Manhattan
	 * distance times 100, so (5,5) towards (8,7) gives 500. A bonus grid value of 450 gives bonus
	 * 2.
	 */
	public void computeCosts(VillageScene scene, int k, int l) {
		if (blocked) {
			hCost = -Device.getInstance().nextInt() % 500;
		} else if (Math.abs(column - k) == 1 && Math.abs(row - l) == 1) {
			hCost = Device.getInstance().nextInt() % 100 + 141;
		} else if (Math.abs(column - k) == 1 && Math.abs(row - l) == 0 || Math.abs(column - k) == 0 && Math.abs(row - l) == 1) {
			hCost = Device.getInstance().nextInt() % 100 + 100;
		} else {
			hCost = (Math.abs(column - k) + Math.abs(row - l)) * 100;
		}

		int grid = scene.getBonusGrid(column, row);
		if (grid > 0) {
			bonus = grid / 200;
		} else {
			bonus = 0;
		}
	}

	public int getColumn() {
		return column;
	}

	public int getGCost() {
		return gCost;
	}

	public int getHCost() {
		return hCost;
	}

	public PathNode getParent() {
		return parent;
	}

	public int getRow() {
		return row;
	}

	public int getFCost() {
		return gCost + hCost;
	}

	public int getBonus() {
		return bonus;
	}

	public void reset() {
		blocked = false;
		gCost = Integer.MAX_VALUE;
	}

	public void setParent(PathNode parent) {
		if (parent == null) {
			gCost = 0;
			this.parent = null;
		} else {
			// diagonal steps cost 141, straight steps 100
			if (Math.abs(column - parent.column) + Math.abs(row - parent.row) == 2) {
				// The parent's bonus is charged on leaving it, so a parent with gCost 200 and
				// bonus 3 gives 303 for a straight step.
				gCost = parent.getGCost() + parent.getBonus() + 141;
			} else {
				gCost = parent.getGCost() + parent.getBonus() + 100;
			}
			this.parent = parent;
		}
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
