/*
 * An exception whose message is built from a WebView error code, plus the error text and the
 * request URL when they are not null.
 */
package com.telsanor.platform.android.ui;

public class TelsanorWebviewException extends Throwable
{
	private static final long serialVersionUID = -1570068710118980012L;

	private final String message;

	public TelsanorWebviewException(int errorCode, String errorMessage, String requestUrl)
	{
		StringBuilder sb = new StringBuilder();
		// Null parts are left out, so code 404 with no message or URL gives "code = 404".
		sb.append("code = ").append(errorCode);
		
		if(errorMessage != null)
		{
			sb.append(", msg = ").append(errorMessage);
		}
		
		if(requestUrl != null)
		{
			sb.append(", url = ").append(requestUrl);
		}
		
		message = sb.toString();
	}
	
	@Override
	public String getMessage()
	{
		return message;
	}
	
}
