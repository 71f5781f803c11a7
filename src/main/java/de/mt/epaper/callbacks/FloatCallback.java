/*
 * Callback that delivers a single float result.
 */
package de.mt.epaper.callbacks;

public interface FloatCallback {
  public void onResult(float f);
}
