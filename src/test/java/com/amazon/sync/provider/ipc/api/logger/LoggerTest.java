/*
 * Tests Logger's output to its file and to the Android log, and LogWriter's rotation. Lines reach
 * csf.log in the files directory a little after they are logged, so the test polls the file. Once
 * the log passes a mebibyte the writer rotates it to csf.1.log.
 */
package com.amazon.sync.provider.ipc.api.logger;

import android.content.Context;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Matches the timestamp at the start of each file line: date and time with milliseconds.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}";

    private File m_dir;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        m_dir = context.getFilesDir();
        // Removing earlier files keeps another test's lines out of what waitForLine reads.
        new File(m_dir, "csf.log").delete();
        new File(m_dir, "csf.1.log").delete();
        Logger.init(context);
    }

    /**
     * Polls csf.log up to 100 times at 100 ms intervals, about 10 s in all, and returns its lines
     * once the text ends with the given ending.
     */
    private String[] waitForLine(String end) throws Exception {
        File log = new File(m_dir, "csf.log");
        for (int i = 0; i < 100; i++) {
            if (log.exists()) {
                String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
                if (text.endsWith(end)) {
                    return text.split("\n");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("csf.log was not flushed");
    }

    @Test
    public void writesFormattedLinesToFileAndLoggableOnesToAndroidLog() throws Exception {
        String thread = String.format("%04X", Thread.currentThread().getId());
        // Logging with the thread's interrupt flag set must leave the flag set; Thread.interrupted
        // below both checks and clears it.
        Thread.currentThread().interrupt();
        Logger.v("verbose %s", "plain");
        assertTrue("interrupt kept", Thread.interrupted());
        // The number 26 shows in hex, as 001A, in the second bracketed field, and the exception's
        // toString follows on its own line.
        Logger.e(26, new IllegalStateException("boom"), "error %d of %s", 5, "x");
        // %q is no valid format, so the line reads Message bad %q (illegal) instead of throwing.
        Logger.i("bad %q");
        String[] lines = waitForLine("(illegal) \n");

        assertTrue(lines[0], lines[0].matches(TIME + " - \\[" + thread + "\\] verbose plain"));
        assertTrue(lines[1], lines[1].matches(TIME + " - \\[" + thread + ", 001A\\] error 5 of x"));
        assertEquals("java.lang.IllegalStateException: boom", lines[2]);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches(TIME + " - \\[" + thread + "\\] Message bad %q \\(illegal\\) "));

        List<String> androidLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            androidLog.add(item.type + " " + item.msg.split("\n")[0]);
        }
        // Error and info lines reach the Android log under Logger.TAG; verbose lines do not.
        assertTrue(androidLog.toString(), androidLog.contains(Log.ERROR + " error 5 of x"));
        assertTrue(androidLog.toString(), androidLog.contains(Log.INFO + " Message bad %q (illegal) "));
        assertFalse(androidLog.toString(), androidLog.contains(Log.VERBOSE + " verbose plain"));
    }

    @Test
    public void rotatesToBackupAtOneMebibyte() throws Exception {
        LogWriter writer = new LogWriter(m_dir);
        char[] text = new char[1000];
        Arrays.fill(text, 'a');
        // 1100 messages of 1000 characters, over 1,100,000 in all, pass the 1,048,576-byte limit
        // once, so csf.1.log holds at least a mebibyte and csf.log less.
        for (int i = 0; i < 1100; i++) {
            writer.write(new Message(Log.INFO, Logger.TAG, -1, null, new String(text)));
        }
        writer.flush();
        assertTrue(new File(m_dir, "csf.1.log").length() >= 1024 * 1024);
        assertTrue(new File(m_dir, "csf.log").length() < 1024 * 1024);
    }
}
