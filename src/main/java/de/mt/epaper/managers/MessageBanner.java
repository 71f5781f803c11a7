/*
 * Singleton that shows text or numbers on badge TextViews, addressed by the order they were added.
 * Callers register each view with addView; showNumber, showText and hide then use that index as
 * the tab number.
 */
package de.mt.epaper.managers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessageBanner {

  static MessageBanner instance;
  static Context appContext;
  /**
   * A view's index is its registration order, so every tab number passed in must be below the
   * number of views added since the last clear.
   */
  private List<TextView> views = new ArrayList<TextView>();

  public static MessageBanner getInstance(Context context) {
    appContext = context;

    if (instance == null) {
      instance = new MessageBanner();
    }

    return instance;
  }

  public void hide(int tab) {
    views.get(tab).setVisibility(View.GONE);
  }

  public void showNumber(int tab, int number) {
    showText(tab, String.valueOf(number));
  }

  public void showText(int tab, String text) {
    if (text != null) {
      // A null text is ignored and leaves the badge unchanged.
      views.get(tab).setText(text);
      views.get(tab).setVisibility(View.VISIBLE);
    }
  }

  public void addView(TextView view) {
    views.add(view);
  }

  // A new main screen registers its badges anew.
  public void clear() {
    views.clear();
  }

}
