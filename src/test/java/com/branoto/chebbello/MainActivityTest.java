/*
 * Drives MainActivity under Robolectric with set track durations and checks its player: the
 * play/pause, next, previous, random and repeat buttons, list taps, the seek bar, the time labels
 * and the release on close. Each test taps views and then moves time with playFor, which advances
 * the paused main looper and with it the shadow player's position, or with poll, which runs the
 * update posted from the th thread. Results are read through reflection on the activity's private
 * fields and through Robolectric shadows, by comparing data source URIs, playing state and exact
 * positions in ms.
 */
package com.branoto.chebbello;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Robolectric's player decodes nothing, so each track gets a duration.
    private static final int[] TRACKS = {R.raw.track_1, R.raw.track_2, R.raw.track_3, R.raw.track_4};
    /**
     * Milliseconds, indexed like TRACKS. Track 0's 10000 gives "00:03" played and "00:07" left
     * after 3 s. Track 1's 75000 gives "01:00" left after 15 s.
     */
    private static final int[] DURATIONS = {10000, 75000, 30000, 40000};

    /**
     * Kept so the close test can drive pause, stop and destroy itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        for (int i = 0; i < TRACKS.length; i++) {
            // Keyed by the same URI that source builds, so a player given that resource reports
            // the duration; the 0 is the preparation delay. It runs before setup so that the
            // durations are already known to any player the activity creates while it is built.
            ShadowMediaPlayer.addMediaInfo(source(i), new ShadowMediaPlayer.MediaInfo(DURATIONS[i], 0));
        }
        // setup runs create, start and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Redraws take no time, so that only playFor moves playback on.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    @After
    public void stopTimeline() throws Exception {
        // Read before the player field is cleared. join waits at most 1000 ms and does not fail
        // the test if the thread is still alive.
        Thread timeline = (Thread) field("th");
        declared("mediaPlayer").set(activity, null);
        timeline.join(1000);
    }

    @Test
    public void opensWithEachTrackNameInTheList() {
        ListView list = activity.findViewById(R.id.tracks_listView);
        String[] names = activity.getResources().getStringArray(R.array.tracks);
        // Four entries, matched to the string array by position.
        assertEquals(TRACKS.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i));
        }
    }

    @Test
    public void playPauseTapsPlayPauseAndResume() throws Exception {
        tap(R.id.btn_play_pause);
        assertPlays(0, 0);
        assertEquals(R.drawable.pause_btn, icon(R.id.btn_play_pause));
        // The ad stub sets this flag in loadAd and clears it in show, so false means no load is
        // pending after the first play.
        assertFalse(interstitialLoaded());

        playFor(3000);
        tap(R.id.btn_play_pause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play_btn, icon(R.id.btn_play_pause));
        // Paused, so these 2000 ms add nothing. Resuming and then 1000 ms more gives 3000 + 1000 =
        // 4000.
        playFor(2000);
        poll();

        tap(R.id.btn_play_pause);
        assertEquals(R.drawable.pause_btn, icon(R.id.btn_play_pause));
        playFor(1000);
        assertPlays(0, 4000);
    }

    @Test
    public void nextPlaysTheFollowingTrackFromZeroAndWrapsAtTheLast() throws Exception {
        tap(R.id.btn_next);
        assertPlays(1, 0);
        assertFalse(interstitialLoaded());
        playFor(4000);
        MediaPlayer old = player();
        tap(R.id.btn_next);
        assertPlays(2, 0);
        // END shows the old player was released, so each track change makes a new MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        tap(R.id.btn_next);
        tap(R.id.btn_next);
        // From track 2, two taps reach 3 and then wrap to 0.
        assertPlays(0, 0);
    }

    @Test
    public void closingTheScreenReleasesThePlayerAndEndsTheTimeline() throws Exception {
        tap(R.id.btn_play_pause);
        MediaPlayer played = player();
        Thread timeline = (Thread) field("th");
        controller.pause().stop().destroy();
        timeline.join(1000);
        assertFalse(timeline.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
        // An update the timeline posted just before the close still runs, without a player.
        poll();
    }

    @Test
    public void previousGoesBackWithinFiveSecondsAndElseRestartsTheTrack() throws Exception {
        tap(R.id.btn_previous);
        // At 0 ms, previous from track 0 wraps back to track 3.
        assertPlays(3, 0);
        playFor(5000);
        tap(R.id.btn_previous);
        assertPlays(2, 0);
        // 5000 ms still counts as early enough to go back. One ms more makes previous restart the
        // same track at 0.
        playFor(5001);
        tap(R.id.btn_previous);
        assertPlays(2, 0);
    }

    @Test
    public void randomTurnsRepeatOffAndPlaysAnyTrack() throws Exception {
        tap(R.id.btn_repeat);
        tap(R.id.btn_random);
        assertEquals(R.drawable.random2, icon(R.id.btn_random));
        // Turning random on turned repeat off.
        assertEquals(R.drawable.repeat, icon(R.id.btn_repeat));

        // Next, previous and a track's end each leave the usual order at least once.
        boolean[] jumped = new boolean[3];
        for (int i = 0; i < 45; i++) {
            // No player yet counts as track 0.
            int before = player() == null ? 0 : playing();
            MediaPlayer old = player();
            if (i % 3 == 0) {
                tap(R.id.btn_next);
            } else if (i % 3 == 1) {
                tap(R.id.btn_previous);
            } else {
                // Each step starts at 0 ms, so duration minus 50 lands inside the last 100 ms,
                // which counts as the end, and poll lets the update move on.
                playFor(DURATIONS[before] - 50);
                poll();
            }
            // A fresh player comes even when the random pick is the same track.
            assertNotSame(old, player());
            assertPlays(playing(), 0);
            // The usual order is +1 for next and the end, and +3 mod 4 (one back) for previous.
            // For example, before = 3 with previous expects 2, and any other track marks a jump.
            jumped[i % 3] |= playing() != (before + (i % 3 == 1 ? 3 : 1)) % TRACKS.length;
        }
        assertTrue(jumped[0] && jumped[1] && jumped[2]);

        tap(R.id.btn_random);
        assertEquals(R.drawable.random, icon(R.id.btn_random));
        int before = playing();
        tap(R.id.btn_next);
        // With random off, next is sequential again.
        assertPlays((before + 1) % TRACKS.length, 0);
    }

    @Test
    public void repeatTurnsRandomOffAndReplaysTheTrackAtItsEnd() throws Exception {
        tap(R.id.btn_random);
        tap(R.id.btn_repeat);
        assertEquals(R.drawable.repeat2, icon(R.id.btn_repeat));
        // Turning repeat on turned random off.
        assertEquals(R.drawable.random, icon(R.id.btn_random));

        tap(R.id.btn_next);
        assertPlays(1, 0);
        playFor(DURATIONS[1] - 50);
        poll();
        // At the end, repeat restarts the same track from 0.
        assertPlays(1, 0);

        tap(R.id.btn_repeat);
        assertEquals(R.drawable.repeat, icon(R.id.btn_repeat));
        playFor(DURATIONS[1] - 50);
        poll();
        // With repeat off, the end of track 1 moves to track 2.
        assertPlays(2, 0);
    }

    @Test
    public void tappingATrackPlaysItFromZeroAlsoWhileAnotherPlaysOrIsPaused() throws Exception {
        ListView list = activity.findViewById(R.id.tracks_listView);
        shadowOf(list).performItemClick(2);
        assertPlays(2, 0);
        playFor(4000);
        shadowOf(list).performItemClick(1);
        assertPlays(1, 0);
        playFor(4000);
        tap(R.id.btn_play_pause);
        shadowOf(list).performItemClick(3);
        assertPlays(3, 0);
    }

    @Test
    public void seekBarMovesThePlayerAndNearTheEndMovesOn() throws Exception {
        seek(50);
        assertEquals(source(0), shadowOf(player()).getDataSource());
        // Seeking before any play leaves track 0 loaded but paused. Play then resumes from the
        // sought 50 ms.
        assertFalse(player().isPlaying());

        tap(R.id.btn_play_pause);
        assertPlays(0, 50);
        seek(7000);
        assertPlays(0, 7000);
        // 9900 leaves exactly 100 ms, which already counts as the end.
        seek(DURATIONS[0] - 100);
        poll();
        assertPlays(1, 0);
    }

    @Test
    public void timelineFollowsTheTrackAndMovesOnAtItsEnd() throws Exception {
        SeekBar bar = activity.findViewById(R.id.musicProgress);
        tap(R.id.btn_play_pause);
        playFor(3000);
        poll();
        // Progress is in ms. The labels are mm:ss played and left: 10000 - 3000 = 7000 gives
        // "00:07".
        assertEquals(3000, bar.getProgress());
        assertEquals("00:03", label(R.id.label_time_a));
        assertEquals("00:07", label(R.id.label_time_b));

        // Reaches 9950, with 50 ms left, so the track moves on.
        playFor(DURATIONS[0] - 3000 - 50);
        poll();
        assertPlays(1, 0);
        playFor(15000);
        poll();
        assertEquals(15000, bar.getProgress());
        assertEquals("00:15", label(R.id.label_time_a));
        assertEquals("01:00", label(R.id.label_time_b));
    }

    @Test
    public void endOfTrackIsTheLast100Ms() throws Exception {
        tap(R.id.btn_play_pause);
        // 9899 leaves 101 ms, one more than the end window, so playback stays on track 0.
        playFor(DURATIONS[0] - 101);
        poll();
        assertPlays(0, DURATIONS[0] - 101);
        playFor(1);
        poll();
        assertPlays(1, 0);

        seek(DURATIONS[1] - 101);
        poll();
        // A seek that leaves 101 ms doesn't end the track either.
        assertPlays(1, DURATIONS[1] - 101);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private void seek(int ms) {
        SeekBar bar = activity.findViewById(R.id.musicProgress);
        // Wrapping setProgress in the start and stop tracking calls reproduces a user's drag,
        // which setProgress alone does not signal as from the user.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        listener.onStopTrackingTouch(bar);
        // Runs whatever the listener posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private static void playFor(long ms) {
        // The shadow player's position follows this looper clock, so positions stay exact to the
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the timeline thread's next update and runs it on the main thread. */
    private static void poll() throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Waits at most 100 × 10 ms = 1 s for a message to arrive from another thread. If none
        // arrives, idle runs nothing and the test goes on.
        for (int i = 0; i < 100 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    private void assertPlays(int track, int fromMs) throws Exception {
        assertEquals(source(track), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        // Exact equality holds because only playFor moves the clock and frames take zero time.
        assertEquals(fromMs, player().getCurrentPosition());
    }

    private int playing() throws Exception {
        // Has no bound: a data source that matches no track makes source throw at index 4 instead
        // of returning.
        for (int i = 0; ; i++) {
            if (source(i).equals(shadowOf(player()).getDataSource())) return i;
        }
    }

    private MediaPlayer player() throws Exception {
        // Can be null before anything has played.
        return (MediaPlayer) field("mediaPlayer");
    }

    private boolean interstitialLoaded() throws Exception {
        return ((PublisherInterstitialAd) field("mPublisherInterstitialAd")).isLoaded();
    }

    private int icon(int id) {
        // Gives the resource id the button's current drawable was created from.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DataSource source(int track) {
        return DataSource.toDataSource("android.resource://com.branoto.chebbello/" + TRACKS[track]);
    }

    private Object field(String name) throws Exception {
        return declared(name).get(activity);
    }

    private static Field declared(String name) throws Exception {
        // Finds only fields declared on MainActivity itself, not ones it inherits. setAccessible
        // allows reading private ones.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
