package com.telsanor.platform.android.ui;

/**
 * Login kind of the web login page; the constant's name is sent as its auth_type.
 */
public enum TelsanorAuthType {
	nextmove,
	naver
}
