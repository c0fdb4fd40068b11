/*
 * Shows a YouTube video in a floating popup window over an activity, using a WebView that loads an
 * HTML page built around the YouTube IFrame Player API. show() calls setVideoInfo, which sizes the
 * WebView to 35% of the visible display width and loads the page; show() then centres the popup,
 * and hide() or release() take it down. A touch overlay moves the popup with one finger and
 * resizes it with a two-finger pinch. When a drag ends with the popup's centre past a side edge,
 * the popup shrinks to a small arrow tab. The play/pause and size buttons call page JavaScript
 * through javascript: URLs, and a Handler shows and hides the control bar on timers. Every
 * position goes through mptPopupWindow and is clamped against WindowVisibleDisplayFrame's start X,
 * width and height.
 */
package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telsanor.platform.android.util.Blur;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;
import com.telsanor.platform.android.util.Tools;
import com.telsanor.platform.android.util.WindowVisibleDisplayFrame;

import java.util.Date;

/**
 * One instance drives one popup. It must be constructed on a thread with a Looper, because the
 * no-argument Handler field binds to the constructing thread, and every timed control callback
 * runs there.
 */
public class NMYouTubeVideo
{
	private static final String TAG = NMYouTubeVideo.class.getName();

	/**
	 * Supplies resources and the context used for inflation and dp-to-pixel conversion.
	 */
	private Activity mActivity = null;
	/**
	 * Root view inflated from the layout. It becomes the PopupWindow's content and is also the
	 * anchor passed to showAtLocation.
	 */
	private View mYouTubePopup = null;
	/**
	 * Transparent overlay above the video that receives all touches. It is given the same
	 * LayoutParams object as the WebView, so it always matches the video size.
	 */
	private View mLayoutControlMain = null;
	/**
	 * Button bar hidden by mControlGone while a video plays and shown again by a short tap or a
	 * page load.
	 */
	private View mLayoutControlBtn = null;
	private WebView mYouTubeWebView = null;
	/**
	 * Cover image shown while paused or after the page finishes loading, and hidden while playing.
	 */
	private ImageView mImgControlBackground = null;
	/**
	 * Arrow tabs shown only while the popup is docked at an edge. Tapping either one restores the
	 * full player.
	 */
	private ImageButton mBtnLeft = null;
	private ImageButton mBtnRight = null;
	private ImageButton mBtnScreenSize = null;
	private ImageButton mBtnPlayPause = null;

	// Player Screen Size
	private static final int SCREEN_STATUS_SMALL = 1;
	private static final int SCREEN_STATUS_LARGE = 2;
	/**
	 * Decides which icon the size button shows and which preset the next tap applies. A pinch that
	 * hits a size limit also sets it, without resizing.
	 */
	private int mScreenStatus = SCREEN_STATUS_SMALL;
	// Player Video Play/Pause status
	private static final int VIDEO_STATUS_PLAY = 1;
	private static final int VIDEO_STATUS_PAUSE = 2;
	/**
	 * Starts as paused. Only the play/pause click and setVideoInfo change it, and mControlGone
	 * hides the buttons only while it is PLAY.
	 */
	private int mVideoStatus = VIDEO_STATUS_PAUSE;

	//Window
	private Point mptPopupWindow = null;
	/**
	 * Top-left corner of the popup in screen pixels. It stays null until the first show(), and
	 * drag, docking and rotation code write to it.
	 */
	private PopupWindow mPopupWindow = null;

	// Size
	private int MOVE_POS = 100;
	/**
	 * Milliseconds the control bar stays visible before mControlGone may hide it.
	 */
	private int mGoneDelay = 3000;
	/**
	 * Milliseconds after touch-down before mControlVisible checks whether the finger is already
	 * up. This is how a short tap is told apart from a press or drag.
	 */
	private int mVisibleDelay = 90;

	/**
	 * Set false on touch-down and true on lift. Only mControlVisible reads it.
	 */
	private boolean isTouchUp = false;

	/**
	 * All three control timers run on this handler. Each one removes any pending mControlGone
	 * before posting a new one, so only one hide is pending at a time.
	 */
	private Handler mControlHandler = new Handler();
	private Runnable mControlGone = new Runnable()
	{
		@Override
		public void run()
		{
			// While paused, the bar stays visible even after the timer fires.
			if (mVideoStatus == VIDEO_STATUS_PLAY)
			{
				mLayoutControlBtn.setVisibility(View.GONE);
			}
		}
	};
	private Runnable mControlVisible = new Runnable()
	{
		@Override
		public void run()
		{
			// Controls reappear only when the finger was lifted within mVisibleDelay of
			// touch-down. For example, a 50 ms tap shows them, but a 200 ms drag does not. The
			// removal before posting restarts the 3000 ms hide countdown instead of stacking a
			// second one.
			if (isTouchUp)
			{
				mLayoutControlBtn.setVisibility(View.VISIBLE);
				mControlHandler.removeCallbacks(mControlGone);
				mControlHandler.postDelayed(mControlGone, mGoneDelay);
			}
		}
	};

