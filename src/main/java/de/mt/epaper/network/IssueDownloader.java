/*
 * Fetches an issue's preview image as raw bytes through a custom Volley request on the shared
 * queue.
 */
package de.mt.epaper.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import de.mt.epaper.Application;
import de.mt.epaper.R;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.models.Issue;

public class IssueDownloader {

  // Fetches the cover of an issue or supplement as bytes; a failure is not reported.
  public static void downloadPreview(Context context, Issue issue, final ResponseCallback<byte[]> callback) {
    String url = context.getString(R.string.server_url) + "preview/" + issue.getIssue();
    Application.getRequestQueue().add(new Request<byte[]>(Request.Method.GET, url, null) {

      @Override
      protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Runs on a network thread and passes the body through unchanged; the parsed cache headers
        // let Volley's cache keep the image.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
      }

      @Override
      protected void deliverResponse(byte[] response) {
        // Volley calls this on the main thread, so callback may touch views.
        callback.onResponse(response);
      }
    });
  }
}
