/*
 * Lays out a vertical view with an issue's preview image above its title. The public constructor
 * also starts loading the preview through IssueManager; subclasses use the protected constructor
 * and load their own image.
 */
package de.mt.epaper.network;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.models.Issue;

// An issue's cover and title.
public class IssueView extends LinearLayout {

  /**
   * Protected so that a subclass can load its own image into it.
   */
  protected ImageView preview;

  public IssueView(Context context, Issue issue, Object object) {
    this(context, issue.getTitle());
    IssueManager.loadPreview(context, issue, preview, new SimpleImageLoadingListener());
  }

  protected IssueView(Context context, String title) {
    super(context);
    setOrientation(VERTICAL);
    preview = new ImageView(context);
    addView(preview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    TextView titleView = new TextView(context);
    titleView.setText(title);
    addView(titleView);
  }
}
