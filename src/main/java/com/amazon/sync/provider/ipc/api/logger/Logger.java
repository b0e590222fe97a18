/*
 * Static logging facade: the overloads for each level only pick a priority from android.util.Log
 * and fill in the transaction id, then funnel into one of two doLog methods that build nothing
 * themselves and hand everything to the shared instance's post. The shared instance formats and
 * writes on its own thread, so a call here only queues a message. init must run before any logging
 * call, because instance() returns the field that init sets, and a call made earlier would
 * dereference null in doLog.
 */
package com.amazon.sync.provider.ipc.api.logger;

import android.content.Context;
import android.util.Log;

/**
 * Static entry point for logging to Android Log and to internal file store.
 */
public final class Logger {

    /**
     * Marks a message without a transaction; Message leaves the id out of the file line for it.
     */
    static final int NULL_TRANSACTION = -1;

    /**
     * Used as the Android log tag for every message, and also by the file writer and the queue for
     * their own error reports.
     */
    static final String TAG = "ContentSyncFramework";

    /**
     * Initialize the logger.
     * 
     * @param ctxt
     *            The application context.
     */
    public static void init(Context ctxt) {
        // Each call builds a new shared logger, with its own queue and background thread, which
        // writes into the context's files directory.
        SharedLogger.init(ctxt);
    }

    /**
     * VERBOSE.
     */
    public static void v(String format, Object... fields) {
        // Overloads without an id pass NULL_TRANSACTION, so the file line carries only the thread
        // id inside the brackets.
        v(NULL_TRANSACTION, format, fields);
    }

    /**
     * VERBOSE.
     */
    public static void v(int transactionId, String format, Object... fields) {
        doLog(Log.VERBOSE, transactionId, format, fields);
    }

    /**
     * VERBOSE.
     */
    public static void v(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.VERBOSE, transactionId, tr, format, fields);
    }

    /**
     * DEBUG.
     */
    public static void d(String format, Object... fields) {
        d(NULL_TRANSACTION, format, fields);
    }

    /**
     * DEBUG.
     */
    public static void d(Throwable tr, String format, Object... fields) {
        // When the argument's static type is Exception, Java picks the more specific d(Exception,
        // ...) overload below; both overloads log identically.
        doLog(Log.DEBUG, NULL_TRANSACTION, tr, format, fields);
    }

    /**
     * DEBUG.
     */
    public static void d(int transactionId, String format, Object... fields) {
        doLog(Log.DEBUG, transactionId, format, fields);
    }

    /**
     * DEBUG.
     */
    public static void d(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.DEBUG, transactionId, tr, format, fields);
    }

    /**
     * DEBUG.
     */
    public static void d(Exception tr, String format, Object... fields) {
        // Same result as d(Throwable, ...); it exists only as a separate overload signature.
        doLog(Log.DEBUG, NULL_TRANSACTION, tr, format, fields);
    }

    /**
     * INFO.
     */
    public static void i(String format, Object... fields) {
        i(NULL_TRANSACTION, format, fields);
    }

    /**
     * INFO.
     */
    public static void i(int transactionId, String format, Object... fields) {
        doLog(Log.INFO, transactionId, format, fields);
    }

    /**
     * INFO.
     */
    public static void i(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.INFO, transactionId, tr, format, fields);
    }

    /**
     * WARN.
     */
    public static void w(String format, Object... fields) {
        w(NULL_TRANSACTION, format, fields);
    }

    /**
     * WARN.
     */
    public static void w(int transactionId, String format, Object... fields) {
        doLog(Log.WARN, transactionId, format, fields);
    }

    /**
     * WARN.
     */
    public static void w(Throwable tr, String format, Object... fields) {
        doLog(Log.WARN, NULL_TRANSACTION, tr, format, fields);
    }

    /**
     * WARN.
     */
    public static void w(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.WARN, transactionId, tr, format, fields);
    }

    /**
     * ERROR.
     */
    public static void e(String format, Object... fields) {
        e(NULL_TRANSACTION, format, fields);
    }

    /**
     * ERROR.
     */
    public static void e(Throwable tr, String format, Object... fields) {
        // Routes through e(int, Throwable, ...) rather than calling doLog directly, which gives
        // the same call to post.
        e(NULL_TRANSACTION, tr, format, fields);
    }

    /**
     * ERROR.
     */
    public static void e(int transactionId, String format, Object... fields) {
        doLog(Log.ERROR, transactionId, format, fields);
    }

    /**
     * ERROR.
     */
    public static void e(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.ERROR, transactionId, tr, format, fields);
    }

    /**
     * ASSERT.
     */
    public static void wtf(String format, Object... fields) {
        wtf(NULL_TRANSACTION, format, fields);
    }

    /**
     * ASSERT.
     */
    public static void wtf(int transactionId, String format, Object... fields) {
        doLog(Log.ASSERT, transactionId, format, fields);
    }

    /**
     * ASSERT.
     */
    public static void wtf(int transactionId, Throwable tr, String format, Object... fields) {
        doLog(Log.ASSERT, transactionId, tr, format, fields);
    }

    /**
     * Passes a null throwable, so Message appends no stack trace to either output.
     */
    private static void doLog(int level, int transactionId, String format, Object... fields) {
        SharedLogger.instance().post(level, TAG, transactionId, null, format, fields);
    }

    /**
     * Same as the overload above, but the throwable's stack trace is appended after the formatted
     * text.
     */
    private static void doLog(int level, int transactionId, Throwable tr, String format, Object... fields) {
        SharedLogger.instance().post(level, TAG, transactionId, tr, format, fields);
    }

}
