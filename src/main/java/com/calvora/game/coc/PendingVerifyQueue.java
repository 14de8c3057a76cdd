/*
 * Retries purchase verifications: enqueue stores up to 30 requests, update acts on every 30th call
 * by resending the oldest as command 3001 once its delay has passed, and removeTransaction drops
 * the first entry whose id matches.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;
import com.calvora.analytics.EventLogger;

import java.util.ArrayList;

public class PendingVerifyQueue {
	private static PendingVerifyQueue instance = null;
	public ArrayList<PendingVerify> pending = new ArrayList<PendingVerify>();
	private int tick;

	private PendingVerifyQueue() {
	}

	public static PendingVerifyQueue getInstance() {
		if (instance == null) {
			instance = new PendingVerifyQueue();
		}
		return instance;
	}

	public void enqueue(String packageName, String receipt, String signature, String transactionId) {
		// Requests beyond 30 pending are dropped without notice.
		if (pending.size() < 30) {
			PendingVerify obj = new PendingVerify();
			obj.packageName = packageName;
			obj.receipt = receipt;
			obj.signature = signature;
			obj.transactionId = transactionId;
			obj.lastAttemptTime = Clock.currentTime();
			pending.add(obj);
		}
	}

	public void removeTransaction(String transactionId) {
		for (int i = 0; i < pending.size(); i++) {
			// transactionId must be non-null, as equals is called on it.
			if (transactionId.equals(pending.get(i).transactionId)) {
				pending.remove(i);
				break;
			}
		}
	}

	public void update() {
		// Only the head is retried, so later entries wait until it is removed.
		if (tick % 30 == 0 && pending.size() > 0) {
			PendingVerify obj = pending.get(0);
			if (Clock.currentTime() - obj.lastAttemptTime > obj.getRetryDelay()) {
				ServerCommandHandler.getInstance().sendWithFourStrings(3001, obj.packageName, obj.receipt, obj.signature, obj.transactionId);
				obj.lastAttemptTime = Clock.currentTime();
				++obj.retryCount;
				EventLogger.logEvent("RetryIAPVerify");
				// retryCount is raised first, so the entry is dropped right after its 21st send.
				if (obj.retryCount > 20) {
					pending.remove(0);
					EventLogger.logEvent("RetryIAPVerifyFail20Times");
				}
			}
		}
		++tick;
	}
}
