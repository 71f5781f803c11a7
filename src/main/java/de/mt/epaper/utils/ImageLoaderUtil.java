/*
 * Shares Universal Image Loader's singleton, which is set up on first use, and displays local
 * image files through it with memory caching.
 */
package de.mt.epaper.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

  // Kept in memory so that IssueManager.loadPreview finds a shown preview under its file URI.
  private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

  // The ImageLoader, set up once with a default configuration.
  public static ImageLoader getInstance(Context context) {
    ImageLoader imageLoader = ImageLoader.getInstance();
    if (!imageLoader.isInited()) {
      // The application context is passed so that the loader, which lives as long as the process,
      // does not hold on to an activity.
      imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }
    return imageLoader;
  }

  public static void loadImage(Context context, ImageView imageView, String path) {
    loadImage(context, imageView, path, null);
  }

  public static void loadImage(Context context, ImageView imageView, String path, ImageLoadingListener listener) {
    // The path is wrapped as a file URI, so it must be an absolute path on the device; the
    // listener may be null, as the short overload passes it.
    getInstance(context).displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView, options, listener);
  }
}
