/*
 * Turns the ayah list into list rows. getView inflates a row view or reuses one, then sets every
 * text, size, visibility and background from the current GlobalContrast fields. The screen
 * therefore only has to change those fields and redraw the list. Item ids are simply positions.
 */
package com.garvoto.surahwaqia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvoto.surahwaqia.DataModel.SurahModel;
import com.garvoto.surahwaqia.GlobalContrast;
import com.garvoto.surahwaqia.R;

import java.util.List;

/**
 * Draws each row of the surah with the fonts, sizes and shown parts held by GlobalContrast, and highlights the
 * row at ayahPos.
 */
public class CustomAyaListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SurahModel> ayaList;

    public CustomAyaListAdapter(Context context, List<SurahModel> ayaList) {
        this.context=context;
        this.ayaList=ayaList;
    }

    @Override
    public int getCount() {
        return ayaList.size();
    }

    @Override
    public SurahModel getItem(int position) {
        return ayaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the previous row's visibility and color, which is why each of them
        // below is set in both branches.
        if(convertView==null)
            convertView=LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        // Read on each call rather than cached, so new settings apply to the next rows drawn.
        GlobalContrast global=(GlobalContrast) context.getApplicationContext();
        SurahModel aya=ayaList.get(position);

        TextView arabic=convertView.findViewById(R.id.txt_arabic);
        arabic.setTypeface(global.faceArabic);
        arabic.setTextSize(global.font_size_arabic);
        arabic.setText(aya.getArabic());

        TextView translation=convertView.findViewById(R.id.txt_translation);
        translation.setTextSize(global.font_size_eng);
        translation.setText(aya.getTranslation());
        // Only 0 hides it; any other translation value shows the row.
        translation.setVisibility(global.hideTranslation==0 ? View.GONE : View.VISIBLE);

        TextView transliteration=convertView.findViewById(R.id.txt_transliteration);
        transliteration.setTextSize(global.font_size_eng);
        transliteration.setText(aya.getTransliteration());
        // True shows the transliteration, despite the field's name.
        transliteration.setVisibility(global.hideTransliteration ? View.VISIBLE : View.GONE);

        // With ayahPos at -1 no position matches, so every row is transparent.
        convertView.setBackgroundColor(position==global.ayahPos ? Color.parseColor("#FFF59D") : Color.TRANSPARENT);
        return convertView;
    }
}
