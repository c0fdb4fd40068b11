/*
 * Checks that the cafe requests open browser intents: the Unity showCafeDialog call opens the
 * cafe's root URL, and the SDK's community-site and menu calls open paths under that same root.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class CommunityTest extends AppTest {
    @Test
    public void cafeRequestsOpenTheirCafeSections() throws Exception {
        startApp();
        send(INITIALIZE);
        String cafe = "https://m.cafe.naver.com/cafes/1002";
        assertEquals("success", send("{\"function\":\"showCafeDialog\"}").getString("result"));
        // getNextStartedActivity hands out the started intents in order, so each assertion reads
        // the intent of the call just before it.
        assertEquals(cafe, shadowOf(activity).getNextStartedActivity().getDataString());
        TelsanorSDK.getInstance().openCommunitySite("notice");
        assertEquals(cafe + "/notice", shadowOf(activity).getNextStartedActivity().getDataString());
        TelsanorSDK.getInstance().openMenuID(7);
        assertEquals(cafe + "/menus/7", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
