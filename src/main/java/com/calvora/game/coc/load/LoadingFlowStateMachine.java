/*
 * Models the startup and session flow. It runs from logo and language texts through first loading
 * (optionally via the tutorial), game loading, sign-in, server login and game data load, and into
 * the in-game state with its detours. The table records which source and target pairs carry a
 * transition id. setState lets the StateMachine base decide whether a change is accepted and only
 * returns that verdict, and update does no per-frame work. Paths come back to GAME_LOGO after
 * login or data-load failure or an account switch, and to GAME from GAE_LOAD_GAME_DATA, RELOAD_CSV
 * or the language-reload fade.
 */
package com.calvora.game.coc.load;

import com.calvora.gesture.StateMachine;

public class LoadingFlowStateMachine extends StateMachine {
	public final static int STATE_UWAN_LOGO = 0;

	public final static int STATE_LOADING_LANGUAGE_TEXTS = 1;

	/**
	 * Leaves either straight to LOADING_GAME (id 2) or through TUTORIAL_1 (ids 50 and 51).
	 */
	public final static int STATE_FIRST_LOADING = 2;

	public final static int STATE_LOADING_GAME = 3;

	/**
	 * Hub for the in-game detours: rows leave it for RELOAD_CSV, the language-reload fade,
	 * SYSTEM_MAINTENANCE, RELOAD_GAME, ANYONE_THERE, TAKE_A_BREAK, GAME_LOGO and SWITCH_ACCOUNT.
	 */
	public final static int STATE_GAME = 4;

	/**
	 * Choice point for sign-in, with rows leading to Google, guest or Facebook sign-in. It is
	 * re-entered after login or data-load failure, from LOADED_GAME_100_PERCENT, GAME,
	 * SWITCH_ACCOUNT and the Google and Facebook sign-in states.
	 */
	public final static int STATE_GAME_LOGO = 5;

	public final static int STATE_RELOAD_IMAGES = 6;

	public final static int STATE_CONNECT_GOOGLE_SIGN_IN = 7;

	/**
	 * Entered from each of the three sign-in states, from LOADED_GAME_100_PERCENT, and back from
	 * YOU_ARE_UNDER_ATTACK_LOGIN. It leaves for GAE_LOGIN_FAIL, GAE_LOAD_GAME_DATA or
	 * YOU_ARE_UNDER_ATTACK_LOGIN.
	 */
	public final static int STATE_GAE_LOGIN = 8;

	public final static int STATE_GAE_LOGIN_SUCCESS = 9;

	public final static int STATE_GAE_LOGIN_FAIL = 10;

	public final static int STATE_RELOAD_CSV = 11;

	public final static int STATE_LOADED_GAME_100_PERCENT = 12;

	/**
	 * Reached from GAE_LOGIN, LOADED_GAME_100_PERCENT, RELOAD_GAME, and back from
	 * YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA. Rows lead from it to GAME, GAME_LOGO, RELOAD_CSV,
	 * GAE_LOAD_GAME_DATA_FAIL or YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA.
	 */
	public final static int STATE_GAE_LOAD_GAME_DATA = 13;

	public final static int STATE_GAE_LOAD_GAME_DATA_FAIL = 14;

	public final static int STATE_GAE_LOAD_GAME_DATA_SUCCESS = 15;

	public final static int STATE_CONNECT_GUEST_SIGN_IN = 16;

	public final static int STATE_TEST_GOOGLE_SIGN_IN = 17;

	public final static int STATE_RELOAD_LANGUAGE_TEXTS_BY_PC = 18;

	public final static int STATE_RELOAD_LANGUAGE_TEXTS_FROM_SETTINGS = 19;

	public final static int STATE_FADING_FROM_GAME_TO_RELOAD_LANGUAGE = 20;

	public final static int STATE_FADING_FROM_RELOAD_LANGUAGE_TO_GAME = 21;

	/**
	 * No row has this state as its source, so findTransition returns -1 for any move out of it.
	 */
	public final static int STATE_SYSTEM_MAINTENANCE = 22;

	/**
	 * Entered from GAME, ANYONE_THERE or TAKE_A_BREAK, and its only row leads on to
	 * GAE_LOAD_GAME_DATA (id 35).
	 */
	public final static int STATE_RELOAD_GAME = 23;

