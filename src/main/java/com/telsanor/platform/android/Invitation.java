/*
 * Sends friend invitations over Facebook, SMS or email by first requesting a viral message from
 * the server and then handing it to the matching channel. Each method sends api_key and a target
 * name to the same viral-message URL through the shared TelsanorHttpClient, along with a callback
 * object. On success the JSON is parsed into ViralMessageJsonModel. A result whose isSuccess is
 * false and a failed request both show the same error toast. None of the methods returns anything;
 * results arrive only through the callback.
 */
package com.telsanor.platform.android;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.telsanor.platform.android.helper.FacebookSDKHelper;
import com.telsanor.platform.android.model.ViralMessage;
import com.telsanor.platform.android.model.ViralMessageJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.Urls;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 친구 초대 기능
 * <ul>
 *  <li> 페이스북,SMS,EMAIL 친구 초대 을 지원한다.
 *  </ul>
 * <pre>
 *               
 * public void showFacebookInvite(View view) {
 *      Invitation.facebook(this);                                                                 
 * }
 * 
 * public void showSMSInvite(View view) {
 *      Invitation.sms(this);                                                                 
 * }
 * 
 * public void showEmailInvite(View view) {
 *      Invitation.email(this);                                                                 
 * }
 * 
 * </pre>
 */
public class Invitation {

    /**
     * 페이스북 친구 초대를 전송한다.
     * 
     * @param context 안드로이드 Context.
     */
	public static void facebook(Context context) {
		// The target value selects which channel's message the server returns; sms and email send
		// the same keys with "sms" and "email".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_key", GlobalApplication.getApiKey());
		params.put("target", "facebook");
		
		TelsanorHttpClient.getInstance().get(context, Urls.API_GET_VIRAL_MESSAGE_URL, params, new ITelsanorResponse() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The JSON object is turned back into a string so that the model's fromJson parser
				// can read it.
				ViralMessageJsonModel viralMessageJsonModel = ViralMessageJsonModel.fromJson(jsonObject.toString());
				
				if(!viralMessageJsonModel.isSuccess()) {
					GlobalApplication.showToast("페이스북 앱 초대 정보를 가져오지 못했습니다.");
				} else {
					ViralMessage viralMessage = viralMessageJsonModel.getResultData();
					// The parsed message is passed unchanged to FacebookSDKHelper.invite.
					FacebookSDKHelper.invite(viralMessage);
				}
			}
			
			@Override
			public void onFailure(String errorMessage) {
				GlobalApplication.showToast("페이스북 앱 초대 정보를 가져오지 못했습니다.");
			}
		});
	}

	/**
     * SMS 메시지 친구 초대를 전송한다.
     * 
     * @param context 안드로이드 Context.
     */
	public static void sms(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_key", GlobalApplication.getApiKey());
		params.put("target", "sms");
		
		// Copied into a final local so the anonymous callback class can reach the context after
		// this method has returned.
		final Context ctx = context;
		
		TelsanorHttpClient.getInstance().get(context, Urls.API_GET_VIRAL_MESSAGE_URL, params, new ITelsanorResponse() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Parsing and the activity start share one try block. Any exception, including no
				// app handling the intent, shows the SMS-unavailable toast instead of propagating.
				try
				{
					ViralMessageJsonModel viralMessageJsonModel = ViralMessageJsonModel.fromJson(jsonObject.toString());
					
					if(!viralMessageJsonModel.isSuccess()) {
						GlobalApplication.showToast("SMS 메세지 정보를 가져오지 못했습니다.");
					} else {
						ViralMessage viralMessage = viralMessageJsonModel.getResultData();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// This MIME type with the sms_body extra asks a messaging app to open with
						// the message body already filled in.
						intent.setType("vnd.android-dir/mms-sms");
						intent.putExtra("sms_body", viralMessage.getMessageBody());
						ctx.startActivity(intent);
					}
				} catch(Exception e) {
					GlobalApplication.showToast("SMS를 사용할 수 없습니다.");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errorMessage) {
				GlobalApplication.showToast("SMS 메세지 정보를 가져오지 못했습니다.");
			}
		});
	}

	/**
     * EMAIL 메시지 친구 초대를 전송한다.
     * 
     * @param context 안드로이드 Context.
     */
	public static void email(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_key", GlobalApplication.getApiKey());
		params.put("target", "email");
		
		final Context ctx = context;
		
		TelsanorHttpClient.getInstance().get(context, Urls.API_GET_VIRAL_MESSAGE_URL, params, new ITelsanorResponse() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try
				{
					ViralMessageJsonModel viralMessageJsonModel = ViralMessageJsonModel.fromJson(jsonObject.toString());
					
					if(!viralMessageJsonModel.isSuccess()) {
						GlobalApplication.showToast("이메일 메세지 정보를 가져오지 못했습니다.");
					} else {
						ViralMessage viralMessage = viralMessageJsonModel.getResultData();
						
						// ACTION_SEND with text/plain lets the user pick any app that accepts
						// shared text; the message title becomes the subject.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
				      	intent.putExtra(Intent.EXTRA_SUBJECT, viralMessage.getMessageTitle());
				      	// The body is parsed as HTML, so markup in the server message arrives as
				      	// styled text rather than as raw tags.
				      	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(viralMessage.getMessageBody()));
				      	ctx.startActivity(intent);
					}
				} catch(Exception e) {
					GlobalApplication.showToast("이메일을 사용할 수 없습니다.");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String errorMessage) {
				GlobalApplication.showToast("이메일 메세지 정보를 가져오지 못했습니다.");
			}
		});
	}
}
