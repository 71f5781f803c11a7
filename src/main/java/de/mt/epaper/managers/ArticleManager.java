/*
 * Syncs the article list with the server and keeps the unread-count badge up to date. loadArticles
 * reads all stored articles, newest first, and refreshes badge 2 on every call. fetchArticles
 * requests the JSON array and deletes local articles whose web id is missing from it. It then
 * inserts or updates one article per entry and passes the freshly loaded list to the caller.
 * Network errors are passed on only to the error callback, if there is one.
 */
package de.mt.epaper.managers;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Lists;

import de.mt.epaper.Application;
import de.mt.epaper.callbacks.ErrorCallback;
import de.mt.epaper.callbacks.ResponseCallback;
import de.mt.epaper.network.ArticleApi;
import de.mt.epaper.models.Article;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManager {

  public static List<Article> loadArticles() {
    // Reads every stored article ordered by date, newest first, into a mutable list.
    List<Article> articles = Lists.newArrayList(com.orm.query.Select.from(Article.class).orderBy("date desc").list());
    int unread = 0;

    for (Article article : articles) {
      if (!article.isRead()) {
        unread++;
      }
    }

    // Badge index 2 must already be registered in MessageBanner, or the list lookup there throws.
    MessageBanner banner = MessageBanner.getInstance(Application.getContext());
    banner.showNumber(2, unread);
    // showNumber runs first, so a zero count writes "0" and then hides the badge; with three
    // unread articles the badge shows "3" and stays visible.
    if (unread == 0) {
      banner.hide(2);
    }

    return articles;
  }

  public static void fetchArticles(final Context context, final ResponseCallback callback, final ErrorCallback errorCallback) {
    ArticleApi.fetchArticles(context, new ResponseCallback() {

      @Override
      public void onResponse(Object response) {
        try {
          JSONArray articleJsonArray = new JSONArray(response.toString());

          Log.d("response", response.toString());

          List<Article> newsList = ArticleManager.loadArticles();

          // Any local article whose web id appears in no server entry is deleted. With local ids
          // 4, 7 and server ids 7, 9, only 4 is removed.
          for (Article article : newsList) {

            boolean contains = false;
            for (int i=0; i<articleJsonArray.length(); i++) {

              JSONObject object = articleJsonArray.getJSONObject(i);

              // optInt gives 0 for a missing id, so such an entry only matches a local article
              // whose web id is 0.
              if (object.optInt("id") == article.getWebId()) {
                contains = true;
                break;
              }

            }

            if (contains == false) {
              article.delete();
            }
          }


          for (int i=0; i<articleJsonArray.length(); i++) {
            try {
              JSONObject articleJson = articleJsonArray.getJSONObject(i);

              List<Article> storedArticles = Article.find(Article.class, "web_id=?", articleJson.getString("id"));
              Article article = null;

              // Matching is by web id. New articles start unread, while existing ones keep their
              // read flag and have their text fields overwritten.
              if (storedArticles.size() == 0) {
                article = new Article();
                article.setWebId(articleJson.getInt("id"));
                article.setRead(false);
              } else {
                article = storedArticles.get(0);
              }

              article.setTitle(articleJson.getString("title"));
              article.setSubtitle(articleJson.getString("sub_title"));
              article.setTeaser(articleJson.getString("teaser"));
              article.setAuthor(articleJson.getString("author"));
              article.setPlace(articleJson.getString("place"));
              article.setArticle(articleJson.getString("article"));

              // Only the first image is kept; the thumb and base URLs are set only when that image
              // has a "url" object.
              if (articleJson.optJSONArray("images") != null && articleJson.optJSONArray("images").length() > 0) {
                JSONObject img = (JSONObject) articleJson.getJSONArray("images").get(0);

                article.setImageDescription(img.getString("description"));
                if (img.optJSONObject("url") != null) {
                  article.setImageThumb(img.getJSONObject("url").getString("thumb"));
                  article.setImageBase(img.getJSONObject("url").getString("base"));
                }
              }
              // The date and time fields are joined with a space before the model parses them.
              article.setDateFromString(articleJson.getString("date") + " " + articleJson.getString("time"));

              article.save();
            } catch (JSONException e) {
              // A malformed article is skipped; the others are still saved.
              e.printStackTrace();
            }
          }
        } catch (JSONException e) {
          // The callback still runs with whatever is stored.
          e.printStackTrace();
        }
        if (callback != null) {
          // Reloading also updates the unread badge, so the caller gets the list after deletions
          // and saves.
          callback.onResponse(ArticleManager.loadArticles());
        }
      }
    }, new ErrorCallback() {

      @Override
      public void onErrorResponse(com.android.volley.VolleyError error) {
        if (errorCallback != null) {
          errorCallback.onErrorResponse(error);
        }
      }
    });
  }

}
