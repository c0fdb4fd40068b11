package com.telsanor.platform.android;

/**
 * 세션 콜백 인터페이스<br/>
 * 로그인 모듈 동작 결과를 처리할 로그인 콜백 인터페이스
 *
 */
public interface SessionCallback {
	/**
	 * Receives the result of the login module: opened, closed or failed.
	 */
	public void onSessionOpened(Session session);

	public void onSessionClosed();
	
	public void onFailure(TelsanorException exception);
}
