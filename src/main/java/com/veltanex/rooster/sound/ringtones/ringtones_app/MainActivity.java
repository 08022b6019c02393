/*
 * Connects a Flutter method channel to Android's sound settings. Four channel methods each take a
 * file path, check the battery level and that the file exists, and then act on the file. Three of
 * them make it the default ringtone, notification or alarm sound; the fourth adds it to MediaStore
 * and opens a contact chooser. On Android 10 and later the audio bytes are written into a new
 * MediaStore entry; earlier versions copy the file to a timestamped name under external storage
 * and register that path. Changing a system default needs the write-settings permission, so
 * applyRingtoneSetting keeps the file in static fields, opens the system settings screen, and
 * onActivityResult reruns the matching setter once the permission is granted.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Flutter host activity. Beyond the engine setup, it only turns channel calls into MediaStore and
 * RingtoneManager work and relays permission results.
 */
public class MainActivity extends FlutterActivity {


    /**
     * The three request codes are distinct (123, 124, 125), so onActivityResult can tell which
     * setter to rerun. They are public, static and not final; if one is reassigned to equal
     * another, the branches would overlap and the wrong sound type would be set.
     */
    public static int requestCodeRingtone = 123;

    public static int requestCodeAlarm = 124;

    public static int requestCodeNotification = 125;
    /**
     * Written by applyRingtoneSetting on every call, before permission is checked. They are
     * static, so a later call replaces the file of a permission request still in progress.
     * onActivityResult reads only pendingFile; it takes the sound type from the request code, not
     * from pendingType.
     */
    public static File pendingFile = null;
    public static String pendingType = null;


    /**
     * Returns "true", "false", "" or "Error", and the channel handler passes that string straight
     * to Dart. It never changes a system default, so it does not go through the write-settings
     * check. Whatever its outcome, the new MediaStore URI is handed to ChooseContactActivity
     * through ACTION_EDIT.
     */
    private String setContactRingtone(File file) {

        ContentValues values = new ContentValues();


        values.put(MediaStore.MediaColumns.TITLE, "Ringtone");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Ringtone");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

        // RELATIVE_PATH only exists from Android 10. Here the row is placed under
        // Ringtones/Ringtone instead of being tied to a file path, and it is filled through the
        // content resolver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + "Ringtone");
            // The insert creates an empty audio row. The stream opened next writes the file's
            // bytes into it.
            Uri newUri = getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            try {
                OutputStream outputStream = getApplicationContext().getContentResolver().openOutputStream(newUri);
                // The whole source file is read into one array sized from its length, then written
                // in a single call.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    outputStream.write(bytes);

                    outputStream.close();

                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return "false";
                }
            } catch (Exception e) {
                return "false";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);

