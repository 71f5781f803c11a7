/*
 * Queues a GET of the server's issues list on the shared Volley queue, passing the body string to
 * callback or the error to errorCallback.
 */
package de.mt.epaper.network;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import de.mt.epaper.Application;
import de.mt.epaper.R;
import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IssueApi {

  // Asks only for the issues since lastIssue when it is given.
  public static void fetchIssues(Context context, Date lastIssue, ResponseCallback callback, ErrorCallback errorCallback) {
    String url = context.getString(R.string.server_url) + "issues";
    if (lastIssue != null) {
      // Locale.US keeps the yyyy-MM-dd digits fixed whatever the device locale; the value follows
      // a question mark because the URL has no query yet.
      url += "?since=" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lastIssue);
    }
    Application.getRequestQueue().add(new StringRequest(url, callback, errorCallback));
  }
}
