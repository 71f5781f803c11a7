/*
 * Checks the article, issue, supplement and banner managers against the database, files on disk
 * and a local server. Each test stores rows, serves JSON or an image under a path, calls a manager
 * and checks what it returns, what it leaves on disk and what the badges show. Asynchronous
 * results reach the test through callbacks that append to the shared answers list. waitFor polls
 * until the expected entry is there, so each index read matches the order of the calls. A failing
 * network is staged by deleting a served file, after which the manager must fall back to stored
 * rows or report the error.
 */
package de.mt.epaper.managers;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.mt.epaper.AppTest;
import de.mt.epaper.models.Article;
import de.mt.epaper.models.Issue;
import de.mt.epaper.models.IssueSupplement;
import de.mt.epaper.network.IssueView;
import de.mt.epaper.utils.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ManagersTest extends AppTest {

  /**
   * Every callback and listener in a test appends here, so answers.get(n) is the n-th result to
   * arrive. Under JUnit 4 each test method gets a new instance, so the list starts empty for every
   * test.
   */
  private final List<Object> answers = new ArrayList<Object>();

  /**
   * Builds one issue or supplement object for a served list. more is spliced in before the closing
   * brace and must begin with a comma, as in ", product_id: 'P'".
   */
  private static String issueJson(String key, String more) {
    return "{issue: '" + key + "', title: 'Title " + key + "', date: '2026-12-16', available: 1, free: 0, filesize: 2" + more + "}";
  }

  /**
   * The id is appended to the day, so article 2 is one day newer than article 1. This gives a
   * well-formed day only for single-digit ids.
   */
  private static String articleJson(int id, String title, String more) {
    return "{id: " + id + ", title: '" + title + "', sub_title: '', teaser: '', author: '', place: '', article: '', date: '2026-12-1" + id + "', time: '10:00'" + more + "}";
  }

  // The keys of the issues or supplements in the nth answer, once it has come.
  private List<String> keys(int answer) throws InterruptedException {
    waitFor(() -> answers.size() > answer);
    List<String> keys = new ArrayList<String>();
    // Supplement lists are cast to Issue as well, which needs IssueSupplement to be assignable to
    // Issue.
    for (Object issue : (List<?>) answers.get(answer)) {
      keys.add(((Issue) issue).getIssue());
    }
    return keys;
  }

  @Test
  public void articleSyncSavesNewKeepsReadStateDeletesMissingAndReportsFailure() throws Exception {
    badges();
    Article known = new Article();
    known.setWebId(1);
    known.setRead(true);
    known.save();
    // This row's web id is left at its default, which matches neither served id 1 nor 2. The
    // answer holds only two articles, so the sync must have dropped it.
    new Article().save();
    // The second article has no images, which must not end the sync.
    serve("articles", "[" + articleJson(1, "Old", ", images: [{description: '', url: {thumb: 't', base: 'b'}}]") + ", " + articleJson(2, "New", "") + "]");
    ArticleManager.fetchArticles(context, answers::add, null);
    waitFor(() -> !answers.isEmpty());

    // The list is newest first, so the unread new article 2 is at index 0. Index 1 is the stored
    // row for web id 1, updated in place, with its database id and read flag kept.
    List<Article> articles = (List<Article>) answers.get(0);
    assertEquals(2, articles.size());
    assertFalse(articles.get(0).isRead());
    assertEquals(known.getId(), articles.get(1).getId());
    assertTrue(articles.get(1).isRead());

    // With the served file gone the server answers 404, so this fetch must reach the error
    // callback rather than the success one.
    new File(folder.getRoot(), "articles").delete();
    ArticleManager.fetchArticles(context, answers::add, answers::add);
    waitFor(() -> answers.size() == 2);
    // Index 1 must be the VolleyError, so a stored list handed to the success callback first would
    // fail the check.
    assertTrue(answers.get(1) instanceof com.android.volley.VolleyError);
  }

  @Test
  public void articlesComeNewestFirstWithTheUnreadCountOnTab3() {
    List<TextView> badges = badges();
    // Days 4, 5 and 6 with only day 5 read leave two unread articles, which is the count expected
    // on the badge at index 2.
    for (int day=4; day<=6; day++) {
      Article article = new Article();
      article.setWebId(day);
      article.setRead(day == 5);
      article.setDateFromString("2026-12-1" + day + " 10:00");
      article.save();
    }
    List<Article> articles = ArticleManager.loadArticles();
    assertEquals(6, articles.get(0).getWebId());
    assertEquals(4, articles.get(2).getWebId());
    assertEquals("2", badges.get(2).getText().toString());
    assertEquals(View.VISIBLE, badges.get(2).getVisibility());

    // Once every article is saved as read, loading again brings the unread count to zero, and zero
    // hides the badge instead of showing 0.
    for (Article article : articles) {
      article.setRead(true);
      article.save();
    }
    ArticleManager.loadArticles();
    assertEquals(View.GONE, badges.get(2).getVisibility());
  }

  @Test
  public void issueSyncSavesByKeySortsRemovesStaleAndFallsBackToStored() throws Exception {
    Issue known = issue("b", 5, false);
    // Neither stale nor downloaded is served. The expected keys show that stale, which is not
    // downloaded, is removed, while downloaded is kept.
    issue("stale", 9, false);
    issue("downloaded", 0, true);
    serve("issues", "{issues: [" + issueJson("a", ", double_pages: [2, 3]") + ", " + issueJson("b", ", product_id: 'P'") + "]}");
    IssueManager.fetchIssues(context, answers::add, null, false);

    assertEquals(Arrays.asList("a", "b", "downloaded"), keys(0));
    // b keeps its database id, so the sync updated the row found by its key instead of inserting a
    // copy, and took the product id from the JSON.
    Issue updated = ((List<Issue>) answers.get(0)).get(1);
    assertEquals(known.getId(), updated.getId());
    assertEquals("P", updated.getProductId());
    // Double pages are stored as the comma-joined string 2,3, which lets the test find the row by
    // equality.
    assertEquals("a", Issue.find(Issue.class, "double_pages = ?", "2,3").get(0).getIssue());

    // With the issues file gone the fetch gets no list. The same three stored issues still come
    // back through the success callback, because the error callback is null.
    new File(folder.getRoot(), "issues").delete();
    IssueManager.fetchIssues(context, answers::add, null, false);
    assertEquals(Arrays.asList("a", "b", "downloaded"), keys(1));
  }

  @Test
  public void issueListsAndSizeCountHighestSortDownloadedAndDownloadedSupplements() {
    Issue downloaded = issue("b", 2, true);
    downloaded.setFilesize(10);
    downloaded.save();
    issue("a", 1, false);
    issue("c", 3, false);
    // The loop runs for sizes 2 and 5 only, since the next step would be 8.
    for (int size=2; size<=5; size+=3) {
      IssueSupplement supplement = new IssueSupplement("s" + size);
      supplement.setFilesize(size);
      supplement.setDownloaded(size == 2);
      supplement.setParentEntity(downloaded);
      supplement.save();
    }

    // c, saved with the highest second argument to issue, comes first and a, with the lowest,
    // comes last.
    assertEquals("c", IssueManager.getAllIssues().get(0).getIssue());
    assertEquals("a", IssueManager.getAllIssues().get(2).getIssue());
    assertEquals(1, IssueManager.getDownloadedIssues().size());
    assertEquals("b", IssueManager.getDownloadedIssues().get(0).getIssue());
    // The total is b's 10 plus 2 from the downloaded supplement s2, giving 12. s5 is not
    // downloaded, so its size of 5 is left out.
    assertEquals(12f, IssueManager.getTotalFilesize(downloaded), 0.001f);
  }

  @Test
  public void issueFilesStayInTheIssuesFolderAndDeleteClearsTheDownload() throws Exception {
    File issuesDir = IssueManager.getIssuesDir(context);
    // getIssueFile resolves the path inside the issues folder and creates the parent folder a,
    // which the next line checks.
    assertEquals(new File(issuesDir, "a/page.pdf"), IssueManager.getIssueFile(context, "a/page.pdf"));
    assertTrue(new File(issuesDir, "a").isDirectory());
    // A path that climbs out with .. and an empty path are both refused with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> IssueManager.getIssueFile(context, "../x"));
    assertThrows(IllegalArgumentException.class, () -> IssueManager.getIssueFile(context, ""));
    Issue issue = issue("a", 0, true);
    issue.setDownloadedOn(new Date());
    issue.save();

    // Deleting removes the issue's folder and clears downloaded_on, but the row itself stays.
    IssueManager.deleteIssue(context, issue);
    assertFalse(new File(issuesDir, "a").exists());
    assertEquals(0, IssueManager.getDownloadedIssues().size());
    assertEquals(1, Issue.find(Issue.class, "downloaded_on is null").size());
  }

  @Test
  public void supplementFilesStayInTheIssuesFolderAndDeleteRemovesTheRecord() {
    IssueSupplement supplement = new IssueSupplement("s");
    supplement.save();
    File file = SupplementManager.getSupplementFile(context, "s/page.pdf");
    assertEquals(new File(IssueManager.getIssuesDir(context), "s/page.pdf"), file);
    assertThrows(IllegalArgumentException.class, () -> SupplementManager.getSupplementFile(context, "../x"));

    // Unlike deleteIssue, deleteSupplement removes the database row as well as the folder s.
    SupplementManager.deleteSupplement(context, supplement);
    assertFalse(file.getParentFile().exists());
    assertEquals(0, IssueSupplement.count(IssueSupplement.class));
  }

  @Test
  public void supplementSyncLinksSortsAndJoinsDoublePages() throws Exception {
    Issue parent = issue("p", 0, false);
    // The second supplement has no double pages, which must not end the sync.
    serve("supplements/p", "{issues: [" + issueJson("s1", ", double_pages: [2, 3]") + ", " + issueJson("s2", "") + ", " + issueJson("s3", ", double_pages: []") + "]}");
    // The served order s1, s2, s3 is kept. The sort counts down from the list size, so i = 0 gives
    // 3 and the first served supplement gets the highest sort.
    SupplementManager.fetchSupplements(context, answers::add, parent);

    assertEquals(Arrays.asList("s1", "s2", "s3"), keys(0));
    for (int i=0; i<3; i++) {
      assertEquals(3 - i, ((List<IssueSupplement>) answers.get(0)).get(i).getSort());
    }
    assertEquals("s1", IssueSupplement.find(IssueSupplement.class, "double_pages = ?", "2,3").get(0).getIssue());
  }

  @Test
  public void supplementSyncWithoutIssuesOrServerGivesTheStored() throws Exception {
    Issue parent = issue("p", 0, false);
    IssueSupplement stored = new IssueSupplement("s");
    stored.setParentEntity(parent);
    stored.save();
    // An object without an issues key gives the supplement stored for p instead of an empty list.
    // A 404 after the file is deleted gives the same.
    serve("supplements/p", "{}");
    SupplementManager.fetchSupplements(context, answers::add, parent);
    assertEquals(Arrays.asList("s"), keys(0));
    new File(folder.getRoot(), "supplements/p").delete();
    SupplementManager.fetchSupplements(context, answers::add, parent);
    assertEquals(Arrays.asList("s"), keys(1));
  }

  /**
   * Records the URI of every completed image load, so the size of answers counts finished loads.
   */
  private final SimpleImageLoadingListener loaded = new SimpleImageLoadingListener() {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      answers.add(imageUri);
    }
  };

  @Test
  public void issuePreviewIsDownloadedThenTakenFromMemoryThenFromDisk() throws Exception {
    Issue issue = issue("a", 0, false);
    serve("preview/a", null);
    ImageView view = new ImageView(context);
    // The first load finds nothing cached: the preview comes from the server and is written to
    // preview.jpg in the issue's folder.
    IssueManager.loadPreview(context, issue, view, loaded);
    waitFor(() -> answers.size() == 1);
    File preview = new File(IssueManager.getIssueFile(context, "a"), "preview.jpg");
    assertTrue(preview.isFile());
    assertNotNull(view.getDrawable());

    // The second load has already finished when loadPreview returns, since no wait comes before
    // reading answers.get(1). The URI it reports is the saved file's path.
    IssueManager.loadPreview(context, issue, view, loaded);
    assertEquals(preview.getAbsolutePath(), answers.get(1));

    // With the server file removed and the memory cache emptied, a third completed load can only
    // have come from preview.jpg on disk.
    new File(folder.getRoot(), "preview/a").delete();
    ImageLoaderUtil.getInstance(context).clearMemoryCache();
    IssueManager.loadPreview(context, issue, view, loaded);
    waitFor(() -> answers.size() == 3);
  }

  @Test
  public void viewsAreKeptPerKeyAndShowTitleAndSupplementPreview() throws Exception {
    Issue issue = issue("a", 0, false);
    IssueSupplement supplement = new IssueSupplement("s");
    supplement.setTitle("Sport");
    serve("preview/s", null);
    IssueManager issues = IssueManager.getInstance(context);
    SupplementManager supplements = SupplementManager.getInstance();
    issues.createIssueViews(context, Arrays.asList(issue), null);
    supplements.createSupplementViews(context, Arrays.asList(supplement), null);
    IssueView issueView = issues.getIssueView(issue);
    IssueView supplementView = supplements.getSupplementView(supplement);
    // Creating views a second time for the same issue and supplement must return the very same
    // IssueView objects, because views are kept per key.
    issues.createIssueViews(context, Arrays.asList(issue), null);
    supplements.createSupplementViews(context, Arrays.asList(supplement), null);

    assertSame(issueView, issues.getIssueView(issue));
    assertSame(supplementView, supplements.getSupplementView(supplement));
    assertEquals(Arrays.asList("Title a"), texts(issueView));
    assertEquals(Arrays.asList("Sport"), texts(supplementView));
    // The supplement preview loads asynchronously into the view's first child and is also saved as
    // preview.jpg in the supplement's folder.
    waitFor(() -> ((ImageView) supplementView.getChildAt(0)).getDrawable() != null);
    assertTrue(new File(SupplementManager.getSupplementFile(context, "s"), "preview.jpg").isFile());
  }

  @Test
  public void updateCheckIsDueWhenNeverCheckedOrOverTenMinutesAgo() {
    IssueManager manager = IssueManager.getInstance(context);
    // With no last check stored the update check is due, and right after resetLastCheck it is not.
    assertTrue(manager.shouldCheckForUpdates());
    manager.resetLastCheck();
    assertFalse(manager.shouldCheckForUpdates());
    // lastCheck holds epoch milliseconds in the shared cache. 9 minutes ago (540000 ms) is not
    // due, while 11 minutes ago (660000 ms) is, so the limit lies between the two.
    IssueManager.cache.put("lastCheck", new Date().getTime() - 9 * 60000);
    assertFalse(manager.shouldCheckForUpdates());
    IssueManager.cache.put("lastCheck", new Date().getTime() - 11 * 60000);
    assertTrue(manager.shouldCheckForUpdates());
    manager.resetLastCheck();
    // setLastCheck(true) makes the check due again, even straight after a reset.
    manager.setLastCheck(true);
    assertTrue(manager.shouldCheckForUpdates());
  }

  @Test
  public void bannerShowsNumbersAndTextsAndHides() {
    List<TextView> badges = badges();
    MessageBanner banner = MessageBanner.getInstance(context);
    banner.showNumber(0, 4);
    banner.showText(3, "neu");
    // A null text leaves the earlier "neu" in place and keeps the badge visible, instead of
    // clearing or hiding it.
    banner.showText(3, null);
    assertEquals("4", badges.get(0).getText().toString());
    assertEquals("neu", badges.get(3).getText().toString());
    assertEquals(View.VISIBLE, badges.get(3).getVisibility());
    banner.hide(0);
    assertEquals(View.GONE, badges.get(0).getVisibility());
  }
}
