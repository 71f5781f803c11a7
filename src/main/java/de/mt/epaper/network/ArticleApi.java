/*
 * Queues a GET of the server's articles path on the shared Volley queue. The body arrives as a
 * string in callback on the main thread, and a failure arrives in errorCallback.
 */
package de.mt.epaper.network;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import de.mt.epaper.Application;
import de.mt.epaper.R;
import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;

public class ArticleApi {

  public static void fetchArticles(Context context, ResponseCallback callback, ErrorCallback errorCallback) {
    Application.getRequestQueue().add(new StringRequest(context.getString(R.string.server_url) + "articles", callback, errorCallback));
  }
}
