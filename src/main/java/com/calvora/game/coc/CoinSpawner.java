/*
 * Holds the live coins and an animated coin total: spawnCoins adds coins of value 1 at a point,
 * and updateCoins advances the total, steps every coin toward the target and, on arrival, adds its
 * value to the total and drops it.
 */
package com.calvora.game.coc;

import com.calvora.engine.anim.AnimatedCounter;

import java.util.ArrayList;

public class CoinSpawner {
	private static CoinSpawner instance = null;
	public ArrayList<Coin> coins = new ArrayList<Coin>();
	public AnimatedCounter coinCounter = new AnimatedCounter(17);

	private CoinSpawner() {
	}

	public static CoinSpawner getInstance() {
		if (instance == null) {
			instance = new CoinSpawner();
		}
		return instance;
	}

	public void spawnCoins(int count, float x, float y) {
		for (int i = 0; i < count; i++) {
			coins.add(new Coin(1, x, y));
		}
	}

	public void removeCount(int count) {
		coinCounter.add(-count);
	}

	public int getCount() {
		return coinCounter.getValue();
	}

	public void init() {
		coins.clear();
	}

	public void addCount(int count) {
		coinCounter.setTarget(count);
	}

	public void updateCoins(float x, float y, float z) {
		coinCounter.update();
		for (int i = 0; i < coins.size(); i++) {
			Coin coin = coins.get(i);
			coin.update(x, y, z);
			if (coin.arrived) {
				coinCounter.add(coin.value);
				coins.remove(i);
				// Stepping i back keeps the coin that shifted into slot i from being skipped.
				--i;
			}
		}
	}
}
