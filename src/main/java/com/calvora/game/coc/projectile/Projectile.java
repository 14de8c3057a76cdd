/*
 * Moves a projectile through grid space and resolves its impact. launch must run first: it fixes
 * the heading, spawn point, vertical speed and initial screen angle, then sets status 0. In status
 * 0, each updateAI call advances half a step and turns the drawn angle toward the screen motion.
 * It can also re-aim at a locked target, and it ends flight on a hit, a ground impact, or a height
 * or range limit. Status 1 waits two ticks before status 7. Subclasses choose gravity, target
 * locking, drawing, and an onTick hook that runs after every call.
 */
package com.calvora.game.coc.projectile;

import com.calvora.gesture.Device;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.entity.particle.Ring;
import com.calvora.game.coc.entity.particle.Sparkle;
import com.calvora.game.coc.util.ConfigTables;

public abstract class Projectile extends BattleUnit {
	/**
	 * Subclasses use this as a percent size when drawing; launch turns 0 into 100.
	 */
	protected int damage;
	protected float originX;
	protected float originY;
	protected float originZ;
	protected float startX;
	protected float startY;
	protected float targetHeight;
	/**
	 * Length of a full step. updateAI moves half of it per call, and may shorten it once for very
	 * short shots.
	 */
	private float stepLength;
	private float maxDistance;
	private float verticalSpeed;
	/**
	 * When this is 0 the proximity hit check never fires, so flight can end only by ground impact
	 * or a limit.
	 */
	private int hitDamage;
	/**
	 * Hit distance and splash reach; 0 means only the target is damaged.
	 */
	private int radius;
	private int splashRadius;
	private boolean friendlyFire;
	private int hitEffectId;
	private short statusId;
	/**
	 * Stays 0 until the first turn of the drawn angle is seen, then becomes 1 for turns under 180
	 * degrees and 2 for the rest. After that, only turns in the latched direction update angle.
	 */
	private int turnState;
	protected float angle;
	protected float launchAngle;

	public Projectile(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
	}

	@Override
	public final int getType() {
		return 32;
	}

	protected abstract boolean hasGravity();

	protected abstract boolean isLocked();

	@Override
	public final int getBarHeight() {
		return 0;
	}

	public void launch(float originX, float originY, float originZ,
			float startX, float startY, float targetHeight, int damage,
			int hitDamage, int radius, int splashRadius, float stepLength, int trial, float maxDistance,
			BattleUnit target, int hitEffectId, boolean friendlyFire,
			short statusId) {
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.startX = startX;
		this.startY = startY;
		this.targetHeight = targetHeight;
		if (damage == 0) {
			this.damage = 100;
		} else {
			this.damage = damage;
		}

		this.hitDamage = hitDamage;
		this.radius = radius;
		this.splashRadius = splashRadius;
		this.stepLength = stepLength;
		this.maxDistance = maxDistance;
		if (this.hasUpgrade(5070000)) {
			this.target = null;
			this.hitDamage = 0;
		} else {
			this.target = target;
		}

		this.hitEffectId = hitEffectId;
		this.friendlyFire = friendlyFire;
		this.statusId = statusId;
		// heading is in degrees from origin to start point, and stepLength is the distance of
		// one step.
		this.heading = Device.angleBetween(originX, originY, startX,
				startY);
		// The spawn point is trial steps along the heading, e.g. trial 2 with stepLength 10 gives
		// 20 units out.
		this.x = (float) ((double) originX + (double) (trial
				* stepLength)
				* Math.cos((double) this.heading * Math.PI / 180.0D));
		this.y = (float) ((double) originY + (double) (trial
				* this.stepLength)
				* Math.sin((double) this.heading * Math.PI / 180.0D));
		this.z = originZ;
		float dx = originX - startX;
		float dy = originY - startY;
		float distance = (float) Math.sqrt((double) (dx * dx + dy * dy));

		this.turnState = 0;
		this.launchAngle = Device.angleBetween(
				VillageScene.gridToScreenX(originX, originY),
				VillageScene.gridToScreenY(originX, originY, originZ),
				VillageScene.gridToScreenX(startX, startY),
				VillageScene.gridToScreenY(startX, startY, targetHeight));
		if (this.hasGravity()) {
			// Initial climb rate so that the arc under gravity ends at the target height
			float flightTicks = distance / this.stepLength;
			// This matches updateAI, which per call moves by half of stepLength and half of
			// verticalSpeed and removes 0.5 of gravity. Example: distance 100, stepLength 10 and equal
			// heights give 10 ticks and a climb of 5. Origin and start must differ, or flightTicks
			// is 0.
			this.verticalSpeed = (targetHeight - originZ - -1.0F * flightTicks * flightTicks / 2.0F) / flightTicks;
		} else {
			// Without gravity, height changes linearly over distance/stepLength full steps, e.g.
			// distance 100, step 10 and a rise of 50 give 5 per step.
			this.verticalSpeed = (targetHeight - originZ) / (distance / stepLength);
		}

		// Aims the starting angle at the screen point one full step ahead, climb included, so the
		// sprite faces its first movement.
		float nextScreenX = VillageScene.gridToScreenX(
				(float) ((double) this.x + (double) this.stepLength
						* Math.cos((double) this.heading * Math.PI
								/ 180.0D)),
				(float) ((double) this.y + (double) this.stepLength
						* Math.sin((double) this.heading * Math.PI
								/ 180.0D)));
		float nextScreenY = VillageScene.gridToScreenY(
				(float) ((double) this.x + (double) this.stepLength
						* Math.cos((double) this.heading * Math.PI
								/ 180.0D)),
				(float) ((double) this.y + (double) this.stepLength
						* Math.sin((double) this.heading * Math.PI
								/ 180.0D)), this.z + this.verticalSpeed);

		this.angle = Device.angleBetween(this.getScreenKeyA(),
				this.getScreenKeyB(), nextScreenX, nextScreenY);
		// Records the launch screen sample that the turn logic and ArcherArrow's stretch measure
		// against.
		this.lastKeyA = this.getScreenKeyA();
		this.lastKeyB = this.getScreenKeyB();
		this.setStatus(0);
	}

