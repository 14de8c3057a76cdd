/*
 * Runs a three-state startup sequence. From NULL the flow either shows the logo and then moves to
 * LOADING, or goes to LOADING directly; those rows carry ids 0, 1 and 2. The StateMachine base
 * decides each change, and update does no per-frame work.
 */
package com.calvora.game.coc.load;

import com.calvora.gesture.StateMachine;

public class LogoLoadingStateMachine extends StateMachine {
	public static final int STATE_NULL = 0;
	public static final int STATE_UWAN_LOGO = 1;

	public static final int STATE_LOADING = 2;

	/**
	 * Labels in state-id order, so stateNames[STATE_LOADING] is LOADING.
	 */
	protected static final String[] stateNames = { "NULL", "UWAN_LOGO", "LOADING" };

	// each row: { source state, target state, transition id }
	private static final int[][] transitions = {
			// null -> uwan_logo
			{ STATE_NULL, STATE_UWAN_LOGO, 0 },

			// uwan_logo -> loading
			{ STATE_UWAN_LOGO, STATE_LOADING, 1 },

			// null -> loading
			{ STATE_NULL, STATE_LOADING, 2 },
	};

	@Override
	public boolean setState(int stateId) {
		boolean success = super.setState(stateId);
		if (!success) {
			return false;
		}

		if (findTransition(getPreviousState(), getState()) != -1) {

		}
		return true;
	}

	@Override
	protected void update() {

	}

	/**
	 * Returns the id of the first matching row, or -1; for example (STATE_LOADING, STATE_NULL) has
	 * no row and gives -1.
	 */
	private int findTransition(final int sourceState, final int targetState) {
		for (int i = 0; i < transitions.length; i++) {
			if (sourceState == transitions[i][0] && targetState == transitions[i][1]) {
				return transitions[i][2];
			}
		}
		return -1;
	}
}
