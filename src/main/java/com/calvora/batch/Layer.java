package com.calvora.batch;

import java.util.ArrayList;

/**
 * Helper class for rendering
 */
public class Layer {
    
	/**
	 * Created on the first getInstance() call. The private constructor allows no other instances.
	 */
	private static Layer instance = null;

    private ArrayList<Object> items = new ArrayList<Object>();
	
	private Layer() {
	}
	
	/**
	 * Instance of the layer
	 * @return
	 */
	public static Layer getInstance() {
		if (instance == null) {
			instance = new Layer();
		}
		
		return instance;
	}
	
	public void drawText(String text, int textId, int fontId, int size) {
		
	}
}
