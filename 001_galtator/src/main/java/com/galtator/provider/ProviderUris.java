package com.galtator.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Uris of the server's provider (authority: the package name + ".provider"). Path "vm" is the
 * vm table, "vm_state" the state table, and a path under "vm/" the vm rows joined with their
 * state rows.
 */
public class ProviderUris {
    public static final int CODE_VM = 1;
    public static final int CODE_VM_STATE = 2;
    public static final int CODE_VM_JOINED = 3;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    /** The provider itself: the target of its calls. */
    public static Uri getUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static Uri getUri(Context context, String path) {
        return Uri.withAppendedPath(getUri(context), path);
    }

    public static int matchUri(Context context, Uri uri) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = getAuthority(context);
        matcher.addURI(authority, "vm", CODE_VM);
        matcher.addURI(authority, "vm_state", CODE_VM_STATE);
        matcher.addURI(authority, "vm/*", CODE_VM_JOINED);
        return matcher.match(uri);
    }

    /** The table a code writes to; the joined rows are written through table vm. */
    public static String tableForCode(int code) {
        return code == CODE_VM_STATE ? "vm_state" : "vm";
    }

    public static String tableForUri(Context context, Uri uri) {
        return tableForCode(matchUri(context, uri));
    }
}
