// The start run: launches the H5 shell under Robolectric against the stand-in server; not shipped.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.h5sdk.ui.GameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server, builds the launcher activity from the manifest (its application runs
 * first) and prints the game URL the web view loads. Run it with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Robolectric.buildActivity(GameWebViewActivity.class).setup();
            String url = null;
            for (long end = System.currentTimeMillis() + 30000; url == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                url = shadowOf(GameWebViewActivity.gameView).getLastLoadedUrl();
                Thread.sleep(50);
            }
            System.out.println("Loaded game URL: " + url);
            if (url == null) {
                throw new AssertionError("the game page was not loaded");
            }
        } finally {
            server.stop();
        }
    }
}
