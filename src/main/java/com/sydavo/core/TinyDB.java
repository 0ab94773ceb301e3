package com.sydavo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small store of strings and string lists in the app's default shared preferences. Nothing stored
 * reads as "" or as an empty list.
 */
public class TinyDB {

    /**
     * Joins the entries of a list; a character that no module name or language code holds.
     */
    private static final String LIST_SEPARATOR = "\u241E";

    private final SharedPreferences m_preferences;

    public TinyDB(Context context) {
        m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return m_preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        m_preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(m_preferences.getString(key, ""), LIST_SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        m_preferences.edit().putString(key, TextUtils.join(LIST_SEPARATOR, list)).apply();
    }
}
