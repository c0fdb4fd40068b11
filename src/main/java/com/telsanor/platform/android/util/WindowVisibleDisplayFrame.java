/*
 * Tracks the rectangle the app can draw in. It builds this from the default display's metrics with
 * and without system decorations, and from whether the navigation and status bars are hidden. init
 * must run first with an activity: it fills the cached metrics and frame and starts an orientation
 * listener. Each getter refreshes metrics and frame before reading. The listener recomputes the
 * frame and notifies RotationListeners when the display turns to a new landscape rotation. release
 * clears all state, so init can run again.
 */
package com.telsanor.platform.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;

public class WindowVisibleDisplayFrame {

	private static String TAG = WindowVisibleDisplayFrame.class.getName();

	/**
	 * Source of the decor view flags and menu-key configuration; set only by init and held until
	 * release.
	 */
	private static Activity mActivity = null;
	/**
	 * Null before init and after release, which is how init decides whether to run.
	 */
	private static Rect mrtVisibleFrame = null;
	/**
	 * Filled by getMetrics, which excludes system decorations such as the navigation bar;
	 * mRealMetrics, from getRealMetrics, includes them.
	 */
	private static DisplayMetrics mMetrics = null;
	private static DisplayMetrics mRealMetrics = null;
	private static WindowManager mWindowManager = null;
	/**
	 * The rotation read at init, then the last landscape rotation the listener acted on.
	 */
	private static int mPrevRotation = Surface.ROTATION_90;
	
	private static ArrayList< RotationListener > mRotationListeners = null;
	private static OrientationEventListener mOrientationChangeListener = null;

	public static void init( Activity activity ) {
		Log.v( TAG, "init()" );

		// Runs once until release; a second call, even with another activity, is ignored.
		if( mrtVisibleFrame == null ) {
			mActivity = activity;
			mrtVisibleFrame = new Rect();

			if( mWindowManager == null ) {
				mWindowManager = ( WindowManager )mActivity.getSystemService( Context.WINDOW_SERVICE );
				Display display = mWindowManager.getDefaultDisplay();
				// Seeded from the display, so the listener fires only on a real change. Example:
				// starting at ROTATION_90, nothing fires until ROTATION_270.
				mPrevRotation = display.getRotation();
				Log.v( TAG, "init() mPrevRotation: [" + mPrevRotation + "]" );
			}

			setMetricses();
			
			// Resets the frame to the metrics size; the following setVisibleFrame recomputes it,
			// so the final frame comes from there.
			if( mMetrics != null ) {
				mrtVisibleFrame.left = 0;
				mrtVisibleFrame.top = 0;
				mrtVisibleFrame.right = mMetrics.widthPixels;
				mrtVisibleFrame.bottom = mMetrics.heightPixels;
			}

			setVisibleFrame();

			// Created only here, so addRotationListener before init or after release does nothing.
			mRotationListeners = new ArrayList< RotationListener >();
			
			rotationListener();
		}
	}
	
	private static void setMetricses() {
		// Order matters: setVisibleFrame reads both metrics objects, so both are refreshed before
		// it runs.
		Log.v( TAG, "setMetricses()" );
		
		// 메트릭 설정
		setMetrics();
		
		// API 17(Build.VERSION_CODES.JELLY_BEAN_MR1) 부터 메트릭 설정
		setRealMetrics();
		
		// 화면 설정
		setVisibleFrame();
	}
	
	private static void setMetrics() {
		Log.v( TAG, "setMetrics()" );
		
		if( mMetrics == null )
			mMetrics = new DisplayMetrics();
		
		// Fills the existing object in place.
		mWindowManager.getDefaultDisplay().getMetrics( mMetrics );
		
		Log.v( TAG, "setMetrics() metrics: [" + mMetrics + "]" );
	}
	
	/**
	 * getRealMetrics exists from API 17 and reports the full display size, including the area
	 * system bars cover.
	 */
	@SuppressLint( "NewApi" )
	private static void setRealMetrics() {
		Log.v( TAG, "setRealMetrics()" );
		
		if( mRealMetrics == null )
			mRealMetrics = new DisplayMetrics();
		
		mWindowManager.getDefaultDisplay().getRealMetrics( mRealMetrics );
		
		Log.v( TAG, "setRealMetrics() realMetrics: [" + mRealMetrics + "]" );
	}

