/*
 * Application-wide state that CustomAyaListAdapter reads on every getView, so a change here shows
 * once the list redraws. The adapter and tests reach it by casting the application context, which
 * works only while this class is the app's Application.
 */
package com.garvoto.surahwaqia;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds what the surah screen and its list adapter share: the highlighted ayah, the fonts and their sizes,
 * which parts of a row are shown, and the start time of each row in the recitation.
 */
public class GlobalContrast extends Application {

    /** The highlighted row, -1 for none. */
    public int ayahPos=-1;
    /**
     * Null until setTypeFace runs.
     */
    public Typeface faceArabic;
    /**
     * Set from the size tables by screen class and font index; the adapter passes them to
     * setTextSize, which reads them as sp.
     */
    public int font_size_arabic,font_size_eng,ayahPadding;
    /** The translation setting: 0 hides the translation rows. */
    public int hideTranslation;
    /** True while the transliteration rows are shown. */
    public boolean hideTransliteration=true;

    /** Start of each row of res/raw/reciter_1 in ms. */
    public int[] time_Reciter_1={0,2000,4000,6000};

    /** Font sizes in sp for each screen size class, read at the font index 0 to 4. */
    public int[] fontSize_A_small_1={20,22,24,26,28};
    public int[] fontSize_E_small={12,13,14,16,18};
    public int[] fontSize_A_med_1={24,26,28,30,32};
    public int[] fontSize_E_med={14,15,16,18,20};
    public int[] fontSize_A_large_1={30,32,34,36,38};
    public int[] fontSize_E_large={18,20,22,24,26};

    public void setTypeFace(Context context) {
        faceArabic=Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }
}
