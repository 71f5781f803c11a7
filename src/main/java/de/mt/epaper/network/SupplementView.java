/*
 * An IssueView for a supplement that skips IssueManager's preview loading and fills the image
 * through SupplementManager instead.
 */
package de.mt.epaper.network;

import android.content.Context;

import de.mt.epaper.managers.SupplementManager;
import de.mt.epaper.models.IssueSupplement;

public class SupplementView extends IssueView {

  public SupplementView(Context context, IssueSupplement supplement, Object object) {
    super(context, supplement.getTitle());
    SupplementManager.loadPreview(context, supplement, preview);
  }
}
