/*
 * Tests the Tasks helpers. They check that the thread factory makes daemon threads with a raised
 * priority and that sleep waits at least the given time. They check that the period timer prints
 * split and total durations and waits out the rest of its period. They also run child processes in
 * the foreground, with extra environment entries and an exit code, and in the background, with
 * output going to a log file. stdoutOf swaps stdout and stdin around a job so the test can read
 * what it printed.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TasksTest {

    /**
     * Unlike Runnable, this lets test lambdas throw checked exceptions.
     */
    private interface Job {
        void run() throws Exception;
    }

    /** What the job printed on stdout, with stdin empty. */
    private static String stdoutOf(Job job) throws Exception {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        // Empty stdin means anything reading System.in gets end of input at once instead of
        // blocking.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            job.run();
        } finally {
            // Restored in finally, so a failing job does not leave the streams redirected for
            // later tests.
            System.setOut(out);
            System.setIn(in);
        }
        return captured.toString();
    }

    @Test
    void daemonThreadsAndSleep() {
        // A factory argument of 2 is expected to give NORM_PRIORITY + 2, that is 7.
        Thread t = new Tasks.DaemonThreadFactory(2).newThread(() -> { });
        assertTrue(t.isDaemon());
        assertEquals(Thread.NORM_PRIORITY + 2, t.getPriority());
        long start = System.nanoTime();
        Tasks.sleep(0.1f);
        // 0.1 s is 100000000 ns, the least time that may pass.
        assertTrue(System.nanoTime() - start >= 100_000_000L);
    }

    @Test
    void periodTimer() throws Exception {
        long[] waited = new long[1];
        long start = System.nanoTime();
        String printed = stdoutOf(() -> {
            // With a 0.2 s period and about 0.05 s of work, the restart is expected to wait out
            // the remainder: more than 0 and under 150 ms, with at least 200 ms in total.
            Tasks.timerInit(0.2f, true);
            Tasks.sleep(0.05f);
            Tasks.timerSplit("step");
            waited[0] = Tasks.timerStopWaitRestart();
        });
        assertTrue(System.nanoTime() - start >= 200_000_000L);
        assertTrue(waited[0] > 0 && waited[0] < 150_000_000L, String.valueOf(waited[0]));
        // The split is printed first, in milliseconds with three decimals, followed by the total.
        assertTrue(printed.matches("(?s)DURATION: step took \\d+\\.\\d{3} ms\nDURATION: Total took .*"), printed);

        printed = stdoutOf(() -> {
            Tasks.timerInit(0f, false);
            Tasks.timerStopOnException();
        });
        assertTrue(printed.startsWith("INFO: Total (until Exception) took "), printed);
    }

    @Test
    void runInForground() throws Exception {
        int[] exitCode = new int[1];
        // WORD reaches the child's environment; the shell echoes it and exits with 3, and its
        // output lands in the captured stdout.
        String printed = stdoutOf(() -> exitCode[0] = Tasks.runInForground(Map.of("WORD", "hello"),
            new String[] {"/bin/sh", "-c", "echo $WORD; exit 3"}));
        assertEquals(3, exitCode[0]);
        assertEquals("hello\n", printed);
        // A null environment map and a null argument must both fail with IOException.
        assertThrows(IOException.class, () -> Tasks.runInForground(null, new String[] {"true"}));
        assertThrows(IOException.class, () -> Tasks.runInForground(new HashMap<>(), new String[] {"true", null}));
    }

    @Test
    void runInBackground(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("it's.log");
        Process p = Tasks.runInBackground(new HashMap<>(),
            new String[] {"/usr/bin/printf", "%s|", "a b", "$HOME", "'"}, log.toString());
        assertEquals(0, p.waitFor());
        assertEquals("a b|$HOME|'|", Files.readString(log));
    }
}
