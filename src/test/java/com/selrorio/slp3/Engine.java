package com.selrorio.slp3;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the engine stand-in (liblove.so) received: one line per native call, in SLP3_JNI_LOG. */
public final class Engine {
    private static final Path LOG = Paths.get(System.getenv("SLP3_JNI_LOG"));
    private int m_Seen = all().size();

    /** Every line of this test run, the static initializers' included. */
    public static List<String> all() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<String>();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines received since the last call, once the GL thread has run all that was queued. */
    public List<String> received(SleipnerActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.queueEvent(done::countDown);
        assertTrue("GL thread did not run the queue", done.await(10, TimeUnit.SECONDS));
        List<String> all = all();
        List<String> lines = new ArrayList<String>(all.subList(m_Seen, all.size()));
        m_Seen = all.size();
        return lines;
    }

    /** Holds the GL thread, as a renderer that falls behind, until the latch is counted down. */
    public static CountDownLatch lag(SleipnerActivity activity) {
        CountDownLatch lag = new CountDownLatch(1);
        activity.queueEvent(() -> {
            try {
                lag.await();
            } catch (InterruptedException e) {
            }
        });
        return lag;
    }
}
