/*
 * Logs one message at each of Trace's debug, info and error levels under Robolectric, then prints
 * the log file's path and every line written to it, so the output can be checked by eye rather
 * than by assertions.
 */
package com.fensario.iport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: run with mvn -B -q test -Dtest=TraceExample. Robolectric stands in for the Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceExample
{
    @Test
    public void run() throws Exception
    {
        // Robolectric otherwise keeps logcat entries in memory, so nothing would reach the
        // console.
        ShadowLog.stream = System.out;
        Trace.d("main", "starting");
        Trace.d("no tag");
        Trace.i("net", "connected");
        Trace.e("net", "request failed", new java.io.IOException("timeout"));

        System.out.println("Log file: " + Trace.log_path);
        Files.readAllLines(Paths.get(Trace.log_path)).forEach(System.out::println);
    }
}