	// Listener
	private View.OnClickListener mBtnCloseClickListener = null;
	private View.OnClickListener mBtnScreenSizeClickListener = null;
	private View.OnClickListener mBtnLeftRightArrowClickListener = null;
	private View.OnClickListener mBtnPlayPauseClickListener = null;

	private WindowVisibleDisplayFrame.RotationListener mRotationListener = null;
	/**
	 * Attached to the control overlay. It routes each event by pointer count, and events with
	 * three or more pointers are consumed without effect.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		// Offset from the popup's origin to the finger at touch-down. Each drag step moves the
		// popup so the grip point stays under the finger.
		private int _xDelta = 0;
		private int _yDelta = 0;
		private long touchDownTime;
		private boolean isMove;
		// Once 300 ms have passed since touch-down, any move counts as a drag, whatever its
		// distance.
		private final int CLICK_TIME = 300;
		// Set when a second finger lands and cleared only by the next ACTION_DOWN. Moves from the
		// finger left after a pinch therefore never drag the popup.
		private boolean doTwoTouch = false;
		// Finger distance at the last applied resize step. A value of -1 means no baseline, so the
		// next two-finger event only records one.
		private double prevDistance = -1;

		public boolean onTouch(View view, MotionEvent event)
		{
			boolean result = true;
			// During ACTION_POINTER_UP the lifting pointer is still counted, so a pinch ending
			// with two fingers reaches onTwoTouch, which clears the baseline.
			if (event.getPointerCount() == 1) {
				result = onOneTouch(event);
			} else if (event.getPointerCount() == 2) {
				result = onTwoTouch(event);
			}
            return result;
		}

        private boolean onOneTouch(MotionEvent event) {
            // Raw screen coordinates are used because the popup itself moves, and view-relative
            // values would shift with every update.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            long currentTime = (new Date()).getTime();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // The posted check is never cancelled here. It runs in every case, and
                    // isTouchUp alone decides whether the controls appear.
                    mControlHandler.postDelayed(mControlVisible, mVisibleDelay);
                    isTouchUp = false;
                    doTwoTouch = false;
                    touchDownTime = (new Date()).getTime();
                    isMove = false;

                    _xDelta = X - mptPopupWindow.x;
                    _yDelta = Y - mptPopupWindow.y;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                // On lift, the popup is either clamped fully on screen or docked as an arrow tab.
                case MotionEvent.ACTION_UP:
                    isTouchUp = true;
                    checkPopupWindowPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!doTwoTouch)
                    {
                        if (!isMove)
                        {
                            // A drag begins after 300 ms, or once the finger is more than MOVE_POS
                            // (40 dp converted in the constructor) from the popup's top-left
                            // corner on either axis. The event that sets isMove does not move the
                            // popup; movement starts with the next event.
                            isMove = currentTime > touchDownTime + CLICK_TIME
                                    || Math.abs(mptPopupWindow.x - X) > MOVE_POS
                                    || Math.abs(mptPopupWindow.y - Y) > MOVE_POS;
                        } else {
                            // Example: touch-down at (500,300) with the popup at (400,200) gives a
                            // delta of (100,100), and a finger at (560,350) then puts the popup at
                            // (460,250).
                            mptPopupWindow.x = (X - _xDelta);
                            mptPopupWindow.y = (Y - _yDelta);

                            // With inScreen false, the size is passed as -1 and nothing is
                            // clamped. Since clipping is disabled, the popup can be dragged partly
                            // off screen until the finger lifts.
                            popupWindowUpdate(mYouTubeWebView.getWidth(), mYouTubeWebView.getHeight(), false);
                        }
                    }
                    break;
            }
            return true;
        }

        private boolean onTwoTouch(MotionEvent event) {
            // Sized for two points, because onTouch calls this method only when exactly two
            // pointers are present.
            Point p[] = new Point[2];

            for (int index = 0; index < event.getPointerCount(); index++) {
                // View-relative coordinates are enough here, because the distance between two
                // points in the same view does not depend on where the view sits.
                p[index] =  new Point((int)event.getX(index), (int)event.getY(index));
            }

            double currnetDistance = distance(p);
            // The baseline moves only when a resize step was applied, so small changes add up. For
            // example, with a baseline of 200, a distance of 200.6 gives a gap of 0.6, which is
            // rejected and keeps 200. A later 201.3 gives a gap of 1.3, which is applied and
            // becomes the new baseline.
            if (prevDistance >= 0) {
                if (prevDistance < currnetDistance) {
                    if (upSizeMovePlayerLayout(currnetDistance - prevDistance)) {
                        prevDistance = currnetDistance;
                    }
                } else if (prevDistance > currnetDistance) {
                    if (downSizeMovePlayerLayout(prevDistance - currnetDistance)) {
                        prevDistance = currnetDistance;
                    }
                }
            } else {
                prevDistance = currnetDistance;
            }

            // The action is read after the resize logic. On the first ACTION_POINTER_DOWN the
            // baseline is still -1, so that event just records the starting distance.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_POINTER_DOWN:
                    doTwoTouch = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Clearing the baseline makes the next pinch start from its own finger spacing
                    // instead of jumping from the old one.
                    prevDistance = -1;
                    break;
            }
            return true;
        }

        // Straight-line pixel distance between the two pointers.
        private double distance(Point[] p) {
            double x = (p[0].x - p[1].x) * (p[0].x - p[1].x);
            double y = (p[0].y - p[1].y) * (p[0].y - p[1].y);

            return Math.sqrt(x + y);
        }

    };

	// Video Data
	private double mVideoWidth      = 720;
	private double mVideoHeight     = 480;
	/**
	 * Height divided by width, about 0.667 for the default 720x480. The pinch code uses it to turn
	 * each width step into a height step.
	 */
	private double mVidoeRatio      = mVideoHeight / mVideoWidth;
	/**
	 * Set in setMoviePlayerLayout to 70% and 35% of the visible display width. Both stay 0 until
	 * the first setVideoInfo.
	 */
	private double mVideoMaxWidth   = 0;
	private double mVideoMinWidth   = 0;