                // The target activity is looked up by class name inside this app's package. If it
                // cannot be started, the exception is caught and Dart receives "false".
                intent.setClassName(this.getPackageName(), this.getPackageName() + ".ChooseContactActivity");
                startActivity(intent);
                return "true";
            } catch (Exception e) {
                return "false";
            }

        } else {


            // From Android 6 to 9, runtime storage permissions are needed to write to external
            // storage. When either is missing, the request is shown and "" is returned at once.
            // onRequestPermissionsResult does not resume this call, so Dart must call again after
            // the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    return "";
                }
            }

            // Folder named RingtonesApp at the root of external storage. copyFileWithTimestamp
            // creates it if it is absent.
            String ringPath = Environment.getExternalStorageDirectory() + File.separator + "RingtonesApp" + File.separator;

            File destination = new File(ringPath);
            try {
                // If the copy throws, the exception is only printed and file still points at the
                // source. In that case the source path is what gets registered below.
                file = copyFileWithTimestamp(file, destination);
                if (file == null || !file.exists())
                    return "Error";
            } catch (IOException e) {
                e.printStackTrace();
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());

            // getContentUriForPath chooses the audio table that matches the path. Any row already
            // holding this exact DATA path is deleted before the insert. With per-second names,
            // that only happens when the copy failed or two copies ran in the same second.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Deleting file from MediaStore
            getApplicationContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"",
                    null
            );
            // This insert's URI is the one given to the contact editor. The second insert with the
            // same values that follows is not kept.
            Uri newUri = getApplicationContext().getContentResolver().insert(uri, values);

            // Inserting new rule in MediaStore
            getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                    values
            );

            // for setting contact
            try {
                // Same hand-off as on Android 10 and later: ACTION_EDIT on the new row, routed to
                // ChooseContactActivity.
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);

                intent.setClassName(this.getPackageName(), this.getPackageName() + ".ChooseContactActivity");
                startActivity(intent);
                return "true";
            } catch (Exception e) {
                return "false";
            }

        }
    }

    /**
     * Returns the copied file, or null if the destination folder is missing and cannot be made.
     * mkdir creates only one level, so the parent folder must already exist. The name is
     * "ringtone_" plus a 15-character date-time stamp to the second plus ".mp3", whatever the
     * source format is. Two copies in the same second get the same name, and the second one
     * overwrites the first.
     */
    private File copyFileWithTimestamp(File srcFile, File dstPath) throws IOException {
        if (!dstPath.exists()) {
            if (!dstPath.mkdir()) {
                return null;
            }
        }
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String fileName = "ringtone_" + dateFmt.format(new Date()) + ".mp3";
        File destinationFile = new File(dstPath.getPath() + File.separator + fileName);

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            // If the output cannot be opened after the input was, the input channel is closed
            // before rethrowing. If the input fails first, inChannel is still null and nothing
            // needs closing.
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(destinationFile).getChannel();
        } catch (FileNotFoundException e) {
            if (inChannel != null)
                inChannel.close();
            throw e;
        }

        try {
            // Copies from position 0 through the source's size. The finally block closes both
            // channels whether or not the transfer throws.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

        return destinationFile;
    }

    /**
     * Returns a percentage, and the channel handler treats -1 as unavailable. From Lollipop it
     * reads the capacity property directly. Before that it reads the sticky ACTION_BATTERY_CHANGED
     * broadcast, which registerReceiver with a null receiver returns without registering anything.
     * The level is then scaled with integer division: level 33 and scale 70 give 3300 / 70 = 47,
     * truncated from 47.14.
     */
    private int getBatteryLevel() {
        int batteryLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = new ContextWrapper(getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }

    /**
     * Takes the extension from the path with MimeTypeMap and maps it to a MIME type. Returns null
     * when there is no extension or it is not mapped. The Android 10 branches of setRingtone and
     * setNotificationRingtone store this result as the row's MIME type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Must match the channel name used on the Dart side, or no calls arrive.
     */
    static final String CHANNEL = "gizmo.apps.dev/ringtone";

    /**
     * Registers the handler for the four "set…Custom" methods. Each one reads the "file" argument.
     * A missing file is answered with "Error Occured..", and a battery level of -1 is answered
     * with an UNAVAILABLE error. Any other method name gets notImplemented.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("setRingtoneCustom")) {
                                int batteryLevel = getBatteryLevel();
                                String filePath = call.argument("file");
                                File file = new File(filePath);
                                // The return inside this block means every reply path ends here.
                                // Only a battery level of -1 skips it and falls through to the
                                // error call at the bottom.
                                if (batteryLevel != -1) {
                                    if (file.exists()) {
                                        // "status" is sent right after this call whatever happens
                                        // inside it. applyRingtoneSetting returns nothing, and it
                                        // may only open the settings screen and finish later in
                                        // onActivityResult.
                                        applyRingtoneSetting(MainActivity.this, file, "ring");
                                        result.success("status");
                                    } else {
                                        result.success("Error Occured..");
                                    }
                                    return;
                                }

                            } else if (call.method.equals("setAlarmRingtoneCustom")) {
                                int batteryLevel = getBatteryLevel();
                                String filePath = call.argument("file");
                                File file = new File(filePath);
                                if (batteryLevel != -1) {
                                    if (file.exists()) {
                                        applyRingtoneSetting(MainActivity.this, file, "alarm");
                                        result.success("status");
                                    } else {
                                        result.success("Error Occured..");
                                    }
                                    return;
                                }
                            } else if (call.method.equals("setNotificationRingtoneCustom")) {
                                int batteryLevel = getBatteryLevel();
                                String filePath = call.argument("file");
                                File file = new File(filePath);
                                if (batteryLevel != -1) {
                                    if (file.exists()) {
                                        applyRingtoneSetting(MainActivity.this, file, "noti");
                                        result.success("status");
                                    } else {
                                        result.success("Error Occured..");
                                    }
                                    return;
                                }
                            } else if (call.method.equals("setContactRingtoneCustom")) {
                                int batteryLevel = getBatteryLevel();
                                String filePath = call.argument("file");
                                File file = new File(filePath);
                                if (batteryLevel != -1) {
                                    if (file.exists()) {
                                        // Unlike the other three methods, this one replies with
                                        // the setter's own result string.
                                        result.success(setContactRingtone(file));
                                    } else {
                                        result.success("Error Occured..");
                                    }
                                    return;
                                }
                            } else {
                                result.notImplemented();
                                return;
                            }
                            // Reached only when one of the four branches found the battery level
                            // to be -1.
                            result.error("UNAVAILABLE", "Battery level not available.", null);
                        }
                );
    }

    /**
     * Stores the file as a notification sound and makes it the default notification sound. On
     * Android 10 and later it writes into a new MediaStore row; before that it copies the file and
     * registers its path. The returned strings are ignored by both callers, applyRingtoneSetting
     * and onActivityResult, so the Toasts are the only feedback the user gets. Setting the default
     * needs the write-settings permission, which applyRingtoneSetting checks before calling.
     */
    public String setNotificationRingtone(File filePath, Context context) {

        // Starts as the source file so that it is never null later, even if the copy below throws
        // before reassigning it.
        File destination = filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 and above
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, filePath.getName());
            // Can be null when the extension is not recognized.
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(filePath.getAbsolutePath()));
            values.put(MediaStore.MediaColumns.SIZE, filePath.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "Ringtones");
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            // No RELATIVE_PATH is set here, unlike setContactRingtone and setAlarmRingtone. The
            // row is marked only as a notification sound.
            Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(newUri);
                int size = (int) filePath.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(filePath))) {
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    outputStream.close();
                    throw e;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e("ddd", "Notification Ringtone not set", e);
                Toast.makeText(context, "Ringtone Not Set" + e, Toast.LENGTH_SHORT).show();
                return "Notification Ringtone Not set Successfully";
            }

            // The default points at the new content URI, not a file path. That is why the bytes
            // must be written before this call.
            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext()
                    , RingtoneManager.TYPE_NOTIFICATION,
                    newUri
            );
            Toast.makeText(context, "Notification Ringtone set Successfully..!", Toast.LENGTH_SHORT).show();
            return "Ringtone set Successfully";
        } else {
            // Same storage-permission gate as setContactRingtone. Returning "" here does not reach
            // Dart, because this method's result is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    return "";
                }
            }

            String ringPath = Environment.getExternalStorageDirectory() + File.separator + "RingtonesApp" + File.separator;
            File destinationFolder = new File(ringPath);
            try {

                destination = copyFileWithTimestamp(filePath, destinationFolder);
                if (destination == null || !destination.exists())
                    return "Error";
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick:1 " + destination.getAbsolutePath());
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // On Android 9 and earlier the row is tied to the copied file through DATA. Only
            // IS_NOTIFICATION is true, so the sound is listed among notification sounds and not
            // among ringtones, alarms or music.
            values.put(MediaStore.MediaColumns.DATA, destination.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, destination.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, destination.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "Ringtones");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destination.getAbsolutePath());
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick: 3" + uri);
            // Removes any existing row with the same path first, so the insert does not add a
            // second entry for one file.
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=\"" + destination.getAbsolutePath() + "\"", null);

            Uri newUri = contentResolver.insert(uri, values);
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick:2 " + newUri);

            // Any Throwable from setting the default, including a missing permission, is caught
            // and shown as a Toast.
            try {

                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Toast.makeText(context, "Notification Ringtone set Successfully", Toast.LENGTH_SHORT).show();
                return "Notification Ringtone set Successfully";

            } catch (Throwable throwable) {

                Toast.makeText(context, "Ringtone Not Set" + throwable, Toast.LENGTH_SHORT).show();
                return "Notification Ringtone Not set Successfully";
            }
        }
    }


    /**
     * Same flow as setNotificationRingtone, but the row is flagged IS_RINGTONE and
     * RingtoneManager.TYPE_RINGTONE is set. The return string is ignored by its callers as well.
     */
    public String setRingtone(File filePath, Context context) {

        File destination = filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 and above
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, filePath.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(filePath.getAbsolutePath()));
            values.put(MediaStore.MediaColumns.SIZE, filePath.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "Ringtones");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(newUri);
                int size = (int) filePath.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(filePath))) {
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    outputStream.close();
                    throw e;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e("ddd", "Ringtone not set", e);
                Toast.makeText(context, "Ringtone NotSet" + e, Toast.LENGTH_SHORT).show();
                return "Ringtone Not set Successfully";
            }

            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext()
                    , RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
            Toast.makeText(context, "Ringtone Set Successfully..!", Toast.LENGTH_SHORT).show();
            return "Ringtone set Successfully";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    return "";
                }
            }

            // Copies into the same RingtonesApp folder as the other setters, so all types share
            // one folder and one naming scheme.
            String baseDir = Environment.getExternalStorageDirectory() + File.separator + "RingtonesApp" + File.separator;
            File destinationFolder = new File(baseDir);
            try {

                // If the copy throws, destination keeps the source file set at the top, and that
                // path is registered instead.
                destination = copyFileWithTimestamp(filePath, destinationFolder);
                if (destination == null || !destination.exists())
                    return "Error";
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick:1 " + destination.getAbsolutePath());
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destination.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, destination.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, destination.length());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "sirens and horns");
            // Only IS_RINGTONE is true, so the entry appears only in the ringtone list. The artist
            // text differs from the Android 10 branch.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destination.getAbsolutePath());
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick: 3" + uri);
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=\"" + destination.getAbsolutePath() + "\"", null);

            // newUri can be null if the insert fails. It is passed straight to
            // setActualDefaultRingtoneUri, inside the try that catches any Throwable.
            Uri newUri = contentResolver.insert(uri, values);
            Log.d("ONLINE_RINGTONE_ADAPTER", "onClick:2 " + newUri);

            try {

                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(context, "Ringtone Set Successfully..!", Toast.LENGTH_SHORT).show();
                return "Ringtone set Successfully";

            } catch (Throwable throwable) {

                Toast.makeText(context, "Ringtone NotSet" + throwable, Toast.LENGTH_SHORT).show();
                return "Ringtone Not set Successfully";
            }
        }
    }

    /**
     * Makes the file the default alarm sound. Its "true", "false", "" or "Error" result is
     * discarded by its callers. The title and display name are the fixed text "alarm", so every
     * call creates entries with the same names.
     */
    private String setAlarmRingtone(File file) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, "alarm");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "alarm");
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // Places the Android 10+ row under Alarms/ringtones.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms/" + "ringtones");
            Uri newUri = getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            try {
                OutputStream outputStream = getApplicationContext().getContentResolver().openOutputStream(newUri);
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                    buf.close();

                    outputStream.write(bytes);

                    outputStream.close();

                    outputStream.flush();
                    outputStream.close();
                    // The default alarm is set inside the try that wrote the bytes, so it only
                    // changes when the write completed without an exception.
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getApplicationContext()
                            , RingtoneManager.TYPE_ALARM,
                            newUri
                    );
                    Toast.makeText(getApplicationContext(), "Alarm Ringtone set Successfully..!", Toast.LENGTH_SHORT).show();


                    return "true";
                } catch (IOException e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return "false";
                }
            } catch (Exception e) {
                return "false";
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    return "";
                }
            }

            String ringPath = Environment.getExternalStorageDirectory() + File.separator + "RingtonesApp" + File.separator;

            File destination = new File(ringPath);
            try {
                // As in the other setters, a thrown copy error is only printed, and the source
                // path is registered in place of the copy.
                file = copyFileWithTimestamp(file, destination);
                if (file == null || !file.exists())
                    return "Error";
            } catch (IOException e) {
                e.printStackTrace();
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

            // Deleting file from MediaStore
            getApplicationContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"",
                    null
            );

            // The alarm default uses this first insert's URI. The second insert with the same
            // values that follows is not kept.
            Uri newUri = getApplicationContext().getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(
                    getApplicationContext(),
                    RingtoneManager.TYPE_ALARM,
                    newUri
            );

            // Inserting new rule in MediaStore
            getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                    values
            );

            Toast.makeText(getApplicationContext(), "Alarm Ringtone set Successfully..!", Toast.LENGTH_SHORT).show();
            return "true";
        }

    }

    /**
     * Runs the setter for type "ring", "noti" or "alarm"; any other type does nothing. When
     * write-settings permission is missing, it shows a Toast and opens the system write-settings
     * screen for this package instead. It uses the request code for the type, so onActivityResult
     * can finish the job with pendingFile.
     */
    public void applyRingtoneSetting(Activity context, File ringtoneFile, String type) {
        pendingFile = ringtoneFile;
        pendingType = type;
        // Before Android 6 no write-settings permission is needed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            if (type != null && !type.isEmpty() && type.equals("ring")) {
                // The application context is passed on, so the setters' Toasts and content
                // resolver use it rather than the activity.
                setRingtone(ringtoneFile, getApplicationContext());
            } else if (type != null && !type.isEmpty() && type.equals("noti")) {
                setNotificationRingtone(ringtoneFile, getApplicationContext());
            } else if (type != null && !type.isEmpty() && type.equals("alarm")) {
                setAlarmRingtone(ringtoneFile);
            }
        } else {

            // The else branch is reached only on Android 6 or later, when canWrite returned false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (type != null && !type.isEmpty() && type.equals("ring")) {
                    Toast.makeText(getApplicationContext(), "Please allow permission to set sound as Ringtone", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The "package:" data URI opens the settings page for this app rather than the
                    // general list.
                    i.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(i, requestCodeRingtone);
                } else if (type != null && !type.isEmpty() && type.equals("noti")) {
                    Toast.makeText(getApplicationContext(), "Please allow permission to set sound as Notification", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(i, requestCodeNotification);
                } else if (type != null && !type.isEmpty() && type.equals("alarm")) {
                    Toast.makeText(getApplicationContext(), "Please allow permission to set sound as Alarm", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(i, requestCodeAlarm);
                }
            }


        }
    }

    /**
     * Runs when the write-settings screen closes. canWrite is checked again, because the user may
     * leave without granting. The request-code comparison comes first in each condition, so
     * canWrite is only evaluated for this class's own codes; that is why the NewApi lint is
     * suppressed. Any other request code, or a denial, falls through to the final Toast.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeRingtone && Settings.System.canWrite(getApplicationContext())) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            // pendingFile is null only if no applyRingtoneSetting call has happened in this
            // process, for example after it was restarted while the settings screen was open.
            if (pendingFile != null) {
                setRingtone(pendingFile, getApplicationContext());
            }

        } else if (requestCode == requestCodeNotification && Settings.System.canWrite(getApplicationContext())) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            if (pendingFile != null) {
                setNotificationRingtone(pendingFile, getApplicationContext());
            }

        } else if (requestCode == requestCodeAlarm && Settings.System.canWrite(getApplicationContext())) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            if (pendingFile != null) {
                setAlarmRingtone(pendingFile);
            }

        } else {
            // Also shown for results of activities started elsewhere with other request codes.
            Toast.makeText(getApplicationContext(), "Please allow permission to set sound as Ringtone, Alarm and Notification.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only forwards to the superclass. A grant for the storage request made with code 111 does not
     * rerun any setter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