	public static void release() {
		// Also disables the orientation sensor listener. The getters need the state set by init,
		// so they must not be called again until init runs.
		Log.v( TAG, "release()" );

		if( mActivity != null ) {
			mActivity = null;
		}

		if( mrtVisibleFrame != null ) {
			mrtVisibleFrame = null;
		}
		
		if( mRotationListeners != null ) {
			mRotationListeners.clear();
			mRotationListeners = null;
		}

		if( mWindowManager != null ) {
			mWindowManager = null;
		}
		
		if( mMetrics != null ) {
			mMetrics = null;
		}
		
		if( mRealMetrics != null ) {
			mRealMetrics = null;
		}

		if( mOrientationChangeListener != null ) {
			mOrientationChangeListener.disable();
			mOrientationChangeListener = null;
		}
	}

	public static int getStartX() {
		// Every getter first refreshes the metrics and frame, so values follow the current
		// rotation and bar state. Example: at ROTATION_270 with real width 2220 and metrics width
		// 2094, getStartX returns 126 and getWidth returns 2094.
		setMetricses();
		
		Log.v( TAG, "getStartX() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
		return mrtVisibleFrame.left;
	}

	public static int getStartY() {
		setMetricses();
		
		Log.v( TAG, "getStartY() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
		return mrtVisibleFrame.top;
	}

	public static int getWidth() {
		setMetricses();
		
		Log.v( TAG, "getWidth() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
		return mrtVisibleFrame.right - mrtVisibleFrame.left;
	}

	public static int getHeight() {
		setMetricses();
		
		Log.v( TAG, "getHeight() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
		return mrtVisibleFrame.bottom - mrtVisibleFrame.top;
	}
	
	public static int getSoftKeyHeight() {
		setMetricses();
		
		Log.v( TAG, "getSoftKeyHeight() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
		
		// Uses the difference in widths, not heights, between real and normal metrics, and returns
		// 0 when both bars are hidden. Example: 2220 − 2094 = 126.
		return ( isHideSoftKey() ) ? 0 : mRealMetrics.widthPixels - mMetrics.widthPixels;
	}
	
	private static void rotationListener() {
		Log.v( TAG, "rotationListener()" );

		// OrientationChangeListener
		mOrientationChangeListener = new OrientationEventListener( mActivity, SensorManager.SENSOR_DELAY_NORMAL ) {
			@Override
			public void onOrientationChanged( int orientation ) {
				if( mWindowManager != null ) {
					Display display = mWindowManager.getDefaultDisplay();
					int rotation = display.getRotation();
					
					// Acts only on a change to ROTATION_90 or ROTATION_270, so turning to portrait
					// neither notifies nor updates mPrevRotation. Example: 90 → 0 → 270 notifies
					// once, at 270; 90 → 0 → 90 never notifies.
					if( ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 )
							&& mPrevRotation != rotation ) {
						Log.v( TAG, "rotationListener.onOrientationChanged() rotation: [" + rotation + "], mPrevRotation: [" + mPrevRotation + "]" );

						// Reuses the cached metrics; only the getters refresh them.
						setVisibleFrame();

						if( mRotationListeners != null )
						{
							// A listener must not add or remove listeners inside this callback,
							// because the for-each loop would throw
							// ConcurrentModificationException.
							for( RotationListener rotationlistener: mRotationListeners )
							{
								if( rotationlistener != null )
								{
									// Passes the sensor angle in degrees and the display rotation
									// constant.
									rotationlistener.onOrientationChanged( orientation, rotation );
								}
							}
						}

						mPrevRotation = rotation;
					}
				}
			}
		};

		if( mOrientationChangeListener.canDetectOrientation() )
			mOrientationChangeListener.enable();
	}
	
	/**
	 * 메트릭, softkey 값들을 종합하여 사각영역을 지정한다.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void setVisibleFrame() {
		// When both bars are hidden, the frame is the full real size. Otherwise it is the metrics
		// size at the origin. At ROTATION_270 on API 17+, it is shifted so it ends at the real
		// right edge. Example: real 2220×1080 and metrics 2094×1080 at 270 give left 126, right
		// 2220, bottom 1080.
		Log.v( TAG, "setVisibleFrame()" );
		
		if( isHideSoftKey() ) {
			Log.v( TAG, "setVisibleFrame() 1" );

			mrtVisibleFrame.left = 0;
			mrtVisibleFrame.top = 0;
			mrtVisibleFrame.right = mRealMetrics.widthPixels;
			mrtVisibleFrame.bottom = mRealMetrics.heightPixels;
		} else {
			Log.v( TAG, "setVisibleFrame() 2" );

			mrtVisibleFrame.left = 0;
			mrtVisibleFrame.top = 0;
			mrtVisibleFrame.right = mMetrics.widthPixels;
			mrtVisibleFrame.bottom = mMetrics.heightPixels;
			
			if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			{
				if( mWindowManager != null ) {
					int rotation = mWindowManager.getDefaultDisplay().getRotation();
					Log.v( TAG, "setVisibleFrame() rotation: [" + rotation + "]" );
					
					if( rotation == Surface.ROTATION_270 ) {
						Log.v( TAG, "setVisibleFrame() 3" );

						// Treats the missing width as lying on the left edge, so the frame starts
						// after it.
						mrtVisibleFrame.left = mRealMetrics.widthPixels - mMetrics.widthPixels;
						mrtVisibleFrame.top = 0;
						mrtVisibleFrame.right = mRealMetrics.widthPixels;
						mrtVisibleFrame.bottom = mMetrics.heightPixels;	
					}
				}
			}
		}
		
		Log.v( TAG, "setVisibleFrame() mrtVisibleFrame: [" + mrtVisibleFrame + "]" );
	}
	
	public interface RotationListener {
		public void onOrientationChanged( int orientation, int rotation );
	}
	
	public static void addRotationListener( RotationListener rotationListener ) {
		// Ignored before init or after release. Duplicates are kept, and each copy is notified.
		Log.v( TAG, "addRotationListener() rotationListener: [" + rotationListener + "]" );
		
		boolean result = false;
		if( mRotationListeners != null ) {
			Log.v( TAG, "addRotationListener() call mRotationListeners.add()" );

			result = mRotationListeners.add( rotationListener );
		}
		
		Log.v( TAG, "addRotationListener() result: [" + result + "]" );
	}
	
	public static void removeRotationListener( RotationListener rotationListener ) {
		// Removes one matching entry per call; does nothing before init or after release.
		Log.v( TAG, "removeRotationListener() rotationListener: [" + rotationListener + "]" );
		
		boolean result = false;
		if( mRotationListeners != null ) {
			Log.v( TAG, "removeRotationListener() call mRotationListeners.remove()" );
			
			result = mRotationListeners.remove( rotationListener );
		}
		
		Log.v( TAG, "removeRotationListener() result: [" + result + "]" );
	}

	// API 11(Build.VERSION_CODES.HONEYCOMB) 이상일 경우만 유효
	// Systemui 의 상태(Show/Hide)을 가져올 수 있다.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int getUIOptions() {
		// Reads flags from the stored activity's decor view; getSystemUiVisibility exists from API
		// 11.
		View decorView = mActivity.getWindow().getDecorView();
		
		int uiOptions = decorView.getSystemUiVisibility();
		
		Log.v( TAG, "getUIOptions() uiOptions: [" + uiOptions + "]" );
		
		return uiOptions;
	}
	
	private static boolean isHideSoftKey() {
		// True only when both HIDE_NAVIGATION and FULLSCREEN are set; either flag alone counts as
		// bars shown. Example: HIDE_NAVIGATION without FULLSCREEN gives false.
		Log.v( TAG, "isHideSoftKey()" );
		
		boolean result = false;
		
		// systemui 의 상태 표시
		int uiOptions = getUIOptions();
		
		if( ( uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) != 0 ) {
			Log.v( TAG, "isHideSoftKey() if(( uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 )" );	
		}
		if( ( uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN ) != 0 ) {
			Log.v( TAG, "isHideSoftKey() if(( uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 )" );
		}
		
		if( ( uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) != 0 
				&& ( uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN ) != 0 ) {
			result = true;
		}

		boolean hasMenuKey = ViewConfiguration.get( mActivity ).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey( KeyEvent.KEYCODE_BACK );

		Log.v( TAG, "isHideSoftKey() hasMenuKey: [" + hasMenuKey + "], hasBackKey: [" + hasBackKey + "]" );

		Log.v( TAG, "isHideSoftKey() result: [" + result + "]" );
		
		return result;
	}
}
