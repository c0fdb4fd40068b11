/*
 * Keeps a registry of handlers keyed by function name and a bounded queue of JSON request strings
 * from Unity. fromUnity enqueues a request, and runRequestRunnable posts mRequestRunnable to the
 * current activity's UI thread, where it peeks the head and calls its handler. The handler answers
 * through toUnitySet or toUnity, which take the head into the reply's "request" field, send the
 * reply by reflection to UnityPlayer.UnitySendMessage and start the next request. initProtocols
 * must run before fromUnity, because mQueue and mRequestRunnable are created only there;
 * addProtocol and getProtocol call it when the registry is null.
 */
package com.telsanor.platform.android.unity;

import android.app.Activity;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.NMEmulatorDetector;
import com.telsanor.platform.android.util.Tools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity requests to native handlers and handles them one at a time. The head request stays
 * queued while its handler runs. Only toUnity removes it and starts the next one, except a request
 * with no handler or unreadable JSON, which is dropped.
 */
public class UnityProtocol {
	private static final String TAG = UnityProtocol.class.getName();

	/**
	 * Only stored and read back through the two accessors below.
	 */
	private static boolean mIsUsedUnity = false;

	public static void setUsedUnity( boolean isUsedUnity ) {
		Log.v( TAG, "setUsedUnity() isUsedUnity: [" + isUsedUnity + "]" );
		mIsUsedUnity = isUsedUnity;
	}

	public static boolean getUsedUnity() {
		Log.v( TAG, "getUsedUnity() mIsUsedUnity: [" + mIsUsedUnity + "]" );
		return mIsUsedUnity;
	}

	public interface IProtocol {
		abstract public void fromUnity( String jsonRequest );
	}

	/**
	 * Null until initProtocols and set back to null by releaseProtocols; the next addProtocol or
	 * getProtocol then builds a new empty map.
	 */
	private static HashMap<String, IProtocol> mProtocols = null;

	/**
	 * The head is the request being handled and stays in place until a reply removes it.
	 */
	private static BlockingQueue<String> mQueue;
	/**
	 * Created once in initProtocols and reused for every posted request.
	 */
	private static Runnable mRequestRunnable;
	/** A runnable is posted or running for the head request; checked and set while holding mQueue. */
	private static boolean mBusy = false;

	/**
	 * Throws NullPointerException when there is no current activity; runRequestRunnable checks for
	 * one before calling this.
	 */
	public static final void runOnUiThread( Runnable action ) {
		Activity activity = GlobalApplication.getCurrentActivity();

		activity.runOnUiThread( action );
	}

