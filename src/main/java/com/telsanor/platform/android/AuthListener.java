package com.telsanor.platform.android;

import com.telsanor.platform.android.model.User;

/**
 *	로그인 요청 콜백을 받기 위한 Interface 입니다.
 */
public interface AuthListener {
	/** 로그인 성공시 필요한 User 정보를 변수로 넘겨줍니다. */
	public void onSuccess(User user);

	/** 로그인 실패시 TelsanorException을 변수로 넘겨줍니다. */
	public void onFailure(TelsanorException error);

	/** 로그인이 취소되었을 때 콜백을 받습니다. */
	public void onCancel();
}
