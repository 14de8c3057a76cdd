/*
 * Raw Comparator that casts both arguments to RankEntry, so sorting objects of any other type
 * throws ClassCastException.
 */
package com.calvora.game.coc.scene;

import java.util.Comparator;

public class TroopManager implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		return this.compareEntries((RankEntry)first, (RankEntry)second);
	}

	// Orders by trophies descending, then by level descending.
	public int compareEntries(RankEntry first, RankEntry second) {
		// result stays -1 when first ranks ahead, e.g. 500 trophies against 400, or equal trophies
		// with a higher level; a full tie gives 0.
		int result = -1;
		if (first.trophies <= second.trophies) {
			if (first.trophies < second.trophies) {
				result = 1;
			} else {
				if (first.level <= second.level) {
					result = first.level < second.level ? 1 : 0;
				}
			}
		}

		return result;
	}

}
