/*
 * On create, after super, the activity records itself as the current activity and then calls
 * addUnityProtocolsInTelsanorSDK on the TelsanorSDK singleton. Start and resume reach the SDK
 * after super has run. Pause, stop and destroy reach it before super, and destroy is the step that
 * calls the SDK's finalize. Activity results and permission results are passed on after super.
 */
package com.telsanor.platform.android.unity;

import android.content.Intent;
import android.os.Bundle;

import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity, named in meta-data com.telsanor.sdk.mainActivityName: SplashActivity
 * starts it. It readies the SDK for Unity's requests and forwards its lifecycle to the SDK.
 */
public class TelsanorUnityActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalApplication.setCurrentActivity(this);
		TelsanorSDK.getInstance().addUnityProtocolsInTelsanorSDK();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TelsanorSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TelsanorSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		TelsanorSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		TelsanorSDK.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TelsanorSDK.getInstance().finalize();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TelsanorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		TelsanorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the SDK first, and the activity's default back handling runs only when
		// onBackPressed returns false.
		if (!TelsanorSDK.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}
}
