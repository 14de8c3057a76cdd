/*
 * Paces repeated attempts with growing delays: init starts the schedule, shouldRetry turns true
 * once the current delay has passed since the last attempt, retry records an attempt and moves to
 * the next delay, and stop switches it off until init.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;

public class RetryPolicy {
	private static int retryIndex;
	private static long lastRetryTime;
	/**
	 * Delays in Clock.currentTimeMillis units; after eight retries the index runs past the end and
	 * shouldRetry stays false until init.
	 */
	private static int[] retryDelays = new int[]{2000, 3000, 5000, 7000, 9000, 10000, 10000, 10000};
	private static boolean enabled;

	public static void init() {
		RetryPolicy.enabled = true;
		RetryPolicy.retryIndex = 0;
		RetryPolicy.lastRetryTime = Clock.currentTimeMillis();
	}

	public static boolean shouldRetry() {
		return RetryPolicy.enabled && RetryPolicy.retryIndex >= 0
				&& RetryPolicy.retryIndex < RetryPolicy.retryDelays.length
				&& Clock.currentTimeMillis() > RetryPolicy.lastRetryTime
				+ RetryPolicy.retryDelays[RetryPolicy.retryIndex];
	}

	public static void retry() {
		RetryPolicy.lastRetryTime = Clock.currentTimeMillis();
		++RetryPolicy.retryIndex;
		System.out.println("retryTimes: " + RetryPolicy.retryIndex + ", lastRetryTimeMillis: "
				+ RetryPolicy.lastRetryTime);
	}

	public static void stop() {
		RetryPolicy.enabled = false;
	}
}
