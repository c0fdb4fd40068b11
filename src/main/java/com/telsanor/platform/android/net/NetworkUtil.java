/*
 * Checks the device's active network and, when there is none, shows one blocking error dialog.
 * okNetwork runs the steps in order: it refreshes the dialog texts from the app's string
 * resources, asks getConnectivityStatus, then shows the dialog and returns false, or returns true
 * without touching the UI. The texts and the dialog reference are static, so every caller shares
 * them. destroy dismisses whatever dialog is still tracked.
 */
package com.telsanor.platform.android.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getName();

    /**
     * Korean defaults, used until setDialogString finds a matching app resource; once replaced,
     * the new text stays for all later calls because the fields are static.
     */
    private static String mTitle   = "네트워크 오류";
    private static String mMessage = "지금 연결할 수 없습니다.\n네트워크 설정을 확인하고 다시 시도해주세요.";
    private static String mPositiveButton = "확인";
    
    /**
     * A resource id of 0 means the app defines no such string, so that text keeps its current
     * value; each of the three texts is overridden independently.
     */
    private static void setDialogString( Context context ){
        int idTitle = ResUtils.getStringId( context, "telsanor_sdk_dialog_network_error_title" );
        int idMessage = ResUtils.getStringId( context, "telsanor_sdk_dialog_network_error_message" );
        int idPositiveButton = ResUtils.getStringId( context, "telsanor_sdk_dialog_network_error_positive_button" );

        if( idTitle!=0 )
            mTitle         = context.getString( idTitle );
        if( idMessage!=0 )
            mMessage       = context.getString( idMessage );
        if( idPositiveButton!=0 )
            mPositiveButton= context.getString( idPositiveButton );
    }
    /**
     * Starts as NOT_CONNECTED and stays there when there is no active network, when the type is
     * neither Wi-Fi nor mobile (ethernet, for example), or when any exception is thrown while
     * querying.
     */
    public static ConnectivityStatus getConnectivityStatus(Context context) {
        ConnectivityStatus connectivityStatus = ConnectivityStatus.NOT_CONNECTED;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    connectivityStatus = ConnectivityStatus.WIFI;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    connectivityStatus = ConnectivityStatus.MOBILE;
            }
        }catch( Exception e ){
            e.printStackTrace();
        }

        Log.v(TAG, "getConnectivityStatus() connectivityStatus: " + connectivityStatus);

        return connectivityStatus;
    }

    /**
     * Default handler: tapping the button finishes the context through Tools.activityFinish when
     * it is an Activity; for any other context the button only closes the dialog.
     */
    public static boolean okNetwork( Context context ){

        return okNetwork( context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity) {
                    Tools.activityFinish((Activity) context);
                }
			}
		});
    }
    /**
     * At most one error dialog is tracked; showing another first dismisses and forgets the
     * previous one.
     */
    private static AlertDialog mNetworkErrorDialog  = null;
    private static void showNetworkErrorDialog( Context context, DialogInterface.OnClickListener listener ){
        if( mNetworkErrorDialog!=null ){
            stopNetworkErrorDialog();
        }

        // Not cancelable, so the back key and outside touches cannot dismiss it; only the positive
        // button closes it and runs the listener.
        mNetworkErrorDialog = new AlertDialog.Builder( context )
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton( mPositiveButton, listener)
                .setCancelable(false)
                .create();

        mNetworkErrorDialog.show();

    }
    /**
     * Dismisses only a dialog that is still on screen.
     */
    private static void stopNetworkErrorDialog(){

        // The reference is cleared also when the dialog was already dismissed.
        if( mNetworkErrorDialog!=null && mNetworkErrorDialog.isShowing() ){
            mNetworkErrorDialog.dismiss();
        }
        mNetworkErrorDialog = null;
    }
    /**
     * Returns true for Wi-Fi or mobile. For NOT_CONNECTED it shows the dialog with
     * positiveListener and returns false, so callers should stop their request. Texts are
     * refreshed first so the dialog uses this context's resources.
     */
    public static boolean okNetwork( Context context, DialogInterface.OnClickListener positiveListener){
        Log.v(TAG, "okNetwork() context: " + context + ", positiveListener: " + positiveListener);

        setDialogString( context );

        ConnectivityStatus connectivityStatus = NetworkUtil.getConnectivityStatus(context);

        if (connectivityStatus == ConnectivityStatus.NOT_CONNECTED) {
            showNetworkErrorDialog( context, positiveListener );
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Dismisses a still-showing error dialog and drops the static reference; safe to call when
     * none was shown.
     */
    public static void destroy(){
        Log.v(TAG, "destroy()" );

        stopNetworkErrorDialog();

    }
}
