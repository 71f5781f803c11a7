/*
 * Manages issues: their files under the "issues" storage directory, their local records, preview
 * images, purchases and a ten-minute update-check timer. fetchIssues hands server responses to
 * IssueSaveTask and falls back to the stored list on error. File paths go through getIssueFile,
 * which rejects names that resolve outside the issues directory before creating any folder. The
 * singleton holds IssueView objects keyed by issue string and uses the shared "issues" cache for
 * the check timestamp. Purchases query the billing service for the item's price, put it in the
 * developer payload and start the buy intent.
 */
package de.mt.epaper.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.assist.FailReason;

import de.mt.epaper.activities.MainActivity;
import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.network.IssueApi;
import de.mt.epaper.network.IssueDownloader;
import de.mt.epaper.network.IssueView;
import de.mt.epaper.tasks.IssueSaveTask;
import de.mt.epaper.utils.ImageLoaderUtil;
import de.mt.epaper.utils.StorageUtil;
import de.mt.epaper.models.Issue;
import de.mt.epaper.models.IssueSupplement;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueManager {

  private static IssueManager instance;
  private static Context appContext;
  /**
   * Keyed by the issue string. createIssueViews fills it and getIssueView reads it.
   */
  public HashMap<String, IssueView> issueViews;
  static String issuesDirName = "issues";
  /**
   * Created once, from the first context passed to getInstance; setLastCheck and
   * shouldCheckForUpdates both depend on it.
   */
  static CacheManager cache;

  // private constructor
  private IssueManager() {
  }

  // singleton
  public static IssueManager getInstance(Context context) {
    // The stored context is replaced on every call, but the cache keeps the context from the first
    // call.
    appContext = context;

    if (instance == null) {
      cache = CacheManager.getInstance(appContext, issuesDirName);
      instance = new IssueManager();
      instance.issueViews = new HashMap<String, IssueView>();
    }

    return instance;
  }

  public static File getIssueFile(Context context, String file) {
    // For "a/b/c" the directory created is "a/b" and the result is issues/a/b/c. For a name
    // without a separator, the name itself becomes a directory, and preview.jpg is later placed
    // inside it.
    String dir = file;
    if (file.contains(File.separator)) {
      dir = file.substring(0, file.lastIndexOf(File.separator));
    }

    File issuesDir = getIssuesDir(context);
    // The check runs before mkdirs, so a rejected name creates no folder anywhere.
    requireInside(issuesDir, file);
    new File(issuesDir, dir).mkdirs();
    return new File(issuesDir, file);
  }

  /**
   * The canonical target must start with the base path plus a separator. That rejects "../x" as
   * well as names that resolve to the base itself, such as ".", and it also throws when
   * canonicalisation fails.
   */
  private static void requireInside(File base, String name) {
    try {
      String basePath = base.getCanonicalPath();
      String targetPath = new File(base, name).getCanonicalPath();
      if (!targetPath.startsWith(basePath + File.separator)) {
        throw new IllegalArgumentException("Invalid issue path: " + name);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid issue path: " + name, e);
    }
  }

  public static void fetchIssues(final Context context, final ResponseCallback callback, Date lastIssue, final boolean isBackgroundFetch) {
    IssueApi.fetchIssues(context, lastIssue, new ResponseCallback() {

      @Override
      public void onResponse(Object response) {
        // Saving and the callback are left to IssueSaveTask, which receives the raw response and
        // the background flag.
        IssueSaveTask issueTask = new IssueSaveTask(callback, response, isBackgroundFetch);
        issueTask.execute();

      }
    }, new ErrorCallback() {

      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        // On a network error the caller still gets every stored issue, sorted by sort value,
        // descending.
        callback.onResponse(getAllIssues());
      }
    });
  }

  public static void deleteIssue(Context context, Issue issue) {
    try {
      // A failing database update is ignored, so the files are deleted even if the record still
      // reads as downloaded.
      issue.setDownloaded(false);
      issue.setDownloadedOn(null);
      issue.save();
    } catch (Exception e) {
    }
    // getIssueFile recreates the issue folder if it is missing, just before deleteRecursive
    // removes it.
    StorageUtil.deleteRecursive(IssueManager.getIssueFile(context, issue.getIssue()).getAbsolutePath());
  }

  public static void loadPreview(final Context context, final Issue issue, final ImageView imageView, final com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {

    File issueDir = getIssueFile(context, issue.getIssue());
    final File previewFile = new File(issueDir.getAbsolutePath(), "preview.jpg");

    // The memory cache is keyed by the file URI of preview.jpg, so a hit needs no disk or network
    // access.
    List<Bitmap> bitmaps = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(previewFile.getAbsolutePath()), ImageLoaderUtil.getInstance(context).getMemoryCache());

    if (bitmaps.size() > 0) {
      // On a cache hit the listener's completion runs synchronously within this call.
      imageView.setImageBitmap(bitmaps.get(0));
      listener.onLoadingComplete(previewFile.getAbsolutePath(), imageView, bitmaps.get(0));
    } else {
      // Downloads only when the file is missing. The bytes are written to disk first and then
      // loaded from there, so later calls take the disk branch.
      if (!previewFile.exists()) {
        IssueDownloader.downloadPreview(context, issue, new ResponseCallback<byte[]>() {

          @Override
          public void onResponse(byte[] response) {
            try {
              com.google.common.io.Files.write(response, previewFile);
              ImageLoaderUtil.loadImage(context, imageView, previewFile.getAbsolutePath(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String url, View view) {
                  listener.onLoadingStarted(url, view);
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                  listener.onLoadingComplete(url, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String url, View view, FailReason failReason) {
                  listener.onLoadingFailed(url, view, failReason);
                }

                @Override
                public void onLoadingCancelled(String url, View view) {
                  listener.onLoadingCancelled(url, view);
                }
              });

            } catch (IOException e) {
              e.printStackTrace();
              // A write failure is reported to the listener as an IO_ERROR for the preview path.
              listener.onLoadingFailed(previewFile.getAbsolutePath(), imageView, new FailReason(FailReason.FailType.IO_ERROR, e));
            }
          }
        });
      } else {
        ImageLoaderUtil.loadImage(context, imageView, previewFile.getAbsolutePath(), listener);
      }
    }
  }

  public static void buyIssue(MainActivity activity, Issue issue) {
    CacheManager cache = CacheManager.getInstance(activity);
    String ident;
    // The fallback item name depends on which app package is running; an issue's own product id,
    // when set, replaces it.
    if (activity.getPackageName().equals("de.mt.epaper")) {
      ident = "MT_EPAPER_EINZELAUSGABE";
    } else {
      ident = "OV_EPAPER_EINZELAUSGABE";
    }

    if (issue.getProductId() != null) {
      ident = issue.getProductId();
    }

    // With package "de.mt.epaper" and no product id, the SKU becomes
    // "de.mt.epaper.mt_epaper_einzelausgabe".
    String fullIdent = activity.getPackageName() + "." + ident.toLowerCase();
    try {
      ArrayList<String> skuList = new ArrayList<String>();
      skuList.add(fullIdent);
      Bundle querySkus = new Bundle();
      querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
      // Queries in-app billing API version 3 for this one SKU.
      Bundle skuDetails = activity.getBillingService().getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);

      int response = skuDetails.getInt("RESPONSE_CODE");
      // RESPONSE_CODE 0 means success; any other code skips the price update.
      if (response == 0) {
        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

        // only the first entry is used
        for (String thisResponse : responseList) {
          JSONObject object = new JSONObject(thisResponse);
          object.getString("productId");
          String price = object.getString("price");

          DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
          otherSymbols.setDecimalSeparator(',');
          DecimalFormat d = new DecimalFormat("0.#");
          d.setDecimalFormatSymbols(otherSymbols);

          // The pattern uses ',' as the decimal separator and parsing stops at the first character
          // it cannot use, so "1,99 €" gives 1.99, stored as "1.99".
          float p = d.parse(price).floatValue();
          cache.put("currentIssePrice", String.valueOf(p));
          break;
        }
      }

      JSONObject payloadObject = new JSONObject();
      // The payload takes whatever price is cached, which is the previous purchase's price when
      // the query above did not succeed.
      payloadObject.put("price", cache.get("currentIssePrice"));
      payloadObject.put("issue", issue.getId());

      String developerPayload = payloadObject.toString();

      System.out.println("payloadObject " + payloadObject.toString());

      Bundle buyIntentBundle = activity.getBillingService().getBuyIntent(3, activity.getPackageName(), fullIdent.toLowerCase(), "inapp", developerPayload);

      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

      // The result arrives in the activity's onActivityResult with request code 1001.
      activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);

    } catch (Exception e) {
      // Any failure here, including a price that can't be parsed or a missing BUY_INTENT, is only
      // printed, and no purchase screen opens.
      e.printStackTrace();

    }

  }

  public static void removeStaleIssues(JSONArray issues) throws JSONException {
    System.out.println("removeInvalid");

    // Only issues not marked as downloaded are candidates, so downloaded issues survive even when
    // the server no longer lists them.
    List<Issue> localIssues = Issue.find(Issue.class, "downloaded = ?", "0");

    for (Issue localIssue : localIssues) {

      boolean contains = false;

      for (int i=0; i<issues.length(); i++) {

        // Matching compares the "issue" string; a server entry without that key throws
        // JSONException out of this method.
        if (issues.getJSONObject(i).getString("issue").equals(localIssue.getIssue())) {
          contains = true;
          break;
        }
      }

      if (contains == false) {
        localIssue.delete();
      }
    }
  }

  public static float getTotalFilesize(Issue issue) {
    float totalFilesize = issue.getFilesize();

    // Adds only the supplements of this issue that are downloaded; for an issue of 10 with
    // downloaded supplements of 2 and 3, the total is 15.
    for (IssueSupplement supplement : IssueSupplement.find(IssueSupplement.class, "parent_entity = ?", String.valueOf(issue.getId()))) {
      if (supplement.isDownloaded()) {
        totalFilesize += supplement.getFilesize();
      }
    }

    return totalFilesize;
  }

  /**
   * mkdirs runs on every call, so the returned directory exists afterwards when creation succeeds.
   */
  public static File getIssuesDir(Context context) {
    File file = StorageUtil.getDirectory(context, issuesDirName);
    file.mkdirs();
    return file;
  }


  public static List<Issue> getAllIssues() {
    List<Issue> issueList = Lists.newArrayList(Issue.findAll(Issue.class));
    // Sorts by sort value, descending: values 5, 3 and 9 come out as 9, 5, 3. Equal values keep
    // their stored order.
    Collections.sort(issueList, new Comparator() {

      @Override
      public int compare(Object object, Object object2) {
        return compareIssues((Issue) object, (Issue) object2);
      }

      public int compareIssues(Issue issue1, Issue issue2) {

        if (issue1.getSort() > issue2.getSort()) {
          return -1;
        } else if (issue1.getSort() < issue2.getSort()) {
          return 1;
        } else {
          return 0;
        }
      }
    });

    for (Issue issue : issueList) {
      Log.d("TAG", issue.getIssue() + " - sort: " + issue.getSort());
    }

    return issueList;
  }

  public static List<Issue> getDownloadedIssues() {
    return Lists.newArrayList(Issue.find(Issue.class, "downloaded = ?", "1"));
  }


  public IssueView getIssueView(Issue issue) {
    return issueViews.get(issue.getIssue());
  }

  public void createIssueViews(Context context, List<Issue> issues, Object object) {
    for (Issue issue : issues) {
      // An existing view for the same issue string is reused unchanged; the extra object reaches
      // only newly created views.
      IssueView newIssueView = issueViews.get(issue.getIssue()) == null ? new IssueView(context, issue, object) : issueViews.get(issue.getIssue());
      issueViews.put(issue.getIssue(), newIssueView);
    }
  }

  public void setLastCheck(boolean force) {
    // force stores 0, which makes shouldCheckForUpdates return true; otherwise the current time is
    // stored.
    cache.put("lastCheck", force ? 0 : new Date().getTime());
  }

  // true if never checked or the last check is older than ten minutes
  public boolean shouldCheckForUpdates() {
    // With lastCheck at 1,000,000 ms, a check at 1,500,000 returns false (difference 500,000) and
    // a check at 1,700,000 returns true.
    return (cache.getLong("lastCheck", 0) == 0 || (cache.getLong("lastCheck", 0) > 0 && new Date().getTime() - cache.getLong("lastCheck", 0) > 600000));
  }

  /**
   * Stores the current time, which blocks checks for the next ten minutes.
   */
  public void resetLastCheck() {
    setLastCheck(false);
  }

}
