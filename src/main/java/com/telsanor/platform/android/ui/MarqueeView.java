/*
 * Shows a marquee notice in a popup at the top center of the screen. show() either schedules a
 * retry at the notice's start time or opens the popup. The text frame then fades in, the text
 * scrolls from right to left, and the frame fades out. After each fade-out the notice either
 * repeats after its repeat interval or the popup is dismissed. The popup and the handler are
 * static, so every MarqueeView shares them. While any popup is open, show() on any instance does
 * nothing, and hide() makes the next fade-out dismiss the popup.
 */
package com.telsanor.platform.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsanor.platform.android.R;
import com.telsanor.platform.android.model.Marquee;
import com.telsanor.platform.android.model.MarqueeState;
import com.telsanor.platform.android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MarqueeView extends FrameLayout {
	private static final String TAG = MarqueeView.class.getName();
	
	/**
	 * Length of each fade-in and fade-out, in milliseconds.
	 */
	private static final long FADE_DURATION = 250;
	/**
	 * Wait in milliseconds before each fade and before the scroll starts.
	 */
	private static final long ANIMATION_DELAY = 500;
	
	private Marquee mMarquee;
	
	private ViewGroup mTextFrame;
	private TextView mTextView;
	/**
	 * Set when a popup opens and cleared after the final fade-out; show() refuses to run while it
	 * is non-null.
	 */
	private static PopupWindow mPopupWindow;
	
	/**
	 * Shared handler; scheduled retries use MarqueeView.class as their token, so a new schedule
	 * from any instance replaces the pending one.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Counts finished passes; it is incremented after each fade-out, before the marquee is asked
	 * whether to repeat.
	 */
	private int mRepeatCount = 0;
	/**
	 * Set by hide(), so the fade that follows dismisses the popup instead of repeating.
	 */
	private boolean mHidden = false;
    
	public MarqueeView(Context context, Marquee marquee) {
		super(context);
		mMarquee = marquee;
		
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(context);

		// With attachToRoot true, inflate returns this view itself, so mTextFrame is the whole
		// marquee and fading it fades everything. Measuring with UNSPECIFIED gives a width before
		// layout, which startAnimation uses as the scroll start.
		mTextFrame = (ViewGroup) inflater.inflate(R.layout.view_marquee, this, true);
		mTextFrame.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mTextFrame.setAlpha(0f);

		mTextView = (TextView) mTextFrame.findViewById(R.id.text_view);
		String text = marquee.getText();
		if(text != null) {
			// The text is rendered as HTML. Its natural width is then fixed into the layout
			// params, so the TextView stays as wide as the whole text and the scroll distance and
			// duration follow it.
			mTextView.setText(Html.fromHtml(text));
			mTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams layoutParams = mTextView.getLayoutParams();
			layoutParams.width = mTextView.getMeasuredWidth();
			mTextView.setLayoutParams(layoutParams);
			mTextView.setAlpha(0f);
		}
	}
	public synchronized void show(){
		Log.d(TAG, "show()");
		
		
		if(mPopupWindow != null) {
			// 출력 중. 동일한 공지를 겹쳐서 표시하지 않음.
			Log.w(TAG, "이미 출력 중입니다.");
		} else {
			// Any state other than WAITING and SHOWING shows nothing.
			switch(mMarquee.getState()) {
			case WAITING:
				scheduling();	// start_at 이후에 다시 show() 함수가 호출됨.
				break;
			case SHOWING:
				startShow();
				break;
			default:
				// never show
			}
		}
	}

	public synchronized void hide() {
		Log.d(TAG, "hide()");
		
		if(mPopupWindow == null) {
			Log.w(TAG, "이미 제거 되었습니다.");
		} else {
			// The flag is never reset, so a hidden view never repeats again.
			mHidden = true;
			startHide();	// animation 종료 후 mPopupWindow.dismiss() 함수가 호출됨.
		}
	}
	
	private void scheduling() {
		Log.v(TAG, "scheduling");
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate = sdf.parse(mMarquee.getStartAt());
			Date currentDate = new Date();
			// Milliseconds until start_at, taken from the wall clock and added to uptimeMillis
			// because postAtTime uses the uptime base. A start time already past gives a negative
			// delay, so the retry runs as soon as possible. If parsing fails, the error is only
			// printed and nothing is scheduled.
			long scheduledTime = startDate.getTime() - currentDate.getTime();
			
			// Drops any earlier pending retry, from any instance, because all retries share this
			// token.
			mHandler.removeCallbacksAndMessages(MarqueeView.class);
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					show();	// start_at 시각에 다시 출력을 시도한다.
				}
			}, MarqueeView.class, (SystemClock.uptimeMillis() + scheduledTime));
		
			Log.i(TAG, "흐르는 공지가 예약되었습니다. " + startDate);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	private void startShow() {
		Log.v(TAG, "startShow");
		
		// The popup is not touchable, so it does not take touch events.
		mPopupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(false);
		mPopupWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		showAnimation();
	}

	private void showAnimation() {
		Log.v(TAG, "showAnimation");
		
		mTextFrame.setAlpha(0);
		
		// Fades the frame in over 250 ms after a 500 ms delay, and starts the scroll only once the
		// frame is fully visible.
		mTextFrame.animate()
		.alpha(1.0f)
		.setStartDelay(ANIMATION_DELAY)
		.setDuration(FADE_DURATION)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mTextFrame.setAlpha(1);
				
				startAnimation();
			}
		});
	}
	
	private void startAnimation() {
		Log.v(TAG, "startAnimation");
		
		// 1px/10ms
		int fromX = mTextFrame.getMeasuredWidth();		// 시작 위치는 화면 오른쪽 이다.
		int toX = - mTextView.getMeasuredWidth();	// 종료 위치는 TextView 너비 만큼
		// The text travels from the frame's right edge to its own full width left of the origin.
		// The duration is 10 ms per pixel of text width: a 300 px text scrolls for 3000 ms, after
		// the 500 ms start offset.
		int duration = 10 * (mTextView.getMeasuredWidth());
		
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(duration); 	
		animation.setInterpolator(new LinearInterpolator());
		// Keeps the text at its end offset until onAnimationEnd clears the animation.
		animation.setFillAfter(true);
		animation.setStartOffset(ANIMATION_DELAY);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the text before clearing the animation keeps it from showing at its
				// laid-out position when the offset is reset.
				mTextView.setAlpha(0);
				mTextView.clearAnimation();
				
				startHide();
			}
		});

		// The text was made transparent in the constructor and after each pass, so it is shown
		// just before scrolling.
		mTextView.setAlpha(1);
		mTextView.startAnimation(animation);
	}
	
	private void startHide() {
		Log.v(TAG, "startHide");
		
		mTextFrame.setAlpha(1);
		
		mTextFrame.animate()
		.alpha(0.0f)
		.setStartDelay(ANIMATION_DELAY)
		.setDuration(FADE_DURATION)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Because of short-circuiting, the counter grows only when not hidden, and the
				// first check passes 1. A repeat restarts from showAnimation after
				// getRepeatInterval() seconds, on a Handler bound to the thread running this
				// listener.
				mTextFrame.setAlpha(0);

				// 공지를 반복해서 표시할 것인가?
				if(!mHidden && mMarquee.isRepeat(++mRepeatCount)) {
					// 다시 원래 위치로 돌아와야 하므로, 출력 애니메이션부터 다시 시작한다.
					// 반복 간격만큼 지연 후 흐르는 공지 애니메이션을 시작한다.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showAnimation();
						}
					}, mMarquee.getRepeatInterval() * 1000);
				} else {
					// Clearing the shared popup lets a later show() open a notice again.
					if(mPopupWindow != null) {
						// popup window를 제거한다.
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
			}
		});
	}
}
