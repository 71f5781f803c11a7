/*
 * Callback that delivers a single String result.
 */
package de.mt.epaper.callbacks;

public interface StringCallback {
  public void onResult(String string);
}
