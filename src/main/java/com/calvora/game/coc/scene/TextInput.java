package com.calvora.game.coc.scene;

import com.calvora.core.ui.UIPanel;

/**
 * Panel that adds one empty-named inner panel as its child when constructed.
 */
public class TextInput extends UIPanel {	
	
	UIPanel innerPanel = new UIPanel("");
	
	public TextInput(String name) {
		super(name);
		addChild(innerPanel);
	}
	
	@Override
	protected String getTypeName() {
		return "ScenePVPUIPanel";
	}

	
	
}
