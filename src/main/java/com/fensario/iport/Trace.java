/*
 * Sends each log message to logcat when debug is set and appends it to a text file on external
 * storage when s_writeLog is set. The public methods only choose the logcat level and build the
 * tag, which is the fixed prefix alone or the prefix, a slash and the caller's tag. All of them
 * share write_log, which prefixes the line with a timestamp and a thread id through getFormatLog
 * and formatThreadId. The file path is resolved once at class load, and log_size is read again on
 * every write.
 */
package com.fensario.iport;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Output the trace log to the logcat and a log file.
 */
public class Trace
{
    public static String  log_path;
    /**
     * Size cap in kilobytes: at 500, the file is restarted once it grows past 512000 bytes.
     */
    public static int     log_size    = 500;
    
    static
    {
        try
        {
            // If this throws, the exception is only printed and log_path keeps its previous value.
            log_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iport_log.txt";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private static final String TAG = "iport";
    /**
     * If the debug mode is true, log is output
     */
    public static boolean debug     = true;
    public static boolean s_writeLog= true;
    
    
    /**
     * Logs a debug message under the given tag, prefixed with the fixed tag.
     * 
     * @param tag   Log tag
     * @param msg   Log contents
     * @see #d(String)
     */
    public static final void d (String tag, String msg)
    {
        if (debug)
        {
            Log.d(TAG+"/"+tag, msg);
        }
        if (s_writeLog)
        {
            write_log(TAG+"/"+tag, msg);
        }
    }
    
    /**
     * Logs a debug message under the fixed tag of this class.
     * 
     * @param msg   Log contents
     * @see #d(String, String)
     * */
    public static final void d (String msg)
    {
        if (debug)
        {
            Log.d(TAG, msg);
        }
        if (s_writeLog)
        {
            write_log(TAG, msg);
        }
    }
    
    public static final void i (String tag, String msg)
    {
        if (debug)
        {
            Log.i(TAG+"/"+tag, msg);
        }
        if (s_writeLog)
        {
            write_log(TAG+"/"+tag, msg);
        }
    }
    
    public static final void e (String tag, String msg)
    {
        if (debug)
        {
            Log.e(TAG+"/"+tag, msg);
        }
        if (s_writeLog)
        {
            write_log(TAG+"/"+tag, msg);
        }
    }
    
    /**
     * The Throwable reaches only logcat; the file line records just the message.
     */
    public static final void e (String tag, String msg, Throwable e)
    {
        if (debug)
        {
            Log.e(TAG+"/"+tag, msg, e);
        }
        if (s_writeLog)
        {
            write_log(TAG+"/"+tag, msg);
        }
    }
    
    /**
     * Write log on the log file.
     * 
     * @param tag Log tag
     * @param msg Log content
     */
    private static void write_log (String tag, String msg)
    {
        String str = getFormatLog(tag, msg);
        File file = new File(log_path);
        FileOutputStream fos = null;
        try
        {
            if(!file.exists())
            {
                file.createNewFile();
            }
            // The size is checked before writing, so the file can pass the cap by one line. The
            // next write then opens it without append, which empties it and starts it again with
            // that line.
            if(file.length() > (1024*log_size))
            {   // Log file size is more than log_size KB - overwrite
                fos = new FileOutputStream(file, false);
                
            }
            else
            {
                fos = new FileOutputStream(file,true);
            }
            fos.write(str.getBytes());
            fos.write("\n".getBytes());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the stream even when a write fails.
            try
            {
                if(fos!=null)
                {
                    fos.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
       
    }
    
    private static String getFormatLog(String tag, String log_message)
    {
        // The pattern has no year, so lines from different years cannot be told apart.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        String log = sdf.format(new Date());
        // The long thread id is narrowed to int before it is padded.
        log += " "+formatThreadId((int)Thread.currentThread().getId());
        log += " " + tag;
        log += " " + log_message;
            
        return log;
    }
    
    // Formats the thread id as exactly five digits (zero-padded or truncated from the left)
    private static String formatThreadId(int tid)
    {
        String digits = String.valueOf(tid);
        int len = 5 - digits.length();
        if(len < 0)
        {
            // For 1234567, len is -2 and the substring keeps "34567"; for 42, len is 3 and the
            // loop builds "00042".
            digits = digits.substring(-len, digits.length());
        }
        while(len>0)
        {
            digits = "0"+digits;
            len--;
        }
        
        return digits;
    }
}
