package com.galtator.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A local file for a path, a file:// uri, or a content:// uri (copied into the cache). */
public class UriFileResolver {
    public static File resolve(Context context, String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if (scheme == null) {
            return new File(uri);
        }
        if ("file".equals(scheme)) {
            return new File(parsed.getPath());
        }
        File file = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.hashCode()));
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("can't open " + uri);
        }
        FileUtils.copyStream(in, file);
        return file;
    }
}
