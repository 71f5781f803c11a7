/*
 * Holds the app-wide context and HTTP request queue as statics. onCreate must run before
 * getRequestQueue, because the queue is built from the stored context. onCreate also sets up the
 * Sugar ORM database.
 */
package de.mt.epaper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarContext;

public class Application extends android.app.Application {

  private static Context context;
  private static RequestQueue requestQueue;

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
    SugarContext.init(this);
  }

  public static Context getContext() {
    return context;
  }

  // The app's one queue for the requests to the server, made on first use.
  public static RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context);
    }
    return requestQueue;
  }
}
