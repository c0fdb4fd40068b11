/*
 * Shows the next UI tutorial dialog and checks that its close button both dismisses it and clears
 * the stored flag, so the tutorial is not shown again.
 */
package com.telsanor.platform.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telsanor.platform.android.AppTest;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;

public class NextUITutorialDialogTest extends AppTest {
    @Test
    public void tutorialOpensAndCloseHidesItForGood() throws Exception {
        startApp();
        NextUITutorialDialog dialog = new NextUITutorialDialog(activity);
        dialog.show();
        // Showing finishes on the main looper, so the looper is run until idle before the dialog
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        dialog.findViewById(ResUtils.getIdId(activity, "buttonClose")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceUtil.getInstance().isShowNextUITutorial());
    }
}
