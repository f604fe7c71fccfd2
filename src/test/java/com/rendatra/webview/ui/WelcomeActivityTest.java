/*
 * Robolectric tests of WelcomeActivity's intro slides. With the config fetched, two slides are
 * expected from it, with a medium-rectangle ad on the first. The next button must advance both the
 * pager and the tab indicator and read GOT IT on the last slide. A final tap opens MainActivity
 * with a fade-in and finishes. Without config, a single slide must show the app name and a version
 * string.
 */
package com.rendatra.webview.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rendatra.webview.AppTest;
import com.rendatra.webview.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {
    /**
     * Indexes the pager's child views, which follow creation order; both slides exist after setup
     * because ViewPager keeps one neighbouring page by default.
     */
    private static String text(ViewPager pager, int page, int id) {
        return ((TextView) pager.getChildAt(page).findViewById(id)).getText().toString();
    }

    @Test
    public void slidesFromConfigThenGotItOpensMain() throws Exception {
        fetchConfig(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        Button next = (Button) activity.findViewById(R.id.btn_next);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Welcome", text(pager, 0, R.id.slider_title));
        assertEquals("Your favourite pages in one app", text(pager, 0, R.id.slider_subtitle));
        // The banner is looked up inside slide 0's view, so the ad belongs to that slide and not
        // to the activity.
        ViewGroup banner = pager.getChildAt(0).findViewById(R.id.banner);
        assertEquals(AdSize.MEDIUM_RECTANGLE, ((AdView) banner.getChildAt(0)).getAdSize());

        // The first tap pages forward, moves the tab indicator with it and relabels the button for
        // the last slide.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.splash_indi)).getSelectedTabPosition());
        assertEquals("GOT IT", next.getText().toString());

        // On the last slide the tap leaves instead of paging. The enter animation checked is the
        // one given to overridePendingTransition.
        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutConfigOneSlideOfTheApp() {
        // No fetchConfig here, so the single slide has to fall back to built-in text.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("WebView", text(pager, 0, R.id.slider_title));
        assertEquals("1.0.0", text(pager, 0, R.id.slider_subtitle));
    }
}
