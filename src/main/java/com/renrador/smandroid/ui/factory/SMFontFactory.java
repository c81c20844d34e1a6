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
            // The cache is keyed by the full path, but only the part after the last "/" is loaded,
            // so "x/y/a.ttf" and "a.ttf" both load "fonts/a.ttf".
            typeFace = Typeface.createFromAsset(SMAndroid.getApplication().getResources().getAssets(), "fonts/" + font.substring(font.lastIndexOf("/") + 1));
            fontMap.put(font, typeFace);
        }
        return typeFace;
    }

}
