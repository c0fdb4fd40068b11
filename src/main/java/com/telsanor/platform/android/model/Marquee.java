/*
 * Holds a scheduled text banner parsed from JSON and classifies it against the current clock as
 * empty, not yet started, showing, or ended; isRepeat decides whether another repetition may run.
 */
package com.telsanor.platform.android.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;

public class Marquee {

    // 시작 시간(시작 시간 이후에 Marquee 출력)
    @Getter
    @SerializedName("start_at")
    private String startAt;

    // 종료 시간(종료 시간 이전에만 Marquee 출력)
    @SerializedName("end_at")
    private String endAt;

    // 반복 간격
    @Getter
    @SerializedName("repeat_interval")
    private int repeatInterval;

    // 반복할 횟수 (-1이면 무한 반복)
    @SerializedName("repeat_count")
    private int repeatCount;

    // 띄울 텍스트
    @Getter
    @SerializedName("text")
    private String text;

    /**
     * Start is checked before end, so a future start gives WAITING even if end is earlier; both
     * dates are parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public MarqueeState getState() {
        MarqueeState state;
        if (TextUtils.isEmpty(text)) {
            state = MarqueeState.EMPTY;
        } else {
            try {
                Date now = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (formatter.parse(startAt).after(now)) {
                    state = MarqueeState.WAITING;
                } else if (formatter.parse(endAt).after(now)) {
                    state = MarqueeState.SHOWING;
                } else {
                    state = MarqueeState.RELEASE;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                state = MarqueeState.UNKNOWN;
            }
        }

        return state;
    }

    /**
     * Example: repeatCount 3 allows counts 0, 1 and 2 but refuses 3, while -1 allows any count.
     */
    public boolean isRepeat(int count) {
        return repeatCount == -1 || repeatCount > count;
    }
}
