/*
 * Drives SRPlayer under Robolectric by clicking its start/stop button and setting the channel
 * spinner, then checks the button's image, the status text, and the data source and state of
 * Station.stream. Every helper that acts idles the main looper afterwards, so the work the click
 * or selection posts has run before anything is asserted. Each test opens the app afresh through
 * Phone.open, and the @After stop leaves the player stopped.
 */
package sr.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SRPlayerTest {
    private ActivityController<? extends Activity> app;

    @Before
    public void open() throws Exception {
        app = Phone.open();
    }

    /** The player and the app's state live on from test to test: each ends stopped. */
    @After
    public void stop() {
        // The button image is the only state read here: a loading image also gets a tap, which
        // stops buffering just as it stops playback.
        if (!image().equals("play")) {
            tap();
        }
    }

    private void tap() {
        app.get().findViewById(R.id.BtnStartStop).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void select(int position) {
        spinner().setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    private void prepare() {
        // Moves the looper clock two seconds, past the one-second preparation Station gives every
        // stream, so a started stream has begun playing when this returns.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Spinner spinner() {
        return app.get().findViewById(R.id.channelSelect);
    }

    private String status() {
        return ((TextView) app.get().findViewById(R.id.TextViewCannel)).getText().toString();
    }

    private String image() {
        return Phone.image(app.get());
    }

    private static DataSource source(String channel) {
        // Each channel must map to exactly this URL, or assertPlays fails on the data source.
        return DataSource.toDataSource("rtsp://lyssna-mp4.sr.se/live/mobile/SR-" + channel + ".sdp");
    }

    private void assertPlays(String channel) {
        // Station.stream is only set by the not-seekable event that fires once playback has begun,
        // so callers run prepare() first.
        assertEquals(source(channel), Station.stream.getDataSource());
        assertEquals(State.STARTED, Station.stream.getState());
        assertEquals(channel, status());
    }

    private boolean logged(String line) {
        // The message must match exactly, spaces included, as the double space in the non-standard
        // error line shows.
        return ShadowLog.getLogsForTag("SRPlayer").stream().anyMatch(item -> item.msg.equals(line));
    }

    @Test
    public void opensStoppedOnTheFirstChannel() {
        assertEquals("play", image());
        assertEquals(4, spinner().getCount());
        assertEquals("P1", spinner().getSelectedItem());
        assertEquals("", status());
    }

    @Test
    public void choosingWhileStoppedStartsNothingAndTheNextStartPlaysIt() {
        select(2);
        assertEquals("play", image());
        assertEquals("", status());
        tap();
        prepare();
        assertPlays("P3");
    }

    @Test
    public void startBuffersThenPlays() {
        tap();
        // Right after the tap, before preparation ends, the app shows the buffering text and the
        // loading image.
        assertEquals("Buffrar...", status());
        assertEquals("loading", image());
        prepare();
        assertEquals("stop", image());
        assertPlays("P1");

        tap();
        // addException makes the shadow throw when the app sets this source, so the following
        // start fails and the button goes back to play.
        ShadowMediaPlayer.addException(source("P1"), new IOException());
        tap();
        assertEquals("play", image());
        assertEquals("", status());
    }

    @Test
    public void stopWhilePlayingOrBuffering() {
        tap();
        prepare();
        tap();
        assertEquals(State.IDLE, Station.stream.getState());
        assertEquals("play", image());
        assertEquals("", status());

        // Starting and stopping before the one-second preparation ends must leave nothing playing
        // once that time has passed.
        tap();
        tap();
        prepare();
        assertEquals("play", image());
        assertEquals("", status());
    }

    @Test
    public void switchingWhilePlayingRestartsOnTheNewChannel() {
        tap();
        prepare();
        select(2);
        prepare();
        assertPlays("P3");

        // With P4 made to fail, switching to it while playing stops playback, so the next
        // selection (P1) starts nothing and the player stays idle.
        ShadowMediaPlayer.addException(source("P4"), new IOException());
        select(3);
        select(0);
        assertEquals(State.IDLE, Station.stream.getState());
        assertEquals("play", image());
    }

    @Test
    public void completionRestartsOnlyWhilePlaying() {
        tap();
        prepare();
        // A completion while playing restarts the stream, which shows as PREPARING until prepare()
        // lets it play again.
        Station.end();
        assertEquals(State.PREPARING, Station.stream.getState());
        prepare();
        assertPlays("P1");

        tap();
        // Once stopped, a completion leaves the shadow completed and nothing restarts.
        Station.end();
        assertEquals(State.PLAYBACK_COMPLETED, Station.stream.getState());
    }

    @Test
    public void errorIsLoggedByKindAndRestartsOnlyWhilePlaying() {
        tap();
        prepare();
        // The server-died error is logged with its extra value 0 and, while playing, restarts the
        // stream.
        Station.fail();
        assertTrue(logged("Media Player Error: Server Died 0"));
        assertEquals(State.PREPARING, Station.stream.getState());

        tap();
        Station.fail();
        SRPlayer player = (SRPlayer) app.get();
        // The app's listeners are called directly with a null player to reach error kinds the
        // shadow is not driven to here; onError answers true for an unknown error.
        assertTrue(player.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        player.onError(null, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 0);
        // A code outside the known constants is logged in the "Non standard (code)" form with its
        // extra value.
        player.onError(null, 42, 7);
        assertTrue(logged("Media Player Error: Unkown 0"));
        assertTrue(logged("Media Player Error: Not Valid for Progressive Playback 0"));
        assertTrue(logged("Media Player Error:  Non standard (42) 7"));
        assertEquals(State.ERROR, Station.stream.getState());
    }

    @Test
    public void infoEventsAreLoggedAndHandled() {
        tap();
        prepare();
        // Station raises MEDIA_INFO_NOT_SEEKABLE once playback starts, and the app logs it.
        assertTrue(logged("Media Player Info: Not Seekable 0"));
        assertTrue(((SRPlayer) app.get()).onInfo(null, MediaPlayer.MEDIA_INFO_UNKNOWN, 3));
    }

    @Test
    public void nothingSelectedChoosesTheFourthChannel() {
        // The listener is called directly because setSelection does not produce a nothing-selected
        // event; afterwards the next start plays P4.
        spinner().getOnItemSelectedListener().onNothingSelected(spinner());
        tap();
        prepare();
        assertPlays("P4");
    }

    @Test
    public void recreationKeepsTheChannelAndShowsThePlayerState() {
        select(2);
        // After recreation the chosen channel is kept and the button still shows play.
        app = app.recreate();
        assertEquals("play", image());
        tap();
        prepare();
        // Recreating while buffering must show loading on the new screen, and the same stream goes
        // on to play P3.
        app = app.recreate();
        assertEquals("loading", image());
        prepare();
        assertPlays("P3");
    }
}
