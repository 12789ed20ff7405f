package com.galtator.virtual.ui.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;

import java.io.File;

/**
 * Shows an app's icon from its iconUri: an APK (or the folder of a split app, whose base.apk
 * holds the icon) is read for its icon; any other value is a URI (android.resource, file,
 * content). Nothing readable gives the default icon.
 */
public final class AppIconLoader {
  private AppIconLoader() {}

  public static void load(@NonNull ImageView view, @Nullable String iconUri) {
    Drawable icon = iconUri == null ? null : apkIcon(view.getContext().getPackageManager(), iconUri);
    if (icon != null) {
      view.setImageDrawable(icon);
    } else if (iconUri != null && iconUri.contains("://")) {
      view.setImageURI(Uri.parse(iconUri));
    } else {
      view.setImageResource(R.drawable.default_icon);
    }
  }

  @Nullable
  private static Drawable apkIcon(PackageManager pm, String path) {
    File file = new File(path);
    if (file.isDirectory()) {
      file = new File(file, "base.apk");
    }
    if (!file.isFile()) {
      return null;
    }
    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
    if (info == null || info.applicationInfo == null) {
      return null;
    }
    ApplicationInfo app = info.applicationInfo;
    app.sourceDir = file.getAbsolutePath();
    app.publicSourceDir = file.getAbsolutePath();
    return app.loadIcon(pm);
  }
}
