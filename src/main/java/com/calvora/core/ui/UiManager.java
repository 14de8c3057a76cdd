package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;

/**
 * Singleton that holds the widget tree and routes rendering and input to it.
 */
public class UiManager {
	/**
	 * Advanced once per update after the tree is ticked; widgets time presses against it.
	 */
	private static int frameCounter;
	public static final int MODE_FADE_OUT = 1;
	/**
	 * These values are the fadeMode codes read by Widget; 0 means no fade.
	 */
	public static final int MODE_FADE_IN = 3;
	
	private static UiManager instance;
	public static Button broadcast = new Button("Broadcast");
	
	/**
	 * The widget matrix contains all widgets to be drawn on the screen.
	 */
	private UIPanel matrix = new UIPanel("Matrix");
	private UiManager() {
		
	}
	
	public static int getFrame() {
		return frameCounter;
	}
	
	/**
	 * @return Get the singleton object of this class
	 */
	public static UiManager getInstance() {
		// First access builds the tree with the message buffer and a hidden broadcast button.
		if (instance == null) {
			instance = new UiManager();
			instance.addWidget(MessageBuffer.getInstance());
			instance.addWidget(broadcast);
			broadcast.setHidden(true);
		}
		return instance;
	}
	
	/**
	 * Adds a widget to the widget matrix. All widgets to be drawn on screen are located in this instance.
	 * 
	 * @param widget Widget to be added
	 */
	public void addWidget(Widget widget) {
		matrix.addChild(widget);
	}
	
	/**
	 * Routes a fling to the widget matrix.
	 * 
	 * @param pointer          Touch pointer id
	 * @param speed            Fling speed
	 * @param angle            Fling angle in degrees
	 */
	public void dispatchTouch(int pointer, float speed, float angle) {
		matrix.dispatchTouch(pointer, speed, angle);
	}
	
	/**
	 * Routes a hover event to the widget matrix.
	 * 
	 * @param pointer          Touch pointer id
	 * @param type             touch event type
	 * @param x                Touch event x coordinate
	 * @param y                Touch event y coordinate
	 * @param movementModifier Extra event value passed on to the widgets
	 */
	public void dispatchHover(int pointer, int type, int x, int y, int movementModifier) {
		matrix.handleHover(pointer, type, x, y, movementModifier);
	}
	
	/**
	 * @param pointer          Touch pointer id
	 * @param type             touch event type
	 * @param x                Touch event x coordinate
	 * @param y                Touch event y coordinate
	 * @param movementModifier Extra event value passed on to the widgets
	 */
	public void dispatchTouchDown(int pointer, int type, int x, int y, int movementModifier) {
		matrix.handleTouchDown(pointer, type, x, y, movementModifier);
	}
	
	/**
	 * @param pointer          Touch pointer id
	 * @param type             touch event type
	 * @param x                Touch event x coordinate
	 * @param y                Touch event y coordinate
	 * @param movementModifier Extra event value passed on to the widgets
	 */
	public void dispatchTouchUp(int pointer, int type, int x, int y, int movementModifier) {
		matrix.handleTouchUp(pointer, type, x, y, movementModifier);
	}
	
	/**
	 * @param drawCommands DrawCommands to be used
	 */
	public void render(DrawCommand[] drawCommands) {
		matrix.render(drawCommands);
	}

	/**
	 * Tick needs to be called every running cycle.
	 */
	public void update() {
		matrix.tick(0);		
		// Every 60 frames the buffer and a visible broadcast are raised; the buffer is raised last
		// so it ends on top.
		if (frameCounter % 60 == 0) {
			if (!broadcast.isHidden()) {
				matrix.bringToFront(broadcast);
			}
			matrix.bringToFront(MessageBuffer.getInstance());
		}
		frameCounter++;

	}
}
