package com.telsanor.platform.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.telsanor.platform.android.util.Blur;
import com.telsanor.platform.android.util.Log;
import com.telsanor.platform.android.util.ResUtils;

/**
 * Base of the SDK's dialogs. Given an Activity, it becomes the owner activity, through which the
 * subclasses look up their resources. Subclasses fill onCreate after calling super.onCreate, which
 * creates the loading spinner.
 */
public abstract class AbstractDialog extends Dialog {
    private final static String TAG = AbstractDialog.class.getName();

    // The capture is shrunk by this factor before blurring.
    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 8;

    /**
     * Starts true; it is cleared on attach and set again on detach.
     */
    protected boolean isDetached = true;

    protected ProgressDialog spinner;

    public AbstractDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public AbstractDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner = new ProgressDialog(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        Log.v(TAG, "onAttachedToWindow()");
        isDetached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.v(TAG, "onDetachedFromWindow()");
        isDetached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Puts a blurred picture of the owner activity's screen, which lies behind this dialog, into
     * the view with the given id name. Call it after setContentView. Nothing is drawn while the
     * activity has not been laid out.
     */
    protected void setBackgroundBlur(String idName) {
        View decorView = getOwnerActivity().getWindow().getDecorView();
        int width = decorView.getWidth() / BLUR_SCALE;
        int height = decorView.getHeight() / BLUR_SCALE;
        if (width == 0 || height == 0) {
            return;
        }

        Bitmap capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(capture);
        canvas.scale(1f / BLUR_SCALE, 1f / BLUR_SCALE);
        decorView.draw(canvas);

        Bitmap blurred = Blur.fastblur(getContext(), capture, BLUR_RADIUS);
        View view = findViewById(ResUtils.getIdId(getOwnerActivity(), idName));
        view.setBackground(new BitmapDrawable(getResources(), blurred));
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public Configuration getConfiguration() {
        return getResources().getConfiguration();
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }
}
