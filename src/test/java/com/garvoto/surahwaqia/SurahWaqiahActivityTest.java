/*
 * Robolectric tests of the surah screen, each starting from a fresh Start.launch with the list
 * loaded. They drive the clock by hand through advance to check that the highlight follows
 * time_Reciter_1. They also check stop and the end of the audio, taps on rows, the settings round
 * trip, calls pausing playback and the network check. The tests read the activity's fields
 * directly, so renaming those fields breaks this class.
 */
package com.garvoto.surahwaqia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvoto.surahwaqia.DataModel.SurahModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurahWaqiahActivityTest {

    ActivityController<SurahWaqiah_Activty> controller;
    SurahWaqiah_Activty activity;
    GlobalContrast global;

    @Before
    public void launch() throws Exception {
        controller=Start.launch();
        activity=controller.get();
        global=(GlobalContrast) activity.getApplication();
    }

    /** Moves the audio's clock on, then lets the main looper run a few queued tasks (the poll, a seek). */
    void advance(int ms) {
        // Robolectric's media player reports its position from this clock, so each call moves
        // playback on by ms before the queued tasks run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        for(int i=0; i<3; i++)
            shadowOf(getMainLooper()).runOneTask();
    }

    SurahModel row(int i) {
        return (SurahModel) activity.ayahListView.getAdapter().getItem(i);
    }

    int icon() {
        // The play and pause icons are told apart by the resource each drawable came from.
        return shadowOf(activity.btnAudio.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheSurahWithTheOpeningLineThenEachAyah() {
        assertSame(activity.findViewById(R.id.toolbar).getParent(), activity.mainLayout);
        assertTrue(activity.getSupportActionBar().isShowing());
        // The opening line plus ayahs 1 to 3 of the test XML.
        assertEquals(4, activity.ayahListView.getAdapter().getCount());
        assertEquals("Bismi Allahi arrahmani arraheem", row(0).getTransliteration());
        assertEquals("Arabic placeholder, ayah 56:3", row(3).getArabic());
        assertEquals("English placeholder, ayah 56:3", row(3).getTranslation());
        assertEquals("Transliteration placeholder, ayah 56:3", row(3).getTransliteration());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        // Default qualifiers give a medium screen, and with no saved index the middle index 2 is
        // used.
        assertEquals(global.fontSize_A_med_1[2], global.font_size_arabic);
        assertEquals(global.fontSize_E_med[2], global.font_size_eng);
    }

    @Test
    @Config(qualifiers="small")
    public void fontSizesFollowTheScreenSizeAndTheSavedIndex() throws Exception {
        assertEquals(global.fontSize_A_small_1[2], global.font_size_arabic);
        // Saved here, then read by a second launch; global stays the same Application object, so
        // it shows the new sizes.
        activity.settngPref.setFontIndex(4);
        controller=Start.launch();
        assertEquals(global.fontSize_A_small_1[4], global.font_size_arabic);
        assertEquals(global.fontSize_E_small[4], global.font_size_eng);
    }

    @Test
    public void playHighlightsEachAyahAsItsTimeIsReachedAndASecondPressPauses() {
        activity.btnAudio.performClick();
        assertTrue(activity.mMediaplayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, icon());
        // Worked through time_Reciter_1: at 0 ms row 0 lights. At 1500 ms it is still row 0, since
        // 1500 is below 2000. At 2000 ms row 1 takes over.
        advance(0);
        assertEquals(0, global.ayahPos);
        advance(1500);
        assertEquals(0, global.ayahPos);
        advance(500);
        assertEquals(1, global.ayahPos);
        // A null convertView makes getView inflate a new row, so its background shows only the
        // current ayahPos.
        View highlighted=activity.ayahListView.getAdapter().getView(1, null, activity.ayahListView);
        assertEquals(Color.parseColor("#FFF59D"), ((ColorDrawable) highlighted.getBackground()).getColor());

        activity.btnAudio.performClick();
        assertFalse(activity.mMediaplayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, icon());
    }

    @Test
    public void stopAndTheEndOfTheAudioRewindAndClearTheHighlight() {
        activity.btnAudio.performClick();
        advance(0);
        advance(2000);
        activity.btnStop.performClick();
        assertStopped();

        activity.btnAudio.performClick();
        // Six steps of 2000 ms pass the AUDIO_LENGTH of 8000; the loop ends early once play leaves
        // 1 at the end of the audio.
        for(int i=0; i<6 && activity.play==1; i++)
            advance(2000);
        assertStopped();
    }

    void assertStopped() {
        // Runs any posted work first so the checks see the settled state.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.mMediaplayer.getCurrentPosition());
        assertFalse(activity.mMediaplayer.isPlaying());
        assertEquals(-1, global.ayahPos);
        assertFalse(activity.btnStop.isEnabled());
        assertEquals(R.drawable.ic_play_arrow, icon());
    }

    @Test
    public void tappingAnAyahHighlightsItAndPlaysFromItsStart() {
        ListView list=activity.ayahListView;
        // Tapping while stopped only highlights; play then seeks to time_Reciter_1[2], which is
        // 4000.
        list.performItemClick(null, 2, 2);
        assertEquals(2, global.ayahPos);
        assertFalse(activity.mMediaplayer.isPlaying());
        activity.btnAudio.performClick();
        advance(0);
        assertEquals(4000, activity.mMediaplayer.getCurrentPosition());

        // A tap during playback seeks to the row's start, 2000 for row 1, and keeps playing.
        list.performItemClick(null, 1, 1);
        advance(0);
        assertEquals(1, global.ayahPos);
        assertEquals(2000, activity.mMediaplayer.getCurrentPosition());
        assertTrue(activity.mMediaplayer.isPlaying());
    }

    @Test
    public void settingsAreSavedAndTheRowsRedrawWithThem() throws Exception {
        activity.btnAudio.performClick();
        activity.findViewById(R.id.btn_settings).performClick();
        Intent intent=shadowOf(activity).getNextStartedActivity();
        // Drives the pause and stop that Android sends when settings covers the screen; the player
        // must be paused by then.
        controller.pause().stop();
        assertFalse(activity.mMediaplayer.isPlaying());

        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the captured intent, as Android would start it.
        ActivityController<SettingsActivity> settings=Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        Spinner translation=settings.get().findViewById(R.id.spinner_translation);
        // Nothing is saved yet, so the default translation 3 is selected.
        assertEquals(3, translation.getSelectedItemPosition());
        translation.setSelection(0);
        ((CheckBox) settings.get().findViewById(R.id.chk_transliteration)).setChecked(false);
        ((Spinner) settings.get().findViewById(R.id.spinner_font)).setSelection(4);
        // Lets the spinners deliver their selections to the listener, which saves them.
        shadowOf(getMainLooper()).idle();
        settings.pause().stop().destroy();

        // Returning to the surah triggers a reload; awaitList waits for chkSettngs to clear before
        // the rows are checked.
        controller.restart().resume();
        Start.awaitList(activity);
        assertEquals(global.fontSize_A_med_1[4], global.font_size_arabic);
        View row=activity.ayahListView.getAdapter().getView(1, null, activity.ayahListView);
        // getTextSize returns pixels; it equals the sp table value because the default test
        // density maps one sp to one pixel.
        assertEquals(global.fontSize_E_med[4], ((TextView) row.findViewById(R.id.txt_translation)).getTextSize(), 0.01);
        assertEquals(View.GONE, row.findViewById(R.id.txt_translation).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txt_transliteration).getVisibility());

        activity.settngPref.setTranslation(12);
        // Translation 12 is read by a new launch, giving the Urdu text for ayah 1 in row 1.
        activity=Start.launch().get();
        assertEquals("Urdu placeholder, ayah 56:1", row(1).getTranslation());
    }

    @Test
    public void aCallPausesTheRecitationAndIdleResumesOnlyWhatTheCallPaused() {
        TelephonyManager telephony=(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        activity.btnAudio.performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.mMediaplayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(activity.mMediaplayer.isPlaying());

        // This time the user pauses first, so the end of the call must not start playback.
        activity.btnAudio.performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.mMediaplayer.isPlaying());
    }

    @Test
    public void tapsAndCallsBeforeTheBackgroundLoadHasMadeThePlayerDoNotCrash() {
        // A no-op executor keeps the background load from ever running, so the player is never
        // made; the test passes if none of the calls below throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {});
        controller=Robolectric.buildActivity(SurahWaqiah_Activty.class).setup();
        activity=controller.get();
        TelephonyManager telephony=(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        activity.btnAudio.performClick();
        // The play icon stays because nothing could start.
        assertEquals(R.drawable.ic_play_arrow, icon());
        activity.btnStop.performClick();
        activity.findViewById(R.id.btn_settings).performClick();
        controller.pause();
    }

    @Test
    public void isNetworkConnectedOnlyWithAConnectedAvailableNetwork() {
        ConnectivityManager connectivity=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false rather than an exception.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkConnected());
        // Connected but marked unavailable, so the check must still say false.
        NetworkInfo network=ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(activity.isNetworkConnected());
        // Only a connected network that is also available counts.
        shadowOf(network).setAvailableStatus(true);
        assertTrue(activity.isNetworkConnected());
        // Going back to disconnected turns it false again.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertFalse(activity.isNetworkConnected());
    }
}
