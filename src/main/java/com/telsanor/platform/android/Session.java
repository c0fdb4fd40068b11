package com.telsanor.platform.android;

import com.telsanor.platform.android.model.User;

/**
 * 계정 세션<br/>
 * 세션을 생성한 계정 정보를 보관한다.
 *
 */
public class Session {

	/**
	 * Per-instance lock. The user is set once in the constructor and read under this lock.
	 */
	private final Object INSTANCE_LOCK = new Object();
	private User user;

	public Session(User user) {
		this.user = user;
	}

	/**
	 * 세션을 생성한 계정 정보를 반환.
	 * 
	 * @return User 객체.
	 */
	public final User getUser() {
		synchronized (INSTANCE_LOCK) {
			return user;
		}
	}

}