	public final static int STATE_ANYONE_THERE = 24;

	public final static int STATE_CONNECT_FACEBOOK_SIGN_IN = 25;

	public final static int STATE_TAKE_A_BREAK = 26;

	public static final int STATE_TUTORIAL_1 = 27;

	public static final int STATE_YOU_ARE_UNDER_ATTACK_LOGIN = 28;
	
	public static final int STATE_YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA = 29;
	
	public static final int STATE_SWITCH_ACCOUNT = 30;

	/**
	 * Labels run in state-id order from 0 to 30, so stateNames[STATE_SWITCH_ACCOUNT] is the last
	 * entry; a new state needs its label at the matching index.
	 */
	protected static final String[] stateNames = { "UWAN_LOGO", "LOADING_LANGUAGE_TEXTS", "FIRST_LOADING", "LOADING_GAME", "GAME", "GAME_LOGO", "RELOAD_IMAGES", "CONNECT_GOOGLE_SIGN_IN", "GAE_LOGIN", "GAE_LOGIN_SUCCESS", "GAE_LOGIN_FAIL", "RELOAD_CSV", "LOADED_GAME_100_PERCENT", "GAE_LOAD_GAME_DATA", "GAE_LOAD_GAME_DATA_FAIL", "GAE_LOAD_GAME_DATA_SUCCESS", "CONNECT_GUEST_SIGN_IN", "TEST_GOOGLE_SIGN_IN", "RELOAD_LANGUAGE_TEXTS_BY_PC", "RELOAD_LANGUAGE_TEXTS_FROM_SETTINGS", "FADING_FROM_GAME_TO_RELOAD_LANGUAGE", "FADING_FROM_RELOAD_LANGUAGE_TO_GAME", "SYSTEM_MAINTENANCE", "RELOAD_GAME", "ANYONE_THERE", "CONNECT_FACEBOOK_SIGN_IN", "TAKE_A_BREAK", "STATE_TUTORIAL_1", "YOU_ARE_UNDER_ATTACK_LOGIN", "YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA" , "STATE_SWITCH_ACCOUNT" };

