/*
 * Holds one global static flag and has no behavior of its own.
 */
package com.calvora.ui.config;

public class Settings {
	public static boolean enabled;

	public Settings() {
	}
}
