/*
 * Base wrapper around a PopupWindow shown over an activity. The open() overloads fill in defaults
 * and all end in the eight-argument form, which builds and shows the window only while none
 * exists; close() or any dismissal clears it again. When asked, it takes one count on the shared
 * dimmed background kept by NMPopupBackgroundManager and gives it back at most once. An optional
 * rotation listener registered with WindowVisibleDisplayFrame repositions the window and is
 * removed by close().
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

public class NMPopup
{
    private static String TAG = NMPopup.class.getName();

    protected Activity mActivity = null;
    protected View mPopupView = null;
    protected PopupWindow mPopupWindow = null;
    private WindowVisibleDisplayFrame.RotationListener mRotationListener = null;
    protected PopupWindow.OnDismissListener mOnDismissListener = null;
    /**
     * True only while this popup holds a count on the shared background, so whichever of close()
     * or the dismiss listener runs first releases it and the other does not.
     */
    private boolean mIsCloseBackgroundPopup = false;

    public NMPopup(Activity activity)
    {
        this(activity, true);
    }

    /**
     * With isAutoChangeLandscape true, each rotation moves and resizes the window to fill the
     * visible frame again.
     */
    public NMPopup(Activity activity, boolean isAutoChangeLandscape) {
        mActivity = activity;
        if (isAutoChangeLandscape) {
            mRotationListener = new WindowVisibleDisplayFrame.RotationListener() {
                @Override
                public void onOrientationChanged(int requestedOrientation, int deviceOrientation) {
                    if (mPopupWindow != null) {
                        int x = WindowVisibleDisplayFrame.getStartX();
                        int y = WindowVisibleDisplayFrame.getStartY();
                        int width = WindowVisibleDisplayFrame.getWidth();
                        int height = WindowVisibleDisplayFrame.getHeight();
                        mPopupWindow.update(x, y, width, height, true);
                    }
                }
            };
            WindowVisibleDisplayFrame.addRotationListener(mRotationListener);
        }
    }

    /**
     * Replaces the stored listener, which close() later unregisters; NMHelpUIPopup calls this
     * after passing false to the constructor so that only its own listener is registered.
     */
    protected void setRoatationListener(WindowVisibleDisplayFrame.RotationListener rotationListener) {
        mRotationListener = rotationListener;
        WindowVisibleDisplayFrame.addRotationListener(mRotationListener);
    }

    protected Activity getActivity()
    {
        return mActivity;
    }

    protected void setPopupView(View popupView)
    {
        mPopupView = popupView;
    }

    protected View getPopupView()
    {
        return mPopupView;
    }

    protected PopupWindow getPopupWindow() { return mPopupWindow; }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener)
    {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Defaults: the stored view, the shared background, TOP|LEFT at the visible frame's origin,
     * the frame's full size and a focusable window.
     */
    public void open() { open(mPopupView); }
    public void open(boolean isOpenBackgroundPopup) { open(mPopupView, isOpenBackgroundPopup); }
    /**
     * Unlike the other shorthands, this one lets the caller choose focus while keeping the
     * full-frame position and size.
     */
    public void open(boolean isOpenBackgroundPopup, boolean isFocusable) {
        open(mPopupView,
                Gravity.TOP | Gravity.LEFT,
                WindowVisibleDisplayFrame.getStartX(),
                WindowVisibleDisplayFrame.getStartY(),
                isOpenBackgroundPopup,
                isFocusable);
    }

    public void open(View popup)
    {
        open(popup, true);
    }

    public void open(View popup, boolean isOpenBackgroundPopup)
    {
        open(popup, Gravity.TOP | Gravity.LEFT, isOpenBackgroundPopup);
    }

    public void open(View popup, int gravity, boolean isOpenBackgroundPopup)
    {
        open(popup,
                gravity,
                WindowVisibleDisplayFrame.getStartX(),
                WindowVisibleDisplayFrame.getStartY(),
                isOpenBackgroundPopup,
                true);
    }

    public void open(View popup, int gravity, int x, int y, boolean isOpenBackgroundPopup, boolean isFocusable)
    {
        open(popup,
                WindowVisibleDisplayFrame.getWidth(),
                WindowVisibleDisplayFrame.getHeight(),
                gravity,
                x, y,
                isOpenBackgroundPopup,
                isFocusable);
    }

    public void open(View popup, int width, int height, int gravity, int x, int y, boolean isOpenBackgroundPopup, boolean isFocusable)
    {
        Log.v(TAG, "open() popup: [" + popup + "], gravity: [" + gravity + "], isOpenBackgroundPopup: [" + isOpenBackgroundPopup + "]");

        if (popup == null)
        {
            try { throw new Exception("You must to setPopupView(). popup == null"); } catch(Exception e) { e.printStackTrace(); }
        }

        // Only the background open() that creates the window adds one to a shared count. It is
        // balanced by one close(), either in the dismiss listener or in close(boolean).
        if (isOpenBackgroundPopup && mPopupWindow == null)
        {
            NMPopupBackgroundManager.getInstance(mActivity).open();
            mIsCloseBackgroundPopup = true;
        }

        // Calling open() again while the window exists changes nothing: no new window, position or
        // background count.
        if (mPopupWindow == null)
        {
            popup.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    Log.v(TAG, "popup.setOnKeyListener.onKey() keyCode: [" + keyCode + "], keyEvent: [" + event + "]");
                    // Returning false leaves every key unconsumed; the listener only logs.
                    return false;
                }
            });
            mPopupWindow = new PopupWindow(popup, width, height, isFocusable);

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    Log.v(TAG, "mPopupWindow.setOnDismissListener() mIsCloseBackgroundPopup: [" + mIsCloseBackgroundPopup + "]");
                    // Runs for any dismissal, including the one made by close(); the caller's
                    // listener fires once and is then cleared.
                    if (mOnDismissListener != null)
                    {
                        mOnDismissListener.onDismiss();
                        mOnDismissListener = null;
                    }

                    if (mIsCloseBackgroundPopup)
                    {
                        NMPopupBackgroundManager.getInstance(mActivity).close();
                        mIsCloseBackgroundPopup = false;
                    }
                    // Clearing the reference lets the next open() build a new window.
                    mPopupWindow = null;
                }
            });

            // With clipping off the window can be placed partly outside the screen, as with a
            // negative y offset.
            mPopupWindow.setClippingEnabled(false);
            mPopupWindow.showAtLocation(popup, gravity, x, y);
            mPopupWindow.update();
        }
    }

    public void show()
    {
        Log.v(TAG, "show()");
        // show() and hide() only change the view's alpha; the window stays open, so isLive() is
        // unaffected.
        if (mPopupView != null)
        {
            mPopupView.setAlpha(1.0f);
        }
    }

    public void hide()
    {
        Log.v(TAG, "hide()");
        if (mPopupView != null)
        {
            mPopupView.setAlpha(0.0f);
        }
    }

    public void close()
    {
        Log.v(TAG, "close()");
        close(true);
    }

    public void close(boolean isCloseBackgroundPopup)
    {
        Log.v(TAG, "close() isCloseBackgroundPopup: [" + isCloseBackgroundPopup + "]");
        // Passing false clears the flag without releasing, so neither this call nor the dismiss
        // listener gives back a count; NMPopupBackgroundManager closes its background popup this
        // way after opening it with open(false).
        mIsCloseBackgroundPopup = mIsCloseBackgroundPopup && isCloseBackgroundPopup;

        // The count is released before dismiss(), which runs the dismiss listener; the flag is
        // already false there, so the count is not released twice.
        if (mIsCloseBackgroundPopup)
        {
            NMPopupBackgroundManager.getInstance(mActivity).close();
            mIsCloseBackgroundPopup = false;
        }


        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        if (mPopupView != null)
        {
            mPopupView = null;
        }

        if (mActivity != null) {
            // After close() the view, activity and rotation listener are all cleared.
            mActivity = null;
        }

        if (mRotationListener != null) {
            WindowVisibleDisplayFrame.removeRotationListener(mRotationListener);
            mRotationListener = null;
        }
    }

    public boolean isLive()
    {
        return (mPopupWindow != null);
    }

    public boolean isShowing()
    {
        return mPopupWindow.isShowing();
    }
}
