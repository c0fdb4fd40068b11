/*
 * Shows an exit popup with a promotion banner, a community page button, a close button and an exit
 * button that finishes the host activity. Creating the dialog inflates the layout, starts a
 * rotating spinner over the banner area and asks the server for the promotion. The server response
 * either starts a Volley image download or falls back to a default banner. A timer started with
 * the request also falls back to the default banner. The shared showBanner flag lets only the
 * first bitmap to arrive replace the spinner, so a late image never overwrites one already shown.
 * Attaching and detaching the window end and start the tracking session.
 */
package com.telsanor.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telsanor.platform.android.GlobalApplication;
import com.telsanor.platform.android.TelsanorSDKCore;
import com.telsanor.platform.android.TelsanorSDKOption;
import com.telsanor.platform.android.helper.TrackingHelper;
import com.telsanor.platform.android.model.ExitPromotion;
import com.telsanor.platform.android.model.ExitPromotionJsonModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.net.WrapperVolleyRequestQueue;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.Typefaces;

import java.util.HashMap;

import org.json.JSONObject;

public class    ExitDialog extends AbstractDialog implements View.OnClickListener {
    final static public String  TAG                 = ExitDialog.class.getName();

    private ImageButton btnClose;
    private Button btnHomepage;
    private Button btnExit;
    /**
     * Guards openBannerLink against repeated taps. It is set before the view intent is started and
     * cleared once startActivity returns; openCommunity uses isClickedButton the same way.
     */
    private boolean isClickedBanner = false;
    private boolean isClickedButton = false;
    private ImageView viewBanner;
    private ImageView bannerSpinner;
    /**
     * Set by the first handler that puts a bitmap into viewBanner. Every later image callback and
     * the timeout check it and leave the banner alone; loadExitPromotion resets it to false.
     */
    private boolean showBanner = false;
    /**
     * Delay before setTimeout's fallback calls showDefaultBanner. A promotion image not yet
     * displayed by then competes with the default banner for the showBanner flag.
     */
    private int TIMEOUT_DELAY_MILLIS = 600;

    /**
     * Filled from the server result in loadExitPromotion. It stays null until then, and
     * openBannerLink ignores taps while it is null.
     */
    private ExitPromotion exitPromotion;

