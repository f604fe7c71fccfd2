/*
 * Tests how GDObject reads the config GDAsync stored. It is in review mode when nothing is stored
 * or "new" is 1. Ad ids come from "ads", with "0" in review mode. Plain strings are read as
 * stored. Menus are built only from lines containing a bar.
 */
package com.rendatra.webview.model;

import com.rendatra.webview.AppTest;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GDObjectTest extends AppTest {
    @Test
    public void readsTheFetchedConfig() throws Exception {
        fetchConfig(null);
        GDObject gd = new GDObject(app);
        assertFalse(gd.isReview);
        assertEquals("200000000", gd.getAds("startapp"));
        assertTrue(gd.getString("splash").startsWith("Welcome|"));
        List<MenuObject> menu = gd.getListMenuObject("menu");
        // The shipped data file's menu has two entries; the second is checked.
        assertEquals(2, menu.size());
        assertEquals("About", menu.get(1).getTitle());
        assertEquals("https://www.example.com/about", menu.get(1).getContent());
    }

    @Test
    public void noConfigOrNewIsReviewMode() throws Exception {
        GDObject none = new GDObject(app);
        assertTrue(none.isReview);
        // With nothing stored, the checked ad id reads "0" and the menu list is empty.
        assertEquals("0", none.getAds("admob_banner1"));
        assertTrue(none.getListMenuObject("menu").isEmpty());

        fetchConfig("{\"new\": 1, \"ads\": {}}");
        GDObject review = new GDObject(app);
        assertTrue(review.isReview);
        assertEquals("0", review.getAds("admob_banner1"));
    }

    @Test
    public void onlyLinesWithABarAreItems() throws Exception {
        fetchConfig("{\"new\": 0, \"menu\": \"A|http://a\\nno bar here\\n\\nB|Second\\nC|\"}");
        List<MenuObject> menu = new GDObject(app).getListMenuObject("menu");
        assertEquals(3, menu.size());
        assertEquals("", menu.get(2).getContent());
        assertEquals("B", menu.get(1).getTitle());
        assertEquals("Second", menu.get(1).getSubtitle());
    }
}
