/*
 * Switches the device between 60 and 30 frames per second from measured frame times: a high-FPS
 * flag flips with hysteresis, and only in game states 0 and 3, more than 7 time units after the
 * last switch, low FPS throttles to 30 and recovery restores 60.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;
import com.calvora.gesture.Device;

public class FpsGovernor {
	private static FpsGovernor instance = null;
	public boolean throttled;
	public boolean highFpsMode;
	private Device engine = Device.getInstance();
	private long lastChangeTime;

	private FpsGovernor() {
	}

	public static FpsGovernor getInstance() {
		if (instance == null) {
			instance = new FpsGovernor();
		}
		return instance;
	}

	public void adjustFrameRate(long startTime) {
		int fps = (int) (1000.0 / this.engine.getFrameTime(2));
		// High mode turns on above 85 fps and off below 65, so readings between leave it
		// unchanged.
		if (this.highFpsMode) {
			if (fps < 65) {
				this.highFpsMode = false;
			}
		} else if (fps > 85) {
			this.highFpsMode = true;
		}
		if (Clock.currentTime() - this.lastChangeTime > 7L
				&& (VillageScene.gameState.getState() == 0 || VillageScene.gameState.getState() == 3)) {
			if (this.throttled) {
				if (VillageScene.gameState.getState() == 0) {
					// State 0 recovers on an estimate: frame time 2 minus half of frame time 0;
					// e.g. 25 and 10 give 1000/20 = 50, just enough.
					if ((int) (1000.0 / (this.engine.getFrameTime(2) - this.engine.getFrameTime(0) / 2.0)) >= 50) {
						this.throttled = false;
						this.engine.setFps(60);
						this.lastChangeTime = Clock.currentTime();
					}
				} else if (fps > 70) {
					this.throttled = false;
					this.engine.setFps(60);
					this.lastChangeTime = Clock.currentTime();
				}
			} else if (VillageScene.gameState.getState() == 0) {
				// State 0 also waits until more than 30 units have passed since startTime before
				// throttling.
				if (fps < 45 && Clock.currentTime() - startTime > 30L) {
					this.throttled = true;
					this.engine.setFps(30);
					this.lastChangeTime = Clock.currentTime();
				}
			} else if (fps < 50) {
				this.throttled = true;
				this.engine.setFps(30);
				this.lastChangeTime = Clock.currentTime();
			}
		}
	}
}
