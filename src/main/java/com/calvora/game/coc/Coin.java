/*
 * One coin that drifts in a random direction for about 15 updates, then homes on a target with
 * rising speed until it arrives; every update also eases its altitude and sets its screen shadow
 * position and drawn radius.
 */
package com.calvora.game.coc;

import com.calvora.gesture.Device;
import com.calvora.game.coc.util.ConfigTables;

class Coin {
	float posX;
	float posY;
	float shadowX;
	float shadowY;
	float altitude;
	float angle;
	boolean launched;
	int speed;
	int ticks;
	int radius;
	int value;
	boolean arrived;
	private int driftAngle;
	private int driftSpeed;
	/**
	 * Radius curve in percent, indexed by ticks: it rises, falls, then holds at 50.
	 */
	private static final int[] speedTable = new int[]{
			30, 40, 50, 60, 70, 80, 90, 100,
			105, 110, 115, 120, 125, 130, 125, 120,
			115, 110, 105, 100, 90, 80, 70, 60,
			50, 50, 50, 50, 50, 50, 50, 50,
			50, 50, 50, 50, 50, 50, 50
	};
	private static Device engine = Device.getInstance();

	public Coin(int value, float x, float y) {
		this.value = value;
		this.posX = x;
		this.posY = y;
		this.driftSpeed = engine.randomInt() % 30;
		this.driftAngle = engine.randomInt() % 360;
	}

	public void update(float targetX, float targetY, float targetZ) {
		// Every coin, drifting or homing, is pushed along a fixed heading by config value 62
		// divided by 100 and by 0.5939.
		if (!GameSettings.getInstance().driftDisabled) {
			// 5.497787143782138 rad is 315 degrees
			this.posX = (float) ((double) this.posX - (double) ((float) ConfigTables.getInt(62) / 100.0F) * Math.sin(5.497787143782138) / 0.5939);
			this.posY = (float) ((double) this.posY - (double) ((float) ConfigTables.getInt(62) / 100.0F) * Math.cos(5.497787143782138) / 0.5939);
		}
		if (this.launched) {
			this.angle = Device.angleTo(this.posX, this.posY, targetX, targetY);
			this.posX = (float) ((double) this.posX + (double) this.speed * Math.cos((double) this.angle * Math.PI / 180.0));
			this.posY = (float) ((double) this.posY + (double) this.speed * Math.sin((double) this.angle * Math.PI / 180.0));
			// Speed starts at 0 and gains 4 per homing tick until it is 160 or more.
			if (this.speed < 160) {
				this.speed += 4;
			}
			float dx = this.posX - targetX;
			float dy = this.posY - targetY;
			// Squared-distance test: arrival means within 100 units, since 100 squared is 10000.
			if (dx * dx + dy * dy < 10000.0F) {
				this.arrived = true;
			}
		} else {
			// ticks is read before its increment, so the 16th update (ticks 15) sets launched but
			// still drifts; homing starts on the next update.
			if (this.ticks > 14) {
				this.launched = true;
			}
			this.posX = (float) ((double) this.posX + (double) this.driftSpeed * Math.cos((double) this.driftAngle * Math.PI / 180.0));
			this.posY = (float) ((double) this.posY + (double) this.driftSpeed * Math.sin((double) this.driftAngle * Math.PI / 180.0));
		}
		this.altitude = Device.getInstance().approach(this.altitude, targetZ, 20.0F);
		this.shadowX = VillageScene.gridToScreenX(this.posX, this.posY);
		this.shadowY = VillageScene.gridToScreenY(this.posX, this.posY, this.altitude);
		// Example: at tick 12 the table gives 130, so radius = 130*150/100 = 195; past the table's
		// end it stays 50*150/100 = 75.
		if (this.ticks < speedTable.length) {
			this.radius = speedTable[this.ticks] * 150 / 100;
		} else {
			this.radius = speedTable[speedTable.length - 1] * 150 / 100;
		}
		++this.ticks;
	}
}
