/*
 * Tests EasyVideoActivity playing the url from its "url" extra. ShadowMediaPlayer is told each
 * source's length, or an exception to throw for it, and the create listener collects every
 * MediaPlayer the activity makes. Playback starts, a tap on the player pauses it, and its
 * "fullscreen" control switches between landscape and portrait. A YouTube embed url without a
 * video id is played as given. A source that throws ends in a toast and the activity finishing.
 */
package com.rendatra.webview.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.rendatra.webview.AppTest;
import com.rendatra.webview.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EasyVideoActivityTest extends AppTest {
    private static final Uri SOURCE = Uri.parse("http://127.0.0.1:9/clip.mp4");
    /**
     * Filled in creation order, so get(0) is the first player the activity made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private EasyVideoActivity play(Uri source) {
        // The listener is set before the activity is built, so the player made during setup is
        // recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(app, EasyVideoActivity.class).putExtra("url", source.toString());
        return Robolectric.buildActivity(EasyVideoActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheUrlAndTheButtonFlipsOrientation() throws Exception {
        // Registers a 60 second duration with no preparation delay for this source, so the player
        // can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOURCE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        EasyVideoActivity activity = play(SOURCE);
        assertTrue(idleUntil(() -> players.get(0).isPlaying()));
        assertEquals(DataSource.toDataSource(app, SOURCE), shadowOf(players.get(0)).getDataSource());

        View player = activity.findViewById(R.id.player);
        // Tapping the player while it plays pauses it.
        player.performClick();
        assertFalse(players.get(0).isPlaying());
        ArrayList<View> fullscreen = new ArrayList<>();
        // Collects the child views whose text matches "fullscreen"; the first match is the control
        // clicked below.
        player.findViewsWithText(fullscreen, "fullscreen", View.FIND_VIEWS_WITH_TEXT);
        fullscreen.get(0).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        fullscreen.get(0).performClick();
        // The second click turns landscape back to portrait, so each click flips the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void aYouTubeLinkWithoutAVideoIdIsKept() throws Exception {
        Uri embed = Uri.parse("https://www.youtube.com/embed/abc");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, embed), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play(embed);
        // The player's source equals the embed url unchanged, which shows that the link was not
        // rewritten.
        assertTrue(idleUntil(() -> DataSource.toDataSource(app, embed).equals(shadowOf(players.get(0)).getDataSource())));
    }

    @Test
    public void aSourceThatCannotPlayToastsAndCloses() throws Exception {
        // Makes setting this source throw an IOException, which the activity meets when it tries
        // to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, SOURCE), new IOException("no such video"));
        EasyVideoActivity activity = play(SOURCE);
        // Finishing happens after posted work runs, so the test waits for it.
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals("Video Not Found!", ShadowToast.getTextOfLatestToast());
    }
}
