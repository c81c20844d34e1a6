package com.renrador.smandroid.ui.factory;

import android.graphics.Typeface;

import com.renrador.smandroid.SMAndroid;

import java.util.HashMap;

public class SMFontFactory {

    private static SMFontFactory instance = new SMFontFactory();
    private HashMap<String, Typeface> fontMap;

    private SMFontFactory() {
        fontMap = new HashMap<String, Typeface>();
    }

    public static SMFontFactory getInstance() {
        return instance;
    }

    public Typeface getFont(String font) {
        Typeface typeFace = fontMap.get(font);
        if(typeFace == null) {
            // The cache is keyed by the full path, but only the part from the last "/" is loaded,
            // so "x/y/a.ttf" loads "fonts/a.ttf". A path without "/" gives substring(-1) and
            // throws.
            typeFace = Typeface.createFromAsset(SMAndroid.getApplication().getResources().getAssets(), "fonts" + font.substring(font.lastIndexOf("/")));
            fontMap.put(font, typeFace);
        }
        return typeFace;
    }

}
