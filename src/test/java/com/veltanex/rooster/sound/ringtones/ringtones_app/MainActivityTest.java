/*
 * Drives MainActivity through its method channel with ChannelReply, as the Dart side would.
 * Results are checked in Robolectric's settings store, MediaStore and toasts. Each setter test
 * expects the reply "status", a new MediaStore entry with its use flag set and the temp file's
 * exact bytes, and the matching system setting pointing at that entry. The write-settings tests
 * refuse the app-op, check that the settings screen opens, then allow it and deliver that screen's
 * result so the pending call runs. setUp clears MainActivity's pending statics first, because they
 * persist from test to test.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Ten bytes written to the temp file. assertEntry compares the MediaStore entry with them byte
     * for byte, so only an exact copy passes.
     */
    private static final byte[] TONE = {73, 68, 51, 4, 0, 0, 0, 0, 0, 42};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private ContentResolver resolver;
    private File tone;

    @Before
    public void setUp() throws IOException {
        // Static fields outlive a test in the same JVM.
        MainActivity.pendingFile = null;
        MainActivity.pendingType = null;
        tone = folder.newFile("tone.mp3");
        Files.write(tone.toPath(), TONE);
        // setup() runs onCreate, where the channel handler gets registered. Without it,
        // ChannelReply.send throws IllegalStateException.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    @Test
    public void appStartsAsThePackagesLauncher() {
        // The package name is checked literally, so changing the application id breaks this test.
        assertEquals("com.veltanex.rooster.sound.ringtones.ringtones_app", activity.getPackageName());
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void setRingtoneCustomMakesTheFileTheDefaultRingtone() throws IOException {
        assertEquals("status", ChannelReply.send(activity, "setRingtoneCustom", tone.getPath()).value);
        assertSoundSet(Settings.System.RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE);
        assertEquals("Ringtone Set Successfully..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAlarmRingtoneCustomMakesTheFileTheDefaultAlarm() throws IOException {
        assertEquals("status", ChannelReply.send(activity, "setAlarmRingtoneCustom", tone.getPath()).value);
        Uri entry = assertSoundSet(Settings.System.ALARM_ALERT, MediaStore.Audio.AudioColumns.IS_ALARM);
        // Only the alarm entry's relative path is checked here, as "Alarms/ringtones".
        assertEquals("Alarms/ringtones", column(entry, MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Alarm Ringtone set Successfully..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setNotificationRingtoneCustomMakesTheFileTheDefaultNotificationSound() throws IOException {
        assertEquals("status", ChannelReply.send(activity, "setNotificationRingtoneCustom", tone.getPath()).value);
        assertSoundSet(Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        assertEquals("Notification Ringtone set Successfully..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsEachSetterAsksAndReplaysOnceGranted() throws IOException {
        // Each row holds the method, its request code as text, the setting it should change and
        // the flag column expected on the entry.
        String[][] cases = {
                {"setRingtoneCustom", String.valueOf(MainActivity.requestCodeRingtone), Settings.System.RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE},
                {"setAlarmRingtoneCustom", String.valueOf(MainActivity.requestCodeAlarm), Settings.System.ALARM_ALERT, MediaStore.Audio.AudioColumns.IS_ALARM},
                {"setNotificationRingtoneCustom", String.valueOf(MainActivity.requestCodeNotification), Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.AudioColumns.IS_NOTIFICATION},
        };
        for (String[] c : cases) {
            // Refused again on every pass, because the previous row ends with the permission
            // allowed.
            setWriteSettings(activity, AppOpsManager.MODE_ERRORED);
            assertEquals("status", ChannelReply.send(activity, c[0], tone.getPath()).value);
            assertNull(Settings.System.getString(resolver, c[2]));
            // Only the shared prefix is checked, so one assertion fits all three rows.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please allow permission to set sound as"));
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, screen.intent.getAction());
            // Each setter uses its own request code, which is how the returning result selects the
            // call to replay.
            assertEquals(Integer.parseInt(c[1]), screen.requestCode);

            setWriteSettings(activity, AppOpsManager.MODE_ALLOWED);
            // The screen returns RESULT_CANCELED, yet the sound is expected to be set. Passing
            // therefore depends on the app-op being allowed, not on the result code.
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            assertSoundSet(c[2], c[3]);
        }
    }

    @Test
    public void stillDeniedOnReturnSaysSoAndSetsNothing() {
        setWriteSettings(activity, AppOpsManager.MODE_ERRORED);
        ChannelReply.send(activity, "setRingtoneCustom", tone.getPath());
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Returning while the mode is still MODE_ERRORED must leave RINGTONE unset and show the
        // full permission message.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

        assertEquals("Please allow permission to set sound as Ringtone, Alarm and Notification.",
                ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
    }

    @Test
    public void errorReplies() {
        // A missing file gets a success reply carrying the text "Error Occured..", not an error
        // callback.
        assertEquals("Error Occured..", ChannelReply.send(activity, "setRingtoneCustom", tone.getPath() + ".gone").value);
        // A method name the handler does not know gets notImplemented.
        assertTrue(ChannelReply.send(activity, "playRingtone", tone.getPath()).notImplemented);

        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        // With the battery capacity property set to -1, the test expects an "UNAVAILABLE" error
        // reply and no ringtone setting.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, -1);
        assertEquals("UNAVAILABLE", ChannelReply.send(activity, "setRingtoneCustom", tone.getPath()).errorCode);
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
    }

    @Test
    public void setContactRingtoneCustomGivesTheFileToThePickedContact() throws IOException {
        // From Android 10 the external storage root is not the app's to write.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath().resolve("unwritable"));
        // This method replies with the string "true" rather than "status".
        assertEquals("true", ChannelReply.send(activity, "setContactRingtoneCustom", tone.getPath()).value);

        // The chooser is started with startActivity, not for a result, so it is read from the
        // plain started-activity queue.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ChooseContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEntry(edit.getData(), MediaStore.Audio.AudioColumns.IS_RINGTONE);
        // The contact's entry is expected under "Ringtones/Ringtone", flagged as a ringtone.
        assertEquals("Ringtones/Ringtone", column(edit.getData(), MediaStore.MediaColumns.RELATIVE_PATH));

        // Robolectric does not launch the started intent, so the test starts ChooseContactActivity
        // with it and grants WRITE_CONTACTS.
        ChooseContactActivity chooser = ChooseContactActivityTest.startAndAllow(edit);
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Any contact id works; 7 just gives a recognisable Uri to compare against the update.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));

        // The first recorded update must be the contact write. An empty list would make get(0)
        // throw.
        ShadowContentResolver.UpdateStatement update = shadowOf(chooser.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(edit.getData().toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aFileThatCannotBeReadSetsNoDefaultAndSaysSo() throws IOException {
        // The path exists but is a directory, so it has no bytes to copy.
        File unreadable = folder.newFolder("folder.mp3");
        // The two setters are expected to show slightly different texts, "NotSet" and "Not Set",
        // and only the prefix is checked.
        String[][] cases = {
                {"setRingtoneCustom", Settings.System.RINGTONE, "Ringtone NotSet"},
                {"setNotificationRingtoneCustom", Settings.System.NOTIFICATION_SOUND, "Ringtone Not Set"},
        };
        for (String[] c : cases) {
            assertEquals("status", ChannelReply.send(activity, c[0], unreadable.getPath()).value);
            assertNull(Settings.System.getString(resolver, c[1]));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(c[2]));
        }
    }

    /** The setting names a MediaStore entry with the flag set and the file's bytes. */
    private Uri assertSoundSet(String setting, String flag) throws IOException {
        // The setting holds the entry's Uri as text, so it is parsed back before the entry is
        // checked.
        return assertEntry(Uri.parse(Settings.System.getString(resolver, setting)), flag);
    }

    private Uri assertEntry(Uri entry, String flag) throws IOException {
        // A set flag reads back as the string "1".
        assertEquals("1", column(entry, flag));
        try (InputStream in = resolver.openInputStream(entry)) {
            // Reading through the resolver shows the file's bytes reached the entry, not just that
            // a row exists.
            assertArrayEquals(TONE, in.readAllBytes());
        }
        return entry;
    }

    private String column(Uri entry, String name) {
        // With a one-column projection, getString(0) is the requested column. moveToFirst fails
        // the test if the Uri matches no row.
        try (Cursor cursor = resolver.query(entry, new String[]{name}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** Grants or refuses the write-settings permission, as the user does on the settings screen. */
    static void setWriteSettings(Activity activity, int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED grants and MODE_ERRORED refuses. The mode is keyed by this process's uid
        // and the app's package.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }
}
