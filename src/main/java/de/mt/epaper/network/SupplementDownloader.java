/*
 * Fetches a supplement's preview through IssueDownloader, which works because a supplement is an
 * Issue with its own key.
 */
package de.mt.epaper.network;

import android.content.Context;

import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.models.IssueSupplement;

public class SupplementDownloader {

  public static void downloadPreview(Context context, IssueSupplement supplement, ResponseCallback<byte[]> callback) {
    IssueDownloader.downloadPreview(context, supplement, callback);
  }
}
