/*
 * Checks Trace's two outputs: logcat entries, read back from Robolectric's shadow log, and lines
 * appended to a file in shadow external storage. Before each test, Trace.log_path is pointed at a
 * fresh iport_log.txt that the test can read back. Trace's switches are static and outlive a test,
 * so the test that changes them has them put back afterwards. Together the tests cover levels and
 * tags, the file's line format, starting over once the file is too large, each switch alone, and a
 * path whose folder does not exist.
 */
package com.fensario.iport;

import static org.junit.Assert.*;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class TraceTest
{
    // Trace sets its default path once, in the first test's external storage
    private static final File DEFAULT_FILE = new File(Trace.log_path);
    private File file;

    @Before
    public void setUp()
    {
        file = new File(Environment.getExternalStorageDirectory(), "iport_log.txt");
        // Trace writes through this static path, so it must match the file that lines() reads.
        Trace.log_path = file.getPath();
    }

    @After
    public void tearDown()
    {
        // Puts back debug, s_writeLog and log_size after the tests that switch off an output or
        // shrink the size limit, so later tests see them as before.
        Trace.debug = true;
        Trace.s_writeLog = true;
        Trace.log_size = 500;
    }

    private List<String> lines() throws Exception
    {
        return Files.readAllLines(file.toPath());
    }

    // Only Trace's entries: the framework logs under its own tags too
    private List<LogItem> logs()
    {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("iport")).collect(Collectors.toList());
    }

    @Test
    public void logsToLogcatAtEachLevel()
    {
        Throwable cause = new RuntimeException("boom");
        Trace.d("net", "one");
        Trace.d("two");
        Trace.i("net", "three");
        Trace.e("net", "four");
        Trace.e("net", "five", cause);

        List<LogItem> logs = logs();
        assertEquals(5, logs.size());
        int[] types = {Log.DEBUG, Log.DEBUG, Log.INFO, Log.ERROR, Log.ERROR};
        // The untagged call logs under plain "iport", while tagged calls log under "iport/"
        // followed by the tag.
        String[] tags = {"iport/net", "iport", "iport/net", "iport/net", "iport/net"};
        String[] msgs = {"one", "two", "three", "four", "five"};
        for (int i = 0; i < 5; i++)
        {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(tags[i], logs.get(i).tag);
            assertEquals(msgs[i], logs.get(i).msg);
        }
        // An error logged without a cause carries no throwable, while the one given a cause
        // carries that same instance.
        assertNull(logs.get(3).throwable);
        assertSame(cause, logs.get(4).throwable);
    }

    @Test
    public void appendsFormattedLinesToLogFile() throws Exception
    {
        Trace.d("net", "hello");
        Trace.d("plain");

        // The thread id is reduced to five digits and zero-padded, so id 7 gives "00007" and id
        // 123456 gives "23456".
        String tid = String.format("%05d", Thread.currentThread().getId() % 100000);
        // Matches two two-digit fields, then a time down to milliseconds and a trailing space.
        String stamp = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";
        List<String> lines = lines();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(stamp + tid + " iport/net hello"));
        assertTrue(lines.get(1), lines.get(1).matches(stamp + tid + " iport plain"));
        // The path Trace held before setUp changed it has the same file and folder names, so only
        // the storage root differs.
        assertEquals(file.getName(), DEFAULT_FILE.getName());
        assertEquals(file.getParentFile().getName(), DEFAULT_FILE.getParentFile().getName());
    }

    @Test
    public void startsOverPastLogSize() throws Exception
    {
        Trace.log_size = 1;
        // Reading back 1025 newlines would give 1025 empty lines, so a single line shows the file
        // was started over rather than appended to.
        Files.write(file.toPath(), "\n".repeat(1025).getBytes());
        Trace.i("net", "fresh");
        List<String> lines = lines();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith(" iport/net fresh"));
    }

    @Test
    public void switchesTurnEachOutputOff() throws Exception
    {
        Trace.debug = false;
        Trace.d("net", "file only");
        assertTrue(logs().isEmpty());
        assertTrue(lines().get(0).endsWith(" iport/net file only"));

        Trace.debug = true;
        Trace.s_writeLog = false;
        Trace.d("net", "logcat only");
        assertEquals("logcat only", logs().get(0).msg);
        // The one line is still the one written while debug was off, so nothing more was written.
        assertEquals(1, lines().size());
    }

    @Test
    public void missingFolderStillReachesLogcat()
    {
        File missing = new File(file.getParentFile(), "missing/iport_log.txt");
        Trace.log_path = missing.getPath();
        Trace.e("net", "lost");
        assertEquals("lost", logs().get(0).msg);
        // The write fails without creating the folder, yet the logcat entry still goes out.
        assertFalse(missing.exists());
    }
}
