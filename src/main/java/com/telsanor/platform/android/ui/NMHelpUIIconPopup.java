/*
 * Shows a floating icon over the activity that the user can drag. When released after a drag, it
 * glides to the nearer left or right edge, where it sits half past the edge, and after 1.5 seconds
 * of rest it fades to 35% opacity. A tap instead glides it to the horizontal center and then to
 * the top, hides it, and opens a help popup, or a review popup after openReviewPopup. When that
 * popup is dismissed, the icon reappears and glides back to its saved height and then to a side.
 * Every glide is a chain of Runnables posted to one Handler; each step places the icon by elapsed
 * time, using shared animation fields that a setAnimationValiable method must fill before the
 * chain starts.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telsanor.platform.android.AppManager;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.App;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

import java.util.Date;

public class NMHelpUIIconPopup extends NMPopup {
    private static String TAG = NMHelpUIIconPopup.class.getName();

    /**
     * Distance in pixels between the finger and the icon's stored position beyond which a touch
     * counts as a drag before CLICK_TIME has passed.
     */
    private int MOVE_POS = 200;
    private Handler myHandler = null;
    private View mPopupView = null;
    ImageView mivIcon = null;
    /**
     * Icon position: x is relative to the visible frame's start (getIconLeftX adds that offset)
     * and y is passed to the popup as is. It stays null until open() loads it, and the touch and
     * animation code read it, so open() must run first.
     */
    private Point mWindowPosition;
    /**
     * Absolute x bounds. mMinX and mMaxX leave half the icon past the left or right frame edge,
     * and mCenterX puts the icon's middle on the frame's middle. Each is recomputed from the
     * current frame and icon width right before use.
     */
    private int mMinX = 0;
    private int mMaxX = 0;
    private int mMinY = 0;
    private int mCenterX = 0;

    // Drags the icon, or treats a short touch without movement as a click.
    private View.OnTouchListener iconTouchListener = new View.OnTouchListener() {

        // Finger offset from the icon's top-left corner at ACTION_DOWN, kept so the icon keeps the
        // same spot under the finger while dragging.
        private int _xDelta;
        private int _yDelta;
        // Once set, it stays true until the next ACTION_DOWN.
        private boolean isMove;
        private long touchDownTime;
        // Milliseconds after the press at which any further movement counts as a drag.
        private final int CLICK_TIME = 300;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            long currentTime = new Date().getTime();
            // Raw screen coordinates are used because the icon itself moves under the finger, so
            // view-relative values would shift with it.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = new Date().getTime();
                isMove = false;
                // Example: finger at (500, 800) and icon at (460, 780) give a delta of (40, 20);
                // moving the finger to (600, 900) then puts the icon at (560, 880).
                _xDelta = X - mWindowPosition.x;
                _yDelta = Y - mWindowPosition.y;
                // Stops a pending fade or side glide so a held icon neither dims nor slides away
                // under the finger, then makes it fully opaque.
                if (myHandler != null) {
                    myHandler.removeCallbacks(mRunIconAlpha);
                    myHandler.removeCallbacks(mRunIconToSide);
                }
                setIconAlpha(1);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                // Until isMove is set, move events only decide whether this is a drag, and the
                // event that sets it does not move the icon. A drag starts once 300 ms have passed
                // since the press, or once the raw finger point lies more than 200 px from the
                // stored icon position on either axis.
                if (isMove == false) {
                    isMove = (currentTime > touchDownTime + CLICK_TIME);
                    isMove = isMove || (Math.abs(mWindowPosition.x - X) > MOVE_POS);
                    isMove = isMove || (Math.abs(mWindowPosition.y - Y) > MOVE_POS);
                } else {
                    // The clamp keeps the icon fully inside the frame. With a 1080 px frame and a
                    // 100 px icon, x stays in 0..980, even though a side snap later places it half
                    // outside, at -50 or 1030.
                    mWindowPosition.x = Math.max(0, Math.min(X - _xDelta, WindowVisibleDisplayFrame.getWidth() - mivIcon.getWidth()));
                    mWindowPosition.y = Math.max(0, Math.min(Y - _yDelta, WindowVisibleDisplayFrame.getHeight() - mivIcon.getHeight()));
                    if (mPopupWindow != null) {
                        mPopupWindow.update(getIconLeftX(), mWindowPosition.y, mPopupWindow.getWidth(), mPopupWindow.getHeight());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    // Clearing isTopCenter makes the next tap run the full trip to the top again.
                    isTopCenter = false;
                    setAnimationValiableToLeftRight();
                    if (myHandler != null) {
                        myHandler.post(mRunIconToSide);
                    }
                } else {
                    showContent();
                }
                break;
            }
            // Consuming every event keeps the whole gesture on this listener.
            return true;
        }
    };

    /**
     * Animation state shared by every glide, one glide at a time. MOVE_BY_TIME is pixels per
     * millisecond, so duration = distance / 4; a 350 px glide lasts 87 ms. A new
     * setAnimationValiable call overwrites these values under any chain still running.
     */
    int MOVE_BY_TIME = 4;
    long mlStartTime = 0;
    int mnStartPosition = 0;
    int mnTargetPostion = 0;
    long mlDistanse = 0;
    long mlDuration = 0;

    /**
     * True from the moment the icon reaches the top and opens the help popup until a later side
     * snap finishes. While it is true, a tap sends the icon back toward its saved spot instead of
     * up again.
     */
    boolean isTopCenter = false;
    /**
     * Milliseconds of rest, after a side snap or after creation, before the icon fades.
     */
    private int alphaDelay = 1500;

    private Runnable mRunIconAlpha = new Runnable() {
        @Override
        public void run() {
            setIconAlpha(0.35f);
        }
    };

    /**
     * Step runnable for the side snap; each step picks left or right again from where the icon is
     * now.
     */
    private Runnable mRunIconToSide = new Runnable() {
        @Override
        public void run() {
            setIconToSide();
        }
    };

    /**
     * Used only to start the return toward the saved side after a popup closes; later steps of
     * that glide go through mRunIconToSide.
     */
    private Runnable mRunIconToLeft = new Runnable() {
        @Override
        public void run() {
            setIconToLeft();
        }
    };

    private Runnable mRunIconToRight = new Runnable() {
        @Override
        public void run() {
            setIconToRight();
        }
    };

    private Runnable mRunIconToCenterX = new Runnable() {
        @Override
        public void run() {
            setIconToCenterX();
        }
    };

    private Runnable mRunIconTop = new Runnable() {
        @Override
        public void run() {
            setIconTop();
        }
    };

    /**
     * Child popups are held so close() can close them along with the icon.
     */
    private NMHelpUIPopup mHelpUIPopup = null;
    private NMReviewPopup mReviewPopup = null;

    public NMHelpUIIconPopup(Activity activity) {
        super(activity, false);
        // myHandler starts null, so a Handler is always created here, bound to the constructing
        // thread's Looper; every step runnable runs on that thread.
        if (myHandler == null) {
            myHandler = new Handler();
        }
        createPopup();

        // After a rotation, the icon keeps its relative x and its y against the new frame start;
        // -1 keeps the popup's current size.
        setRoatationListener(new WindowVisibleDisplayFrame.RotationListener() {
            @Override
            public void onOrientationChanged(int orientation, int rotation) {
                if (mPopupWindow != null) {
                    mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
                }
            }
        });
    }

    private int getIconLeftX() {
        return WindowVisibleDisplayFrame.getStartX() + mWindowPosition.x;
    }

    private void createPopup() {
        Log.v(TAG, "createPopup()");
        mPopupView = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_help_ui_icon"), null);
        setPopupView(mPopupView);
        setIcon(mPopupView);
        // The first fade is scheduled at creation, 1500 ms later, whether or not open() has run by
        // then.
        if (myHandler != null) {
            myHandler.postDelayed(mRunIconAlpha, alphaDelay);
        }
    }

    private void setIcon(View view) {
        mivIcon = (ImageView) view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_iv_icon"));
        mivIcon.setOnTouchListener(iconTouchListener);
    }

    private void setMinMaxX() {
        // Example: frame start 0, width 1080 and icon 100 give mMinX -50 and mMaxX 1030.
        mMinX = WindowVisibleDisplayFrame.getStartX() - mivIcon.getWidth() / 2;
        mMaxX = WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() - mivIcon.getWidth() / 2;
        Log.v(TAG, "mMinX: [" + mMinX + "], mMaxX: [" + mMaxX + "]");
    }

    private void setMinY() {
        mMinY = 0;
        Log.v(TAG, "mMinY: [" + mMinY + "]");
    }

    private void setCenterX() {
        // The same frame gives mCenterX = 540 - 50 = 490.
        mCenterX = WindowVisibleDisplayFrame.getStartX() + (WindowVisibleDisplayFrame.getWidth() / 2 - mivIcon.getWidth() / 2);
        Log.v(TAG, "setCenterX() mCenterX: [" + mCenterX + "]");
    }

    /**
     * Prepares the side snap by comparing the icon's middle with the frame's middle. Example: with
     * the icon's left edge at 300, its middle is 350 < 540, so the target is -50, the distance 350
     * and the duration 87 ms.
     */
    private void setAnimationValiableToLeftRight() {
        mlStartTime = System.currentTimeMillis();
        mnStartPosition = getIconLeftX();

        setMinMaxX();
        if (getIconLeftX() + mivIcon.getWidth() / 2 < WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() / 2) {
            mnTargetPostion = mMinX;
        } else {
            mnTargetPostion = mMaxX;
        }
        mlDistanse = Math.abs(mnStartPosition - mnTargetPostion);
        mlDuration = mlDistanse / MOVE_BY_TIME;
        Log.v(TAG, "setAnimationValiableToLeftRight() MOVE_BY_TIME: [" + MOVE_BY_TIME + "], mlStartTime: [" + mlStartTime + "], mlDistanse: [" + mlDistanse
                + "], mlDuration: [" + mlDuration + "]");
    }

    /**
     * The target here is the frame's midpoint (540 in the example), but the steps stop at
     * mCenterX. This target therefore feeds only the distance and duration, which set the speed.
     */
    private void setAnimationValiableToCenter() {
        mlStartTime = System.currentTimeMillis();
        mnStartPosition = getIconLeftX();
        mnTargetPostion = WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() / 2;
        mlDistanse = Math.abs(mnStartPosition - mnTargetPostion);
        mlDuration = mlDistanse / MOVE_BY_TIME;
        Log.v(TAG, "setAnimationValiableToCenter() MOVE_BY_TIME: [" + MOVE_BY_TIME + "], mlStartTime: [" + mlStartTime + "], mlDistanse: [" + mlDistanse
                + "], mlDuration: [" + mlDuration + "]");
    }

    private void setAnimationValiableTop() {
        mlStartTime = System.currentTimeMillis();
        mnStartPosition = mWindowPosition.y;
        setMinY();
        mnTargetPostion = mMinY;
        mlDistanse = Math.abs(mnStartPosition - mnTargetPostion);
        mlDuration = mlDistanse / MOVE_BY_TIME;
        Log.v(TAG, "setAnimationValiableTop() MOVE_BY_TIME: [" + MOVE_BY_TIME + "], mlStartTime: [" + mlStartTime + "], mlDistanse: [" + mlDistanse
                + "], mlDuration: [" + mlDuration + "]");
    }

    /**
     * Without an activity, this returns early and leaves the previous animation fields in place.
     * The saved position is read with (0,0) as its default.
     */
    private void setAnimationValiablePrevY() {
        if (getActivity() == null) {
            return;
        }

        mlStartTime = System.currentTimeMillis();
        mnStartPosition = mWindowPosition.y;
        Point prevPoint = PreferenceUtil.getInstance().getNextUIPosition(getActivity(), new Point());
        mnTargetPostion = prevPoint.y;
        mlDistanse = Math.abs(mnStartPosition - mnTargetPostion);
        mlDuration = mlDistanse / MOVE_BY_TIME;
        Log.v(TAG, "setAnimationValiablePrevY() MOVE_BY_TIME: [" + MOVE_BY_TIME + "], mlStartTime: [" + mlStartTime + "], mlDistanse: [" + mlDistanse
                + "], mlDuration: [" + mlDuration + "]");
    }

    /**
     * Returns how far the glide should have moved by now: distance × elapsed / duration. With
     * distance 350, duration 87 and 40 ms elapsed, 14000 / 87 gives 160. The value grows past the
     * distance once elapsed exceeds duration, so callers clamp at their target. A duration of 0,
     * which happens when the distance is under 4, yields the whole distance, so the step lands at
     * once.
     */
    private int getMoveGap() {
        long curTime = System.currentTimeMillis();
        long postTime = curTime - mlStartTime;
        int moveGap = 0;
        if (mlDuration == 0) {
            moveGap = (int) mlDistanse;
        } else {
            moveGap = (int) (mlDistanse * postTime / mlDuration);
        }
        return moveGap;
    }

    private void showContent() {
        Log.v(TAG, "showContent()");
        if (isTopCenter == false) {
            setAnimationValiableToCenter();
            if (myHandler != null) {
                myHandler.post(mRunIconToCenterX);
            }
        } else {
            setAnimationValiablePrevY();
            if (myHandler != null) {
                myHandler.post(mRunIconPrevY);
            }
        }
    }

    /**
     * fromAlpha comes from the view's alpha property, which a view Animation does not change.
     * setFillAfter keeps the faded look after the 500 ms animation ends.
     */
    private synchronized void setIconAlpha(float toAlpha) {
        Log.v(TAG, "setIconAlpha()");
        if (mivIcon != null) {
            float fromAlpha = mivIcon.getAlpha();
            AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
            animation.setDuration(500);
            animation.setFillAfter(true);
            mivIcon.startAnimation(animation);
        }
    }

    private synchronized void setIconToSide() {

        int midPosition = WindowVisibleDisplayFrame.getWidth() / 2;
        Log.v(TAG, "setIconToSide() mWindowPosition: [" + mWindowPosition + "], midPosition: [" + midPosition + "], mid position: ["
                + (WindowVisibleDisplayFrame.getStartX() + midPosition) + "]");
        // Uses the same middle-versus-middle rule as setAnimationValiableToLeftRight, so reposting
        // mRunIconToSide continues one glide in one direction.
        if (getIconLeftX() + mivIcon.getWidth() / 2 < WindowVisibleDisplayFrame.getStartX() + midPosition) {
            setIconToLeft();
        } else {
            setIconToRight();
        }
    }

    private void setIconToLeft() {
        Log.v(TAG, "setIconToLeft()");
        setMinMaxX();
        int moveGap = getMoveGap();
        // Moves left from the start position by getMoveGap, stops at mMinX, and converts back to
        // relative x. Until mMinX is reached, it posts the next step; there it saves the position,
        // clears isTopCenter and schedules the fade.
        mWindowPosition.x = Math.max(mMinX, mnStartPosition - moveGap) - WindowVisibleDisplayFrame.getStartX();
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        if (getIconLeftX() > mMinX) {
            if (myHandler != null) {
                myHandler.post(mRunIconToSide);
            }
        } else {
            PreferenceUtil.getInstance().setNextUIPosition(mWindowPosition);

            isTopCenter = false;
            if (myHandler != null) {
                myHandler.postDelayed(mRunIconAlpha, alphaDelay);
            }
        }
    }

    private void setIconToRight() {
        Log.v(TAG, "setIconToRight()");
        setMinMaxX();
        long curTime = System.currentTimeMillis();
        long postTime = curTime - mlStartTime;
        int gap = 0;
        if (mlDuration == 0) {
            gap = (int) mlDistanse;
        } else {
            gap = (int) (mlDistanse * postTime / mlDuration);
        }
        // Mirror of setIconToLeft toward mMaxX, with getMoveGap's formula written out inline.
        mWindowPosition.x = Math.min(mnStartPosition + gap, mMaxX) - WindowVisibleDisplayFrame.getStartX();
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        if (getIconLeftX() < mMaxX) {
            if (myHandler != null) {
                myHandler.post(mRunIconToSide);
            }
        } else {
            PreferenceUtil.getInstance().setNextUIPosition(mWindowPosition);

            isTopCenter = false;
            if (myHandler != null) {
                myHandler.postDelayed(mRunIconAlpha, alphaDelay);
            }
        }
    }

    private void setIconToCenterX() {
        Log.v(TAG, "setIconToCenterX() mWindowPosition: [" + mWindowPosition + "]");
        // Picks the direction by comparing the icon's left edge, not its middle, with the frame's
        // midpoint.
        if (getIconLeftX() < WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() / 2) {
            setIconToCenterXFromLeft();
        } else {
            setIconToCenterXFromRight();
        }
    }

    private void setIconToCenterXFromLeft() {
        setCenterX();
        int moveGap = getMoveGap();
        mWindowPosition.x = Math.min(mnStartPosition + moveGap, mCenterX) - WindowVisibleDisplayFrame.getStartX();
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        // Steps right until the icon reaches mCenterX, then prepares and starts the climb to the
        // top.
        if (getIconLeftX() < mCenterX) {
            if (myHandler != null) {
                myHandler.post(mRunIconToCenterX);
            }
        } else {
            setAnimationValiableTop();
            if (myHandler != null) {
                myHandler.post(mRunIconTop);
            }
        }
    }

    private void setIconToCenterXFromRight() {
        setCenterX();
        int moveGap = getMoveGap();
        mWindowPosition.x = Math.max(mnStartPosition - moveGap, mCenterX) - WindowVisibleDisplayFrame.getStartX();
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        // Steps left until the icon reaches mCenterX, then prepares and starts the climb.
        if (getIconLeftX() > mCenterX) {
            if (myHandler != null) {
                myHandler.post(mRunIconToCenterX);
            }
        } else {
            setAnimationValiableTop();
            if (myHandler != null) {
                myHandler.post(mRunIconTop);
            }
        }
    }

    private void setIconTop() {
        Log.v(TAG, "setIconTop() mWindowPosition: [" + mWindowPosition + "]");
        setMinY();
        int moveGap = getMoveGap();
        // The climb decreases y by getMoveGap from the start and stops at mMinY.
        mWindowPosition.y = Math.max(mMinY, mnStartPosition - moveGap);
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        if (mWindowPosition.y > mMinY) {
            if (myHandler != null) {
                myHandler.post(mRunIconTop);
            }
        } else {
            // At the top, the icon hides itself and opens the help popup, or the review popup when
            // openReviewPopup set isShowReview, which is reset here. Only the help branch sets
            // isTopCenter.
            if (isShowReview == false) {
                isTopCenter = true;
                hide();
                mHelpUIPopup = new NMHelpUIPopup(getActivity());
                mHelpUIPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // After close() has nulled myHandler, dismissing the popup no longer
                        // brings the icon back. Otherwise the icon becomes fully opaque, reappears
                        // and starts the descent.
                        if (myHandler != null) {
                            setIconAlpha(1);
                            show();
                            setAnimationValiablePrevY();
                            myHandler.post(mRunIconPrevY);
                        }
                    }
                });
                mHelpUIPopup.open();
            } else {
                isShowReview = false;
                hide();
                mReviewPopup = new NMReviewPopup(getActivity());
                mReviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (myHandler != null) {
                            setIconAlpha(1);
                            show();
                            setAnimationValiablePrevY();
                            myHandler.post(mRunIconPrevY);
                        }
                    }
                });
                mReviewPopup.open();
            }
        }
    }

    private Runnable mRunIconPrevY = new Runnable() {

        @Override
        public void run() {
            setIconPrevY();
        }
    };

    /**
     * One descent step, which relies on setAnimationValiablePrevY having run. It increases y
     * toward the saved y, and once there, hands over to setIconPrevX; without an activity, the
     * chain stops.
     */
    private void setIconPrevY() {
        Log.v(TAG, "setIconPrevY()");
        if (getActivity() == null) {
            return;
        }

        Point prevPoint = PreferenceUtil.getInstance().getNextUIPosition(getActivity(), new Point());

        int moveGap = getMoveGap();
        mWindowPosition.y = Math.min(prevPoint.y, mnStartPosition + moveGap);
        if (mPopupWindow != null) {
            mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
        }
        if (mWindowPosition.y < prevPoint.y) {
            if (myHandler != null) {
                myHandler.post(mRunIconPrevY);
            }
        } else {
            setIconPrevX();
        }
    }

    private void setIconPrevX() {
        Log.v(TAG, "setIconPrevX()");
        if (getActivity() == null) {
            return;
        }

        int midPosition = WindowVisibleDisplayFrame.getWidth() / 2;
        Point prevPoint = PreferenceUtil.getInstance().getNextUIPosition(getActivity(), new Point());
        Log.v(TAG, "setIconPrevX() prevPoint: [" + prevPoint + "], (WindowVisibleDisplayFrame.getStartX() + midPosition): ["
                + (WindowVisibleDisplayFrame.getStartX() + midPosition) + "]");
        // Prepares a side snap from the icon's current position, then starts with the left or
        // right step chosen by the saved x.
        setAnimationValiableToLeftRight();
        if (prevPoint.x < WindowVisibleDisplayFrame.getStartX() + midPosition) {
            if (myHandler != null) {
                myHandler.post(mRunIconToLeft);
            }
        } else {
            if (myHandler != null) {
                myHandler.post(mRunIconToRight);
            }
        }
    }

    @Override
    public void open() {
        Log.v(TAG, "open()");
        App app = AppManager.getInstance().getApp();
        // The saved position falls back to the app's default position, or to (0,0) when there is
        // no app. START|TOP gravity makes x and y offsets from the top-left.
        Point point = app == null ? new Point(0, 0) : app.getNextUIDefaultPosition();
        mWindowPosition = PreferenceUtil.getInstance().getNextUIPosition(GlobalApplication.getGlobalApplicationContext(), point);
        Log.v(TAG, "mWindowPosition: [" + mWindowPosition + "]");

        open(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP, getIconLeftX(), mWindowPosition.y, false, false);
    }

    @Override
    public void close() {
        Log.v(TAG, "close()");
        // Nulling myHandler first ends every step chain and dismiss listener, since each posts
        // only while myHandler is non-null. Runnables already queued still run once.
        myHandler = null;
        if (mHelpUIPopup != null) {
            mHelpUIPopup.close();
            mHelpUIPopup = null;
        }
        if (mReviewPopup != null) {
            mReviewPopup.close();
            mReviewPopup = null;
        }
        super.close();
    }

    private boolean isShowReview = false;

    public void openReviewPopup() {
        // Runs the same center-then-top trip as a tap, but the flag makes setIconTop open the
        // review popup instead of the help popup.
        isShowReview = true;
        setAnimationValiableToCenter();
        if (myHandler != null) {
            myHandler.post(mRunIconToCenterX);
        }
    }
}
