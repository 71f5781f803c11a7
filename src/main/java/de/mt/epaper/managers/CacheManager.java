/*
 * Wraps one named SharedPreferences file. Each getInstance makes a new wrapper, but Android hands
 * back the same preferences object for a given name, so wrappers of one name see each other's
 * writes.
 */
package de.mt.epaper.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across starts, in the SharedPreferences of the given name.
 */
public class CacheManager {

  private final SharedPreferences prefs;

  private CacheManager(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public static CacheManager getInstance(Context context, String name) {
    return new CacheManager(context.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  public static CacheManager getInstance(Context context) {
    return getInstance(context, "cache");
  }

  public void put(String key, String value) {
    // apply writes to disk in the background, and a get right after it already sees the new value.
    prefs.edit().putString(key, value).apply();
  }

  public void put(String key, long value) {
    prefs.edit().putLong(key, value).apply();
  }

  public String get(String key) {
    return prefs.getString(key, null);
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }
}
