/*
 * Unchecked exception that can carry an ERROR_TYPE alongside its message. Only the constructor
 * taking a type and a message sets the type, and getMessage then puts the type name in front.
 */
package com.telsanor.platform.android;

/**
 * Custom Exception 클래스.<br/>
 * 에러 발생 시 에러 메세지와 에러 타입을 정의할 수 있다.
 *
 */
public class TelsanorException extends RuntimeException {
	private static final long serialVersionUID = 4283426469462357285L;
	public static final String UNKNOWN_ERROR = "알 수 없는 오류가 발생하였습니다.";
	public static final String NOT_INITIALIZED = "SDK가 초기화되지 않았습니다.";
	
	/**
	 * 에러 타입 정의.
	 *
	 */
	public enum ERROR_TYPE {
		NOT_INITIALIZED, ILLEGAL_ARGUMENT, AUTHORIZATION_FAILED, CANCELED_OPERATION;
	}
	private ERROR_TYPE errorType;
	
	public TelsanorException(ERROR_TYPE errorType, String msg) {
		super(msg);
		this.errorType = errorType;
	}
	
	public TelsanorException(String msg) {
		super(msg);
	}
	
	public TelsanorException(Throwable t) {
		super(t);
	}
	
	public TelsanorException(String s, Throwable t) {
		super(s, t);
	}
	
	/**
	 * With type AUTHORIZATION_FAILED and message "x" this returns "AUTHORIZATION_FAILED : x";
	 * without a type it returns the plain message, which may be null.
	 */
	@Override
	public String getMessage() {
		if (errorType != null) {
			return errorType.toString() + " : " + super.getMessage();
		} else {
			return super.getMessage();
		}
	}
}
