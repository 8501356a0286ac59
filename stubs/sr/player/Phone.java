// Stand-in for the phone that hosts SRPlayer under Robolectric: it opens the app through the manifest's
// launcher intent, does the taps given in -Dtaps (separated by ';') and prints what the screen shows.
package sr.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** Puts the station on air and opens the app as the launcher does. */
    static ActivityController<? extends Activity> open() throws ClassNotFoundException {
        Station.open();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> app = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(app, launch).setup();
        // Unlike a real phone, whose main thread runs posted work on its own, Robolectric's main
        // looper here runs queued tasks only when idled, so each step idles it.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** The name of the button's image: play, loading or stop. */
    static String image(Activity screen) {
        ImageButton button = screen.findViewById(R.id.BtnStartStop);
        return screen.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void run() throws Exception {
        ActivityController<? extends Activity> app = open();
        int logged = 0;
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.isBlank()) {
                continue;
            }
            String[] word = tap.trim().split("\\s+");
            switch (word[0]) {
                case "select" -> ((Spinner) app.get().findViewById(R.id.channelSelect)).setSelection(Integer.parseInt(word[1]));
                case "tap" -> app.get().findViewById(R.id.BtnStartStop).performClick();
                // The wait moves the looper's simulated clock forward by the given seconds instead
                // of letting real time pass.
                case "wait" -> shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(word[1])));
                case "rotate" -> app = app.recreate();
                case "end" -> Station.end();
                case "fail" -> Station.fail();
                default -> throw new IllegalArgumentException("Unknown tap: " + tap);
            }
            shadowOf(getMainLooper()).idle();
            Activity screen = app.get();
            System.out.println(tap.trim() + " | " + ((Spinner) screen.findViewById(R.id.channelSelect)).getSelectedItem()
                    + " | " + ((TextView) screen.findViewById(R.id.TextViewCannel)).getText() + " | " + image(screen));
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("SRPlayer");
            log.subList(logged, log.size()).forEach(item -> System.out.println("    " + item.msg));
            logged = log.size();
        }
        View root = app.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
