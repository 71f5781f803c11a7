package de.mt.epaper.callbacks;

/**
 * Single-method callback that hands one result of type Object to the caller.
 */
public interface ObjectCallback {
  public void onResult(Object data);
}
