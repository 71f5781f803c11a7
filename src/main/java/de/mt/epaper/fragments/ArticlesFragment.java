/*
 * Reuses the parent's scroll view and list but fills the list with one plain title TextView per
 * stored article, ignoring the downloaded argument.
 */
package de.mt.epaper.fragments;

import android.widget.TextView;

import de.mt.epaper.managers.ArticleManager;
import de.mt.epaper.models.Article;

/**
 * Tab 3: the titles of the articles, newest first.
 */
public class ArticlesFragment extends IssuesFragment {

  @Override
  public void refresh() {
    list.removeAllViews();
    for (Article article : ArticleManager.loadArticles()) {
      TextView title = new TextView(getActivity());
      title.setText(article.getTitle());
      list.addView(title);
    }
  }
}
