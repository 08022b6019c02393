/*
 * A runnable walkthrough driven by the system properties method, file, writeSettings and contact.
 * It sends one channel call, prints the reply, then prints the three default sound settings, every
 * external audio MediaStore row and the latest toast. With writeSettings=denied and a settings
 * screen opened, it grants the permission, returns to the activity and prints the state again.
 * With contact set, it takes the next started intent through ChooseContactActivity and prints each
 * recorded contact update and the final toast. A property left unset reaches the call as null.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part for one call from the app's Dart code, then prints what the app
 * did. Run as
 * mvn -q test -Dtest=RingtoneChannelExample -Dmethod=setRingtoneCustom -Dfile=/path/to/tone.mp3
 * and add -DwriteSettings=denied to start without the write-settings permission, or, with
 * -Dmethod=setContactRingtoneCustom, -Dcontact=ID to pick that contact.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneChannelExample {

    /**
     * Columns printed for each MediaStore row. printState reads them by position, so the order
     * here is the order printed.
     */
    private static final String[] ENTRY_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.MediaColumns.SIZE};

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any value other than "denied", including none, leaves the permission at its default.
        boolean denied = "denied".equals(System.getProperty("writeSettings"));
        if (denied) {
            MainActivityTest.setWriteSettings(activity, AppOpsManager.MODE_ERRORED);
        }
        // ChannelReply.toString formats the reply, for example "reply: status", "reply: error
        // UNAVAILABLE" or "reply: notImplemented".
        System.out.println("reply: " + ChannelReply.send(activity, System.getProperty("method"), System.getProperty("file")));
        printState(activity);

        // This is null when the call opened no screen for a result. Only in the denied run is the
        // screen answered.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (denied && screen != null) {
            System.out.println("opened " + screen.intent.getAction() + " for " + screen.intent.getData()
                    + " with request code " + screen.requestCode);
            // The user grants the permission on that screen and comes back.
            MainActivityTest.setWriteSettings(activity, AppOpsManager.MODE_ALLOWED);
            // Granting first, then delivering RESULT_CANCELED, matches the replay checked in
            // MainActivityTest.
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            System.out.println("after returning from the settings screen:");
            printState(activity);
        }

        String contact = System.getProperty("contact");
        // Without a contact property nothing is dequeued. If the call started no activity, edit is
        // null and the chooser steps are skipped.
        Intent edit = contact == null ? null : shadowOf(activity).getNextStartedActivity();
        if (edit != null) {
            System.out.println("started " + edit.getComponent().getClassName() + " with " + edit.getAction() + " " + edit.getData());
            ChooseContactActivity chooser = ChooseContactActivityTest.startAndAllow(edit);
            // The contact picker returns the chosen contact.
            ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
            shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact)));
            // Every update the chooser's resolver recorded is printed along with its
            // ContentValues, so no write goes unseen.
            for (ShadowContentResolver.UpdateStatement update : shadowOf(chooser.getContentResolver()).getUpdateStatements()) {
                System.out.println("contact update: " + update.getUri() + " " + update.getContentValues());
            }
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printState(MainActivity activity) {
        ContentResolver resolver = activity.getContentResolver();
        // This is the latest toast from any earlier step, or null if none was shown.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (String setting : new String[]{Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND}) {
            System.out.println(setting + ": " + Settings.System.getString(resolver, setting));
        }
        // There is no selection, so every external audio entry the app has inserted so far is
        // listed.
        try (Cursor entries = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ENTRY_COLUMNS, null, null, null)) {
            while (entries.moveToNext()) {
                StringBuilder row = new StringBuilder("MediaStore entry:");
                // Each column is read as text, so the flags show as "1" or "0" and a missing value
                // shows as null.
                for (int i = 0; i < ENTRY_COLUMNS.length; i++) {
                    row.append(' ').append(ENTRY_COLUMNS[i]).append('=').append(entries.getString(i));
                }
                System.out.println(row);
            }
        }
    }
}
