/*
 * Tests GA's ad placement against a fetched config. banner_add puts an AdMob banner in a slot and
 * swaps it for a StartApp banner when AdMob reports no fill. dialog_ads shows a titled dialog
 * whose custom area holds a medium-rectangle ad. With "new": 1 in the config, neither call shows
 * an ad. exitDialogAd checks the title and the positive-button callback, then returns the ad
 * container.
 */
package com.rendatra.webview.helper;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rendatra.webview.AppTest;
import com.rendatra.webview.R;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GATest extends AppTest {
    /**
     * A one-element array lets the dialog's lambda record the click.
     */
    private final boolean[] yes = {false};

    private ViewGroup exitDialogAd(GA ga) {
        ga.dialog_ads("Leave?", (dialog, which) -> yes[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes[0]);
        // The ad container is the first child of the dialog's custom frame; it has no children
        // when no ad is shown.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    @Test
    public void admobBannerFallsBackToStartAppAndTheExitDialogCarriesOne() throws Exception {
        // A null config serves the shipped data file, whose ad unit ids the asserts below check.
        fetchConfig(null);
        GA ga = new GA(startMain().getContext());
        FrameLayout slot = new FrameLayout(app);
        ga.banner_add(slot, AdSize.BANNER);
        AdView admob = (AdView) slot.getChildAt(0);
        assertEquals("ca-app-pub-3940256099942544/6300978111", admob.getAdUnitId());
        // Calling the listener directly stands for a failed load. Afterwards the slot still has
        // exactly one child, now the StartApp banner in AdMob's place.
        admob.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof Banner);

        AdView rectangle = (AdView) exitDialogAd(ga).getChildAt(0);
        assertEquals(AdSize.MEDIUM_RECTANGLE, rectangle.getAdSize());
        assertEquals("ca-app-pub-3940256099942544/9214589741", rectangle.getAdUnitId());
    }

    @Test
    public void reviewModeShowsNoAds() throws Exception {
        // An AdMob id is present, yet "new": 1 puts GDObject in review mode, so the slot and the
        // dialog stay empty.
        fetchConfig("{\"new\": 1, \"ads\": {\"admob_banner1\": \"ca-app-pub-3940256099942544/6300978111\"}}");
        GA ga = new GA(startMain().getContext());
        FrameLayout slot = new FrameLayout(app);
        ga.banner_add(slot, AdSize.BANNER);
        assertEquals(0, slot.getChildCount());
        assertEquals(0, exitDialogAd(ga).getChildCount());
    }
}
