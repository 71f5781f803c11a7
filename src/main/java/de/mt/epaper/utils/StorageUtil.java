/*
 * Locates folders in the app's private files and deletes a file or a folder tree children first,
 * because File.delete does not remove a folder that still has entries.
 */
package de.mt.epaper.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {

  // A folder of that name in the app's own files; it is not created here.
  public static File getDirectory(Context context, String name) {
    return new File(context.getFilesDir(), name);
  }

  public static void deleteRecursive(String path) {
    File file = new File(path);
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteRecursive(child.getAbsolutePath());
      }
    }
    file.delete();
  }
}
