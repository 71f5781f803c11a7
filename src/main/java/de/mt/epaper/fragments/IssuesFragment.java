/*
 * Builds a scrolling vertical list and fills it from the database through IssueManager, which
 * keeps the issue views. refresh rebuilds the list; it runs when the view is created and when
 * MainActivity calls it after a fetch.
 */
package de.mt.epaper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.mt.epaper.managers.IssueManager;
import de.mt.epaper.models.Issue;
import de.mt.epaper.network.IssueView;

import java.util.List;

/**
 * Tabs 1 and 2: the views of all issues, or of the downloaded ones with the argument "downloaded".
 */
public class IssuesFragment extends Fragment {

  /**
   * Set in onCreateView; refresh writes into it, so refresh cannot run before the view exists.
   */
  protected LinearLayout list;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ScrollView scrollView = new ScrollView(getActivity());
    list = new LinearLayout(getActivity());
    list.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(list);
    refresh();
    return scrollView;
  }

  public void refresh() {
    List<Issue> issues = getArguments().getBoolean("downloaded") ? IssueManager.getDownloadedIssues() : IssueManager.getAllIssues();
    IssueManager issueManager = IssueManager.getInstance(getActivity());
    // The manager is handed the whole list before any single view is asked of it.
    issueManager.createIssueViews(getActivity(), issues, null);

    list.removeAllViews();
    for (Issue issue : issues) {
      // A view is kept across calls and may still stand in another tab's list.
      IssueView view = issueManager.getIssueView(issue);
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      list.addView(view);
    }
  }
}
