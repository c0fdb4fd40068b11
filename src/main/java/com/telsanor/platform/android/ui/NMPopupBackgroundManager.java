/*
 * Reference-counts requests for one shared background popup: the first open() creates and shows
 * it, and the close() that brings the count back to zero closes it. A single static instance
 * serves all callers until release() clears it.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;

import com.telsanor.platform.android.util.Log;

public class NMPopupBackgroundManager
{
    private static String TAG = NMPopupBackgroundManager.class.getName();

    private static NMPopupBackgroundManager sInstance = null;
    private Activity mActivity = null;

    private int openCnt = 0;

    NMBackgroundPopup mBackgroundPopup = null;

    private NMPopupBackgroundManager(Activity activity)
    {
        Log.v(TAG, "NMPopupBackgroundManager()");
        mActivity = activity;
    }

    /**
     * The activity is used only when the instance is created; later calls get the same instance
     * whatever activity they pass.
     */
    public static synchronized NMPopupBackgroundManager getInstance(Activity activity)
    {
        if (sInstance == null)
        {
            sInstance = new NMPopupBackgroundManager(activity);
        }
        return sInstance;
    }

    public void release()
    {
        Log.v(TAG, "release()");
        sInstance = null;
        mActivity = null;

        closeBackground();
    }

    private void openBackground()
    {
        Log.v(TAG, "openBackground() mBackgroundPopup: [" + mBackgroundPopup + "]");
        if (mBackgroundPopup != null)
        {
            closeBackground();
        }

        mBackgroundPopup = new NMBackgroundPopup(mActivity);
        // Opened with false and closed with false below, the same flag NMPopup uses to skip taking
        // a count on this manager.
        mBackgroundPopup.open(false);
    }

    private void closeBackground()
    {
        Log.v(TAG, "closeBackground()");
        if (mBackgroundPopup != null)
        {
            mBackgroundPopup.close(false);
            mBackgroundPopup = null;
        }
    }

    public void open()
    {
        Log.v(TAG, "open() openCnt: [" + openCnt + "]");
        if (openCnt == 0)
        {
            openBackground();
        }
        openCnt++;
    }

    public void close()
    {
        Log.v(TAG, "close() openCnt: [" + openCnt + "]");
        // Extra close() calls at zero are ignored, so the count never goes negative.
        if (openCnt > 0)
        {
            openCnt--;
            if (openCnt == 0)
            {
                closeBackground();
            }
        }
    }
}
