/*
 * Defines the attack-mode states as int ids for the shared StateMachine base, along with a table
 * that maps each allowed source and target pair to a transition id. setState lets the base class
 * decide whether a change is accepted and passes on a refusal. update passes a private timer to
 * Device.approach with target 60 and step 1 while in ATTACK, FLY_OUT or SCORE, and with target 0
 * and step 2 in every other state.
 */
package com.calvora.game.coc.attack;

import com.calvora.gesture.Device;
import com.calvora.gesture.StateMachine;

public class AttackStateMachine extends StateMachine {
	/*
	 * Defensive States
	 */
	public final static int STATE_BASE = 0;

	/*
	 * Offensive States
	 */
	public final static int STATE_SEARCHING = 1;
	public final static int STATE_SCOUT = 2;
	public final static int STATE_ATTACK = 3;
	public final static int STATE_FLY_OUT = 4;
	public final static int STATE_SCORE = 5;
	public final static int STATE_INIT = 6;

	/**
	 * Indexed by state id, so the order must follow the constants; for example
	 * stateNames[STATE_SCORE] is SCORE.
	 */
	public static final String[] stateNames = { "BASE", "SEARCHING", "SCOUT", "ATTACK", "FLY_OUT", "SCORE", "INIT" };

	// each row: { source state, target state, transition id }
	private static final int[][] transitions = {
			/*
			 * Defense States
			 */
			{ STATE_BASE, STATE_SEARCHING, 0 }, // 0
			/*
			 * Attack States
			 */
			{ STATE_SCOUT, STATE_ATTACK, 2 }, // 1
			{ STATE_ATTACK, STATE_FLY_OUT, 3 }, // 2
			{ STATE_FLY_OUT, STATE_SCORE, 4 }, // 3
			{ STATE_SCORE, STATE_INIT, 5 }, // 4
			{ STATE_INIT, STATE_BASE, 6 }, // 5
			{ STATE_SEARCHING, STATE_SCOUT, 7 }, // 6
			{ STATE_SCOUT, STATE_SEARCHING, 8 }, // 7
			{ STATE_SEARCHING, STATE_BASE, 9 }, // 8
			{ STATE_SCOUT, STATE_BASE, 10 }, // 9
			{ STATE_ATTACK, STATE_INIT, 9 }, // 10
	};

	private int timer;

	@Override
	public boolean setState(int stateId) {
		boolean success = super.setState(stateId);
		// When the base class rejects the change, return here so that no transition lookup runs on
		// a state that did not change.
		if (!success) {
			return false;
		}
		if (findTransition(getPreviousState(), getState()) != -1) {

		}
		return true;
	}

	@Override
	protected void update() {
		if (getState() == STATE_ATTACK || getState() == STATE_FLY_OUT || getState() == STATE_SCORE) {
			timer = Device.getInstance().approach(timer, 60, 1);
		} else {
			timer = Device.getInstance().approach(timer, 0, 2);
		}
	}

	/**
	 * Scans the rows in order and returns the stored id of the first row whose source and target
	 * both match, or -1. For example (STATE_SCOUT, STATE_ATTACK) returns 2, while (STATE_ATTACK,
	 * STATE_SCOUT) has no row and returns -1.
	 */
	private int findTransition(int sourceState, int targetState) {
		for (int i = 0; i < transitions.length; i++) {
			if (sourceState == transitions[i][0] && targetState == transitions[i][1]) {
				return transitions[i][2];
			}
		}
		return -1;
	}
}
