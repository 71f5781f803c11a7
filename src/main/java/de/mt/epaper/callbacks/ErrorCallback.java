package de.mt.epaper.callbacks;

import com.android.volley.Response;

/**
 * Implementations override onErrorResponse(...), which receives the failure passed as error.
 */
public interface ErrorCallback extends Response.ErrorListener {
  
}
