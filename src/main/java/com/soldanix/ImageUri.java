/*
 * Turns a source string into an Android Uri, or leaves it null. Strings that start with the file
 * separator are treated as paths and must be readable regular files; anything else is passed to
 * Uri.parse as it is. The result is fixed once construction ends.
 */
package com.soldanix;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class ImageUri {
  @Nullable private Uri uri;

  /**
   * A null or empty source leaves uri null. So does a local path that is missing, is not a regular
   * file or cannot be read.
   */
  public ImageUri(@NonNull String source) {
    if (source != null && !source.isEmpty()) {
      // Absolute paths are read as local files, everything else is parsed as a URI
      if (source.startsWith(File.separator)) {
        final File file = new File(source);
        if (file.exists() && file.isFile() && file.canRead()) {
          uri = Uri.fromFile(file);
        }
      } else {
        // A relative path such as images/a.png also ends here, giving a Uri without a scheme.
        uri = Uri.parse(source);
      }
    }
  }

  /**
   * Null whenever the constructor rejected the source.
   */
  public @Nullable Uri getUri() {
    return uri;
  }
}
