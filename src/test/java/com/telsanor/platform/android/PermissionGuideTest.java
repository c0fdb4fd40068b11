/*
 * Walks the permission guide from Unity's showGuidePermission through the guide dialog, the system
 * permission request, a denial alert, a second request made from that alert, and the grant that
 * ends the flow. Permission answers come back through the same activity-result path the system
 * uses. The test counts Unity messages to check that exactly one reply, endPermission, answers the
 * original request.
 */
package com.telsanor.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telsanor.example.UnityExample;
import com.telsanor.platform.android.base.util.PreferenceUtil;
import com.telsanor.platform.android.ui.PermissionDialog;
import com.telsanor.platform.android.unity.UnityProtocol;
import com.telsanor.platform.android.util.ResUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class PermissionGuideTest extends AppTest {
    /** Answers a permission request as the system does, through the start activity. */
    private void answer(ShadowActivity.PermissionsRequest request, int result) {
        // Every requested permission gets the same result, so a request for several permissions is
        // granted or denied as a whole.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        // Idling the main looper lets the SDK's callbacks, and any dialog they open, run before
        // the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Guide, request, denial alert, "settings" asks again, granted: Unity gets endPermission. */
    @Test
    public void guideRequestsThePermissionsAndEndsWhenGranted() throws Exception {
        startApp();
        // The saved permission-start flag is cleared before initialize, which names RECORD_AUDIO
        // as the one permission to request.
        PreferenceUtil.getInstance().setPermissionStart(false);
        send("{\"function\":\"initialize\",\"params\":{\"permissions\":[\"android.permission.RECORD_AUDIO\"]}}");

        // Messages before this index belong to initialize; only those after it can be the reply to
        // the guide.
        int seen = UnityExample.unityMessages.size();
        UnityProtocol.fromUnity("{\"function\":\"showGuidePermission\"}");
        UnityExample.runLooper(() -> ShadowDialog.getLatestDialog() instanceof PermissionDialog, 5000);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(ResUtils.getIdId(activity, "com_telsanor_dialog_permissions_btn_next")).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.RECORD_AUDIO"));
        answer(request, PackageManager.PERMISSION_DENIED);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("앱 실행에 필요한 권한을 활성화해주세요.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        for (String permission : request.requestedPermissions) {
            // With a rationale flagged for each permission, the alert's positive button leads to a
            // new permission request, which the next assertion checks.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // assertNotSame proves a fresh request was made, and the variable then holds that new
        // request so it can be granted.
        assertNotSame(request, request = shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        answer(request, PackageManager.PERMISSION_GRANTED);

        assertEquals(seen + 1, UnityExample.unityMessages.size());
        String reply = UnityExample.unityMessages.get(seen);
        assertTrue(reply, reply.contains("\"request\":{\"function\":\"showGuidePermission\"}") && reply.contains("\"function\":\"endPermission\""));
    }
}
