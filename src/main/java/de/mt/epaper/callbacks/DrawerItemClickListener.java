/*
 * Handles taps on the navigation drawer's list by item position. Every tap first closes the
 * drawer. Positions 2 to 4 open WebViewActivity with a "page" extra, and position 1 leads to
 * registration on the purchase tab. Positions 5 to 7 ask for confirmation in a dialog before
 * leaving the app for Facebook, Twitter or the Play Store. All work uses the activity, drawer, tab
 * host and list passed to the constructor.
 */
package de.mt.epaper.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.mt.epaper.R;
import de.mt.epaper.activities.WebViewActivity;
import de.mt.epaper.fragments.PurchaseFragment;
import de.mt.epaper.utils.DialogUtil;

public class DrawerItemClickListener implements ListView.OnItemClickListener {

  android.support.v7.app.ActionBarActivity activity;
  DrawerLayout drawerLayout;
  FragmentTabHost tabHost;
  ListView drawerList;

  public DrawerItemClickListener(android.support.v7.app.ActionBarActivity activity, DrawerLayout drawerLayout, FragmentTabHost tabHost, ListView drawerList) {
    this.activity = activity;
    this.drawerLayout = drawerLayout;
    this.tabHost = tabHost;
    this.drawerList = drawerList;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The drawer closes for every position, including 0 and anything above 7, which otherwise do
    // nothing.
    drawerLayout.closeDrawer(drawerList);

    Intent intent = null;
    // Only the three web-page entries build an intent here. The switch adds the page name, and the
    // intent starts after the switch, so every other case leaves it null.
    if (position == 2 || position == 3 || position == 4) {
      intent = new Intent(activity, WebViewActivity.class);
    }

    switch (position) {
      case 1:
        // Writes the flag to the activity's own private preferences before the tab changes, so the
        // flag is already stored when the purchase tab comes up.
        SharedPreferences prefs = this.activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_triggerRegister", true);
        editor.apply();

        // Tab index 3 is the fourth tab, which the lookup below finds under the tag "tab4".
        tabHost.setCurrentTab(3);
        PurchaseFragment fragment = (PurchaseFragment) activity.getSupportFragmentManager().findFragmentByTag("tab4");
        // Before that tab's fragment exists, the lookup returns null and only the stored flag is
        // left behind.
        if (fragment != null) {
          fragment.handleRegisterTrigger();
        }

        break;
      case 2:
        intent.putExtra("page", "privacy");
        break;
      case 3:
        intent.putExtra("page", "imprint");
        break;
      case 4:
        intent.putExtra("page", "terms");
        break;
      case 5:
        DialogUtil.showDialog(activity, activity.getString(R.string.redirect_facebook_title),
                activity.getString(R.string.redirect_facebook_message),
                null, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      Uri uri = Uri.parse(activity.getString(R.string.facebook_url_app));
                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                      // Uses the app URL only when at least one installed activity resolves it;
                      // otherwise it opens the web URL.
                      if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                          activity.startActivity(intent);
                      } else {
                          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_url_web))));
                      }
                  }
              },
                null, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });
        break;
      case 6:
        DialogUtil.showDialog(activity, activity.getString(R.string.redirect_twitter_title),
                activity.getString(R.string.redirect_twitter_message),
                null, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      try {
                          // getPackageInfo throws NameNotFoundException when the Twitter package
                          // is not installed, and the catch then opens the web URL instead.
                          activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_url_app))));
                      } catch (PackageManager.NameNotFoundException n) {
                          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.twitter_url_web))));
                      }
                  }
              },
                null, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });
        break;
      case 7:
        DialogUtil.showDialog(activity, activity.getString(R.string.redirect_appstore_title),
            activity.getString(R.string.redirect_appstore_message),
            null, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                String appPackageName = activity.getPackageName();
                try {
                  // The app's package name fills the format argument of both store URLs. An
                  // ActivityNotFoundException for the app link falls back to the web link.
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_app, appPackageName))));
                } catch (ActivityNotFoundException anfe) {
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_web, appPackageName))));
                }
              }
            },
            null, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            });
        break;
    }
    // Only positions 2 to 4 reach this with an intent; the dialog cases start their activities
    // later from the button listener.
    if (intent != null) {
      activity.startActivity(intent);
    }
  }
}
