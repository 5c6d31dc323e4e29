package com.velnevik.icolleague2.cmp.message.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's media store as a test fills it: its query answers the test's rows; nothing is written. */
abstract class DeviceMediaStore extends ContentProvider {

    /** Serves the media authority from this store. */
    void register() {
        // Registered under the MediaStore authority, so every media query the app makes during the
        // test is answered by this store's query.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this);
    }

    public boolean onCreate() {
        return true;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
