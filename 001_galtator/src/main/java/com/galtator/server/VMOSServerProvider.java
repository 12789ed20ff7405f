/*
 * A thin shell: every provider method hands its arguments, and for most also this provider, to one
 * ServerProvider, which holds the logic. Inserts are not handled, so insert and getType return
 * null for any Uri.
 */
package com.galtator.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/** The provider the manifest declares (process ":server"): each call goes to its ServerProvider. */
public class VMOSServerProvider extends ContentProvider {
    /**
     * Created with the provider object, before onCreate runs, and kept for its lifetime.
     */
    public final ServerProvider server = new ServerProvider();

    @Override
    public boolean onCreate() {
        // The delegate's result is returned as is, so false reports a failed start to the system.
        return server.onCreate(this);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return server.handleCall(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return server.query(this, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return server.update(this, uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return server.delete(this, uri, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insertion isn't supported: every call returns null, whatever the values.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
