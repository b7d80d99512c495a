/*
 * Shows the ayahs of one surah in a list, each row holding the Arabic text, a chosen translation
 * and a transliteration, and plays a bundled recitation while highlighting the ayah being recited.
 * onCreate starts a background task that loads settings and the media player; its onPostExecute
 * then builds the list adapter on the UI thread. While audio plays, a handler loop compares the
 * playback position with per-ayah start times, stores the reached row in ayahPos on the
 * application object and redraws the list. Play, stop, row taps, call-state changes and lifecycle
 * callbacks start or stop that loop and the player, sharing delayIndex, play and rowClick.
 */
package com.garvoto.surahwaqia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garvoto.surahwaqia.DataModel.SurahModel;
import com.garvoto.surahwaqia.adapter.CustomAyaListAdapter;
import com.garvoto.surahwaqia.adapter.XMLParser;
import com.garvoto.surahwaqia.sharedPreference.SettingsSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SurahWaqiah_Activty extends AppCompatActivity implements MediaPlayer.OnCompletionListener{

    /**
     * suraPosition is the surah number passed to XMLParser. play is 1 while the play button has
     * started audio and 0 otherwise. delayIndex is the next entry of timeAyahSurah that
     * focusOnView waits for, so during playback it sits one past the highlighted row.
     */
    int suraPosition=56,play=0,delayIndex=0,topPadding=15;
    CustomAyaListAdapter customAdapter;
    SettingsSharedPref settngPref;
    ArrayList<String> translationList=new ArrayList<>();
    String suraName,str_trans;
    XmlPullParser xpp;
    ListView ayahListView;
    ImageView btnAudio,btnStop,btnTransprnt;
    RelativeLayout mainLayout;
    int fontArabic,fontEnglish,f_index,chkTranslation_pos;
    TelephonyManager telephonyManeger;
    MediaPlayer mMediaplayer;
    private final Handler handler = new Handler();
    /**
     * callCheck marks a pause caused by a call, so that only that pause is undone when the line
     * goes idle. chkSettngs marks a trip to the settings screen, so the lifecycle methods and
     * onPostExecute reload settings without rebuilding the list. rowClick marks a row tapped while
     * audio was not playing, so the next play seeks to that row.
     */
    boolean callCheck=false,chkTransliteration=true,chkSettngs=false,rowClick=false;
    /**
     * Stays empty until initializeSettings replaces it with per-ayah start times, which are
     * compared with getCurrentPosition and passed to seekTo, both in milliseconds. While it is
     * empty, focusOnView never advances.
     */
    int[] timeAyahSurah=new int[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah_waqiah);
        setSupportActionBar(findViewById(R.id.toolbar));

        settngPref=new SettingsSharedPref(this);
        mainLayout= findViewById(R.id.main_layout);
        ayahListView= findViewById(R.id.listView);
        btnAudio=findViewById(R.id.btn_play);
        btnStop=findViewById(R.id.btn_stop);
        ((GlobalContrast) getApplication()).ayahPos=-1;

        // Settings and audio load off the main thread; the list itself is built afterwards in
        // onPostExecute.
        startAsyncTask();

        ayahListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                chkSelection(i);
            }
        });

        telephonyManeger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManeger != null){
            // Registered so that phone calls pause the recitation; onDestroy unregisters it.
            telephonyManeger.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Ringing and off-hook both stop the highlight loop and pause the player only if it is
     * playing, setting callCheck. Idle resumes only when callCheck is set, so audio the user had
     * paused stays paused. When ringing is followed by off-hook, the second pause finds nothing
     * playing and callCheck stays true.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            /* Incoming call ringing */
            if (state == TelephonyManager.CALL_STATE_RINGING)
            {
                handler.removeCallbacks(sendUpdatesToUI);

                if(mMediaplayer!=null && mMediaplayer.isPlaying())
                {
                    callCheck=true;
                    mMediaplayer.pause();
                }
            }
            /* No call or Call hang up */
            else if(state == TelephonyManager.CALL_STATE_IDLE)
            {
                if(callCheck && mMediaplayer != null)
                {
                    callCheck=false;
                    handler.removeCallbacks(sendUpdatesToUI);
                    // The loop is restarted before start() so the highlight follows the resumed
                    // position straight away.
                    handler.postDelayed(sendUpdatesToUI, 0);
                    mMediaplayer.start();
                }
            }
            else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                handler.removeCallbacks(sendUpdatesToUI); /* A call is dialing, active or on hold */
                if(mMediaplayer!=null && mMediaplayer.isPlaying())
                {
                    callCheck=true;
                    mMediaplayer.pause();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Runs on the background thread from doInBackground. It reads the stored preferences, picks
     * the Arabic and English font-size tables by device class and f_index, and publishes the
     * sizes, the hide flags and the reciter timings on the application object.
     */
    public void initializeSettings() {
        ((GlobalContrast) getApplication()).setTypeFace(getApplicationContext());


        String device=settngPref.getDevice();
        HashMap<String,Boolean> transSettings=settngPref.getTransSettings();
        HashMap<String, Integer> fontSettings=settngPref.getFontSettings();
        chkTranslation_pos=settngPref.getTranslationSettings().get("translation");
        chkTransliteration=transSettings.get("transliteration");
        f_index=fontSettings.get("fontIndex");
        fontArabic=fontSettings.get("fontArabic");
        fontEnglish=fontSettings.get("fontEnglish");
        int[] font_a=new int[0];

        // An f_index of -1 is replaced by 2, so the table lookups below use index 2.
        if(f_index==-1)
            f_index=2;
        // A device string other than the three below leaves font_a empty, so indexing it throws.
        // doInBackground catches that, and initializeAudios is then skipped.
        if(device.equals("small")) {
            topPadding=40;
            font_a=((GlobalContrast) getApplication()).fontSize_A_small_1;
            ((GlobalContrast) getApplication()).font_size_eng=((GlobalContrast) getApplication()).fontSize_E_small[f_index];
        }
        else if(device.equals("medium")){
            topPadding=50;
            font_a=((GlobalContrast) getApplication()).fontSize_A_med_1;
            ((GlobalContrast) getApplication()).font_size_eng=((GlobalContrast) getApplication()).fontSize_E_med[f_index];
        }
        else if(device.equals("large")){
            topPadding=30;
            font_a=((GlobalContrast) getApplication()).fontSize_A_large_1;
            ((GlobalContrast) getApplication()).font_size_eng=((GlobalContrast) getApplication()).fontSize_E_large[f_index];
        }

        ((GlobalContrast) getApplication()).ayahPadding=0;

        ((GlobalContrast) getApplication()).font_size_arabic=font_a[f_index];

        // These timings belong to reciter 1, the same number initializeAudios uses to find the raw
        // audio resource.
        timeAyahSurah=((GlobalContrast) getApplication()).time_Reciter_1;

        ((GlobalContrast)getApplication()).hideTranslation=chkTranslation_pos;
        ((GlobalContrast)getApplication()).hideTransliteration=chkTransliteration;
    }

    /**
     * Reads three per-ayah lists for the same surah from XML resources, joins them by index into
     * SurahModel rows and installs a new adapter. It touches the ListView, so it runs from
     * onPostExecute on the UI thread.
     */
    public void initializaSurahData() {
        /* Read the Arabic ayahs of the surah at "suraPosition", with the opening line passed as the last argument */
        xpp = getResources().getXml(R.xml.quran_uthmani);
        ArrayList<String> arabicAya = XMLParser.getTranslatedAyaList(SurahWaqiah_Activty.this,xpp,suraPosition,"\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u0651\u064e\u0647\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0646\u0650 \u0627\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");

        translationList.clear();
        // Values 1 to 12 select a translation resource, and any other value falls back to the
        // English one. Case 12 passes its own opening line; every other case passes the same
        // English line.
        switch(chkTranslation_pos){
            case 1:
                xpp = getResources().getXml(R.xml.bengali);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 2:
                xpp = getResources().getXml(R.xml.chinesetraditional);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 3:
                xpp = getResources().getXml(R.xml.english_translation);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 4:
                xpp = getResources().getXml(R.xml.hind);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 5:
                xpp = getResources().getXml(R.xml.indonesian__55);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 6:
                xpp = getResources().getXml(R.xml.malay_55);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 7:
                xpp = getResources().getXml(R.xml.pashto_55);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 8:
                xpp = getResources().getXml(R.xml.persian);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 9:
                xpp = getResources().getXml(R.xml.sindhi_55);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;

            case 10:
                xpp = getResources().getXml(R.xml.tamil);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 11:
                xpp = getResources().getXml(R.xml.thai);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
                break;
            case 12:
                xpp = getResources().getXml(R.xml.urdu_55);
                str_trans="\u0634\u064f\u0631\u0648\u0639 \u0627\u064e\u0644\u0644\u06c1 \u06a9\u06d2 \u067e\u0627\u06a9 \u0646\u0627\u0645 \u0633\u06d2 \u062c\u0648 \u0628\u0691\u0627 \u0645\u06c1\u0631 \u0628\u0627\u0646 \u0646\u06c1\u0627\u064a\u062a \u0631\u062d\u0645 \u0648\u0627\u0644\u0627 \u06c1\u06d2";
                break;
            default:
                xpp = getResources().getXml(R.xml.english_translation);
                str_trans="In the name of Allah, the most Beneficent, the Marciful.";
        }

        // Replaces the list cleared above with the list parsed from the chosen resource.
        translationList = XMLParser.getTranslatedAyaList(SurahWaqiah_Activty.this,xpp,suraPosition,str_trans);
        xpp = getResources().getXml(R.xml.english_transliteration);
        ArrayList<String> transliterationAya = XMLParser.getTranslatedAyaList(SurahWaqiah_Activty.this,xpp,suraPosition,"Bismi Allahi arrahmani arraheem");

        List<SurahModel> suraDataEntity=new ArrayList<>();
        // The loop follows the Arabic list's size, so the translation and transliteration lists
        // need at least that many entries.
        for(int i=0; i<arabicAya.size(); i++) {
            suraDataEntity.add(new SurahModel(arabicAya.get(i),translationList.get(i),transliterationAya.get(i)));
        }
        // The models already hold the strings, so the source lists are emptied once copying is
        // done.
        arabicAya.clear();
        translationList.clear();
        transliterationAya.clear();

        customAdapter = new CustomAyaListAdapter(SurahWaqiah_Activty.this,suraDataEntity);
        ayahListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();

    }

    /**
     * Releases any earlier player and sets delayIndex back to 0, since a fresh player starts at
     * position 0. It then builds a player from the raw resource reciter_1.
     */
    public void initializeAudios(){

        if(mMediaplayer!=null) {
            mMediaplayer.stop();
            mMediaplayer.release();
        }
        delayIndex=0;

                mMediaplayer = new MediaPlayer();
                int surahReciterID = this.getResources().getIdentifier("reciter_" + 1, "raw", this.getPackageName());
                // getIdentifier returns 0 when no such resource exists; in that case the empty
                // player created above is kept and no completion listener is set.
                if (surahReciterID > 0) {
                    // The empty placeholder is released before MediaPlayer.create replaces it.
                    mMediaplayer.release();
                    mMediaplayer = MediaPlayer.create(this, surahReciterID);
                    mMediaplayer.setOnCompletionListener(this);
                }

    }

    /**
     * chkSettngs is set before leaving, so onPause pauses the audio and onResume reloads
     * everything on return.
     */
    public void onSettingClick(View view) {
        chkSettngs=true;
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Toggles playback. Starting after a row tap seeks to that row's start time, shows the row and
     * moves delayIndex past it. For example, a tap on row 3 sets delayIndex to 3; play then seeks
     * to timeAyahSurah[3], selects row 3 and sets delayIndex to 4. With no player, the else branch
     * runs and only resets the button state.
     */
    public void onPlayClick(View view) {


        if(play==0 && mMediaplayer!=null)
        {
            play=1;
            if(rowClick)
            {
                rowClick=false;
                mMediaplayer.seekTo(timeAyahSurah[delayIndex]);
                mMediaplayer.start();
                ayahListView.setSelection(delayIndex);
                delayIndex++;
            }
            else
            {
                mMediaplayer.start();
            }
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 0);
            btnAudio.setImageResource(R.drawable.ic_pause_black_24dp);

        }
        else
        {
            handler.removeCallbacks(sendUpdatesToUI);
            if(mMediaplayer!=null && mMediaplayer.isPlaying())
                mMediaplayer.pause();
            play=0;
            btnAudio.setImageResource(R.drawable.ic_play_arrow);
        }
        // The stop button is enabled after any press here, and reset disables it again.
        btnStop.setEnabled(true);
    }
    public void onStopClick(View view) {
        if(mMediaplayer!=null)
            reset();
    }

    /**
     * Stops the loop, rewinds the player, clears the highlight with ayahPos -1 and sets delayIndex
     * to 0 so highlighting restarts at the first ayah. mMediaplayer must be non-null: onStopClick
     * checks it, and onCompletion is called by the player itself.
     */
    public void reset(){
        handler.removeCallbacks(sendUpdatesToUI);
        if(mMediaplayer.isPlaying())
            mMediaplayer.pause();
        mMediaplayer.seekTo(0);
        ((GlobalContrast) getApplication()).ayahPos=-1;
        customAdapter.notifyDataSetChanged();

        btnAudio.setImageResource(R.drawable.ic_play_arrow);
        btnStop.setEnabled(false);
        delayIndex=0;
        play=0;

    }

    // Polls the playback position to highlight the ayah being recited
    private final Runnable sendUpdatesToUI = new Runnable()
    {
        // The runnable reposts itself with no delay, so it runs on each pass of the main looper
        // until removed. Every start path removes it first so that only one copy is queued.
        public void run()
        {

            focusOnView();
            handler.postDelayed(this, 0);
        }
    };

    /**
     * For example, with times {0, 4000, 9000} and delayIndex 1, a position of 5000 highlights row
     * 1 and sets delayIndex to 2; row 2 then waits until 9000.
     */
    private void focusOnView(){

        // This advances at most one ayah per run. After a seek past several start times, it
        // catches up over the following runs. After the last row's start it waits for the end.
        if(delayIndex<timeAyahSurah.length && mMediaplayer.getCurrentPosition()>=timeAyahSurah[delayIndex]){
            ((GlobalContrast) getApplication()).ayahPos=delayIndex;
            customAdapter.notifyDataSetChanged();
            ayahListView.setSelection(((GlobalContrast) getApplication()).ayahPos);
            delayIndex++;
        }
    }

    /**
     * While audio plays, a tapped row becomes the playing ayah at once: the player seeks to its
     * start time and the loop restarts. Otherwise the row is only highlighted and remembered
     * through rowClick and delayIndex, and onPlayClick performs the seek.
     */
    public void chkSelection(int i) {

        if(mMediaplayer!=null) {
            if (mMediaplayer.isPlaying()) {
                mMediaplayer.pause();
                // delayIndex is set to the tapped row and incremented below, so the loop next
                // waits for the following ayah's start.
                delayIndex = i;
                play=1;
                ((GlobalContrast) getApplication()).ayahPos=delayIndex;
                customAdapter.notifyDataSetChanged();
                ayahListView.setSelection(((GlobalContrast) getApplication()).ayahPos);
                delayIndex++;
                mMediaplayer.seekTo(timeAyahSurah[i]);
                mMediaplayer.start();
                handler.removeCallbacks(sendUpdatesToUI);
                handler.postDelayed(sendUpdatesToUI, 0);
            } else {
                rowClick = true;
                delayIndex = i;
                ((GlobalContrast) getApplication()).ayahPos=i;
                customAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * At the end of the recitation, reset rewinds the player and clears the highlight.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        reset();
    }

    /**
     * On return from settings the whole load runs again. Otherwise the loop that onPause removed
     * is restarted, but only if audio is still playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(chkSettngs)
        {
            startAsyncTask();
        }

        if(!chkSettngs && mMediaplayer!=null && mMediaplayer.isPlaying()){
            handler.removeCallbacks(sendUpdatesToUI);
            handler.postDelayed(sendUpdatesToUI, 0);
        }
    }
    /**
     * The loop is always removed, but audio is paused only when leaving for settings. Other pauses
     * keep the recitation playing without highlighting until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(sendUpdatesToUI);
        if(chkSettngs){
            if(mMediaplayer!=null && mMediaplayer.isPlaying()) {
                mMediaplayer.pause();
                play=0;
                btnAudio.setImageResource(R.drawable.ic_play_arrow);
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.isAvailable();
    }

    /**
     * The player is released and the call listener removed, so later call-state events no longer
     * reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMediaplayer!=null) {
            mMediaplayer.stop();
            mMediaplayer.release();
        }
        if(telephonyManeger!=null)
            telephonyManeger.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * An AsyncTask instance can execute only once, so each call creates a new task.
     */
    public void startAsyncTask() {

        new AsyncTaskHandler().execute("s");
    }
    /**
     * doInBackground prints any exception and always returns an empty string, so onPostExecute
     * runs whether or not loading succeeded. On the first load it builds the list; after a
     * settings visit it clears chkSettngs and only refreshes the existing adapter.
     */
    private class AsyncTaskHandler extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            try{
                initializeSettings();
                initializeAudios();

            }catch (Exception e){
                // An exception in initializeSettings also skips initializeAudios, which can leave
                // mMediaplayer null; the play and stop handlers check for that.
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String resp) {
            if(chkSettngs) {
                chkSettngs = false;
                customAdapter.notifyDataSetChanged();
            }
            else{
                initializaSurahData();
            }
            // The layout background is set to white once the list has been built or refreshed.
            mainLayout.setBackgroundColor(Color.WHITE);
        }
    }
}
