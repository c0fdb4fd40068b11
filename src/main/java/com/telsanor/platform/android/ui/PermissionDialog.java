/*
 * Explains requested runtime permissions before they are requested, showing one illustration row
 * per supported permission group. All five rows start hidden, and each requested permission string
 * can reveal at most one of them. Calendar, camera, location, body-sensor, SMS and any
 * unrecognised permissions reveal nothing and are only logged. The back key is swallowed, so the
 * next button is the only way out. That button dismisses the dialog and then hands the click to
 * the caller's listener.
 */
package com.telsanor.platform.android.ui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

import java.util.ArrayList;

public class PermissionDialog extends AbstractDialog {
	public final static String TAG = PermissionDialog.class.getName();

	/**
	 * May be null, in which case every row stays hidden and only the next button is usable.
	 */
	private ArrayList<String> mListRequestPermissions = null;
	/**
	 * Called by the next button with no null check, so callers must pass a listener.
	 */
	private View.OnClickListener mOnClickListener = null;

	private Button mBtnNext = null;

	private ImageView mImageViewReadPhoneState = null;
	private ImageView mImageViewGetAccounts = null;
	private ImageView mImageViewReadWriteExternalStorage = null;
	private ImageView mImageViewRecordAudio = null;
	private ImageView mImageViewSystemAlertWindow = null;

	public PermissionDialog(Context context, ArrayList<String> listRequestPermissions, View.OnClickListener onClickListener) {
		super(context);

		mListRequestPermissions = listRequestPermissions;
		mOnClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtils.getLayoutId(getContext(), "dialog_permissions"));

		mBtnNext = (Button) findViewById(ResUtils.getIdId(getContext(), "com_telsanor_dialog_permissions_btn_next"));
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs, so the listener can
				// start the system permission request without this dialog still on screen.
				dismiss();
				mOnClickListener.onClick(v);
			}
		});

		mImageViewGetAccounts = (ImageView) findViewById(ResUtils.getIdId(getContext(), "permission_contents_3_get_accounts"));
		mImageViewRecordAudio = (ImageView) findViewById(ResUtils.getIdId(getContext(), "permission_contents_5_record_audio"));
		mImageViewReadPhoneState = (ImageView) findViewById(ResUtils.getIdId(getContext(), "permission_contents_6_read_phone_state"));
		mImageViewReadWriteExternalStorage = (ImageView) findViewById(ResUtils.getIdId(getContext(), "permission_contents_9_read_write_external_storage"));
		mImageViewSystemAlertWindow = (ImageView) findViewById(ResUtils.getIdId(getContext(), "permission_contents_10_system_alert_window"));

		// Every row is hidden first so that only the permissions found in the loop below become
		// visible.
		mImageViewReadPhoneState.setVisibility(View.GONE);
		mImageViewGetAccounts.setVisibility(View.GONE);
		mImageViewReadWriteExternalStorage.setVisibility(View.GONE);
		mImageViewRecordAudio.setVisibility(View.GONE);
		mImageViewSystemAlertWindow.setVisibility(View.GONE);

		if (mListRequestPermissions != null) {
			// Matching ignores case and several permissions share one row. For example, requesting
			// both READ_CONTACTS and GET_ACCOUNTS reveals the single accounts row once, and
			// duplicates in the list have no extra effect.
			for (String requestPermission : mListRequestPermissions) {
				if (requestPermission.equalsIgnoreCase(Manifest.permission.READ_CALENDAR)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.WRITE_CALENDAR)) {

					// 캘린더 권한은 Permission 에서 제외
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					// Each excluded group leaves every row untouched and moves on to the next
					// requested permission.
					continue;

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.CAMERA)) {

					// 카메라 권한은 Permission 에서 제외
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					continue;

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
					// Contacts and account permissions are all shown through the accounts row.
					mImageViewGetAccounts.setVisibility(View.VISIBLE);

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {

					// 위치 권한은 Permission 에서 제외
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					continue;

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
					mImageViewRecordAudio.setVisibility(View.VISIBLE);

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.CALL_PHONE)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.READ_CALL_LOG)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.WRITE_CALL_LOG)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.ADD_VOICEMAIL)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.USE_SIP)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
					// All phone and call-log related permissions share the phone-state row.
					mImageViewReadPhoneState.setVisibility(View.VISIBLE);

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.BODY_SENSORS)) {

					// 센서 권한은 Permission 에서 제외
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					continue;

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.SEND_SMS)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.RECEIVE_SMS)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.READ_SMS)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.RECEIVE_WAP_PUSH)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.RECEIVE_MMS)) {

					// SMS 권한 창을 제외.
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					continue;

				} else if (requestPermission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
						|| requestPermission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Read and write storage permissions share one row.
					mImageViewReadWriteExternalStorage.setVisibility(View.VISIBLE);

				} else {
					// Any permission string not matched above is ignored apart from the log line.
					Log.v(TAG, "Not support permission at Nextmove!!!!!!!");
					continue;
				}
			}
		}
	}

	/**
	 * Empty on purpose, so the back key cannot close the dialog; only the next button dismisses
	 * it.
	 */
	@Override
	public void onBackPressed() {
		// do nothing.
	}
}
