/*
 * Runnable that parses one Unity JSON request, reads its "function" field and passes the raw
 * string to the handler registered under that name in UnityProtocol. Unlike the queue-driven
 * runnable there, it never removes a queued request or starts the next one.
 */
package com.telsanor.platform.android.unity;

import com.telsanor.platform.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRunnable implements Runnable {
	
	private static final String TAG = RequestRunnable.class.getName();
	private UnityProtocol mUnityProtocol = null;
	private String mJsonRequest = null;

	public RequestRunnable( UnityProtocol unityProtocol, String jsonRequest ) {
		mUnityProtocol = unityProtocol;
		mJsonRequest = jsonRequest;
	}

	public void run() {
		// A null request does nothing; an unregistered name is only logged, and bad JSON or a
		// missing "function" only prints a stack trace.
		if( mJsonRequest != null ) {
			try {
				JSONObject jo = new JSONObject( mJsonRequest );
				String function = jo.getString( "function" );

				UnityProtocol.IProtocol iProtocol = UnityProtocol.getProtocol( function );
				if( iProtocol != null )
					iProtocol.fromUnity( mJsonRequest );
				else
					Log.w( TAG, "iProtocol == null" );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}
}
