/*
 * Volley success listener, typed by the response it receives.
 */
package de.mt.epaper.callbacks;

import com.android.volley.Response;

public interface ResponseCallback<T> extends Response.Listener<T> {

}