	public static void fromUnity( final String jsonRequest ) {
		Log.v( TAG, "fromUnity() Request: [" + jsonRequest + "]" );

		try {
			// put blocks the calling thread while 10 requests are already queued, until a reply
			// removes one. If initProtocols has not run, mQueue is null and the resulting
			// exception is only printed.
			mQueue.put( jsonRequest );

			// Only a request that finds no request being handled starts processing. Later ones wait
			// until toUnity answers the head. With no current activity the request stays queued for
			// the next one to start.
			synchronized( mQueue ) {
				if( !mBusy )
					runRequestRunnable();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the head and attaches it as "request", or attaches an empty object when the queue is
	 * empty. A head that is not valid JSON is still removed, but "request" is then left unset.
	 */
	private static void setRequest( JSONObject joRoot ) {
		Log.v( TAG, "setRequest()" );
		try {
			JSONObject joRequest;
			// The size check keeps take from blocking forever on an empty queue.
			if( 0 < mQueue.size() ) {
				final String jsonRequest = mQueue.take();
				Log.v( TAG, "jsonRequest: [" + jsonRequest + "]" );
				joRequest = new JSONObject( jsonRequest );
			} else {
				joRequest = new JSONObject();
			}

			joRoot.put( "request", joRequest );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private static void setResponse( JSONObject joRoot, JSONObject joResponse ) {
		try {
			joRoot.put( "response", joResponse );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * The UnitySendMessage function lets you call functions in Unity from native Android and iOS.
	 * You can call functions on any Unity GameObject, which allows the flexibility to handle the public Unity APIs however you wish.
	 * UnitySendMessage( String gameObject, String method, String message );
	 */
	public static void toUnity( final String gameObject, final String method, JSONObject joResponse ) {
		// Call this only as the reply to the current head, because setRequest consumes whatever is
		// at the head. Example: with queue [A, B], the reply pairs A as "request" with joResponse,
		// sends it, and then B is posted.
		Log.v( TAG, "toUnity() gameObject: [" + gameObject + "], method: [" + method + "], joResponse: [" + joResponse + "]" );

		JSONObject joRoot = new JSONObject();
		setRequest( joRoot );

		setResponse( joRoot, joResponse );

		String toMessage = joRoot.toString();
		Log.v( TAG, "toMessage: [" + toMessage + "]" );

		// Looked up on every call. When the Unity player class is absent, nothing is sent, but the
		// head is still consumed and the queue still advances.
		Method UnityPlayerUnitySendMessage = Tools.getMethodQuietly( "com.unity3d.player.UnityPlayer", "UnitySendMessage", String.class, String.class, String.class );
		Log.v( TAG, "UnityPlayerUnitySendMessage: [" + UnityPlayerUnitySendMessage + "]" );

		if( UnityPlayerUnitySendMessage != null )
			Tools.invokeMethodQuietly( null, UnityPlayerUnitySendMessage, gameObject, method, toMessage );

		runRequestRunnable();
	}

	public static void toUnity( JSONObject joResponse ) {
		toUnity( "TelsanorSDK", "fromNative", joResponse );
	}

	public static void toUnityFailure() {
		Log.e( TAG, "=========== UnityProtocolToUnityFailure() ===========" );

		// Replies with {"result":"exception"}; like every reply, it consumes the head and starts
		// the next request.
		final JSONObject joResponse = new JSONObject();
		try {
			joResponse.put( "result", "exception" );

			toUnity( joResponse );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public static void toUnitySet( String _result, String _function, JSONObject _joParams ) {
		// Builds {"result","function","params"} and replies. If building the reply fails, a
		// failure reply is sent instead, so the head is still consumed.
		Log.v( TAG, "toUnitySet() _result: [" + _result + "], _function: [" + _function + "], _joParams: [" + _joParams + "]" );

		JSONObject joParams = checkInitialize( _joParams );
		Log.v( TAG, "toUnitySet() after checkInitialize(_joParams); _result: [" + _result + "], _function: [" + _function + "], _joParams: [" + joParams + "]" );

		try {
			JSONObject joResponse = new JSONObject();
			joResponse.put( "result", _result );
			joResponse.put( "function", _function );
			joResponse.put( "params", joParams );

			toUnity( joResponse );
		} catch( JSONException e ) {
			e.printStackTrace();

			toUnityFailure();
		}
	}

	private static JSONObject checkInitialize( JSONObject _joParams ) {
		// Adds "isEmulator" only when an activity is current and the head's function equals
		// "initialize", ignoring case; only then is a null params replaced by a new object.
		// Example: head {"function":"Initialize"} with null params returns {"isEmulator":false}
		// when the detector reports false. A parse error leaves params as passed.
		Log.v( TAG, "checkInitialize() _joParams: [" + _joParams + "]" );

		if( GlobalApplication.getCurrentActivity() != null ) {
			// peek, not take: the head must stay in place for setRequest to consume.
			final String jsonRequest = mQueue.peek();

			Log.v( TAG, "checkInitialize() jsonRequest: [" + jsonRequest + "]" );

			if( jsonRequest != null ) {
				try {
					JSONObject jo = new JSONObject( jsonRequest );
					String function = jo.getString( "function" );
					if( function.equalsIgnoreCase( "initialize" ) ) {
						boolean isEmulator = NMEmulatorDetector.detect( GlobalApplication.getCurrentActivity() );

						Log.v( TAG, "checkInitialize() isEmulator: [" + isEmulator + "]" );

						if( _joParams == null )
							_joParams = new JSONObject();

						_joParams.put( "isEmulator", isEmulator );
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		return _joParams;
	}

	private static void runRequestRunnable() {
		Log.v( TAG, "runRequestRunnable mQueue.size(): [" + mQueue.size() + "]" );

		synchronized( mQueue ) {
			// mBusy stays true from the post until a later call finds the queue empty or no
			// activity. Clearing it there is what lets the next fromUnity restart processing.
			// Example: after the last reply empties the queue, mBusy becomes false.
			mBusy = 0 < mQueue.size() && GlobalApplication.getCurrentActivity() != null;
			if( mBusy ) {
				runOnUiThread( mRequestRunnable );
			}
		}
	}


	public static void initProtocols() {
		Log.v( TAG, "initProtocols()" );

		if( mProtocols == null )
			mProtocols = new HashMap<String, IProtocol>();

		if( mQueue == null ) {
			// Capacity 10; fromUnity's put waits once the queue is full.
			mQueue = new ArrayBlockingQueue<String>( 10 );
			mBusy = false;
		}

		if( mRequestRunnable == null ) {
			mRequestRunnable = new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread and only peeks, so the head remains until the
					// handler's reply removes it.
					final String jsonRequest = mQueue.peek();

					Log.v( TAG, "mRequestRunnable.run() jsonRequest: [" + jsonRequest + "]" );

					if( jsonRequest != null ) {
						try {
							JSONObject jo = new JSONObject( jsonRequest );
							String function = jo.getString( "function" );

							IProtocol iProtocol = getProtocol( function );

							Log.v( TAG, "mRequestRunnable.run() iProtocol: [" + iProtocol + "]" );

							// From here the handler owns the head. Until it calls a toUnity
							// variant, mBusy stays true and no later request is processed.
							if( iProtocol != null )
								iProtocol.fromUnity( jsonRequest );
							else {
								Log.w( TAG, "iProtocol == null" );

								// Drops the unhandled head and moves on, so one unknown function
								// does not stall the queue.
								mQueue.poll();
								runRequestRunnable();
							}
						} catch( JSONException e ) {
							e.printStackTrace();

							mQueue.poll();
							runRequestRunnable();
						}
					} else {
						// The queue was already empty; runRequestRunnable finds it empty and
						// clears mBusy.
						Log.w( TAG, "jsonRequest == null" );

						runRequestRunnable();
					}
				}
			};
		}
	}

	public static void addProtocol( String function, IProtocol runnable ) {
		// The first registration wins: a second handler for the same name is ignored rather than
		// replacing the first.
		Log.v( TAG, "addProtocol(String function: [" + function + "], IProtocol runnable: [" + runnable + "]" );

		if( mProtocols == null ) {
			initProtocols();
		}

		if( mProtocols == null || mProtocols.containsKey( function ) ) {
			return;
		}

		mProtocols.put( function, runnable );
	}

	public static IProtocol getProtocol( String function ) {
		// Lookup is case-sensitive, unlike the "initialize" comparison in checkInitialize.
		Log.v( TAG, "getProtocol(String function: [" + function + "])" );

		if( mProtocols == null ) {
			initProtocols();
		}

		return ( mProtocols == null ) ? null : mProtocols.get( function );
	}

	public static void releaseProtocols() {
		// Drops only the registry; the queue, runnable and mBusy stay. A request handled
		// afterwards finds no handler and is discarded.
		Log.v( TAG, "releaseProtocols()" );

		if( mProtocols != null ) {
			mProtocols = null;
		}
	}

}
