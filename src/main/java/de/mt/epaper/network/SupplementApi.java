/*
 * Queues a GET of the supplements of one issue, at the server's supplements path followed by that
 * issue's key, and passes the body string to callback or the error to errorCallback.
 */
package de.mt.epaper.network;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import de.mt.epaper.Application;
import de.mt.epaper.R;
import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.models.Issue;

public class SupplementApi {

  public static void fetchSupplements(Context context, Issue issue, ResponseCallback callback, ErrorCallback errorCallback) {
    Application.getRequestQueue().add(new StringRequest(context.getString(R.string.server_url) + "supplements/" + issue.getIssue(), callback, errorCallback));
  }
}
