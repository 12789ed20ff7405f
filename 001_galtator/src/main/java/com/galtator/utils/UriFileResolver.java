package com.galtator.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A local file for a path, a file:// uri, or an app asset (file:///android_asset/...) or a content:// uri (both
 * copied into the cache).
 */
public class UriFileResolver {
    private static final String ASSET_PATH = "/android_asset/";

    public static File resolve(Context context, String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme == null) {
            return new File(uri);
        }
        boolean asset = "file".equals(scheme) && parsed.getPath().startsWith(ASSET_PATH);
        if ("file".equals(scheme) && !asset) {
            return new File(parsed.getPath());
        }
        File file = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.hashCode()));
        InputStream in = asset ? context.getAssets().open(parsed.getPath().substring(ASSET_PATH.length()))
                : context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("can't open " + uri);
        }
        FileUtils.copyStream(in, file);
        return file;
    }
}
