/*
 * Wraps one SharedPreferences file and its editor behind typed put and get helpers; a subclass has
 * to assign both fields before any call. Each put commits at once, and each get returns 0, 0,
 * false or empty text for a missing key.
 */
package app.session;

import android.content.SharedPreferences;

public class PrefsStore {
  public SharedPreferences preferences;
  public SharedPreferences.Editor editor;

  public PrefsStore() {
  }

  public void putString(String key, String value) {
    // A null value is stored as empty text, the same value getString gives for a missing key.
    if (value == null) {
      value = "";
    }
    editor.putString(key, value);
    // commit writes synchronously on the calling thread.
    editor.commit();
  }

  public float getFloat(String key) {
    return preferences.getFloat(key, 0);
  }

  public int getInt(String key) {
    return preferences.getInt(key, 0);
  }

  public long getLong(String key) {
    return preferences.getLong(key, 0);
  }

  public String getString(String key) {
    return preferences.getString(key, "");
  }

  public void putInt(String key, int value) {
    editor.putInt(key, value);
    editor.commit();
  }

  public void putLong(String key, long value) {
    editor.putLong(key, value);
    editor.commit();
  }

  public void putBoolean(String key, boolean value) {
    editor.putBoolean(key, value);
    editor.commit();
  }

  public void putFloat(String key, float value) {
    editor.putFloat(key, value);
    editor.commit();
  }

  public boolean getBoolean(String key) {
    return preferences.getBoolean(key, false);
  }

  public void clear() {
    editor.clear().commit();
  }
}
