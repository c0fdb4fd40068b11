/*
 * Shows a notice banner built from the first element of the notice list, with a close button and a
 * "no more" checkbox. When the dialog is attached to a window, the banner image is fetched through
 * the shared Volley image loader. Tapping the banner opens the notice's link URL in an ACTION_VIEW
 * activity, and tapping close dismisses the dialog. dismiss() records the notice as hidden for
 * today when the box is checked, then resets the banner image and checkbox so the same instance
 * starts blank the next time it is shown.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.Notice;
import com.telsanor.platform.android.net.WrapperVolleyRequestQueue;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Typefaces;

import java.util.List;

public class NoticeDialog extends AbstractDialog implements View.OnClickListener {

    public static final String TAG = "NoticeDialog";

    /**
     * Only index 0 is ever read, by dismiss, onAttachedToWindow and onClick, so the list must hold
     * at least one notice or those calls throw.
     */
    private List<Notice> notices;

    private ImageView viewBanner;
    private ImageButton btnClose;
    private CheckBox checkBox;

    /**
     * Guard for banner taps; it is set before the link activity is started and cleared again
     * before onClick returns.
     */
    private boolean isClickedBanner = false;

    public NoticeDialog(Context context, List<Notice> notices) {
        super(context);
        this.notices = notices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(getContext(), "dialog_notice"));

        // The inherited loading spinner is tied to this dialog, so cancelling the spinner (for
        // example with back) also dismisses the notice.
        spinner.setMessage(getContext().getString(ResUtils.getStringId(getContext(), "telsanor_sdk_loading")));
        spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        viewBanner = (ImageView) findViewById(ResUtils.getIdId(getContext(), "bannerView"));
        viewBanner.setOnClickListener(this);

        btnClose = (ImageButton) findViewById(ResUtils.getIdId(getContext(), "buttonClose"));
        btnClose.setOnClickListener(this);

        checkBox = (CheckBox) findViewById(ResUtils.getIdId(getContext(), "checkboxNomore"));
        // The typeface here is looked up by resource name.
        checkBox.setTypeface(Typefaces.getByRes(getContext(), "daum_semibold"));
    }

    @Override
    public void dismiss() {
        // When the inherited isDetached flag is set, nothing below runs: the spinner stays as it
        // is and the hide-today preference is not written.
        if (isDetached) {
            return;
        }

        if (spinner.isShowing()) {
            spinner.dismiss();
        }

        // The checkbox is read before the base dismiss and before it is reset below; reversing
        // that order would lose the user's choice.
        if (checkBox.isChecked()) {
            String noticeId = notices.get(0).getId();
            PreferenceUtil.getInstance().hideNoticeToday(noticeId);
        }

        super.dismiss();

        // Clearing the bitmap and unchecking after dismissal keeps a reused instance from showing
        // the previous image or a pre-checked box until the next load finishes.
        viewBanner.setImageBitmap(null);
        checkBox.setChecked(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String imageURL = notices.get(0).getImageUrl();

        // With a null or empty URL no request is made and the banner keeps whatever drawable the
        // layout gives it.
        if (TextUtils.isEmpty(imageURL) == false) {
            Log.i(TAG, "Notice Image preload - " + imageURL);

            ImageLoader imageLoader = WrapperVolleyRequestQueue.getInstance(getContext()).getImageLoader();
            imageLoader.get(imageURL, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    Log.v(TAG, "onAttachedToWindow.imageLoader.onResponse()"
                            + " bitmap: [" + response.getBitmap() + "]"
                            + ", requestUrl: [" + response.getRequestUrl() + "]"
                            + ", isImmediate: [" + isImmediate + "]");

                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader first calls onResponse immediately, with a null bitmap
                    // when the image is not cached, then again once it is fetched; only a non-null
                    // bitmap is applied.
                    if (bitmap != null) {
                        viewBanner.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // errors without a server response (e.g. no connection) carry no networkResponse
                    if (error.networkResponse == null) {
                        Log.w(TAG, "onAttachedToWindow.imageLoader.onErrorResponse()"
                                + " error: [" + error + "]");
                        return;
                    }
                    // Reached only when the server answered, so a status code is available to log.
                    Log.w(TAG, "onAttachedToWindow.imageLoader.onErrorResponse()"
                            + " errorCode: [" + error.networkResponse.statusCode + "]"
                            + ", data: [" + error.networkResponse.data + "]");
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnClose) {
            dismiss();

        } else if (view == viewBanner) {
            // A tap arriving while the flag is still set returns without starting a second
            // activity.
            if (isClickedBanner == true) {
                return;
            }

            isClickedBanner = true;

            String linkURL = notices.get(0).getLinkUrl();
            // A null or empty link makes the tap do nothing beyond toggling the flag.
            if (TextUtils.isEmpty(linkURL) == false) {
                Uri uri = Uri.parse(linkURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            isClickedBanner = false;
        }
    }
}
