/*
 * Robolectric tests of ChooseContactActivity's two exits that change no contact: WRITE_CONTACTS
 * refused, and the picker cancelled. In both, the activity must finish and the content resolver
 * must record no update. startAndAllow is shared with MainActivityTest and RingtoneChannelExample
 * to carry a freshly started chooser past the permission prompt to the open picker.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {

    /**
     * Shaped like MainActivity's launch intent: ACTION_EDIT with a MediaStore audio Uri as data,
     * which the chooser later writes into the contact.
     */
    private static final Intent EDIT = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/audio/media/1"));

    /**
     * Starts ChooseContactActivity with MainActivity's intent and allows WRITE_CONTACTS when it
     * asks, as the user would; the contact picker is then open.
     */
    static ChooseContactActivity startAndAllow(Intent edit) {
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        // The grant is made in the shadow application as well, so later permission checks agree
        // with the PERMISSION_GRANTED result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Robolectric does not answer the runtime prompt itself, so the test delivers the answer,
        // reusing the permission list the activity actually requested.
        chooser.onRequestPermissionsResult(ChooseContactActivity.requestCodeContacts,
                shadowOf(chooser).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return chooser;
    }

    @Test
    public void writeContactsRefusedSaysSoAndFinishes() {
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, EDIT).setup().get();
        // setup() runs onCreate. With no grant, onCreate records a permission request instead of
        // starting the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);
        chooser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Please allow permission to set sound as Contact Ringtone", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
        // ShadowContentResolver records every update call, so an empty list means no contact row
        // was written.
        assertTrue(shadowOf(chooser.getContentResolver()).getUpdateStatements().isEmpty());
    }

    @Test
    public void cancelledPickerFinishesWithoutUpdate() {
        ChooseContactActivity chooser = startAndAllow(EDIT);
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        // RESULT_CANCELED with null data takes the finish-only path in onActivityResult.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertTrue(chooser.isFinishing());
        assertTrue(shadowOf(chooser.getContentResolver()).getUpdateStatements().isEmpty());
    }
}
