// Stand-in for the radio station, whose rtsp streams can't be reached here: it serves each stream URL
// that the app asks for to Robolectric's MediaPlayer shadow as a live stream.
package sr.player;

import android.media.MediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

public final class Station {
    /** The player of the stream on air, or of the last one. */
    static ShadowMediaPlayer stream;
    /** The stream last told to be live. */
    private static MediaInfo told;

    /** Goes on air: every URL is ready after a second and plays a day, a live stream that can't be sought. */
    public static void open() {
        stream = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo live = new MediaInfo(24 * 60 * 60 * 1000, 1000);
            live.scheduleEventAtOffset(1, (player, shadow) -> {
                // The shadow runs this twice for a stream that onPrepared starts: tell it once.
                if (told != live) {
                    told = live;
                    stream = shadow;
                    shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, 0);
                }
            });
            return live;
        });
    }

    /** Ends the stream. */
    public static void end() {
        stream.invokeCompletionListener();
    }

    /** The server dies. */
    public static void fail() {
        stream.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
    }
}
