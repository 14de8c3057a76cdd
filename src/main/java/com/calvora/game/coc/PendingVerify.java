/*
 * One queued purchase verification; getRetryDelay backs off from 30 to 60 once retryCount passes
 * 6, and to 120 past 10.
 */
package com.calvora.game.coc;

public class PendingVerify {
	public String packageName;
	public String receipt;
	public String signature;
	public String transactionId;
	public long lastAttemptTime;
	public int retryCount;

	public int getRetryDelay() {
		if (this.retryCount > 10) {
			return 120;
		}
		if (this.retryCount > 6) {
			return 60;
		}
		return 30;
	}
}
