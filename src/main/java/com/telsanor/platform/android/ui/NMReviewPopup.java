/*
 * Review prompt popup with two buttons: one just closes it, the other opens the store and then
 * closes it. Its view is inflated once in the constructor and placed at the top of the visible
 * frame, centred for a 304 dp width, on each open and again on each orientation change.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

public class NMReviewPopup extends NMPopup {
    private static String TAG = NMReviewPopup.class.getName();

    private View mPopupView = null;
    Button mbtnNext = null;
    Button mbtnStore = null;

    private Point mWindowPosition;

    /**
     * Left edge that centres a 304 dp wide popup in the visible frame; start 0, frame width 1080
     * and 304 dp as 912 px give 540 − 456 = 84.
     */
    private int getIconLeftX() {
        return WindowVisibleDisplayFrame.getStartX() + (WindowVisibleDisplayFrame.getWidth() / 2) - Tools.dp2Pixel(getActivity(), 304) / 2;
    }

    public NMReviewPopup(Activity activity) {
        super(activity, false);
        createPopup();

        setRoatationListener(new WindowVisibleDisplayFrame.RotationListener() {
            @Override
            public void onOrientationChanged(int orientation, int rotation) {
                if (mPopupWindow != null) {
                    // -1 for width and height keeps the popup's current size; only the position
                    // changes, centred again in the new frame.
                    mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
                }
            }
        });
    }

    private void createPopup() {
        Log.v(TAG, "createPopup()");
        mPopupView = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_review_popup"), null);
        // The view is inflated and wired once here, and open shows that same view each time.
        setPopupView(mPopupView);
        setContent(mPopupView);
    }

    private void setContent(View view) {
        mbtnNext = (Button) view.findViewById(ResUtils.getIdId(mActivity, "nextui_review_popup_btn_participate_next"));
        mbtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mbtnStore = (Button) view.findViewById(ResUtils.getIdId(mActivity, "nextui_review_popup_btn_rate_store"));
        mbtnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.openStore();
                close();
            }
        });
    }

    @Override
    public void open() {
        // Position is recomputed on each open so it matches the current frame; y 0 puts the popup
        // at the frame's top, and the rotation listener reuses this y.
        mWindowPosition = new Point(getIconLeftX(), 0);
        open(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, mWindowPosition.x, mWindowPosition.y, false, false);
    }
}
