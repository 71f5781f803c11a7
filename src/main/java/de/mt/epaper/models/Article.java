/*
 * Holds one article as a Sugar ORM record whose fields are the stored columns. Only webId, read
 * and title have getters; the other fields are only set from the server's data.
 */
package de.mt.epaper.models;

import com.orm.SugarRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A news article, found by the server's id as webId; read is kept on this device only.
 */
public class Article extends SugarRecord {

  /**
   * The server's id, kept apart from the row id that Sugar assigns.
   */
  int webId;
  boolean read;
  String title;
  String subtitle;
  String teaser;
  String author;
  String place;
  String article;
  String imageDescription;
  String imageThumb;
  String imageBase;
  Date date;

  public int getWebId() {
    return webId;
  }

  public void setWebId(int webId) {
    this.webId = webId;
  }

  public boolean isRead() {
    return read;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setTeaser(String teaser) {
    this.teaser = teaser;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public void setArticle(String article) {
    this.article = article;
  }

  public void setImageDescription(String imageDescription) {
    this.imageDescription = imageDescription;
  }

  public void setImageThumb(String imageThumb) {
    this.imageThumb = imageThumb;
  }

  public void setImageBase(String imageBase) {
    this.imageBase = imageBase;
  }

  // The server's date and time joined as yyyy-MM-dd HH:mm; a value that does not parse leaves the
  // date unset.
  public void setDateFromString(String date) {
    try {
      // Locale.US keeps digits and separators fixed whatever the device locale; a new formatter
      // per call means no SimpleDateFormat, which is not thread-safe, is shared.
      this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }
}
