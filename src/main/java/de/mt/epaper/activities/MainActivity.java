/*
 * Builds the tab host, the drawer and the tab badges, and binds the Play billing service from
 * onCreate until onDestroy. Each resume asks the managers for new issues and articles when a check
 * is due. Both fetches share one callback, which redraws the visible list tabs from the database.
 * A successful purchase result marks a check as due, so the next resume fetches again.
 */
package de.mt.epaper.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.orm.query.Select;

import de.mt.epaper.R;
import de.mt.epaper.callbacks.DrawerItemClickListener;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.fragments.ArticlesFragment;
import de.mt.epaper.fragments.IssuesFragment;
import de.mt.epaper.fragments.PurchaseFragment;
import de.mt.epaper.managers.ArticleManager;
import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.managers.MessageBanner;
import de.mt.epaper.models.Issue;

/**
 * The main screen: four tabs (all issues, downloaded issues, articles, purchase), each with a badge
 * in MessageBanner, and the side drawer.
 */
public class MainActivity extends ActionBarActivity {

  private FragmentTabHost tabHost;
  private IBinder billingBinder;

  /**
   * Tracks the billing binder, which is null until the service connects and again after the
   * connection drops.
   */
  private ServiceConnection billingConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      billingBinder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      billingBinder = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

    // Badges are registered in tab order, so a tab's index is its badge's index.
    MessageBanner banner = MessageBanner.getInstance(this);
    // The banner comes from getInstance and may still hold badges registered earlier; clearing it
    // keeps indices 0 to 3 on this activity's tabs.
    banner.clear();
    String[] titles = getResources().getStringArray(R.array.tab_titles);
    // Tabs 1 and 2 share IssuesFragment; only index 1 gets downloaded set to true, so tab 2 lists
    // downloaded issues and tab 1 lists all of them.
    Class<?>[] fragments = {IssuesFragment.class, IssuesFragment.class, ArticlesFragment.class, PurchaseFragment.class};
    for (int i=0; i<titles.length; i++) {
      View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, null);
      ((TextView) indicator.findViewById(R.id.tab_title)).setText(titles[i]);
      banner.addView((TextView) indicator.findViewById(R.id.tab_badge));

      Bundle args = new Bundle();
      args.putBoolean("downloaded", i == 1);
      tabHost.addTab(tabHost.newTabSpec("tab" + (i + 1)).setIndicator(indicator), fragments[i], args);
    }

    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    ListView drawerList = (ListView) findViewById(R.id.drawer_list);
    drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_rows)));
    drawerList.setOnItemClickListener(new DrawerItemClickListener(this, drawerLayout, tabHost, drawerList));

    Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // Setting the package makes the intent explicit, which newer Android releases require for
    // bindService.
    billingIntent.setPackage("com.android.vending");
    bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    IssueManager issueManager = IssueManager.getInstance(this);
    // Both requests go out before resetLastCheck, and each response triggers its own refresh on
    // the main thread.
    if (issueManager.shouldCheckForUpdates()) {
      ResponseCallback refresh = new ResponseCallback() {

        @Override
        public void onResponse(Object response) {
          refreshTabs();
        }
      };
      // The newest stored issue by date bounds the fetch; with no issue stored, null asks for
      // every issue.
      Issue newest = Select.from(Issue.class).orderBy("date desc").first();
      IssueManager.fetchIssues(this, refresh, newest == null ? null : newest.getDate(), false);
      ArticleManager.fetchArticles(this, refresh, null);
      issueManager.resetLastCheck();
    }
  }

  // Shows the stored records again in the tabs whose views are up.
  private void refreshTabs() {
    // The tags tab1 to tab3 hold IssuesFragment or its subclass ArticlesFragment, so the cast
    // holds; a fragment that does not exist yet, or whose view is gone, is skipped.
    for (int i=1; i<=3; i++) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + i);
      if (fragment != null && fragment.getView() != null) {
        ((IssuesFragment) fragment).refresh();
      }
    }
  }

  public IInAppBillingService getBillingService() {
    // Gives null while the binder is null, which tells callers that billing is not connected.
    return IInAppBillingService.Stub.asInterface(billingBinder);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1001 is the request code of IssueManager.buyIssue; a bought issue is fetched on resume.
    if (requestCode == 1001 && resultCode == RESULT_OK) {
      IssueManager.getInstance(this).setLastCheck(true);
    }
  }

  @Override
  protected void onDestroy() {
    // Unbinding here pairs with the bind in onCreate, so the activity does not keep the service
    // connection after it is gone.
    unbindService(billingConnection);
    super.onDestroy();
  }
}
