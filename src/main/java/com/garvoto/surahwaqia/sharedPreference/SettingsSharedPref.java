/*
 * Wraps the private "settings" preferences file. Each getter builds a fresh map holding the saved
 * values or their defaults. Each setter writes one key with apply, which updates the in-memory
 * values at once, so a following read already sees them. getDevice maps the screen configuration
 * to the small, medium or large class whose font table is used.
 */
package com.garvoto.surahwaqia.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * The saved settings: the translation (0 none, 1 to 12 a language, 3 English by default), the transliteration
 * on or off, and the font index (-1 while none is saved), and the screen's size class.
 */
public class SettingsSharedPref {

    private final Context context;
    private final SharedPreferences pref;

    public SettingsSharedPref(Context context) {
        this.context=context;
        pref=context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getDevice() {
        // Masks screenLayout down to its size bits; normal and undefined sizes both fall through
        // to medium, and xlarge counts as large.
        int size=context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(size==Configuration.SCREENLAYOUT_SIZE_SMALL)
            return "small";
        if(size==Configuration.SCREENLAYOUT_SIZE_LARGE || size==Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return "large";
        return "medium";
    }

    public HashMap<String, Integer> getTranslationSettings() {
        HashMap<String, Integer> settings=new HashMap<>();
        // Every key is always put, so callers can unbox get(...) into an int without a null check.
        settings.put("translation", pref.getInt("translation", 3));
        return settings;
    }

    public HashMap<String, Boolean> getTransSettings() {
        HashMap<String, Boolean> settings=new HashMap<>();
        settings.put("transliteration", pref.getBoolean("transliteration", true));
        return settings;
    }

    public HashMap<String, Integer> getFontSettings() {
        HashMap<String, Integer> settings=new HashMap<>();
        settings.put("fontIndex", pref.getInt("fontIndex", -1));
        settings.put("fontArabic", pref.getInt("fontArabic", 0));
        settings.put("fontEnglish", pref.getInt("fontEnglish", 0));
        return settings;
    }

    public void setTranslation(int translation) {
        pref.edit().putInt("translation", translation).apply();
    }

    public void setTransliteration(boolean transliteration) {
        pref.edit().putBoolean("transliteration", transliteration).apply();
    }

    public void setFontIndex(int fontIndex) {
        pref.edit().putInt("fontIndex", fontIndex).apply();
    }
}
