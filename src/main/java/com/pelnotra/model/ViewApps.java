package com.pelnotra.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.Date;

/**
 * The promoted app from the ad server, kept in the default shared preferences with the time it
 * was fetched under "timeout".
 */
public class ViewApps {
    public String tvAppTitle;
    public String tvAppIntro;
    public String tvLink;
    public String tvAppCaiDat;
    public String imgAppIcon;

    /**
     * Gives the kept app, and fills the fields from it, or null when none is kept.
     */
    public JSONObject getJSONObject(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONObject json = new JSONObject(preferences.getString("appAds", ""));
            tvAppTitle = json.getString("name");
            tvAppIntro = json.getString("intro");
            tvLink = json.getString("link");
            tvAppCaiDat = json.getString("install");
            imgAppIcon = json.getString("icon");
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public void setJSONObject(JSONObject json, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("appAds", json.toString())
                .putLong("timeout", new Date().getTime())
                .apply();
    }
}