	@Override
	protected void updateAI() {
		float distance;
		switch (this.getStatus()) {
		case 0:
			this.x += (float) (this.stepLength / 2.0F
					* Math.cos((double) this.heading * Math.PI / 180.0D));
			this.y += (float) (this.stepLength / 2.0F
					* Math.sin((double) this.heading * Math.PI / 180.0D));
			this.z += this.verticalSpeed / 2.0F;
			if (this.hasGravity()) {
				this.verticalSpeed += -0.5F;
			}

			// Every third tick, the screen direction from the recorded sample to the current
			// position is compared with the drawn angle.
			if (this.getStateTicks() % 3 == 0) {
				float screenAngle = Device.angleBetween(this.lastKeyA,
						this.lastKeyB, this.getScreenKeyA(),
						this.getScreenKeyB());
				// Example: angle 10 and screenAngle 30 give 20, which is under 180, so turnState
				// latches to 1; screenAngle 350 gives 340 and latches 2.
				if (screenAngle != this.angle && this.turnState == 0
						&& this.getStateTicks() > 0) {
					if ((screenAngle - this.angle + 360.0F) % 360.0F < 180.0F) {
						this.turnState = 1;
					} else {
						this.turnState = 2;
					}
				}

				if (screenAngle != this.angle) {
					if ((screenAngle - this.angle + 360.0F) % 360.0F < 180.0F) {
						if (this.turnState == 1) {
							this.angle = screenAngle;
						}
					} else if (this.turnState == 2) {
						this.angle = screenAngle;
					}
				}
			}

			float previousDirection = this.heading;
			float dx;
			float dy;
			float dz;
			// Only a locked subclass with an active target keeps tracking it; otherwise the target
			// is dropped and the launch start point becomes the goal.
			if (battle.isBuildingActive(this.target) && this.isLocked()) {
				if (this.target.isBlocked()) {
					dx = this.startX - this.target.getCenterX();
					dy = this.startY - this.target.getCenterY();
					dz = this.targetHeight - this.target.getZ();
					// If the aim point lies outside radius of a blocked target, the heading is
					// re-aimed at the target every third tick. A change whose absolute difference
					// modulo 360 exceeds 120 ends the flight.
					if (dx * dx + dy * dy + dz * dz > (float) (this.radius * this.radius)) {
						if (this.getStateTicks() % 3 == 0) {
							this.heading = Device.angleBetween(this.x,
									this.y, this.target.getCenterX(),
									this.target.getCenterY());
							if ((Math.abs(previousDirection - this.heading) + 360.0F) % 360.0F > 120.0F) {
								this.setStatus(1);
							}
						}

						float originDx = this.originX - this.startX;
						float originDy = this.originY - this.startY;
						float originDistance = (float) Math
								.sqrt((double) (originDx * originDx + originDy * originDy));
						// A launch shorter than one step shrinks stepLength to that distance, e.g.
						// a distance of 6 against a step of 10 makes the step 6.
						if (originDistance / this.stepLength < 1.0F) {
							this.stepLength = originDistance;
						}
					}
				}

				dx = this.x - this.target.getCenterX();
				dy = this.y - this.target.getCenterY();
				dz = this.z - this.target.getZ();
			} else {
				this.target = null;
				dx = this.x - this.startX;
				dy = this.y - this.startY;
				dz = this.z - this.targetHeight;
			}

			distance = (float) Math
					.sqrt((double) (dz * dz + (dy * dy + dx * dx)));
			// Half a step is the distance covered per call, so this catches a projectile that
			// would otherwise pass the goal between calls, e.g. radius 0 and stepLength 10 hit
			// within 5.
			if (this.hitDamage != 0
					&& (distance <= (float) this.radius || distance <= this.stepLength / 2.0F)) {
				// Radius 0 damages the target alone; a positive radius adds splash, and passes the
				// target to it when there is one.
				if (this.radius == 0) {
					if (this.target != null) {
						this.target.applyDamage(this.hitDamage,
								this.splashRadius, this.hitEffectId,
								this.friendlyFire, this.statusId, false);
						this.spawnHitEffect(this.hitEffectId);
					}
				} else {
					if (this.target != null) {
						this.target.applyDamage(this.hitDamage,
								this.splashRadius, this.hitEffectId,
								this.friendlyFire, this.statusId, false);
						this.splashDamage(this.radius, this.hitDamage,
								this.splashRadius, this.target,
								this.hitEffectId, this.friendlyFire,
								this.statusId);
					} else {
						this.splashDamage(this.radius, this.hitDamage,
								this.splashRadius, this.hitEffectId,
								this.friendlyFire, this.statusId);
					}

					this.spawnHitEffect(this.hitEffectId);
				}

				// The ring is shown only for a visible target with a splash radius.
				if (this.splashRadius > 0 && this.target != null
						&& !this.target.isInvisible()) {
					Ring ring = new Ring(battle, 50010000, 0, this.radius,
							this.splashRadius);
					ring.setPosition(this.x, this.y, 0.0F);
					battle.addPending(ring);
				}

				this.notifyKill();
				this.setStatus(1);
			} else if (this.z < 0.0F) {
				this.z = 0.0F;
				if (this.radius > 0) {
					this.splashDamage(this.radius, this.hitDamage,
							this.splashRadius, this.hitEffectId,
							this.friendlyFire, this.statusId);
					if (this.splashRadius > 0) {
						Ring ring = new Ring(battle, 50010000, 0,
								this.radius, this.splashRadius);
						ring.setPosition(this.x, this.y, 0.0F);
						battle.addPending(ring);
					}
				}

				this.notifyKill();
				this.setStatus(1);
			} else if (this.z > 3000.0F) {
				this.setStatus(1);
			} else if (this.targetHeight > this.originZ) {
				if (this.hasUpgrade(5060000)) {
					if (this.z > this.targetHeight + 300.0F) {
						this.setStatus(1);
					}
				} else if (this.z > this.targetHeight) {
					this.setStatus(1);
				}
			}

			if (ConfigTables.isConfigEnabled(18)) {
				float travelledX = this.originX - this.x;
				float travelledY = this.originY - this.y;
				float travelledZ = this.originZ - this.z;
				// Compares squared distances to skip a square root; maxDistance is scaled by 100,
				// e.g. 5 allows 500 units from the origin.
				if (travelledX * travelledX + travelledY * travelledY + travelledZ * travelledZ > this.maxDistance
						* this.maxDistance * 100.0F * 100.0F) {
					this.setStatus(7);
				}
			}
			break;
		case 1:
			if (this.getStateTicks() >= 2) {
				this.setStatus(7);
			}
		}

		// Runs in every status, so subclass effects such as BombProjectile's trail continue after
		// flight ends.
		this.onTick();
	}

