/*
 * Runs server-defined actions when a named event is reported. hook fetches an event's hook list
 * once and caches it by event name, then hands it to postActions. postActions queues the list and
 * posts a Runnable to the current activity's UI thread. There, each hook calls a public
 * TelsanorSDK method by name through reflection. Results are reported to Unity as "success" or
 * "failure" for "eventHook".
 */
package com.telsanor.platform.android;

import android.app.Activity;
import android.content.Context;

import com.telsanor.platform.android.model.EventHook;
import com.telsanor.platform.android.model.EventHookJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class EventHookHelper {
	private static final String TAG = EventHookHelper.class.getName();
	
	/**
	 * Filled only after a successful reply and emptied by release; runCount lives on these cached
	 * objects, so "once" holds across hook calls until release.
	 */
	private static final Map<String, List<EventHook>> storage = new HashMap<String, List<EventHook>>();
	/**
	 * Each posted Runnable polls one list, so lists run in the order they were offered.
	 */
	private static Queue<List<EventHook>> queueEventHooks = new LinkedList<List<EventHook>>();
	
	public static void release(){
		storage.clear();
		queueEventHooks.clear();
	}
	
	public static void hook(final String eventName) {
		Log.v(TAG, "hook: " + eventName);
		
		if (storage.containsKey(eventName)) {
			List<EventHook> eventHooks = storage.get(eventName);
			postActions(eventHooks);
		} else {
			Context context = GlobalApplication.getGlobalApplicationContext();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(RequestParams.apiKey, GlobalApplication.getApiKey());
			params.put("event_name", eventName);
			TelsanorHttpClient.getInstance().get(context, Urls.API_EVENT_HOOK_URL, params, new ITelsanorResponse() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					Log.v(TAG, "hook.TelsanorHttpClient.get.onSuccess() jsonObject: [" + jsonObject + "]");
					try {
						EventHookJsonModel eventHookJsonModel = EventHookJsonModel.fromJson(jsonObject.toString());
						// A reply marked unsuccessful, or one that fails to parse, is not cached,
						// so the next hook for that event asks the server again.
						if (eventHookJsonModel.isSuccess() == false) {
							Log.e(TAG, eventHookJsonModel.getMessage());
							UnityProtocol.toUnitySet("failure", "eventHook", null);
						} else {
							List<EventHook> eventHooks = eventHookJsonModel.getResultData();
							storage.put(eventName, eventHooks);
							postActions(eventHooks);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						UnityProtocol.toUnitySet("failure", "eventHook", null);
					}
				}

				@Override
				public void onFailure(String errorMessage) {
					Log.e(TAG, errorMessage);
					UnityProtocol.toUnitySet("failure", "eventHook", null);
				}
			});
		}
	}
	
	private static void postActions(List<EventHook> _eventHooks) {
		Log.v(TAG, "postActions()");
		
		// 큐에 보관했다가 UI 스레드에서 꺼내 실행한다. With no current activity nothing would take
		// them out, so they are not queued.
		Activity activity = GlobalApplication.getCurrentActivity();
		if (activity != null) {
			queueEventHooks.offer(_eventHooks);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "postActions().runOnUiThread().run()");
					List<EventHook> eventHooks = queueEventHooks.poll();
					if (eventHooks != null) {
						for (EventHook eventHook : eventHooks) {
							postAction(eventHook);
						}
					}
				}
			});
		}
		// Success is reported even when no activity was available to run the actions.
		UnityProtocol.toUnitySet("success", "eventHook", null);
	}

	private static void postAction(EventHook eventHook) {
		Log.d(TAG, "postAction: " + eventHook);
		// A hook with the "once" option is skipped after one run; runCount grows only when invoke
		// does not throw, so a failing hook is tried again.
		if (eventHook.getOptions().contains("once") && eventHook.getRunCount() > 0) {
			Log.d(TAG, "이미 한 번 실행되었습니다.");
		} else {
			try {
				String action = eventHook.getAction();
				List<Object> params = eventHook.getParams();
				if (params.size() == 0) {
					Method method = TelsanorSDK.class.getMethod(action);
					method.invoke(TelsanorSDK.getInstance());
				} else if (params.size() == 1) {
					// getMethod matches only a public method declared with exactly the runtime
					// classes of the params, so an Integer param finds (Integer) but not (int);
					// more than two params end in NoSuchMethodException.
					Method method = TelsanorSDK.class.getMethod(action, new Class[] { params.get(0).getClass() });
					method.invoke(TelsanorSDK.getInstance(), new Object[] { params.get(0) });
				} else if (params.size() == 2) {
					Method method = TelsanorSDK.class.getMethod(action, new Class[] { params.get(0).getClass(), params.get(1).getClass() });
					method.invoke(TelsanorSDK.getInstance(), new Object[] { params.get(0), params.get(1) });
				} else {
					throw new NoSuchMethodException(action);
				}
				eventHook.increaseRunCount();
			} catch (Exception e) {
				Log.w(TAG, "EventHook warning: not found method");
				e.printStackTrace();
			}
		}
	}
}
