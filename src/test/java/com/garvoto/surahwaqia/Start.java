/*
 * Runs the app under Robolectric as a headless launch. launch registers the audio's length, builds
 * the activity through onCreate, onStart and onResume, then polls until its background load has
 * filled the list. start then reads every row back through the adapter and renders the decor view
 * into a bitmap. SurahWaqiahActivityTest reuses launch and awaitList.
 */
package com.garvoto.surahwaqia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvoto.surahwaqia.DataModel.SurahModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The start: does the host's part, as Android does when the user taps the launcher icon, then prints the rows and
 * saves a picture of the window to target/surah.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Length of res/raw/reciter_1 in ms, which Robolectric's media player can't read by itself. */
    static final int AUDIO_LENGTH=8000;

    /** Starts the launcher activity and lets its AsyncTask finish. */
    static ActivityController<SurahWaqiah_Activty> launch() throws InterruptedException {
        // The key must be the same resource URI the player is given; without media info the shadow
        // player cannot prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.garvoto.surahwaqia/" + R.raw.reciter_1),
                new ShadowMediaPlayer.MediaInfo(AUDIO_LENGTH, 0));
        ActivityController<SurahWaqiah_Activty> controller=Robolectric.buildActivity(SurahWaqiah_Activty.class).setup();
        awaitList(controller.get());
        return controller;
    }

    /** Waits until the AsyncTask has built the list, or redrawn it after Settings. */
    static void awaitList(SurahWaqiah_Activty activity) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s, without failing. The sleep lets the
        // background thread work, and idle runs what it posts to the main thread.
        for(int i=0; i<500 && (activity.ayahListView.getAdapter()==null || activity.chkSettngs); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        SurahWaqiah_Activty activity=launch().get();
        ListAdapter rows=((ListView) activity.findViewById(R.id.listView)).getAdapter();
        for(int i=0; i<rows.getCount(); i++) {
            SurahModel row=(SurahModel) rows.getItem(i);
            System.out.println(row.getArabic() + " | " + row.getTranslation() + " | " + row.getTransliteration());
        }
        View window=activity.getWindow().getDecorView();
        // The window must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap picture=Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must exist, or the stream cannot be opened.
        try(FileOutputStream out=new FileOutputStream("target/surah.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/surah.png");
    }
}