	protected void onTick() {
	}

	private void spawnHitEffect(int effectId) {
		float effectX = this.x;
		float effectY = this.y;
		float effectZ = this.z;
		int sparkleId;
		// effectId / 10000 picks the sparkle, e.g. 30080005 gives 3008 and sparkle 51010000;
		// unlisted groups still spawn a Sparkle with id 0.
		switch (effectId / 10000) {
		case 3007:
			sparkleId = 51000000;
			break;
		case 3008:
			sparkleId = 51010000;
			break;
		case 3009:
			sparkleId = 51020000;
			break;
		case 3010:
			sparkleId = 51030000;
			break;
		case 3011:
			sparkleId = 51040000;
			break;
		case 3012:
			sparkleId = 51050000;
			break;
		case 3013:
			sparkleId = 51060000;
			break;
		case 3014:
			sparkleId = 51070000;
			break;
		case 3015:
			sparkleId = 51080000;
			break;
		case 4000:
		case 4002:
		case 4003:
			sparkleId = 51100000;
			break;
		case 4001:
			sparkleId = 51090000;
			break;
		default:
			sparkleId = 0;
		}

		Sparkle sparkle = new Sparkle(battle, sparkleId, 0, effectX, effectY, effectZ);
		battle.addPending(sparkle);
	}

	private void notifyKill() {
		// Only type group 506 records id 10005 in PendingIdList; other types do nothing.
		switch (this.getTypeId() / 10000) {
		case 506:
			PendingIdList.getInstance().addId(10005);
		default:
		}
	}

	@Override
	public int getTileWidth() {
		return 0;
	}

	/**
	 * Always disabled, which keeps projectiles out of ProximityTrap's scan.
	 */
	@Override
	public final boolean isDisabled() {
		return true;
	}

	@Override
	public int getSpeedFactor() {
		return 8;
	}
}
