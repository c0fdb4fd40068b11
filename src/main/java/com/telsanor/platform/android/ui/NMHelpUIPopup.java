/*
 * Shows a small help menu window centred horizontally in the visible display frame, whose buttons
 * close it or open the notice, CS, my-info and community screens. The constructor inflates the
 * layout by resource name, wires the buttons and registers its own rotation listener. open()
 * computes and stores the position, then passes it to the base open(). On rotation only x is
 * recomputed, and the stored y is reused.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

public class NMHelpUIPopup extends NMPopup
{
    private static String TAG = NMHelpUIPopup.class.getName();
    private View mPopupView = null;
    RelativeLayout mrlContent = null;
    ImageButton mibClose = null;
    ImageButton mibNotice = null;
    ImageButton mibCS = null;
    ImageButton mibMyInfo = null;
    ImageButton mibCommunity = null;

    /**
     * Set by open() and read by the rotation listener; the window exists only after open(), so the
     * listener's null check on mPopupWindow also keeps this from being read before it is set.
     */
    private Point mWindowPosition;
    /**
     * Left edge that centres a box of 200 dp, as converted by dp2Pixel, in the visible frame: with
     * a frame starting at x 0 and 1080 pixels wide, and 600 pixels for 200 dp, this gives 0 + 540
     * - 300 = 240.
     */
    private int getIconLeftX() { return WindowVisibleDisplayFrame.getStartX() + (WindowVisibleDisplayFrame.getWidth() / 2) - Tools.dp2Pixel(getActivity(), 200) / 2; }

    public NMHelpUIPopup(Activity activity)
    {
        // false keeps the base class from registering its own listener, which would resize this
        // small window to the full frame on rotation.
        super(activity, false);
        createPopup();
        // On rotation the window is only moved, centred again in the new frame; passing -1 for
        // width and height keeps its current size.
        setRoatationListener(new WindowVisibleDisplayFrame.RotationListener() {
            @Override
            public void onOrientationChanged(int requestedOrientation, int deviceOrientation) {
                if (mPopupWindow != null) {
                    mPopupWindow.update(getIconLeftX(), mWindowPosition.y, -1, -1);
                }
            }
        });
    }

    private void createPopup()
    {
        Log.v(TAG, "createPopup()");

        // setPopupView hands the inflated view to the base class, so show(), hide() and close()
        // act on it.
        mPopupView = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_help_ui"), null);
        setPopupView(mPopupView);
        setContent(mPopupView);
    }

    private void setContent(View view)
    {
        mrlContent = (RelativeLayout)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_content"));

        mibClose = (ImageButton)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_close"));
        mibClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });

        mibNotice = (ImageButton)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_notice"));
        mibNotice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TelsanorSDK.getInstance().showNoticeDialog(true);
            }
        });

        mibCS = (ImageButton)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_cs"));
        mibCS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new CSWebViewDialog(getActivity()).show();
            }
        });

        mibMyInfo = (ImageButton)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_my_info"));
        mibMyInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new MyInfoWebViewDialog(getActivity()).show();
            }
        });

        mibCommunity = (ImageButton)view.findViewById(ResUtils.getIdId(mActivity, "nextui_help_ui_community"));
        mibCommunity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TelsanorSDK.getInstance().openCommunityHome();
            }
        });
    }

    @Override
    public void open()
    {
        int height = Tools.dp2Pixel(getActivity(), 200);
        int y_offset = height / 2;
        int add_offset = Tools.dp2Pixel(getActivity(), 20);
        int x = getIconLeftX();
        // y is half of 200 dp above the top plus 20 dp, so the window can sit partly above the
        // frame: with 600 and 60 pixels this is -300 + 60 = -240. The base class turns clipping
        // off, which allows the negative offset.
        int y = -y_offset + add_offset;
        mWindowPosition = new Point(x, y);

        // Wraps its content rather than filling the frame, takes no count on the shared background
        // and is not focusable.
        open(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, mWindowPosition.x, mWindowPosition.y, false, false);
    }
}
