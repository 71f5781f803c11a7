/*
 * Holds one issue as a Sugar ORM record. IssueSaveTask fills it from the server's list, matching
 * records by the issue key; downloaded and downloadedOn are not among the fields that task sets.
 */
package de.mt.epaper.models;

import com.orm.SugarRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An issue as the server lists it, found by its "issue" key; sort is the server's order, highest
 * first.
 */
public class Issue extends SugarRecord {

  String issue;
  String title;
  Date date;
  boolean available;
  boolean free;
  float filesize;
  /**
   * The double-page numbers joined with commas as IssueSaveTask builds them, so the list 2, 3 is
   * stored as 2,3.
   */
  String doublePages;
  /**
   * IssueSaveTask gives the first of n listed issues n and the last one 1, so sorting by this
   * field descending keeps the server's order.
   */
  int sort;
  boolean downloaded;
  Date downloadedOn;
  String productId;

  public String getIssue() {
    return issue;
  }

  public void setIssue(String issue) {
    this.issue = issue;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Date getDate() {
    return date;
  }

  // The server's form is yyyy-MM-dd; a value that does not parse leaves the date unset.
  public void setDateFromString(String date) {
    try {
      // Locale.US keeps digits fixed whatever the device locale; the formatter is lenient by
      // default, so an out-of-range day rolls into the next month instead of failing.
      this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public void setFree(boolean free) {
    this.free = free;
  }

  public float getFilesize() {
    return filesize;
  }

  public void setFilesize(float filesize) {
    this.filesize = filesize;
  }

  public void setDoublePages(String doublePages) {
    this.doublePages = doublePages;
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  public void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  public void setDownloadedOn(Date downloadedOn) {
    this.downloadedOn = downloadedOn;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }
}
