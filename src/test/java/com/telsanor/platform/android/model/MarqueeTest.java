/*
 * Builds Marquee objects from JSON through Gson, with start and end times set relative to now. The
 * tests check the state those times give and how the repeat count limits isRepeat.
 */
package com.telsanor.platform.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MarqueeTest {
    /**
     * Offsets are in milliseconds from now and are formatted as yyyy-MM-dd HH:mm:ss, so a window
     * from -60000 to 60000 surrounds the present moment.
     */
    private static Marquee marquee(String text, long startOffset, long endOffset, int repeatCount) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        return new Gson().fromJson("{\"text\":\"" + text + "\",\"start_at\":\"" + dateFormat.format(new Date(now + startOffset))
                + "\",\"end_at\":\"" + dateFormat.format(new Date(now + endOffset)) + "\",\"repeat_count\":" + repeatCount + "}", Marquee.class);
    }

    @Test
    public void stateFollowsTheTimeWindow() {
        assertEquals(MarqueeState.EMPTY, marquee("", -60000, 60000, 1).getState());
        assertEquals(MarqueeState.WAITING, marquee("hi", 60000, 120000, 1).getState());
        assertEquals(MarqueeState.SHOWING, marquee("hi", -60000, 60000, 1).getState());
        assertEquals(MarqueeState.RELEASE, marquee("hi", -120000, -60000, 1).getState());
        // A start time that does not parse, with no end time at all, gives UNKNOWN.
        Marquee bad = new Gson().fromJson("{\"text\":\"hi\",\"start_at\":\"soon\"}", Marquee.class);
        assertEquals(MarqueeState.UNKNOWN, bad.getState());
    }

    @Test
    public void repeatsItsCountOrEndlessly() {
        Marquee three = marquee("hi", 0, 0, 3);
        // With a count of 3, pass 2 still repeats and pass 3 does not; a count of -1 repeats even
        // at pass 1000.
        assertTrue(three.isRepeat(2));
        assertFalse(three.isRepeat(3));
        assertTrue(marquee("hi", 0, 0, -1).isRepeat(1000));
    }
}
