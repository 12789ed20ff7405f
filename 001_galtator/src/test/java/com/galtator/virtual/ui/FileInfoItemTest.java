/*
 * Makes a temporary folder holding an APK with an upper-case suffix, a text file and a subfolder.
 * Then checks which of them createFileItem turns into items for a given set of suffixes.
 */
package com.galtator.virtual.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtator.virtual.ui.model.FileInfoItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;

/** The install sheet's file tab shows folders and only the app packages it can queue. */
public class FileInfoItemTest {
  @Test
  public void foldersAlwaysAndFilesOnlyWithAnEnabledSuffix() throws Exception {
    File dir = Files.createTempDirectory("files").toFile();
    // The upper-case name shows that the suffix matches the lower-case "apk" in the set.
    File apk = new File(dir, "Game.APK");
    Files.write(apk.toPath(), new byte[] {1, 2, 3});
    File text = new File(dir, "notes.txt");
    Files.write(text.toPath(), new byte[] {1});
    File folder = new File(dir, "Download");
    assertTrue(folder.mkdir());
    Set<String> suffixes = Set.of("apk", "xapk", "apks", "apkm");

    FileInfoItem item = FileInfoItem.Companion.createFileItem("/sdcard/Game.APK", apk.getAbsolutePath(), suffixes);
    assertNotNull(item);
    // The size is the file's length in bytes, here the three bytes written.
    assertEquals(3, item.getSize());
    assertNull(FileInfoItem.Companion.createFileItem("/sdcard/notes.txt", text.getAbsolutePath(), suffixes));
    // A folder gives an item even though its name has no listed suffix.
    assertTrue(FileInfoItem.Companion.createFileItem("/sdcard/Download", folder.getAbsolutePath(), suffixes).isDirectory());
    // no suffixes: every file (the transfer panes)
    assertNotNull(FileInfoItem.Companion.createFileItem("/sdcard/notes.txt", text.getAbsolutePath(), Set.of()));
  }
}
