package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests: a stand-in server per test, and a paused main looper run until a condition
 * holds (loopj hands its responses to the main looper from worker threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until {@code done} holds, for at most 20 s; returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Uses wall time, not the looper's clock. The main looper is paused, so replies posted
        // from worker threads run only inside idle().
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper runs before every check, so a condition waiting on already-posted work is
            // seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The sleep gives worker threads time to post the next reply between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait the same way a timeout does.
                return false;
            }
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for 300 ms, so a reply the stand-in has just sent is handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        // The result is ignored: the condition holds only once 300 ms have passed, so this always
        // runs about 300 ms.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Moves the main looper's clock on, running the posts that fall due. */
    protected static void idleFor(long millis) {
        // Advances the looper's clock, not wall time, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records what a callback of either tree receives. */
    public static class Calls implements prj.iyinghun.platform.sdk.iapi.ICallback,
            com.jaltano.sdk.union.iapi.ICallback {
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> data = new ArrayList<>();

        @Override
        public void onFinished(int code, JSONObject json) {
            // Every call is kept, in order; codes and data stay index-aligned.
            codes.add(code);
            data.add(json);
        }

        /** Waits until a code arrives and returns the first one. */
        public int await() {
            // The timeout result is ignored; emptiness is checked again below.
            idleUntil(() -> !codes.isEmpty());
            if (codes.isEmpty()) {
                throw new AssertionError("no callback");
            }
            return codes.get(0);
        }

        public JSONObject lastData() {
            // Throws IndexOutOfBoundsException when no callback has arrived yet.
            return data.get(data.size() - 1);
        }
    }
}