    public ExitDialog(Context context) {
        super(context);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.v(TAG, "ExitDialog.onDismiss()");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Layout, view ids, strings, the animation and the background are all resolved from name
        // strings through ResUtils.
        setContentView(ResUtils.getLayoutId(getContext(), "nextui_exit_popup"));
        setBackgroundBlur("nextui_exit_popup_img_bg");

        // The inherited spinner closes this whole dialog when it is cancelled.
        spinner.setMessage(getContext().getString(ResUtils.getStringId(getContext(), "telsanor_sdk_loading")));
        spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismiss();
            }
        });

        Animation rotation = AnimationUtils.loadAnimation(getContext(), ResUtils.getAnimId(getContext(), "nextui_anim_rotate"));

        bannerSpinner = (ImageView) findViewById(ResUtils.getIdId(getContext(), "nextui_exit_popup_img_banner_spinner"));
        // The rotation keeps running until a banner bitmap is applied, which clears the animation
        // and hides this view.
        bannerSpinner.startAnimation(rotation);

        viewBanner = (ImageView)findViewById(ResUtils.getIdId(getContext(), "nextui_exit_popup_img_banner"));
        btnClose = (ImageButton)findViewById(ResUtils.getIdId(getContext(), "nextui_exit_popup_close"));
        btnHomepage = (Button)findViewById(ResUtils.getIdId(getContext(), "nextui_exit_popup_btn_go_page"));
        btnHomepage.setTypeface(Typefaces.getByRes(getContext(), "daum_semibold"));

        btnExit = (Button)findViewById(ResUtils.getIdId(getContext(), "nextui_exit_popup_btn_exit"));
        btnExit.setTypeface(Typefaces.getByRes(getContext(), "daum_semibold"));

        // One listener serves all four views, and onClick tells them apart by reference.
        viewBanner.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnHomepage.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        // Runs last, so viewBanner and bannerSpinner are assigned before any fallback or image
        // callback touches them.
        loadExitPromotion();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching starts the tracking session again and onAttachedToWindow ends it, so the two
        // calls bracket the time the dialog is in a window.
        TrackingHelper.startSession(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TrackingHelper.endSession(getContext());
    }

    @Override
    public void onClick(View v) {
        Log.d("ExitPromotionDialog.onClick :: " + v.toString());

        if (v == viewBanner) {
            openBannerLink();
        } else if (v == btnClose) {
            dismiss();
        } else if (v == btnHomepage) {
            openCommunity();
        } else if (v == btnExit) {
            // Exit finishes the activity passed to the SDK at initialisation, without dismissing
            // this dialog first.
            Tools.activityFinish(TelsanorSDKCore.getInstance().getTelsanorSDKInitParam().mActivity);
        }
    }

    /**
     * 종료 배너를 클릭한 경우 호출한다.
     */
    private void openBannerLink() {
        // Ignores taps before the promotion has loaded and while a launch from an earlier tap is
        // still running.
        if (exitPromotion != null && !isClickedBanner) {
            isClickedBanner = true;
            String link_url = exitPromotion.getLinkUrl();
            if (!TextUtils.isEmpty(link_url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                getContext().startActivity(intent);

                isClickedBanner = false;
            }
        }
    }

    private void openCommunity() {
        if (!isClickedButton) {
            isClickedButton = true;
            // Uses a fixed community URL, independent of the promotion data.
            String link_url = Urls.NEXTUI_COMMUNITY_URL;
            if (!TextUtils.isEmpty(link_url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                getContext().startActivity(intent);

                isClickedButton = false;
            }
        }
    }

    // Falls back to the default banner if no banner has been shown after the delay.
    private void setTimeout() {
        Log.v(TAG, "setTimeout()");

        // new Handler() binds to the looper of the calling thread, here the one running onCreate,
        // so showDefaultBanner runs there after the delay. The callback is never cancelled, so
        // showBanner decides the outcome. Example with a banner resource configured: an image
        // shown at 400 ms means the 600 ms fallback changes nothing, while an image arriving at
        // 900 ms is dropped because the default was applied at 600 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "setTimeout().Handler().postDelayed().Runnable()");
                showDefaultBanner();
            }
        }, TIMEOUT_DELAY_MILLIS);
    }

    private void loadExitPromotion() {
        Log.v(TAG, "loadExitPromotion()");

        // The flag is cleared and the timer started before the request, so the fallback runs even
        // if the request never answers.
        showBanner = false;
        setTimeout();

        HashMap<String, String> params = new HashMap<>();
        params.put(RequestParams.apiKey, GlobalApplication.getApiKey());

        TelsanorHttpClient.getInstance().get(getContext(), Urls.API_GET_PROMOTION_URL, params, new ITelsanorResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, "loadExitPromotion.onSuccess()");
                try {
                    ExitPromotionJsonModel exitPromotionJsonModel = ExitPromotionJsonModel.fromJson(response.toString());

                    // An unsuccessful result only logs, and the pending timeout is then the only
                    // path to a default banner.
                    if (!exitPromotionJsonModel.isSuccess()) {
                        Log.e(exitPromotionJsonModel.getMessage());
                    } else {
                        exitPromotion = exitPromotionJsonModel.getResultData();

                        // A missing result or an empty image URL falls back at once instead of
                        // waiting for the timeout.
                        if (exitPromotion == null || TextUtils.isEmpty(exitPromotion.getImageUrl())) {
                            showDefaultBanner();
                        } else {
                            asyncDownloadImage();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or model error also falls back to the default banner.
                    e.printStackTrace();
                    showDefaultBanner();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e(TAG, "loadExitPromotion.onFailure() errorMessage: [" + errorMessage + "]");
                showDefaultBanner();
            }
        });
    }

    private void showDefaultBanner() {
        Log.v(TAG, "showDefaultBanner()");
        // A non-zero banner resource id from TelsanorSDKOption takes priority, and zero selects
        // the remote default image.
        if (TelsanorSDKOption.getInstance().getExitDialogBanner() != 0) {
            // The resource is decoded even when a banner is already shown; the flag check below
            // only decides whether it is applied.
            Bitmap banner = BitmapFactory.decodeResource(getResources(), TelsanorSDKOption.getInstance().getExitDialogBanner());

            if (!showBanner) {
                showBanner = true;

                viewBanner.setImageBitmap(banner);
                viewBanner.setBackgroundColor(Color.TRANSPARENT);
                bannerSpinner.clearAnimation();
                bannerSpinner.setVisibility(View.GONE);
            }
        } else {
            // Any orientation other than landscape, including undefined, picks the portrait
            // image.
            String defaultBannerUrl = String.format("%sdialog_exit_promotion_default_banner_%s.png", "http://ssproxy.ucloudbiz.olleh.com/v1/AUTH_YOUR_ACCOUNT_ID/TelsanorSDK/", this.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            // The remote default goes through the same Volley image loader as the promotion image,
            // and its callback applies the same showBanner check.
            ImageLoader imageLoader = WrapperVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();
            imageLoader.get(defaultBannerUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Log.v(TAG, "showDefaultBanner.imageLoader.onResponse()" + " bitmap: [" + response.getBitmap() + "], requestUrl: [" + response.getRequestUrl() + "], isImmediate: [" + isImmediate + "]");
                    // Volley's ImageLoader can call onResponse first with a null bitmap when the
                    // image is not cached, so a null bitmap is skipped and only a real one is
                    // applied.
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null && !showBanner) {
                        showBanner = true;
                        viewBanner.setImageBitmap(bitmap);
                        viewBanner.setBackgroundColor(Color.TRANSPARENT);
                        bannerSpinner.clearAnimation();
                        bannerSpinner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Errors here are only logged, so the spinner keeps rotating and no further
                    // fallback follows.
                    if (networkResponse != null) {
                        Log.w(TAG, "showDefaultBanner.imageLoader.onErrorResponse()" + " errorCode: [" + networkResponse.statusCode + "], data: [" + networkResponse.data + "]");
                    }
                }
            });
        }
    }

    /**
     * 종료 프로모션 이미지를 다운로드 한다.
     */
    private void asyncDownloadImage() {
        Log.d("asyncDownloadImage()");

        // Only reached after loadExitPromotion has set exitPromotion with a non-empty image URL.
        String imageUrl = exitPromotion.getImageUrl();

        Log.d("asyncDownloadImage() imageUrl: [" + imageUrl + "]");

        ImageLoader imageLoader = WrapperVolleyRequestQueue.getInstance(getApplicationContext()).getImageLoader();
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Log.v(TAG, "asyncDownloadImage.imageLoader.onResponse()" + " bitmap: [" + response.getBitmap() + "], requestUrl: [" + response.getRequestUrl() + "], isImmediate: [" + isImmediate + "]");
                Bitmap bitmap = response.getBitmap();
                // The promotion image loses to the default banner if the timeout already applied
                // it.
                if (bitmap != null && !showBanner) {
                    showBanner = true;
                    viewBanner.setImageBitmap(bitmap);
                    viewBanner.setBackgroundColor(Color.TRANSPARENT);
                    bannerSpinner.clearAnimation();
                    bannerSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "asyncDownloadImage.imageLoader.onErrorResponse()");
                // An error leaves the spinner in place. The timer posted at load time can still
                // supply the default banner unless one is already shown.
                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null) {
                    Log.w(TAG, "asyncDownloadImage.imageLoader.onErrorResponse()" + " errorCode: [" + networkResponse.statusCode + "], data: [" + networkResponse.data + "]");
                }
            }
        });
    }
}
