/*
 * Shows one promotion at a time as a popup over the activity, either a banner that slides up from
 * the bottom of the visible frame or a full-screen image that slides up to the top. show either
 * sends a request for an id or, while one is active, queues the id. A successful answer leads to
 * an image load, sizing to the visible display frame, the popup and a timed slide-in, and each
 * failure along the way calls hide. hide dismisses the popup and takes queued ids in order until
 * one is requested, so queued promotions appear one after another. Tapping the banner image acts
 * on the host and query values of the promotion's link.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telsanor.platform.android.TelsanorSDK;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.model.NMPromotionJsonModel;
import com.telsanor.platform.android.model.NMPromotionModel;
import com.telsanor.platform.android.net.ITelsanorResponse;
import com.telsanor.platform.android.net.TelsanorHttpClient;
import com.telsanor.platform.android.net.RequestParams;
import com.telsanor.platform.android.net.Urls;
import com.telsanor.platform.android.net.WrapperVolleyRequestQueue;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class NMPromotion {
    private static final String TAG = NMPromotion.class.getName();

    /**
     * Compared case-insensitively with the model's type; a type matching neither leaves both
     * layouts untouched and creates no popup.
     */
    private String TYPE_BANNER = "banner";
    private String TYPE_FULL_SCREEN = "fullscreen";

    private Activity mActivity = null;
    private View mPromotionBannerPopup = null; // 배너 타입 전체 화면
    private View mLayoutBanner = null;
    private ImageView mPromotionBannerImage = null;

    private View mPromotionFullscreenPopup = null; // 팝업 타입 전체 화면
    private View mLayoutFullscreen = null;
    private ImageView mPromotionFullscreenImage = null;
    /**
     * Read by the shared close listener whichever popup type is open; it is unticked in initView
     * and again before each new popup.
     */
    private CheckBox mCbFullscreenNomoreToday = null;

    /**
     * These three listeners are built in initVariable, and release sets them to null.
     */
    private View.OnClickListener mPromotionImageClickListener = null;
    private View.OnClickListener mBtnCloseClickListener = null;
    private WindowVisibleDisplayFrame.RotationListener mRotationListener = null;

    /**
     * Non-null only while a promotion is on screen; hide and release dismiss it and set it back to
     * null, which also stops the animation at its next frame.
     */
    private PopupWindow mPopupWindow = null;

    /**
     * Holds the waiting ids. It has no bound, so put in show never blocks the caller.
     */
    private BlockingQueue<String> mQueue;

    /**
     * Pixel size the image is drawn at, set by the two revise methods from the visible display
     * frame and reused for the banner layout, every popup update and the banner's end position.
     */
    private double mResizeImageWidth = 0.0;
    private double mResizeImageHeight = 0.0;

    /**
     * Top-left corner of the popup: x centres the image in the frame, and y starts at the frame
     * height, just below the visible area, and is lowered by the animation so the popup slides up.
     */
    private Point mptPopupWindow = null;

    private NMPromotionModel mPromotionModel = null;

    /**
     * Set true as soon as a request is sent, not when the popup appears, so ids passed to show
     * during a load are queued as well.
     */
    private boolean isShowPromotion = false; // 배너 또는 팝업이 노출되는 상태인지 체크
    /**
     * Id of the last request sent; the close listener marks this id as hidden for today.
     */
    private String mCurrentID = null;

    //========================================
    // Animation 관련 start
    //========================================
    private float fromY = 0.0f;
    /**
     * toY is where the slide ends and lengthY is the distance from fromY to it.
     */
    private float toY = 0.0f;
    private float lengthY = 0.0f;
    /**
     * Start time in milliseconds and slide length; position follows elapsed time, not frame count,
     * so late frames do not slow the slide.
     */
    private long startTime = 0;
    private int duration = 0;
    private long endTime = 0;

    /**
     * Delay in milliseconds between animation frames, about fifty frames per second.
     */
    private int ANIMATION_INTERVAL = 20;
    /**
     * Created with the no-argument constructor, so frames run on the looper of the thread that
     * builds this object.
     */
    private Handler mAnimationHandler = new Handler();
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // 애니메이션 도중 팝업이 닫힌 경우 중단한다
            if (mPopupWindow == null) {
                return;
            }

            // Share of the slide done so far, capped at 1 so a late frame cannot overshoot; 100 ms
            // into a 200 ms slide gives 0.5.
            long currentTime = System.currentTimeMillis();
            long currentPosition = currentTime - startTime;
            float ratio = (float) currentPosition / duration;
            if (ratio > 1) {
                ratio = 1;
            }

            float delta = lengthY * ratio;
            // y rises from fromY by the done share of lengthY; with fromY 1920 and lengthY 384, a
            // ratio of 0.5 gives y 1728.
            mptPopupWindow.y = (int) (fromY - delta);
            mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, (int) mResizeImageWidth, (int) mResizeImageHeight, true);

            // Frames repeat while y is still above toY; once ratio reaches 1, y lands on toY and
            // the loop ends.
            if (mptPopupWindow.y > toY) {
                mAnimationHandler.postDelayed(mAnimationRunnable, ANIMATION_INTERVAL);
            }
        }
    };
    //========================================
    // Animation 관련 end
    //========================================

    Uri mUri = null;

    /**
     * Views and listeners are built here, so the activity is used for inflating and resources from
     * the start; the queue starts empty.
     */
    public NMPromotion(Activity activity) {
        Log.v(TAG, "NMMoviePlayerWebView()");
        mActivity = activity;

        mQueue = new LinkedBlockingQueue<String>();

        initView();
    }

    /**
     * Creates the image-tap, close and rotation listeners; initView runs this first because the
     * views take these listener objects when they are wired up.
     */
    private void initVariable() {
        mPromotionImageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link host picks the action, matched case-insensitively against showVideo and
                // openCafe; any other host, or no link, does nothing.
                String host = getHost();
                Log.v(TAG, "mPromotionImageClickListener.onClick() host: [" + host + "]");
                if (host != null) {
                    if (host.equalsIgnoreCase("showVideo")) {
                        showVideo();
                    } else if (host.equalsIgnoreCase("openCafe")) {
                        openNaverCafeMenuID();
                    }
                }
            }
        };

        mBtnCloseClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v(TAG, "mBtnCloseClickListener.onClick()");

                // The full-screen checkbox is read even when the banner is open; it lives only
                // inside the full-screen layout.
                if (mCbFullscreenNomoreToday.isChecked()) {
                    PreferenceUtil.getInstance().hideNoticeToday(mCurrentID);
                }

                hide();
            }
        };

        mRotationListener = new WindowVisibleDisplayFrame.RotationListener() {

            @Override
            public void onOrientationChanged(int orientation, int rotation) {
                // Only x is recentred, using the new frame width and the stored image size; y is
                // kept.
                if (mptPopupWindow != null) {
                    mptPopupWindow.x = WindowVisibleDisplayFrame.getStartX() + (int) (WindowVisibleDisplayFrame.getWidth() / 2 - (mResizeImageWidth / 2.0));
                }

                if (mPopupWindow != null) {
                    // showPopup sets mptPopupWindow before creating mPopupWindow, so the point is
                    // non-null here.
                    mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, (int) mResizeImageWidth, (int) mResizeImageHeight, true);
                }
            }
        };
    }

    /**
     * Needs contentId, width and height from the link's query; width and height go through
     * Integer.valueOf, which throws NumberFormatException when they are not numeric. The popup is
     * hidden only after the video call is made.
     */
    private void showVideo() {
        String videoID = getVideoID();
        String videoWidth = getVideoWidth();
        String videoHeight = getVideoHeight();
        Log.v(TAG, "showVideo() videoID: [" + videoID + "], videoWidth: [" + videoWidth + "], videoHeight: [" + videoHeight + "]");
        if (videoID != null && videoWidth != null && videoHeight != null) {
            TelsanorSDK.getInstance().showYouTubeVideo(Integer.valueOf(videoWidth), Integer.valueOf(videoHeight), videoID);
            hide();
        }
    }

    /**
     * Uses the link's articleId query value, parsed as an integer, and hides the popup once the
     * menu is opened.
     */
    private void openNaverCafeMenuID() {
        String articleID = getNaverCafeArticleID();
        Log.v(TAG, "openNaverCafeMenuID() articleID: [" + articleID + "]");
        if (articleID != null) {
            TelsanorSDK.getInstance().openMenuID(Integer.valueOf(articleID));
            hide();
        }
    }

    /**
     * Inflates both popup layouts once; the type of each promotion picks which one is used. Only
     * the banner image gets the tap listener, while both close buttons share one listener.
     */
    private void initView() {
        Log.v(TAG, "initView()");
        initVariable();

        mPromotionBannerPopup = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_promotion_banner_popup"), null);
        mLayoutBanner = mPromotionBannerPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_layout_banner"));
        mPromotionBannerImage = (ImageView) mPromotionBannerPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_banner_image"));
        mPromotionBannerImage.setOnClickListener(mPromotionImageClickListener);
        ImageButton btnBannerClose = (ImageButton) mPromotionBannerPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_banner_btn_close"));
        btnBannerClose.setOnClickListener(mBtnCloseClickListener);

        mPromotionFullscreenPopup = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_promotion_fullscreen_popup"), null);
        mLayoutFullscreen = mPromotionFullscreenPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_layout_fullscreen"));
        mPromotionFullscreenImage = (ImageView) mPromotionFullscreenPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_fullscreen_image"));
        ImageButton btnFullscreenClose = (ImageButton) mPromotionFullscreenPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_fullscreen_btn_close"));
        btnFullscreenClose.setOnClickListener(mBtnCloseClickListener);
        mCbFullscreenNomoreToday = (CheckBox) mPromotionFullscreenPopup.findViewById(ResUtils.getIdId(mActivity, "nextui_promotion_fullscreen_checkbox_nomore_today"));
        mCbFullscreenNomoreToday.setChecked(false);
    }

    /**
     * 초기화를 해준다.
     */
    public void release() {
        // Dismisses without the dismiss listener and unregisters the rotation listener so the
        // display frame no longer calls back into this object.
        Log.v(TAG, "release()");
        // The listener is dropped first, so this dismiss does not run hide and show a queued id.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        mPromotionImageClickListener = null;
        mBtnCloseClickListener = null;

        if (mRotationListener != null) {
            WindowVisibleDisplayFrame.removeRotationListener(mRotationListener);
            mRotationListener = null;
        }

        mUri = null;
    }

    /**
     * 프로모션 배너를 노출한다.
     *
     * @param id 프로모션에 대한 ID
     */
    public synchronized void show(String id) {
        // Synchronized with hide, so the check of isShowPromotion and the queueing or request
        // happen as one step.
        Log.v(TAG, "show() id: [" + id + "]");

        // put never waits, as the queue has no bound, so this object's lock is not held for long.
        if (isShowPromotion) {
            try {
                mQueue.put(id);
                Log.v(TAG, "show() mQueue.size(): [" + mQueue.size() + "]");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // False when the id is hidden for today, so nothing is queued and the next show call
            // starts a request at once.
            isShowPromotion = getPromotionInfoFromServer(id);
        }
    }

    /**
     * 프로모션 배너를 감춘다.
     */
    public synchronized void hide() {
        Log.v(TAG, "hide()");
        // Cleared first so the loop below can run; it is set again only when a queued id's request
        // is sent.
        isShowPromotion = false;

        // The listener is dropped first, so this dismiss does not run hide a second time.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        // Queued ids are tried in order until one is requested. Those suppressed for today are
        // skipped.
        while (! isShowPromotion && mQueue.size() > 0/* 큐에 남아있는 팝업이 있으면 팝업을 노출시킨다 */) {
            try {
                String id = mQueue.take();
                Log.v(TAG, "hide() mQueue.size(): [" + mQueue.size() + "]");
                isShowPromotion = getPromotionInfoFromServer(id);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // When nothing new was requested the rotation listener is removed; revisePromotionImage
        // adds it again for the next image.
        if (! isShowPromotion) {
            if(mRotationListener != null) {
                WindowVisibleDisplayFrame.removeRotationListener(mRotationListener);
            }
        }
    }

    /**
     * Returns false without a request when the id is hidden for today; otherwise returns true as
     * soon as the request is sent, before any answer. Success then loads the image and stores the
     * link, while a failed result or request calls hide, which moves on to the next queued id.
     */
    private boolean getPromotionInfoFromServer(String id) {
        Log.v(TAG, "getPromotionInfoFromServer() id: [" + id + "]");

        if (! PreferenceUtil.getInstance().isShowNotice(id)) {
            Log.v(TAG, "[" + id + "] is nomore today");
            return false;
        }

        // Set before the request so the close listener marks the right id for today.
        mCurrentID = id;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestParams.getPromotion.promotionID, id);
        TelsanorHttpClient.getInstance().get(mActivity, Urls.API_GET_PROMOTION_URL, params, new ITelsanorResponse() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.v(TAG, "show.onSuccess() jsonObject: [" + jsonObject + "]");

                NMPromotionJsonModel promotionJsonModel = NMPromotionJsonModel.fromJson(jsonObject.toString());

                // A result flagged unsuccessful is treated like a failed request.
                if (promotionJsonModel.isSuccess()) {
                    mPromotionModel = promotionJsonModel.getResultData();
                    Log.v(TAG, "show.onSuccess() promotionModel: [" + mPromotionModel + "]");

                    // Image load and link parsing are independent; the link is only read when the
                    // image is tapped.
                    getImage(mPromotionModel.getImageURL());
                    parsingLinkURL(mPromotionModel.getLinkURL());
                } else {
                    hide();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.v(TAG, "show.onFailure() errorMessage: [" + errorMessage + "]");

                hide();
            }
        });

        return true;
    }

    /**
     * 이미지 정보를 가져온다.
     *
     * @param imageUrl image url
     */
    private void getImage(String imageUrl) {
        Log.v(TAG, "getImage() imageUrl: [" + imageUrl + "]");
        ImageLoader imageLoader = WrapperVolleyRequestQueue.getInstance(mActivity).getImageLoader();
        // Volley's ImageLoader can call onResponse first with a null bitmap while loading and then
        // with the image; the null check skips the first call.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Log.v(TAG, "getImage.imageLoader.onResponse() bitmap: [" + response.getBitmap() + "], requestUrl: [" + response.getRequestUrl() + "], isImmediate: [" + isImmediate
                        + "]");

                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    revisePromotionImage(bitmap);
                    // showPopup builds a popup only when none exists.
                    showPopup();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "getImage.imageLoader.onErrorResponse() error: [" + error + "]");

                if (error != null && error.networkResponse != null) {
                    Log.w(TAG, "getImage.imageLoader.onErrorResponse() errorCode: [" + error.networkResponse.statusCode + "], data: [" + error.networkResponse.data + "]");
                }

                // An image that fails to load ends this promotion and moves on to the queue.
                hide();
            }
        });
    }

    /**
     * 이미지의 가로/세로 길이를 화면에 맞게 수정한다.
     */
    private void revisePromotionImage(Bitmap bitmap) {
        Log.v(TAG, "revisePromotionImage()");

        // Registered for each image shown; hide removes it once no further request is sent.
        WindowVisibleDisplayFrame.addRotationListener(mRotationListener);

        if (mPromotionModel.getType().equalsIgnoreCase(TYPE_BANNER)) {
            revisePromotionImageByBannerType(bitmap);

            mLayoutBanner.setVisibility(View.VISIBLE);
            mLayoutFullscreen.setVisibility(View.GONE);

            // The banner layout's params object is resized and set on the banner image, so the
            // image takes the computed pixel size.
            ViewGroup.LayoutParams layoutBannerLayoutParams = mLayoutBanner.getLayoutParams();
            Log.v(TAG, "revisePromotionImage() mLayoutBanner: [" + mLayoutBanner + "], layoutMainLayoutParams: [" + layoutBannerLayoutParams + "]");
            if (layoutBannerLayoutParams != null) {
                Log.v(TAG, "revisePromotionImage() layoutMainLayoutParams.width: [" + layoutBannerLayoutParams.width + "], layoutMainLayoutParams.height: [" + layoutBannerLayoutParams.height
                        + "]");

                layoutBannerLayoutParams.width = (int) mResizeImageWidth;
                layoutBannerLayoutParams.height = (int) mResizeImageHeight;

                mPromotionBannerImage.setLayoutParams(layoutBannerLayoutParams);
            }

            mPromotionBannerImage.setImageBitmap(bitmap);
        } else if (mPromotionModel.getType().equalsIgnoreCase(TYPE_FULL_SCREEN)) {
            revisePromotionImageByFullScreenType(bitmap);

            mLayoutBanner.setVisibility(View.GONE);
            mLayoutFullscreen.setVisibility(View.VISIBLE);

            mPromotionFullscreenImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 배너 타입일 때 사용하는 이미지의 가로/세로 길이를 변경한다.
     * 배너 이미지의 세로 길이는 전체 높이의 1/5 크기보다 크면 안 된다.
     *
     * @param bitmap 비트맵 정보
     */
    private void revisePromotionImageByBannerType(Bitmap bitmap) {
        Log.v(TAG, "revisePromotionImageByBannerType()");

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Log.v(TAG, "revisePromotionImageByBannerType() bitmapWidth: [" + bitmapWidth + "], bitmapHeight: [" + bitmapHeight + "]");

        // Fills the frame width at the bitmap's aspect ratio, then caps the height at a fifth of
        // the frame height and shrinks the width by the same factor. Example: frame 1080 by 1920
        // and bitmap 720 by 360 give height 540, above 384, so width becomes 1080 / 540 × 384 =
        // 768 and height 384.
        mResizeImageWidth = WindowVisibleDisplayFrame.getWidth();
        mResizeImageHeight = (WindowVisibleDisplayFrame.getWidth() * ((double) bitmapHeight / bitmapWidth));
        Log.v(TAG, "revisePromotionImageByBannerType() 1 mResizeImageWidth: [" + mResizeImageWidth + "], mResizeImageHeight: [" + mResizeImageHeight + "]");

        double maxBannerHeight = WindowVisibleDisplayFrame.getHeight() * 0.2;
        if (mResizeImageHeight > maxBannerHeight) {
            mResizeImageWidth = mResizeImageWidth / mResizeImageHeight * maxBannerHeight;
            mResizeImageHeight = maxBannerHeight;

            Log.v(TAG, "revisePromotionImageByBannerType() 2 mResizeImageWidth: [" + mResizeImageWidth + "], mResizeImageHeight: [" + mResizeImageHeight + "]");
        }
    }

    private void revisePromotionImageByFullScreenType(Bitmap bitmap) {
        Log.v(TAG, "revisePromotionImageByFullScreenType()");
        // Full screen takes the whole visible frame whatever the bitmap's size.
        mResizeImageWidth = WindowVisibleDisplayFrame.getWidth();
        mResizeImageHeight = WindowVisibleDisplayFrame.getHeight();

        Log.v(TAG, "revisePromotionImageByFullScreenType() mResizeImageWidth: [" + mResizeImageWidth + "], mResizeImageHeight: [" + mResizeImageHeight + "]");
    }

    /**
     * 이미지를 게임 Activity 위로 보여준다.
     */
    private void showPopup() {
        Log.v(TAG, "showPopup() mPopupWindow: [" + mPopupWindow + "]");

        // A popup still on screen is left as it is, so a repeated image callback does not open a
        // second one.
        if (mPopupWindow == null) {
            // "No more today" starts unticked for each promotion.
            mCbFullscreenNomoreToday.setChecked(false);
            // x centres the image: start 0, frame width 1080 and image width 768 give x = 540 −
            // 384 = 156. y is the frame height, so the popup opens just below the visible area.
            mptPopupWindow = new Point((int) (WindowVisibleDisplayFrame.getStartX() + (WindowVisibleDisplayFrame.getWidth() / 2 - (mResizeImageWidth / 2.0))), WindowVisibleDisplayFrame.getHeight());
            if (mPromotionModel.getType().equalsIgnoreCase(TYPE_BANNER)) {
                // Wraps its content, whose size the banner image's layout params set.
                mPopupWindow = new PopupWindow(mPromotionBannerPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setClippingEnabled(false); // Popup Window가 화면 전체에 FULL로 표출되도록 한다.(화면 밖 영역 포함)
                mPopupWindow.showAtLocation(mPromotionBannerPopup, Gravity.TOP | Gravity.START, mptPopupWindow.x, mptPopupWindow.y);
            } else if (mPromotionModel.getType().equalsIgnoreCase(TYPE_FULL_SCREEN)) {
                mPopupWindow = new PopupWindow(mPromotionFullscreenPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setClippingEnabled(false); // Popup Window가 화면 전체에 FULL로 표출되도록 한다.(화면 밖 영역 포함)
                mPopupWindow.showAtLocation(mPromotionFullscreenPopup, Gravity.TOP | Gravity.START, mptPopupWindow.x, mptPopupWindow.y);
                // Only the full-screen popup takes focus and has a dismiss listener, so a
                // dismissal not made by hide or release still calls hide and moves on to the
                // queue.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        hide();
                    }
                });
            }

            startAnimation();
        }
    }

    /**
     * 팝업 Animation을 진행한다.
     */
    private void startAnimation() {
        Log.v(TAG, "startAnimation()");

        if (mPromotionModel.getType().equalsIgnoreCase(TYPE_BANNER)) {
            startAnimationByBanner();
        } else if (mPromotionModel.getType().equalsIgnoreCase(TYPE_FULL_SCREEN)) {
            startAnimationByFullScreen();
        }

        Log.v(TAG, "startAnimation() fromY: [" + fromY + "], toY: [" + toY + "], lengthY: [" + lengthY + "], startTime: [" + startTime + "], endTime: [" + endTime + "]");

        // The first frame runs one interval later; each frame then reschedules itself until toY is
        // reached.
        mAnimationHandler.postDelayed(mAnimationRunnable, ANIMATION_INTERVAL);
    }

    /**
     * 배너 타입일 때 Animation 값을 설정한다.
     */
    private void startAnimationByBanner() {
        Log.v(TAG, "startAnimationByBanner()");

        // The banner rises by its own height: frame height 1920 and image height 384 give a slide
        // from 1920 to 1536 over 200 ms.
        fromY = WindowVisibleDisplayFrame.getHeight();
        toY = (float) (WindowVisibleDisplayFrame.getHeight() - (mResizeImageHeight));
        lengthY = Math.abs(fromY - toY);
        startTime = System.currentTimeMillis();
        duration = 200;
        endTime = startTime + duration;
    }

    /**
     * 풀스크린 타입일 때 Animation 값을 설정한다.
     */
    private void startAnimationByFullScreen() {
        Log.v(TAG, "startAnimationByFullScreen()");
        // Full screen rises from the frame bottom to the top, a distance of the whole frame
        // height.
        fromY = WindowVisibleDisplayFrame.getHeight();
        toY = 0;
        lengthY = Math.abs(fromY - toY);
        startTime = System.currentTimeMillis();
        duration = 200;
        endTime = startTime + duration;
    }

    private void parsingLinkURL(String linkURL) {
        Log.v(TAG, "parsingLinkURL() linkURL: [" + linkURL + "]");
        mUri = Uri.parse(linkURL);
    }

    /**
     * These getters read the stored link and return null when no link was parsed or the query
     * value is absent.
     */
    private String getHost() {
        return (mUri == null) ? null : mUri.getHost();
    }

    private String getVideoID() {
        return (mUri == null) ? null : mUri.getQueryParameter("contentId");
    }

    private String getVideoWidth() {
        return (mUri == null) ? null : mUri.getQueryParameter("width");
    }

    private String getVideoHeight() {
        return (mUri == null) ? null : mUri.getQueryParameter("height");
    }

    private String getNaverCafeArticleID() {
        return (mUri == null) ? null : mUri.getQueryParameter("articleId");
    }

}
