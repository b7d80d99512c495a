/*
 * Scans a pull parser once, turning inSura on at a sura tag whose index matches and off at any
 * other sura tag. It collects aya text only while inSura is on and stops at the matching sura's
 * end tag.
 */
package com.garvoto.surahwaqia.adapter;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads the ayahs of one sura from a res/xml file of the form
 * {@code <quran><sura index="56"><aya index="1" text="..."/>...</sura></quran>}.
 */
public class XMLParser {

    /**
     * Returns {@code first}, then the text of each aya of the sura whose index is {@code sura}, in order.
     * A file that can't be read gives what was read before the fault.
     */
    public static ArrayList<String> getTranslatedAyaList(Context context, XmlPullParser xpp, int sura, String first) {
        ArrayList<String> ayaList=new ArrayList<>();
        // Putting first at index 0 makes aya n land at index n when the sura lists ayas 1, 2, 3 in
        // order.
        ayaList.add(first);
        boolean inSura=false;
        try {
            // Starts from the parser's current event, so the parser must be passed unread.
            for(int event=xpp.getEventType(); event!=XmlPullParser.END_DOCUMENT; event=xpp.next()) {
                if(event==XmlPullParser.START_TAG && xpp.getName().equals("sura"))
                    inSura=String.valueOf(sura).equals(xpp.getAttributeValue(null,"index"));
                else if(event==XmlPullParser.START_TAG && inSura && xpp.getName().equals("aya"))
                    ayaList.add(xpp.getAttributeValue(null,"text"));
                else if(event==XmlPullParser.END_TAG && inSura && xpp.getName().equals("sura"))
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ayaList;
    }
}
