/*
 * Lets the user change the saved reading settings. onCreate creates the preferences, sets each
 * control from them, then attaches the listeners. Every change is written to SettingsSharedPref at
 * once through apply, so nothing has to be saved on leaving. The two spinners share one listener
 * and are told apart by view id.
 */
package com.garvoto.surahwaqia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.garvoto.surahwaqia.sharedPreference.SettingsSharedPref;

/**
 * Shows the saved translation, transliteration and font size, and saves each choice at once. Back returns to the
 * surah, which reloads them.
 */
public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    SettingsSharedPref settngPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settngPref=new SettingsSharedPref(this);

        Spinner spinnerTranslation=findViewById(R.id.spinner_translation);
        // With nothing saved, getTranslationSettings gives 3, so item 3 is preselected.
        spinnerTranslation.setSelection(settngPref.getTranslationSettings().get("translation"));
        spinnerTranslation.setOnItemSelectedListener(this);

        CheckBox chkTransliteration=findViewById(R.id.chk_transliteration);
        // Defaults to checked when nothing is saved.
        chkTransliteration.setChecked(settngPref.getTransSettings().get("transliteration"));
        chkTransliteration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settngPref.setTransliteration(checked);
            }
        });

        // -1 means no font index was saved; the surah then uses index 2.
        int fontIndex=settngPref.getFontSettings().get("fontIndex");
        Spinner spinnerFont=findViewById(R.id.spinner_font);
        spinnerFont.setSelection(fontIndex==-1 ? 2 : fontIndex);
        spinnerFont.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any spinner other than the translation one is taken as the font spinner, so a new
        // spinner needs its own branch here. The position is saved as it is: item 0, for example,
        // stores translation 0, which hides the translation rows.
        if(adapterView.getId()==R.id.spinner_translation)
            settngPref.setTranslation(i);
        else
            settngPref.setFontIndex(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
