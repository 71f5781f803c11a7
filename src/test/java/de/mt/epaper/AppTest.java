/*
 * Sets up each Robolectric test with a stub HTTP server serving files from a temporary folder,
 * cleared manager and image caches, and an update check due on the next resume. Tests write
 * responses with serve, drive the main looper with waitFor, and read the screen with texts and
 * tabTexts.
 */
package de.mt.epaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.managers.MessageBanner;
import de.mt.epaper.managers.SupplementManager;
import de.mt.epaper.models.Issue;
import de.mt.epaper.utils.ImageLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubs.StubServer;

/** Runs each test against the stub server on the configured port, serving what the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  protected Context context;
  private HttpServer server;

  @Before
  public void startServer() throws IOException {
    context = RuntimeEnvironment.getApplication();
    // Port 18080 matches the test build's server URL, as the page URL checked in MainActivityTest
    // shows.
    server = StubServer.start(serverData(), 18080);
    // The singletons live on from one test to the next.
    IssueManager.getInstance(context).issueViews.clear();
    // Makes the next shouldCheckForUpdates return true, so an activity's first onResume fetches
    // issues and articles.
    IssueManager.getInstance(context).setLastCheck(true);
    SupplementManager.getInstance().supplementViews.clear();
    ImageLoaderUtil.getInstance(context).clearMemoryCache();
  }

  @After
  public void stopServer() {
    // A zero delay stops the server at once and frees the port for the next test.
    server.stop(0);
  }

  /**
   * StartApp overrides this to serve the sample data instead.
   */
  protected File serverData() {
    return folder.getRoot();
  }

  // Writes the answer for that path; a null body serves the sample's preview JPEG.
  protected void serve(String path, String body) throws IOException {
    File file = new File(folder.getRoot(), path);
    // The path may name a subfolder, such as preview/ followed by a key, whose folders are created
    // first.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), body != null ? body.getBytes("UTF-8") : Files.readAllBytes(new File("stubs/data/preview/mt-2026-12-16").toPath()));
  }

  // Runs the main looper until the condition holds, for ten seconds at most.
  protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 500 rounds of 20 ms make the ten seconds; each round idles the main looper so that Volley
    // responses and AsyncTask results get delivered.
    for (int i=0; i<500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  // The texts of the visible TextViews under view, in layout order.
  protected static List<String> texts(View view) {
    List<String> texts = new ArrayList<String>();
    // A hidden TextView, such as a badge that is not shown, adds nothing.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }

  // The tabs' titles and shown badges; Robolectric's TabHost keeps the indicators in its tab specs.
  protected static List<String> tabTexts(TabHost tabHost) {
    List<String> texts = new ArrayList<String>();
    for (int i=1; i<=4; i++) {
      // The tags tab1 to tab4 are the ones MainActivity gives its tabs.
      ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabHost)).getSpecByTag("tab" + i));
      texts.addAll(texts(spec.getIndicatorAsView()));
    }
    return texts;
  }

  // The badges of the four tabs, as MainActivity registers them.
  protected List<TextView> badges() {
    List<TextView> badges = new ArrayList<TextView>();
    // Clearing first keeps indices 0 to 3 on these views, even after an activity has registered
    // badges of its own.
    MessageBanner.getInstance(context).clear();
    for (int i=0; i<4; i++) {
      badges.add(new TextView(context));
      MessageBanner.getInstance(context).addView(badges.get(i));
    }
    return badges;
  }

  protected static Issue issue(String key, int sort, boolean downloaded) {
    Issue issue = new Issue();
    issue.setIssue(key);
    // The title is Title followed by the key, so the key stored shows as Title stored.
    issue.setTitle("Title " + key);
    issue.setSort(sort);
    issue.setDownloaded(downloaded);
    issue.save();
    return issue;
  }
}
