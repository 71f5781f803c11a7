package de.mt.epaper.callbacks;

import com.a.b.j;

/**
 * Implementations override onResponse, which receives the typed result.
 */
public interface ResponseCallback<T> extends j.b<T> {

}
