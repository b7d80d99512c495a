/*
 * Immutable value for one list row: the constructor fixes the three strings, and the adapter and
 * tests only read them back through the getters.
 */
package com.garvoto.surahwaqia.DataModel;

/**
 * One row of the surah: the Arabic ayah, its translation and its transliteration.
 */
public class SurahModel {

    /**
     * Stored as given, null included.
     */
    private final String arabic,translation,transliteration;

    public SurahModel(String arabic, String translation, String transliteration) {
        this.arabic=arabic;
        this.translation=translation;
        this.transliteration=transliteration;
    }

    public String getArabic() {
        return arabic;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTransliteration() {
        return transliteration;
    }
}