	// each row: { source state, target state, transition id }
	private static final int[][] transitions = {
			// 0-1
			{ STATE_UWAN_LOGO, STATE_LOADING_LANGUAGE_TEXTS, 0 },

			// 1-2
			{ STATE_LOADING_LANGUAGE_TEXTS, STATE_FIRST_LOADING, 1 },

			// 2-3
			{ STATE_FIRST_LOADING, STATE_LOADING_GAME, 2 },

			// 5-7
			{ STATE_GAME_LOGO, STATE_CONNECT_GOOGLE_SIGN_IN, 3 },

			// 7-8
			{ STATE_CONNECT_GOOGLE_SIGN_IN, STATE_GAE_LOGIN, 4 },

			// 8-10
			{ STATE_GAE_LOGIN, STATE_GAE_LOGIN_FAIL, 6 },

			// 10-5
			{ STATE_GAE_LOGIN_FAIL, STATE_GAME_LOGO, 7 },

			// 4-11
			{ STATE_GAME, STATE_RELOAD_CSV, 10 },

			// 11-4
			{ STATE_RELOAD_CSV, STATE_GAME, 11 },

			// 3-12
			{ STATE_LOADING_GAME, STATE_LOADED_GAME_100_PERCENT, 12 },

			// 12-5
			{ STATE_LOADED_GAME_100_PERCENT, STATE_GAME_LOGO, 13 },

			// 8-13
			{ STATE_GAE_LOGIN, STATE_GAE_LOAD_GAME_DATA, 15 },

			// 13-14
			{ STATE_GAE_LOAD_GAME_DATA, STATE_GAE_LOAD_GAME_DATA_FAIL, 17 },

			// 14-5
			{ STATE_GAE_LOAD_GAME_DATA_FAIL, STATE_GAME_LOGO, 18 },

			// 13-4
			{ STATE_GAE_LOAD_GAME_DATA, STATE_GAME, 19 },

			// 12-13
			{ STATE_LOADED_GAME_100_PERCENT, STATE_GAE_LOAD_GAME_DATA, 20 },

			// 13-5
			{ STATE_GAE_LOAD_GAME_DATA, STATE_GAME_LOGO, 21 },

			// 13-11
			{ STATE_GAE_LOAD_GAME_DATA, STATE_RELOAD_CSV, 22 },

			// 5-16
			{ STATE_GAME_LOGO, STATE_CONNECT_GUEST_SIGN_IN, 23 },

			// 16-8
			{ STATE_CONNECT_GUEST_SIGN_IN, STATE_GAE_LOGIN, 24 },

			// 4-20
			{ STATE_GAME, STATE_FADING_FROM_GAME_TO_RELOAD_LANGUAGE, 29 },

			// 20-19
			{ STATE_FADING_FROM_GAME_TO_RELOAD_LANGUAGE, STATE_RELOAD_LANGUAGE_TEXTS_FROM_SETTINGS, 30 },

			// 19-21
			{ STATE_RELOAD_LANGUAGE_TEXTS_FROM_SETTINGS, STATE_FADING_FROM_RELOAD_LANGUAGE_TO_GAME, 31 },

			// 21-4
			{ STATE_FADING_FROM_RELOAD_LANGUAGE_TO_GAME, STATE_GAME, 32 },

			// 4-22
			{ STATE_GAME, STATE_SYSTEM_MAINTENANCE, 33 },

			// 4-23
			{ STATE_GAME, STATE_RELOAD_GAME, 34 },

			// 23-13
			{ STATE_RELOAD_GAME, STATE_GAE_LOAD_GAME_DATA, 35 },

			// 4-24
			{ STATE_GAME, STATE_ANYONE_THERE, 36 },

			// 24-23
			{ STATE_ANYONE_THERE, STATE_RELOAD_GAME, 37 },

			// 4-5
			{ STATE_GAME, STATE_GAME_LOGO, 38 },

			// 5-25
			{ STATE_GAME_LOGO, STATE_CONNECT_FACEBOOK_SIGN_IN, 39 },

			// 25-8
			{ STATE_CONNECT_FACEBOOK_SIGN_IN, STATE_GAE_LOGIN, 40 },

			// 4-26
			{ STATE_GAME, STATE_TAKE_A_BREAK, 41 },

			// 26-23
			{ STATE_TAKE_A_BREAK, STATE_RELOAD_GAME, 42 },

			// 12-8
			{ STATE_LOADED_GAME_100_PERCENT, STATE_GAE_LOGIN, 43 },

			// 7-5
			{ STATE_CONNECT_GOOGLE_SIGN_IN, STATE_GAME_LOGO, 44 },

			// 25-5
			{ STATE_CONNECT_FACEBOOK_SIGN_IN, STATE_GAME_LOGO, 45 },

			// 8-28
			{ STATE_GAE_LOGIN, STATE_YOU_ARE_UNDER_ATTACK_LOGIN, 46 },

			// 28-8
			{ STATE_YOU_ARE_UNDER_ATTACK_LOGIN, STATE_GAE_LOGIN, 47 },

			// 13-29
			{ STATE_GAE_LOAD_GAME_DATA, STATE_YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA, 48 },

			// 29-13
			{ STATE_YOU_ARE_UNDER_ATTACK_LOAD_GAME_DATA, STATE_GAE_LOAD_GAME_DATA, 49 },

			// 2-27
			{ STATE_FIRST_LOADING, STATE_TUTORIAL_1, 50 },

			// 27-3
			{ STATE_TUTORIAL_1, STATE_LOADING_GAME, 51 },

			// 4-30
			{ STATE_GAME, STATE_SWITCH_ACCOUNT, 52 },

			// 30-5
			{ STATE_SWITCH_ACCOUNT, STATE_GAME_LOGO, 53 },

	};

	@Override
	public boolean setState(int stateId) {
		boolean success = super.setState(stateId);
		// A refused change returns here, before any transition lookup.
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
	 * Returns the id of the first row matching both states, or -1. The ids skip values and are not
	 * row positions: for example (STATE_GAME, STATE_RELOAD_CSV) gives 10 although it is the eighth
	 * row, and (STATE_GAE_LOGIN, STATE_GAE_LOGIN_FAIL) gives 6.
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
