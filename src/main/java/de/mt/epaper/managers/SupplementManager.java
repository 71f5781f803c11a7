/*
 * Manages issue supplements, whose folders and previews share the issues directory with
 * IssueManager. fetchSupplements requests the supplements of one issue and inserts or updates each
 * entry, matched by its issue string. Each entry is linked to the parent issue and given a
 * descending sort value. Every path, whether success, a malformed response or a network error,
 * then hands the stored supplements of that issue to the callback, so the callback must not be
 * null. The singleton caches SupplementView objects keyed by issue string, creating each only
 * once.
 */
package de.mt.epaper.managers;

import android.content.Context;
import android.widget.ImageView;

import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.network.SupplementApi;
import de.mt.epaper.network.SupplementDownloader;
import de.mt.epaper.network.SupplementView;
import de.mt.epaper.utils.ImageLoaderUtil;
import de.mt.epaper.utils.StorageUtil;
import de.mt.epaper.models.Issue;
import de.mt.epaper.models.IssueSupplement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementManager {

  private static SupplementManager instance;
  /**
   * Keyed by the supplement's issue string. createSupplementViews fills it and getSupplementView
   * reads it.
   */
  public HashMap<String, SupplementView> supplementViews;

  // private constructor
  private SupplementManager() {
  }

  // singleton
  public static SupplementManager getInstance() {
    if (instance == null) {
      instance = new SupplementManager();
      instance.supplementViews = new HashMap<String, SupplementView>();
    }

    return instance;
  }

  public static File getIssuesDir(Context context) {
    // Uses IssueManager's directory name, so supplement folders sit next to issue folders.
    File file = StorageUtil.getDirectory(context, IssueManager.issuesDirName);
    file.mkdirs();
    return file;
  }

  public static File getSupplementFile(Context context, String file) {
    String dir = file;
    if (file.contains(File.separator)) {
      dir = file.substring(0, file.lastIndexOf(File.separator));
    }

    File issuesDir = getIssuesDir(context);
    // The check runs before mkdirs, so a name that resolves outside the issues directory, or to
    // the directory itself, creates no folder and throws IllegalArgumentException.
    requireInside(issuesDir, file);
    new File(issuesDir, dir).mkdirs();
    return new File(issuesDir, file);
  }

  private static void requireInside(File base, String name) {
    try {
      String basePath = base.getCanonicalPath();
      String targetPath = new File(base, name).getCanonicalPath();
      if (!targetPath.startsWith(basePath + File.separator)) {
        throw new IllegalArgumentException("Invalid supplement path: " + name);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid supplement path: " + name, e);
    }
  }

  public static List<IssueSupplement> findSupplements(Issue issue) {
    // Selects by the parent issue's database id.
    return IssueSupplement.find(IssueSupplement.class, "parent_entity = ?", String.valueOf(issue.getId()));
  }

  public static void fetchSupplements(final Context context, final ResponseCallback callback, final Issue issue) {
    SupplementApi.fetchSupplements(context, issue, new ResponseCallback() {

      @Override
      public void onResponse(Object response) {
        try {
          JSONObject responseObject = new JSONObject(response.toString());
          // When the response has no "issues" key, nothing is saved, but the callback below still
          // runs with the stored list.
          if (responseObject.has("issues")) {
            JSONArray supplements = responseObject.getJSONArray("issues");
            List<IssueSupplement> supplementList = new ArrayList<IssueSupplement>();

            // sort values descend in response order
            int sort = supplements.length() + 1;

            for (int i=0; i<supplements.length(); i++) {
              try {
                JSONObject supplement = supplements.getJSONObject(i);

                // The lookup uses the supplement's issue string alone, not its parent, so an
                // existing record is relinked to this issue below.
                List<IssueSupplement> storedSupplements = IssueSupplement.find(IssueSupplement.class, "issue=?", supplement.getString("issue"));
                IssueSupplement iSupp = null;

                if (storedSupplements.size() == 0) {
                  iSupp = new IssueSupplement(supplement.getString("issue"));
                  // The date is set only on creation; existing supplements keep the date they were
                  // first stored with.
                  iSupp.setDateFromString(supplement.getString("date"));
                } else {
                  iSupp = storedSupplements.get(0);
                }
                iSupp.setTitle(supplement.getString("title"));
                iSupp.setAvailable(supplement.getInt("available") == 1);
                iSupp.setFree(supplement.getInt("free") == 1);
                iSupp.setFilesize((float) supplement.getDouble("filesize"));
                iSupp.setParentEntity(issue);

                List<String> doublePages = new ArrayList<String>();

                // A missing "double_pages" key leaves the double pages unset. Values must be JSON
                // integers or the Integer cast throws.
                JSONArray doublePagesArr = supplement.optJSONArray("double_pages");
                if (doublePagesArr != null) {
                  for (int x=0; x<doublePagesArr.length(); x++ ) {
                    // Each value must be a JSON integer; any other type makes the cast throw.
                    doublePages.add(String.valueOf(((Integer) doublePagesArr.get(x)).intValue()));
                  }
                  // Values 3 and 5 are stored as "3,5". An empty array stores an empty string,
                  // while a missing key leaves the old value.
                  iSupp.setDoublePages(com.google.common.base.Joiner.on(",").skipNulls().join(doublePages));
                }

                // With three entries the counter starts at 4, giving 3, 2, 1 in response order. A
                // skipped entry does not use up a value.
                iSupp.setSort(sort > 0 ? --sort : sort);

                iSupp.save();
                supplementList.add(iSupp);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }

          // The list is read back from the database, so it also holds earlier supplements of this
          // issue that the response did not include.
          callback.onResponse(findSupplements(issue));

        } catch (JSONException e) {
          e.printStackTrace();
          callback.onResponse(findSupplements(issue));
        }
      }
    }, new ErrorCallback() {

      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        // On a network error the caller still receives the locally stored supplements.
        callback.onResponse(findSupplements(issue));

      }
    });
  }

  public static void deleteSupplement(Context context, IssueSupplement supplement) {
    try {
      // Unlike IssueManager.deleteIssue, this removes the record itself; any failure is ignored
      // and the files are deleted anyway.
      supplement.delete();
    } catch (Exception e) {
    }
    StorageUtil.deleteRecursive(getSupplementFile(context, supplement.getIssue()).getAbsolutePath());
  }

  public static void loadPreview(final Context context, final IssueSupplement supplement, final ImageView imageView) {

    File issueDir = getSupplementFile(context, supplement.getIssue());
    final File previewFile = new File(issueDir.getAbsolutePath(), "preview.jpg");

    // Downloads only when preview.jpg is missing; otherwise it loads straight from disk.
    if (!previewFile.exists()) {
      SupplementDownloader.downloadPreview(context, supplement, new ResponseCallback<byte[]>() {

        @Override
        public void onResponse(byte[] response) {
            try {
              com.google.common.io.Files.write(response, previewFile);
              // There is no listener here, so a write failure is only printed and the image view
              // stays as it was.
              ImageLoaderUtil.loadImage(context, imageView, previewFile.getAbsolutePath());
          } catch (IOException e) {
            e.printStackTrace();
          }

        }
      });
    } else {
      ImageLoaderUtil.loadImage(context, imageView, previewFile.getAbsolutePath());
    }

  }

  public SupplementView getSupplementView(IssueSupplement supplement) {
    return supplementViews.get(supplement.getIssue());
  }

  public void createSupplementViews(Context context, List<IssueSupplement> supplements, Object object) {
    for (IssueSupplement supplement : supplements) {
      // Only missing views are created; an existing view keeps the supplement and object it was
      // built with.
      if (supplementViews.get(supplement.getIssue()) == null) {
        SupplementView newSupplementView = new SupplementView(context, supplement, object);
        supplementViews.put(supplement.getIssue(), newSupplementView);
      }
    }
  }

}
