/*
 * Base for game classes: each construction stores the Clock, Renderer and Device singletons in
 * static fields that every subclass shares.
 */
package com.calvora.game;

import com.calvora.gl.Clock;
import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;

public abstract class GameBase {
	protected static Clock random;
	protected static Renderer graphics;
	protected static Device engine;

	protected GameBase() {
		random = Clock.getInstance();
		graphics = Renderer.getInstance();
		engine = Device.getInstance();
	}
}
