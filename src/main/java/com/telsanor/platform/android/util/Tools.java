/*
 * Static helpers built on the global application context: screen size in pixels, a one-button
 * alert dialog, opening the app's page in the store chosen in preferences, and ending an activity.
 * Each call reads current values; nothing is cached.
 */
package com.telsanor.platform.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.base.AppConfig;
import com.telsanor.platform.android.base.util.BaseTools;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.net.ITelsanorResponse;

public class Tools extends BaseTools
{
    private static final String TAG = Tools.class.getName();

    public static int getDisplayWidthPixels()
    {
        return GlobalApplication.getGlobalApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeightPixels()
    {
        return GlobalApplication.getGlobalApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static void showPopup( Context context, String title, String message, final ITelsanorResponse callback )
    {
        // The dialog has a single positive button. Pressing it calls onSuccess(null) only when a
        // callback was given; a null callback is allowed.
        AlertDialog.Builder alert = new AlertDialog.Builder( context ).setTitle( title ).setMessage( message );
        alert.setPositiveButton( "확인", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                if( callback != null )
                {
                    callback.onSuccess( null );
                }
            }
        } );
        alert.show();
    }

    public static void openStore()
    {
        Log.v( TAG, "openStore()" );

        Context context = GlobalApplication.getGlobalApplicationContext();

        AppConfig.Store store = PreferenceUtil.getInstance().getStore();

        String uri = null;
        if( store == AppConfig.Store.ONESTORE )
        {
            uri = "onestore://common/product/" + AppManager.getInstance().getApp().getOnestoreAppID();
        }
        else if( store == AppConfig.Store.CULTURE )
        {
            uri = "kultureStore://SharedData";
        }
        else if( store == AppConfig.Store.GOOGLE )
        {
            uri = "market://details?id=" + context.getPackageName();
        }
        else if( store == AppConfig.Store.SAMSUNG )
        {
            uri = "samsungapps://ProductDetail/" + context.getPackageName();
        }

        Log.v( TAG, "openStore() uri: " + uri );

        if( uri != null )
        {
            Intent intent = new Intent( Intent.ACTION_VIEW );
            // Required because an application context, not an activity, starts the intent. If no
            // app handles the URI, startActivity throws, and nothing here catches it.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setData( Uri.parse( uri ) );
            context.startActivity( intent );
        }
    }
    
    public static void activityFinish( Activity activity ) {
		// When the package name contains "acheron", kills the whole process instead of finishing;
		// otherwise only the given activity finishes.
		Log.v( TAG, "activityFinish() activity: [" + activity + "]" );
		
		if( activity.getPackageName().contains( "acheron" ) )
			android.os.Process.killProcess( android.os.Process.myPid() );
		else
			activity.finish();
    }

}
