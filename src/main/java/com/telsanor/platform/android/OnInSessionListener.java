/*
 * Receives session open, close and failure events, each paired with a message string.
 */
package com.telsanor.platform.android;

public interface OnInSessionListener {
	public void onSessionOpened(Session session, String message);

	public void onSessionClosed(String message);
	
	public void onFailure(TelsanorException exception, String message);
}
