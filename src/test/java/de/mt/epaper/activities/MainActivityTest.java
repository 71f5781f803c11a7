/*
 * Drives MainActivity under Robolectric against the stub server. It covers the tabs and their
 * content after the first fetch, each drawer row, and the purchase path through a test billing
 * service bound in place of the Play service. Drawer taps and tab switches idle the main looper,
 * so their posted work is done before the asserts.
 */
package de.mt.epaper.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import de.mt.epaper.AppTest;
import de.mt.epaper.R;
import de.mt.epaper.fragments.PurchaseFragment;
import de.mt.epaper.managers.CacheManager;
import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.models.Article;
import de.mt.epaper.models.Issue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

  /**
   * Passes the row as both position and id, with no view, and idles so that whatever the click
   * posts has run.
   */
  private static MainActivity tap(MainActivity activity, int row) {
    ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, row, row);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String showTab(MainActivity activity, int tab) {
    ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
    shadowOf(Looper.getMainLooper()).idle();
    // The list form reads like [New, Title stored].
    return texts(activity.findViewById(android.R.id.tabcontent)).toString();
  }

  @Test
  public void startShowsTabsDrawerIssuesAndArticles() throws Exception {
    // Stored as downloaded with sort 0; the served list does not name it, yet tab 1 is expected to
    // still show it.
    issue("stored", 0, true);
    // The served issue is saved with sort 1 minus 0 = 1, above the stored 0, so it is listed
    // first.
    serve("issues", "{issues: [{issue: 'new', title: 'New', date: '2026-12-16', available: 1, free: 0, filesize: 2}]}");
    serve("articles", "[{id: 1, title: 'News', sub_title: '', teaser: '', author: '', place: '', article: '', date: '2026-12-16', time: '10:00'}]");
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Waits for both fetches, the issue list on tab 1 and one stored article.
    waitFor(() -> showTab(activity, 0).equals("[New, Title stored]") && Article.count(Article.class) == 1);

    // Only the articles tab shows a badge, reading 1; the other badges are hidden, so texts leaves
    // them out.
    assertEquals(Arrays.asList("Ausgaben", "Downloads", "Nachrichten", "1", "Abo"), tabTexts((FragmentTabHost) activity.findViewById(android.R.id.tabhost)));
    // The drawer has eight rows, numbered 0 to 7.
    assertEquals(8, ((ListView) activity.findViewById(R.id.drawer_list)).getCount());
    assertEquals("[Title stored]", showTab(activity, 1));
    assertEquals("[News]", showTab(activity, 2));
    showTab(activity, 3);
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab4") instanceof PurchaseFragment);
  }

  @Test
  public void registerRowOpensTheRegisterPageOnce() {
    MainActivity activity = tap(Robolectric.setupActivity(MainActivity.class), 1);
    // The register row switches to tab index 3, the purchase tab, whose onResume opens the page
    // and removes the flag.
    assertEquals(3, ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
    assertEquals("register", shadowOf(activity).getNextStartedActivity().getStringExtra("page"));
    assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("_triggerRegister", false));

    // With the purchase tab up, the row hands the flag to it directly.
    tap(activity, 1);
    assertEquals("register", shadowOf(activity).getNextStartedActivity().getStringExtra("page"));
    // Nothing else was started, so the second tap opened the page exactly once.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void legalRowsOpenTheirPages() {
    String[] pages = {"privacy", "imprint", "terms"};
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    Intent intent = null;
    // Rows 2, 3 and 4 open privacy, imprint and terms, in that order.
    for (int row=2; row<=4; row++) {
      intent = shadowOf(tap(activity, row)).getNextStartedActivity();
      assertEquals(pages[row - 2], intent.getStringExtra("page"));
    }
    // The last intent, for terms, starts a real WebViewActivity so its loaded URL can be checked.
    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    // The WebView is the only child of the content view, where setContentView puts it.
    WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("http://localhost:18080/pages/terms", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void redirectRowsAskThenOpenTheirTarget() {
    PackageInfo twitter = new PackageInfo();
    twitter.packageName = "com.twitter.android";
    // The package is installed before the taps, and row 6 is expected to open the app link.
    shadowOf(context.getPackageManager()).installPackage(twitter);
    int[] titles = {R.string.redirect_facebook_title, R.string.redirect_twitter_title, R.string.redirect_appstore_title};
    String[] targets = {"https://www.facebook.com/", "twitter://timeline", "market://details?id=de.mt.epaper"};
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    for (int row=5; row<=7; row++) {
      tap(activity, row);
      assertEquals(context.getString(titles[row - 5]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
      // Each row first asks in a dialog with its own title; only the positive button starts the
      // target.
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(targets[row - 5], shadowOf(activity).getNextStartedActivity().getDataString());
    }
    tap(activity, 5);
    // Cancelling the dialog of row 5 starts nothing.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Rows 0 and above 7 only close the drawer.
    ShadowAlertDialog.reset();
    tap(tap(activity, 0), 8);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  /** A billing service of the test's own, in which the issue costs 1,99 euros. */
  class Billing extends IInAppBillingService.Stub {
    /**
     * The sku and payload of the last getBuyIntent call, kept for the test to check.
     */
    String sku;
    String payload;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
      Bundle bundle = new Bundle();
      // One details entry in JSON with a comma as the decimal mark; the purchase is expected to
      // store the price as 1.99.
      bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList("{productId: 'x', price: '1,99 \\u20ac'}")));
      return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
      this.sku = sku;
      this.payload = developerPayload;
      Bundle bundle = new Bundle();
      // An immutable PendingIntent to an empty intent; the shadow records its start as an intent
      // sender request.
      bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
      return bundle;
    }
  }

  @Test
  public void buyingWithoutPlayBillingBuysNothing() {
    // No service is set up for the bind intent here, so buying stores no price and starts nothing.
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    IssueManager.buyIssue(activity, issue("a", 0, false));
    assertNull(CacheManager.getInstance(activity).get("currentIssePrice"));
    assertNull(shadowOf(activity).getLastIntentSenderRequest());
  }

  @Test
  public void buyingStartsThePurchaseWhoseResultForcesACheck() throws Exception {
    Billing billing = new Billing();
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    // Robolectric hands this Billing to MainActivity's connection when the activity binds the Play
    // service's intent.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    Issue issue = issue("a", 0, false);
    IssueManager.buyIssue(activity, issue);

    // The price given as 1,99 is stored with a point under the key currentIssePrice.
    assertEquals("1.99", CacheManager.getInstance(activity).get("currentIssePrice"));
    assertEquals("de.mt.epaper.mt_epaper_einzelausgabe", billing.sku);
    JSONObject payload = new JSONObject(billing.payload);
    assertEquals("1.99", payload.getString("price"));
    // The payload is JSON holding the price and the Sugar id of the issue.
    assertEquals((long) issue.getId(), payload.getLong("issue"));
    // 1001 is the request code that onActivityResult checks.
    assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

    // The resume in setup already reset the check, and the purchase result sets it again.
    assertFalse(IssueManager.getInstance(activity).shouldCheckForUpdates());
    activity.onActivityResult(1001, Activity.RESULT_OK, null);
    assertTrue(IssueManager.getInstance(activity).shouldCheckForUpdates());
  }
}
