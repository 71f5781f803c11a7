/*
 * Callback that delivers a single Product result.
 */
package de.mt.epaper.callbacks;

import de.mt.epaper.models.Product;

public interface ProductCallback {
  public void onResult(Product product);
}
