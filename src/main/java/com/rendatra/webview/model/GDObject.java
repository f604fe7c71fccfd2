/*
 * Gives read-only access to the configuration that GDAsync caches. The constructor parses the
 * stored "data" text once. Each getter reads that object and returns a fallback instead of
 * throwing: "" for strings, "0" for ads, and an empty or partial list for menus.
 */
package com.rendatra.webview.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDObject {
    private SharedPreferences sp;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Stays true unless the cached object has "new" equal to 0; a missing cache, bad JSON or a
     * missing key all leave it true.
     */
    public Boolean isReview = true;

    public GDObject(Context c) {
        sp = c.getSharedPreferences("GDAsync", Context.MODE_PRIVATE);
        String json = sp.getString("data", "");
        try {
            // If parsing throws, jsonObject keeps the empty object from its initializer.
            jsonObject = new JSONObject(json);
            if (jsonObject.getInt("new") == 0) {
                isReview = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        String s = "";
        try {

            s = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public String getAds(String key) {
        String s = "0";
        try {
            JSONObject jo = jsonObject.getJSONObject("ads");
            s = jo.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public List<MenuObject> _getListMenuObject(String key) {
        List<MenuObject> list = new ArrayList<>();
        try {
            JSONArray ja = jsonObject.getJSONArray(key);
            for (int i = 0; i < ja.length(); i++) {
                // A bad element throws out of the loop, so the items before it are still returned.
                list.add(new MenuObject(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    private String[] getData(String key) {
        String s = getString(key);
        s += "\n";
        return s.split("\n");
    }

    public ArrayList<MenuObject> getListMenuObject(String splash_menu) {

        ArrayList<MenuObject> menus = new ArrayList<>();
        String[] ss = getData(splash_menu);
        if (ss != null) {
            for (String s : ss) {
                if (s.contains("|")) {
                    // Limit -1 keeps trailing empty fields, so "Home|" still yields ds[1] as "".
                    // "Home|page" gives title "Home" and both subtitle and content "page", and any
                    // fields after the second are ignored.
                    String[] ds = s.split("\\|", -1);
                    MenuObject mo = new MenuObject();
                    mo.setTitle(ds[0]);
                    mo.setSubtitle(ds[1]);
                    mo.setContent(ds[1]);
                    menus.add(mo);
                }
            }
        }
        return menus;
    }

}
