/*
 * A named UIPanel whose update override has an empty body, so the inherited update does not run.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ui.UIPanel;

public class SceneStage extends UIPanel {

	public SceneStage(String name) {
		super(name);
	}

	@Override
	protected void update() {
	}
}
