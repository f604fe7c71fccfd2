/*
 * Holds one menu entry's title, subtitle and content strings. They are empty by default or read
 * from the JSONObject keys of the same names.
 */
package com.rendatra.webview.model;

import org.json.JSONObject;

public class MenuObject {
    private String title = "";
    private String subtitle = "";
    private String content = "";

    public MenuObject() {
    }

    public MenuObject(JSONObject jo) {
        // optString gives "" for a missing key, so this constructor never leaves a field null.
        title = jo.optString("title");
        subtitle = jo.optString("subtitle");
        content = jo.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
