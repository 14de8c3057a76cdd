/*
 * Holds an error text and a response text, both empty at construction.
 */
package com.calvora.game.coc.gae.cmd;

public class ErrorMessages {
	private String errorMessage;
	private String responseMessage;

	public ErrorMessages() {
		this.errorMessage = "";
		this.responseMessage = "";
	}

}
