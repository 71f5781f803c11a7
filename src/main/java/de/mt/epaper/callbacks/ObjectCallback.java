package de.mt.epaper.callbacks;

import com.f.a.y;

/**
 * Single-method callback that hands one result of type y to the caller.
 */
public interface ObjectCallback {
  public void onResult(y data);
}
