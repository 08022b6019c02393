/*
 * Holds WRITE_CONTACTS first: from API 23 it asks at runtime, and earlier it relies on the
 * install-time grant. It then opens the system contact picker. When a contact comes back, it
 * writes this activity's launch data Uri, as text, into that contact's CUSTOM_RINGTONE column.
 * onCreate either opens the picker itself or leaves that to onRequestPermissionsResult. A refused
 * permission and every picker return end in finish(), so each instance serves a single pick.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

/**
 * Started by MainActivity with ACTION_EDIT and a new MediaStore entry's Uri. Lets the user pick a
 * contact and makes that entry the contact's ringtone, then finishes.
 */
public class ChooseContactActivity extends Activity {

    /**
     * Request code for the WRITE_CONTACTS prompt. onRequestPermissionsResult matches on it, and
     * the tests read it, so it must stay distinct from requestCodePickContact.
     */
    public static int requestCodeContacts = 112;

    public static int requestCodePickContact = 126;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 23 the permission comes with installation, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The picker opens from onRequestPermissionsResult once the user allows it.
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, requestCodeContacts);
                return;
            }
        }
        pickContact();
    }

    private void pickContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCodePickContact);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code do nothing here and leave the activity open.
        if (requestCode == requestCodeContacts) {
            // An empty grantResults array counts as a refusal, the same as PERMISSION_DENIED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            } else {
                Toast.makeText(getApplicationContext(), "Please allow permission to set sound as Contact Ringtone", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Reached when the contact picker closes. Picking nothing only finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request, returning RESULT_OK with a contact Uri, changes anything. A cancel or
        // missing data falls through to finish().
        if (requestCode == requestCodePickContact && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
            // The picked contact's Uri is the row updated. With no selection, only that contact
            // changes.
            getContentResolver().update(data.getData(), values, null, null);
            Toast.makeText(getApplicationContext(), "Contact Ringtone set Successfully..!", Toast.LENGTH_SHORT).show();
        }
        // Reached on every path through this method, so the activity closes whether or not a
        // contact was set.
        finish();
    }
}