	/**
	 * Replaced by every setVideoInfo call before any page is loaded.
	 */
	private String mVideoID         = "cIdtkeEIxVQ";
	/**
	 * HTML page built by setVideoData and loaded by setWebviewVideo.
	 */
	private String mWebViewData		= null;

	// Construct
	public NMYouTubeVideo(Activity activity)
	{
		Log.v(TAG, "NMMoviePlayerWebView()");
		mActivity = activity;

		// MOVE_POS has to be converted here, because the conversion needs the activity.
		MOVE_POS = Tools.dp2Pixel(mActivity, 40);

		// Builds and wires all views, so the popup can be shown right after construction.
		initView();
	}

	/**
	 * Only records the state and swaps the icon, without resizing. The icon shows the size a tap
	 * will switch to, so the LARGE state displays the small-screen icon.
	 */
	private void setBtnScreenSize(int status)
	{
		mScreenStatus = status;
		if (mScreenStatus == SCREEN_STATUS_LARGE)
		{
			mBtnScreenSize.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_screen_small"));
		}
		else if (mScreenStatus == SCREEN_STATUS_SMALL)
		{
			mBtnScreenSize.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_screen_large"));
		}
	}

	/**
	 * Must run before setBtnLeftRight and setControl. They attach these listener fields to views,
	 * and at that point the fields would still be null otherwise.
	 */
	private void initVariable()
	{
		mBtnCloseClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();
			}
		};

		// Switches between the two fixed presets, mVideoMinWidth and mVideoMaxWidth. Any size
		// reached by pinching is discarded.
		mBtnScreenSizeClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mScreenStatus == SCREEN_STATUS_SMALL)
				{
					setBtnScreenSize(SCREEN_STATUS_LARGE);
					setLargeLayoutMain();
				}
				else if (mScreenStatus == SCREEN_STATUS_LARGE)
				{
					setBtnScreenSize(SCREEN_STATUS_SMALL);
					setSmallLayoutMain();
				}
			}
		};

		// Starting playback also starts the hide timer. Pausing posts nothing, because
		// mControlGone leaves the bar visible while paused.
		mBtnPlayPauseClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mVideoStatus == VIDEO_STATUS_PAUSE)
				{
					mVideoStatus = VIDEO_STATUS_PLAY;
					mBtnPlayPause.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_pause"));
					mImgControlBackground.setVisibility(View.GONE);
					playVideo();
					mControlHandler.removeCallbacks(mControlGone);
					mControlHandler.postDelayed(mControlGone, mGoneDelay);
				}
				else if (mVideoStatus == VIDEO_STATUS_PLAY)
				{
					mVideoStatus = VIDEO_STATUS_PAUSE;
					mBtnPlayPause.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_play"));
					mImgControlBackground.setVisibility(View.VISIBLE);
					pauseVideo();

				}
			}
		};

		// Restores the player from the docked arrow tab. It shows the video and overlay again and
		// hides both arrows, then visibleYouTubeWebView sets the popup back to the video size and
		// pulls it fully on screen.
		mBtnLeftRightArrowClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.v(TAG, "mBtnLeftRightArrowClickListener.onClick()");
				mYouTubeWebView.setVisibility(View.VISIBLE);
				mLayoutControlMain.setOnTouchListener(mTouchListener);
				mLayoutControlMain.setVisibility(View.VISIBLE);
				mBtnLeft.setVisibility(View.GONE);
				mBtnRight.setVisibility(View.GONE);
				visibleYouTubeWebView();
			}
		};

		// Shifts the popup horizontally by the soft-key height when the display turns to 90 or 270
		// degrees, then moves it without changing its size. It is registered in show() when the
		// popup is created and removed in release().
		mRotationListener = new WindowVisibleDisplayFrame.RotationListener()
		{
			@Override
			public void onOrientationChanged(int orientation, int rotation)
			{
				Log.v(TAG, "mRotationListener.onOrientationChanged() rotation: ["+rotation+"]");

				if (mptPopupWindow != null) {
				    if (rotation == Surface.ROTATION_90) {
                        mptPopupWindow.x -= WindowVisibleDisplayFrame.getSoftKeyHeight();
                    } else if (rotation == Surface.ROTATION_270) {
                        mptPopupWindow.x += WindowVisibleDisplayFrame.getSoftKeyHeight();
                    }
                }

                Log.v(TAG, "mRotationListener.onOrientationChanged() mptPopupWindow.x: [" + mptPopupWindow.x + "]");

                if (mPopupWindow != null)
                {
                    mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, -1, -1, true);
                }
			}
		};
	}

	private void initView()
	{
		Log.v(TAG, "initView()");
		initVariable();

		// Inflated without a parent because the PopupWindow hosts it.
		mYouTubePopup = View.inflate(mActivity, ResUtils.getLayoutId(mActivity, "nextui_youtube_popup"), null);
		mYouTubeWebView = (WebView) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_webview"));
		mYouTubeWebView.setVisibility(View.VISIBLE);

		// Listener fields must already exist at this point, which is why initVariable runs first.
		setBtnLeftRight();
		setControl();
	}

	private void setBtnLeftRight()
	{
		// Button Left / Right
		mBtnLeft = (ImageButton) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_btn_left_arrow"));
		mBtnRight = (ImageButton) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_btn_right_arrow"));
		mBtnLeft.setOnClickListener(mBtnLeftRightArrowClickListener);
		mBtnRight.setOnClickListener(mBtnLeftRightArrowClickListener);
		mBtnLeft.setVisibility(View.GONE);
		mBtnRight.setVisibility(View.GONE);
	}

	/**
	 * Looks up the overlay, cover image, control bar and buttons, attaches their listeners, and
	 * sets the initial SMALL and paused states with matching icons.
	 */
	private void setControl()
	{
		// Control
		mLayoutControlMain = mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_layout_control_main"));
		mLayoutControlMain.setOnTouchListener(mTouchListener);
		mLayoutControlMain.setVisibility(View.VISIBLE);
		mImgControlBackground = (ImageView) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_img_control_background"));

		mLayoutControlBtn = mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_layout_control_btn"));
		ImageButton btnClose = (ImageButton) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nextui_youtube_popup_btn_close"));
		btnClose.setOnClickListener(mBtnCloseClickListener);

		mBtnScreenSize = (ImageButton) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nxtui_youtube_popup_btn_screen_size"));
		setBtnScreenSize(SCREEN_STATUS_SMALL);
		mBtnScreenSize.setOnClickListener(mBtnScreenSizeClickListener);

		mBtnPlayPause = (ImageButton) mYouTubePopup.findViewById(ResUtils.getIdId(mActivity, "nxtui_youtube_popup_btn_play_pause"));
		mVideoStatus = VIDEO_STATUS_PAUSE;
		mBtnPlayPause.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_play"));
		mBtnPlayPause.setOnClickListener(mBtnPlayPauseClickListener);
	}

	/**
	 * Dismisses the popup, drops the click listener fields, unregisters the rotation listener,
	 * drops pending control callbacks and destroys the web view. Listeners already set on views
	 * stay attached to them.
	 */
	public void release()
	{
		Log.v(TAG, "release()");
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mBtnCloseClickListener = null;
		mBtnScreenSizeClickListener = null;
		mBtnPlayPauseClickListener = null;
		mBtnLeftRightArrowClickListener = null;

		if (mRotationListener != null) {
		    WindowVisibleDisplayFrame.removeRotationListener(mRotationListener);
            mRotationListener = null;
        }
		// Clears both control runnables, so no pending timer touches the views after the web view
		// is destroyed.
		mControlHandler.removeCallbacksAndMessages(null);
		mYouTubeWebView.destroy();
	}

	/**
	 * Centres the popup on the visible display and loads the given video.
	 */
	public synchronized void show(int videoWidth, int videoHeight, String videoId)
	{
		Log.v(TAG, "show() videoWidth: ["+videoWidth+"], videoHeight: ["+videoHeight+"], videoID: ["+videoId+"]");
		// Runs first, so the WebView's layout params already hold the new video size when the
		// centre is computed.
		setVideoInfo(videoWidth, videoHeight, videoId);

		ViewGroup.LayoutParams lpWebView = mYouTubeWebView.getLayoutParams();
		// x = startX + width/2 - w/2 and y = height/2 - h/2. For example, a 1080x1920 frame
		// starting at 0 with a 378x252 player gives (351, 834).
		mptPopupWindow = new Point(WindowVisibleDisplayFrame.getStartX() + (WindowVisibleDisplayFrame.getWidth() / 2 - lpWebView.width / 2), (WindowVisibleDisplayFrame.getHeight() / 2 - lpWebView.height / 2));

		// A popup docked at an edge before shows the video again instead of the arrow tab.
		mYouTubeWebView.setVisibility(View.VISIBLE);
		mLayoutControlMain.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.GONE);
		mBtnRight.setVisibility(View.GONE);

		// The popup is created only when none is showing. A show call while it is visible reloads
		// the video and moves the window to the centre without recreating it.
		if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mYouTubePopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clipping is disabled so the window may extend past the screen while being dragged.
            mPopupWindow.setClippingEnabled(false);
            mPopupWindow.showAtLocation(mYouTubePopup, Gravity.START | Gravity.TOP, mptPopupWindow.x, mptPopupWindow.y);

            // The bar and cover stay hidden until onPageFinished shows them for the new page.
            mLayoutControlBtn.setVisibility(View.GONE);
            mImgControlBackground.setVisibility(View.GONE);

            // Registered only when a new popup is created; the update branch leaves the listener
            // as it is.
            WindowVisibleDisplayFrame.addRotationListener(mRotationListener);
        } else {
            mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, -1, -1, true);
        }
	}

	/**
	 * Only dismisses the window. The web view keeps its page, and release() does the full
	 * teardown.
	 */
	public synchronized void hide()
	{
		Log.v(TAG, "hide()");
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Sets the height-over-width ratio, resizes the player to the minimum width with the size and
	 * play buttons reset, then rebuilds and reloads the page for the id.
	 */
	public void setVideoInfo(double videoWidth, double videoHeight, String videoID)
	{
		Log.v(TAG, "setVideoInfo() videoWidth: ["+videoWidth+"], videoHeight: ["+videoHeight+"], videoID: ["+videoID+"]");

		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		// These are doubles, so a zero videoWidth gives an infinite or NaN ratio instead of
		// throwing.
		mVidoeRatio = mVideoHeight / mVideoWidth;

		mVideoID = videoID;

		setBtnScreenSize(SCREEN_STATUS_SMALL);
		mVideoStatus = VIDEO_STATUS_PAUSE;
		mBtnPlayPause.setImageResource(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_play"));
		// The size is set before the page loads, so the iframe opens at the final dimensions.
		setMoviePlayerLayout(mVideoWidth, mVideoHeight);
		setWebviewVideo(mVideoID);
	}

	/**
	 * The width and height parameters are only logged. The size comes from the mVideoWidth and
	 * mVideoHeight fields, which setVideoInfo has just set.
	 */
	private void setMoviePlayerLayout(double width, double height)
	{
		Log.v(TAG, "setMoviePlayerLayout() width: ["+width+"], height: ["+height+"]");

		if (mYouTubeWebView != null)
		{
			// The limits are recomputed for each video so they follow the current display width.
			// For example, a width of 1080 gives a maximum of 756 and a minimum of 378.
			mVideoMaxWidth = WindowVisibleDisplayFrame.getWidth() * 0.7;
			mVideoMinWidth = WindowVisibleDisplayFrame.getWidth() * 0.35;

			Log.v(TAG, "setMoviePlayerLayout() mVideoMaxWidth: ["+mVideoMaxWidth+"], mVideoMinWidth: ["+mVideoMinWidth+"]");


			ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();

			layoutParams.width = (int) mVideoMinWidth;
			// The height keeps the video's aspect ratio. For example, 480 * (378 / 720) = 252.
			layoutParams.height = (int)(mVideoHeight * (mVideoMinWidth/mVideoWidth));

			Log.v(TAG, "setMoviePlayerLayout() layoutParams.width: ["+layoutParams.width+"], layoutParams.height: ["+layoutParams.height+"]");

			mYouTubeWebView.setLayoutParams(layoutParams);
			// The overlay gets the same params object, so the touch area always equals the video
			// area.
			mLayoutControlMain.setLayoutParams(layoutParams);

			// Clamps the resized popup fully into the visible frame.
			popupWindowUpdate(layoutParams.width, layoutParams.height, true);
		}
	}

	/**
	 * Only the video id varies between the pages this builds.
	 */
	private void setVideoData(String videoID)
	{
		Log.v(TAG, "setVideoData() videoID: ["+videoID+"]");
		// Escape the id so it cannot break out of the JavaScript string literal
		String safeVideoID = videoID == null ? null : videoID.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
		// The page's div is replaced by a YT.Player iframe filling the whole view, with no native
		// controls and no autoplay. It declares the global playVideo, pauseVideo and stopVideo
		// functions that the Java methods call through javascript: URLs.
		mWebViewData = "<!DOCTYPE html>"
				+ "<html> "
				+ " <!--  body와 div의 style은 iframe의 height가 적용이 안되어서 적용한거다. --> "
				+ " <body style=\"margin:0px;padding:0px;overflow:hidden\"> "
				+ "   <!-- 1. The <iframe> (and video player) will replace this <div> tag. --> "
				+ "   <div "
				+ "     id=\"iframeYouTube\" "
				+ "     style=\"overflow:hidden;overflow-x:hidden;overflow-y:hidden;height:100%;width:100%;position:absolute;top:0px;left:0px;right:0px;bottom:0px\"> "
				+ "   </div> "
				+ "   <script> "
				+ "     /* 2. This code loads the IFrame Player API code asynchronously. */ "
				+ "     var tag = document.createElement('script'); "
				+ "     tag.src = 'https://www.youtube.com/iframe_api'; "
				+ "     var firstScriptTag = document.getElementsByTagName('script')[0]; "
				+ "     firstScriptTag.parentNode.insertBefore(tag, firstScriptTag); "
				+ "     /* 3. This function creates an <iframe> (and YouTube player) "
				+ "         after the API code downloads. */ "
				+ "     var player; "
				+ "     function onYouTubeIframeAPIReady() { "
				+ "       console.log('onYouTubeIframeAPIReady()'); "
				+ "       player = new YT.Player('iframeYouTube', { "
				+ "         height: '100%', "
				+ "         width: '100%', "
				+ "         videoId: '"+safeVideoID+"', "
				+ "         playerVars: { 'playsinline': 1, 'controls': 0, 'autoplay': 0, 'fs': 0, 'modsestbranding': 0, 'showinfo': 0 }, "
				+ "         events: { "
				+ "           'onReady': onPlayerReady, "
				+ "           'onStateChange': onPlayerStateChange "
				+ "         } "
				+ "       }); "
				+ "     } "
				+ "     /* 4. The API will call this function when the video player is ready. */ "
				+ "     function onPlayerReady(event) { "
				+ "       console.log('onPlayerReady()'); "
				+ "     } "

				+ "     /* 5. The API calls this function when the player's state changes. "
				+ "           The function indicates that when playing a video (state=1), "
				+ "           the player should play for six seconds and then stop. */ "
				+ "     function onPlayerStateChange(event) { "
				+ "       console.log('onPlayerStateChange()'); "
				+ "     } "
				+ "     function playVideo() { "
				+ "       console.log('playVideo()'); "
				+ "       player.playVideo(); "
				+ "     } "
				+ "     function pauseVideo() { "
				+ "       console.log('pauseVideo()'); "
				+ "       player.pauseVideo(); "
				+ "     } "
				+ "     function stopVideo() { "
				+ "       console.log('stopVideo()'); "
				+ "       player.stopVideo(); "
				+ "     } "
				+ "   </script> "
				+ " </body>"
				+ "</html>";
	}

	/**
	 * Reconfigures the WebView and reloads the page on every new video. JavaScript must be
	 * enabled, because the page builds the player by script.
	 */
	private void setWebviewVideo(String videoID)
	{
		Log.v(TAG, "setWebviewVideo()");

		WebChromeClient chromeClient = new WebChromeClient();
		mYouTubeWebView.setWebChromeClient(chromeClient);
		mYouTubeWebView.getSettings().setSupportZoom(false);
		mYouTubeWebView.getSettings().setJavaScriptEnabled(true);
		mYouTubeWebView.getSettings().setDomStorageEnabled(true);
		// A transparent background keeps the popup from showing a white box around the iframe.
		mYouTubeWebView.setBackgroundColor(Color.TRANSPARENT);

        // Uses the mVideoID field; setVideoInfo sets it to the same id just before calling this
        // method.
        setVideoData(mVideoID);
		mYouTubeWebView.loadData(mWebViewData, "text/html", "UTF-8");

		// A new client replaces the previous one on each call. Only onPageFinished does more than
		// log and defer to the default behaviour.
		mYouTubeWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.v(TAG, "mYouTubeWebView.setWebViewClient.shouldOverrideUrlLoading()");
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				Log.v(TAG, "mYouTubeWebView.setWebViewClient.onReceivedError() 2");
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				Log.v(TAG, "mYouTubeWebView.setWebViewClient.onReceivedSslError()");
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Log.v(TAG, "mYouTubeWebView.setWebViewClient.onPageStarted()");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.v(TAG, "mYouTubeWebView.setWebViewClient.onPageFinished()");

                // Once the page has loaded, the cover and controls are shown and the hide timer
                // starts. The timer only hides the controls if playback has begun by then.
                mImgControlBackground.setVisibility(View.VISIBLE);
                mLayoutControlBtn.setVisibility(View.VISIBLE);
                mControlHandler.postDelayed(mControlGone, mGoneDelay);
				super.onPageFinished(view, url);
			}
		});
	}


	/**
	 * Calls the page's playVideo through a javascript: URL. Before the player exists, the call
	 * fails inside the page only. mVideoStatus and the button icon are left unchanged; only the
	 * play/pause click and a new video update them.
	 */
	public void playVideo()
	{
		Log.v(TAG, "playVideo()");
		String func = "javascript:playVideo()";
		if (mYouTubeWebView != null)
		{
			mYouTubeWebView.loadUrl(func);
		}
	}

	/**
	 * Same mechanism as playVideo, calling the page's pauseVideo; the status field and icon are
	 * left unchanged.
	 */
	public void pauseVideo()
	{
		Log.v(TAG, "pauseVideo()");
		String func = "javascript:pauseVideo()";
		if (mYouTubeWebView != null)
		{
			mYouTubeWebView.loadUrl(func);
		}
	}

	/**
	 * Calls the page's stopVideo; the status and icon are unchanged here too.
	 */
	public void stopVideo()
	{
		Log.v(TAG, "stopVideo()");
		String func = "javascript:stopVideo()";
		if (mYouTubeWebView != null)
		{
			mYouTubeWebView.loadUrl(func);
		}
	}

	/**
	 * Grows the player by gap in width and gap * mVidoeRatio in height, and returns whether the
	 * step was applied so the caller knows whether to move its baseline. For example, a gap of 30
	 * at ratio 0.667 adds 30x20.
	 */
	private boolean upSizeMovePlayerLayout(double gap)
	{
		Log.v(TAG, "upSizeMovePlayerLayout() gap: ["+gap+"]");

		double gapWidth = gap;
		double gapHeight = gap * mVidoeRatio;

		// With the default ratio, a spread under 1.5 px yields a height step under 1, so it is
		// rejected and left to add up.
		if (gapWidth < 1 || gapHeight < 1)
		{
			Log.v(TAG, "upSizeMovePlayerLayout() gapWidth: ["+gapWidth+"], gapHeight: ["+gapHeight+"]");
			return false;
		}

		if (mYouTubeWebView != null)
		{
			ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();

			// Each step is truncated to whole pixels, so many small steps can drift slightly from
			// the exact aspect ratio.
			int setWidth = layoutParams.width + (int) gapWidth;
			int setHeight = layoutParams.height + (int) gapHeight;
			// For example, growing 740 by 30 to 770 is past a 756 limit. The popup keeps its size,
			// the icon state becomes LARGE, and the baseline is kept.
			if (setWidth > (int) mVideoMaxWidth)
			{
				Log.v(TAG, "upSizeMovePlayerLayout() setWidth: ["+setWidth+"], mVideoMaxWidth: ["+mVideoMaxWidth+"]");
				setBtnScreenSize(SCREEN_STATUS_LARGE);
				return false;
			}
			layoutParams.width = setWidth;
			layoutParams.height = setHeight;

			mYouTubeWebView.setLayoutParams(layoutParams);
			mLayoutControlMain.setLayoutParams(layoutParams);

			popupWindowUpdate(layoutParams.width, layoutParams.height, true);
		}
		return true;
	}

	/**
	 * Shrinks by gap in width and gap * mVidoeRatio in height. Returns false, keeping the pinch
	 * baseline, when a step is under 1 px or the width would fall below mVideoMinWidth. In the
	 * second case it also switches the icon state to SMALL without resizing.
	 */
	private boolean downSizeMovePlayerLayout(double gap)
	{
		Log.v(TAG, "downSizeMovePlayerLayout() gap: ["+gap+"]");

		double gapWidth = gap;
		double gapHeight = gap * mVidoeRatio;

		if (gapWidth < 1 || gapHeight < 1)
		{
			Log.v(TAG, "downSizeMovePlayerLayout() gapWidth: ["+gapWidth+"], gapHeight: ["+gapHeight+"]");
			return false;
		}

		if (mYouTubeWebView != null)
		{

			ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();

			// For example, 400x266 with a gap of 10 at ratio 0.667 becomes 390x260, because 6.67
			// is truncated to 6.
			int setWidth = layoutParams.width - (int) gapWidth;
			int setHeight = layoutParams.height - (int) gapHeight;
			if (setWidth < (int) mVideoMinWidth)
			{
				Log.v(TAG, "downSizeMovePlayerLayout() setWidth: ["+setWidth+"], mVideoMaxWidth: ["+mVideoMaxWidth+"]");
				setBtnScreenSize(SCREEN_STATUS_SMALL);
				return false;
			}
			layoutParams.width = setWidth;
			layoutParams.height = setHeight;

			mYouTubeWebView.setLayoutParams(layoutParams);
			mLayoutControlMain.setLayoutParams(layoutParams);

			popupWindowUpdate(layoutParams.width, layoutParams.height, true);
		}
		return true;
	}

	/**
	 * Resets to the same minimum-width size that setMoviePlayerLayout applies, dropping any pinch
	 * growth.
	 */
	private void setSmallLayoutMain()
	{
		Log.v(TAG, "setSmallLayoutMain()");

		if (mYouTubeWebView != null)
		{
			ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();

			layoutParams.width = (int) mVideoMinWidth;
			layoutParams.height = (int)(mVideoHeight * (mVideoMinWidth/mVideoWidth));

			Log.v(TAG, "setSmallLayoutMain() layoutParams.width: ["+layoutParams.width+"], layoutParams.height: ["+layoutParams.height+"]");

			mYouTubeWebView.setLayoutParams(layoutParams);
			mLayoutControlMain.setLayoutParams(layoutParams);

			popupWindowUpdate(layoutParams.width, layoutParams.height, true);
		}
	}

	/**
	 * Jumps to 70% of the display width at the video's aspect ratio. For example, a 756-wide
	 * player for 720x480 video is 504 tall.
	 */
	private void setLargeLayoutMain()
	{
		Log.v(TAG, "setLargeLayoutMain()");
		if (mYouTubeWebView != null)
		{
			ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();

			layoutParams.width = (int) mVideoMaxWidth;
			layoutParams.height = (int)(mVideoHeight * (mVideoMaxWidth/mVideoWidth));

			Log.v(TAG, "setLargeLayoutMain() layoutParams.width: ["+layoutParams.width+"], layoutParams.height: ["+layoutParams.height+"]");

			mYouTubeWebView.setLayoutParams(layoutParams);
			mLayoutControlMain.setLayoutParams(layoutParams);

			popupWindowUpdate(layoutParams.width, layoutParams.height, true);
		}
	}

	/**
	 * Used after undocking: the popup is still sized to the small tab, so its full size is taken
	 * back from the WebView's layout params.
	 */
	private void visibleYouTubeWebView()
	{
		ViewGroup.LayoutParams layoutParams = mYouTubeWebView.getLayoutParams();
		popupWindowUpdate(layoutParams.width, layoutParams.height, true);
	}

	/**
	 * Does nothing while no popup exists. With inScreen true, x is clamped to [startX, startX +
	 * width - w] and y to [0, height - h]. For example, with a frame 1080 wide starting at 0 and w
	 * = 378, x = 900 becomes 702. If the popup is wider than the frame, the outer max wins and x
	 * becomes startX.
	 */
	private void popupWindowUpdate(int maxWidth, int maxHeight, boolean inScreen)
	{
		if (mPopupWindow != null)
		{
			if (inScreen)
			{
				mptPopupWindow.x = Math.max(WindowVisibleDisplayFrame.getStartX(), Math.min(mptPopupWindow.x, WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() - maxWidth));
				mptPopupWindow.y = Math.max(0, Math.min(mptPopupWindow.y, WindowVisibleDisplayFrame.getHeight() - maxHeight));

				mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, maxWidth, maxHeight, true);
			}
			else
			{
				// Passing -1 keeps the current window size, so this only moves the popup.
				mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, -1, -1, true);
			}
		}
	}

	/**
	 * Runs when a one-finger touch lifts. The vertical position is always pulled fully on screen,
	 * while the horizontal position is either clamped or replaced by an edge-docked tab.
	 */
	private void checkPopupWindowPosition()
	{
		Log.v(TAG, "checkPopupWindowPosition()");

		// These sizes are read while the video is still visible, before any docking hides it.
		int youtubeViewWidth = mYouTubeWebView.getWidth();
		int youtubeViewHeight = mYouTubeWebView.getHeight();
		mptPopupWindow.y = Math.max(0, Math.min(mptPopupWindow.y, WindowVisibleDisplayFrame.getHeight() - youtubeViewHeight));

		boolean isOverLeft = false;
		boolean isOverRight = false;

		// Docking uses the popup's centre. For example, a 378-wide popup at x = -200 has its
		// centre at -11, which is left of a frame starting at 0, so it docks left.
		int compareX = mptPopupWindow.x + (youtubeViewWidth / 2);
		if (compareX < WindowVisibleDisplayFrame.getStartX())
		{
			isOverLeft = true;
		}
		else if ((WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth()) < compareX)
		{
			isOverRight = true;
		}

		if (!isOverLeft && !isOverRight)
		{
			mptPopupWindow.x = Math.max(WindowVisibleDisplayFrame.getStartX(), Math.min(mptPopupWindow.x, WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() - youtubeViewWidth));
		}
		else
		{
			// Hiding the video and overlay leaves only the arrow tab visible inside the popup.
			mYouTubeWebView.setVisibility(View.GONE);
			mLayoutControlMain.setVisibility(View.GONE);

			if (isOverLeft)
			{
				mBtnLeft.setVisibility(View.GONE);
				mBtnRight.setVisibility(View.VISIBLE);
				mBtnRight.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						Log.v(TAG, "mBtnRight.onSystemUiVisibilityChange() visibility: ["+visibility+"], mBtnRight.getWidth(): ["+mBtnRight.getWidth()+"]");
					}
				});

				// A left-docked popup sits at the frame's left edge and shows the right-pointing
				// arrow, which points back into the screen.
				mptPopupWindow.x = WindowVisibleDisplayFrame.getStartX();
			}
			else if (isOverRight)
			{
				mBtnLeft.setVisibility(View.VISIBLE);
				mBtnRight.setVisibility(View.GONE);
				mBtnLeft.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						Log.v(TAG, "mBtnRight.onSystemUiVisibilityChange() visibility: ["+visibility+"], mBtnLeft.getWidth(): [" + mBtnLeft.getWidth()+"]");
					}
				});

                // The left-arrow drawable's bitmap width decides how far in from the right edge
                // the tab sits, so the whole tab stays on screen.
                BitmapDrawable bd = (BitmapDrawable) mActivity.getResources()
                        .getDrawable(ResUtils.getDrawableId(mActivity, "nxtui_youtube_popup_icon_left_arrow"), null);
                mptPopupWindow.x = WindowVisibleDisplayFrame.getStartX() + WindowVisibleDisplayFrame.getWidth() - bd.getBitmap().getWidth();

			}
		}

		// Uses the video size normally, or a fixed 24x48 dp tab when an arrow is visible.
		int width = mYouTubeWebView.getWidth();
		int height = mYouTubeWebView.getHeight();
		if (mBtnLeft.getVisibility() == View.VISIBLE || mBtnRight.getVisibility() == View.VISIBLE)
		{
			width = Tools.dp2Pixel(mActivity, 24);
			height = Tools.dp2Pixel(mActivity, 48);
		}

		Log.v(TAG, "checkPopupWindowPosition() width: ["+width+"], height: ["+height+"]");
		mPopupWindow.update(mptPopupWindow.x, mptPopupWindow.y, width, height, true);
	}


	/**
	 * Snapshots the WebView's drawing cache, blurs it by passing 12 to Blur.fastblur, and shows
	 * the result as the control background.
	 */
	private void setBlur()
	{
		mYouTubeWebView.buildDrawingCache();
		Bitmap imgYoutubeWebview = mYouTubeWebView.getDrawingCache();

		Bitmap imgBlur = Blur.fastblur(mActivity, imgYoutubeWebview, 12);
		mImgControlBackground.setVisibility(View.VISIBLE);
		mImgControlBackground.setImageBitmap(imgBlur);
	}
}
