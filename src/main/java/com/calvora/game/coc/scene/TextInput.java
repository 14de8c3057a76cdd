package com.calvora.game.coc.scene;

import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.Widget;

/**
 * Panel that adds one empty-named inner panel as its child when constructed.
 */
public class TextInput extends UIPanel {	
	
	UIPanel innerPanel = new UIPanel("");
	UIPanel content = innerPanel;
	
	public TextInput(String name) {
		super(name);
		addChild(innerPanel);
	}
	
	/** Buttons of the battle tutorial and the scouting scene are shown in this panel. */
	public void addButton(Widget button) {
		addChild(button);
	}

	public void setOwner(Widget scene) {
		addChild(scene);
	}

	@Override
	protected String getTypeName() {
		return "ScenePVPUIPanel";
	}

	
	
}
