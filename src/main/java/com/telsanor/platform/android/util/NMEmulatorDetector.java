/*
 * Reports whether the app runs on an emulator using EmulatorDetector, configured once with
 * telephony checks and an extra package name. The first call's context is kept and reused for
 * every later call.
 */
package com.telsanor.platform.android.util;

import android.content.Context;

import com.framgia.android.emulator.EmulatorDetector;

public class NMEmulatorDetector {

	private static final String TAG = NMEmulatorDetector.class.getName();

	static EmulatorDetector mEmulatorDecector = null;

	public static boolean detect( Context context ) {
		Log.v( TAG, "detect()" );

		if( mEmulatorDecector == null )
			mEmulatorDecector = EmulatorDetector.with( context )
					.setCheckTelephony( true )
					.addPackageName( "com.bluestacks" )
					.setDebug( true );

		return ( mEmulatorDecector != null ) ? mEmulatorDecector.detect() : false;
	}

}
