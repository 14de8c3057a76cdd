/*
 * Tracks a troop drag gesture through free, picked, moving (green or red), dropped on red, and
 * adding (green or red) states, with a table of allowed source and target pairs. Changes go
 * through the StateMachine base. After an accepted change whose table id is 3, the move from
 * MOVE_GREEN back to PICK, GameContext is told to reset its special buildings. update does no
 * per-frame work, and setMode is another name for setState.
 */
package com.calvora.game.coc.attack;

import com.calvora.gesture.StateMachine;
import com.calvora.game.coc.GameContext;

public class TroopDragStateMachine extends StateMachine {
	public final static int STATE_FREE = 0;
	public final static int STATE_PICK = 1;

	public final static int STATE_MOVE_GREEN = 2;
	public final static int STATE_MOVE_RED = 3;
	public final static int STATE_DROP_RED = 4;

	public final static int STATE_ADD_GREEN = 5;
	public final static int STATE_ADD_RED = 6;

	/**
	 * Listed in state-id order, so stateNames[stateId] gives the label; for example index 4 is
	 * DROP_RED.
	 */
	public static final String[] stateNames = { "FREE", "PICK", "MOVE_GREEN", "MOVE_RED", "DROP_RED", "ADD_GREEN", "ADD_RED" };

	// each row: { source state, target state, transition id }
	private static final int[][] transitions = {
			{ STATE_FREE, STATE_PICK, 0 }, // 0

			{ STATE_PICK, STATE_FREE, 1 }, // 1
			{ STATE_PICK, STATE_MOVE_GREEN, 2 }, // 2
			{ STATE_MOVE_GREEN, STATE_PICK, 3 }, // 3
			{ STATE_MOVE_GREEN, STATE_MOVE_RED, 4 }, // 4
			{ STATE_MOVE_RED, STATE_MOVE_GREEN, 5 }, // 5
			{ STATE_DROP_RED, STATE_FREE, 6 }, // 6
			{ STATE_MOVE_RED, STATE_DROP_RED, 7 }, // 7
			{ STATE_DROP_RED, STATE_MOVE_RED, 8 }, // 8
			{ STATE_PICK, STATE_MOVE_RED, 9 }, // 9

			{ STATE_FREE, STATE_ADD_GREEN, 10 }, // 10
			{ STATE_ADD_GREEN, STATE_ADD_RED, 11 }, // 11
			{ STATE_ADD_RED, STATE_ADD_GREEN, 12 }, // 12
			{ STATE_ADD_GREEN, STATE_FREE, 13 }, // 13
			{ STATE_ADD_RED, STATE_FREE, 14 }, // 14

			{ STATE_FREE, STATE_ADD_RED, 15 }, // 15
			{ STATE_ADD_GREEN, STATE_PICK, 16 }, // 16

	};

	@Override
	public boolean setState(int stateId) {
		boolean success = super.setState(stateId);
		// A refused change returns before any side effect, so resetSpecialBuildings never runs for
		// a rejected state.
		if (!success) {
			return false;
		}
		// Only the pair (MOVE_GREEN, PICK) maps to id 3. The reset therefore happens only when a
		// pick returns from green movement, not when ADD_GREEN goes back to PICK, which is id 16.
		if (findTransition(getPreviousState(), getState()) == 3) {
			GameContext.getInstance().resetSpecialBuildings();
		}
		if (findTransition(getPreviousState(), getState()) != -1) {

		}
		return true;
	}

	@Override
	protected void update() {

	}

	/**
	 * Linear search of the table that returns the id of the first matching row, or -1 when the
	 * pair is absent; for example (STATE_FREE, STATE_DROP_RED) gives -1.
	 */
	private int findTransition(int sourceState, int targetState) {
		for (int i = 0; i < transitions.length; i++) {
			if (sourceState == transitions[i][0] && targetState == transitions[i][1]) {
				return transitions[i][2];
			}
		}
		return -1;
	}

	/**
	 * Gives the same result as setState, including the reset of special buildings on transition id
	 * 3.
	 */
	public boolean setMode(int stateId) { return setState(stateId); }
}
