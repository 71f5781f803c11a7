/*
 * Parses the server's issues JSON on a background thread and inserts or updates one Sugar record
 * per listed issue. It then has IssueManager remove the stale issues and, back on the main thread,
 * passes the full stored list to the callback. The callback runs even when the body did not parse.
 */
package de.mt.epaper.tasks;

import android.os.AsyncTask;

import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.models.Issue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the server's issue list off the main thread, then hands all stored issues to the callback.
 */
public class IssueSaveTask extends AsyncTask<Void, Void, Void> {

  private final ResponseCallback callback;
  private final Object response;

  public IssueSaveTask(ResponseCallback callback, Object response, boolean isBackgroundFetch) {
    this.callback = callback;
    this.response = response;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      JSONArray issues = new JSONObject(response.toString()).getJSONArray("issues");

      // Each item has its own try, so one malformed item is skipped while the rest are still
      // saved.
      for (int i=0; i<issues.length(); i++) {
        try {
          JSONObject issueJson = issues.getJSONObject(i);

          // Issues are matched by their key; a new one starts not downloaded.
          List<Issue> storedIssues = Issue.find(Issue.class, "issue=?", issueJson.getString("issue"));
          Issue issue = null;

          if (storedIssues.size() == 0) {
            issue = new Issue();
            issue.setIssue(issueJson.getString("issue"));
            // The date is set only when the record is new, so later lists never change it.
            issue.setDateFromString(issueJson.getString("date"));
          } else {
            issue = storedIssues.get(0);
          }
          issue.setTitle(issueJson.getString("title"));
          issue.setAvailable(issueJson.getInt("available") == 1);
          issue.setFree(issueJson.getInt("free") == 1);
          issue.setFilesize((float) issueJson.getDouble("filesize"));
          // A missing product_id gives null instead of failing the item.
          issue.setProductId(issueJson.optString("product_id", null));

          List<String> doublePages = new ArrayList<String>();
          JSONArray doublePagesArr = issueJson.optJSONArray("double_pages");
          // Without double_pages the stored value stays as it was; the array [2, 3] becomes 2,3.
          if (doublePagesArr != null) {
            for (int x=0; x<doublePagesArr.length(); x++) {
              doublePages.add(String.valueOf(doublePagesArr.getInt(x)));
            }
            issue.setDoublePages(com.google.common.base.Joiner.on(",").join(doublePages));
          }

          // With three listed issues, the first gets 3 minus 0 = 3 and the last 3 minus 2 = 1.
          issue.setSort(issues.length() - i);

          issue.save();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Runs only if the top-level parse succeeded, and gets the whole array even when some items
      // failed.
      IssueManager.removeStaleIssues(issues);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    callback.onResponse(IssueManager.getAllIssues());
  }
}
