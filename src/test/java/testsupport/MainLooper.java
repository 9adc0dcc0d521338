package testsupport;

import java.util.function.BooleanSupplier;

/** SdkTestCase's looper helpers for test helpers outside the test classes. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        SdkTestCase.idle();
    }

    /** Runs the main looper until done holds (at most 20 s); returns whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) {
        return SdkTestCase.idleUntil(done);
    }

    /** Runs the main looper for 300 ms, so a reply the stand-in has just sent is handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        SdkTestCase.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
