/*
 * One shared list of integer ids; duplicates are kept, and getIds returns the live list, so
 * changes made through it affect the shared instance.
 */
package com.calvora.game.coc;

import java.util.ArrayList;

public class PendingIdList {
	private static PendingIdList instance = null;
	private ArrayList<Integer> ids = new ArrayList<Integer>();

	private PendingIdList() {
	}

	public static PendingIdList getInstance() {
		if (instance == null) {
			instance = new PendingIdList();
		}
		return instance;
	}

	public void addId(int id) {
		ids.add(id);
	}

	public void clear() {
		ids.clear();
	}

	public ArrayList<Integer> getIds() {
		return ids;
	}
}
