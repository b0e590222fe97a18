/*
 * Holds one log call until the logger thread handles it: time, thread id, tag and arguments are
 * captured when the message is built on the posting thread, but formatting happens only when log()
 * or write() runs. The queue worker calls log() to print to the Android log when the tag and level
 * allow it, then write() to append a timestamped line to the file.
 */
package com.amazon.sync.provider.ipc.api.logger;

import android.util.Log;

import java.io.IOException;
import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Class to hold a message that we would log.
 */
final class Message {

    private final long m_time;
    private final long m_threadId;
    private final int m_transactionId;
    private final byte m_severity;
    private final String m_format;
    /**
     * Holds the caller's array itself, so the arguments are rendered from their state at
     * formatting time, not at posting time.
     */
    private final Object[] m_fields;
    private final Throwable m_exception;
    private final String m_tag;

    Message(int level, String tag, int transactionId, Throwable tr, String format, Object... fields) {
        m_time = System.currentTimeMillis();
        // Android priority constants all fit in a byte; it is widened back to an int for println
        // and isLoggable.
        m_severity = (byte) level;
        m_threadId = Thread.currentThread().getId();
        m_transactionId = transactionId;
        m_format = format;
        m_fields = fields;
        m_exception = tr;
        m_tag = tag;
    }

    void log() {
        if (isLoggable()) {
            StringBuilder buf = new StringBuilder();
            Formatter formatter = new Formatter(buf, Locale.getDefault());
            format(formatter, m_format, m_fields);
            formatter.flush();
            if (m_exception != null) {
                buf.append('\n').append(Log.getStackTraceString(m_exception));
            }
            Log.println(m_severity, m_tag, buf.toString());
        }
    }

    void write(ChannelWriter writer) throws IOException {
        // Note: use yyyy-MM-dd HH:mm:ss.SSS
        Formatter formatter = new Formatter(writer, Locale.getDefault());
        // For example, thread id 26 yields "[001A"; %04X pads to at least four hex digits, and
        // larger ids widen the field.
        formatter.format("%1$tF %1$tT.%1$tL - [%2$04X", m_time, m_threadId);
        if (m_transactionId != Logger.NULL_TRANSACTION) {
            formatter.format(", %1$04X] ", m_transactionId);
        } else {
            // Written directly, since a format with no arguments is not needed to close the
            // bracket.
            writer.append("] ");
        }
        format(formatter, m_format, m_fields);
        formatter.flush();
        // The stack trace goes to the file even when the Android log check would suppress it.
        if (m_exception != null) {
            writer.append('\n').append(Log.getStackTraceString(m_exception));
        }
        writer.append('\n');
    }

    /**
     * On a bad specifier or argument mismatch, writes the raw format string marked "(illegal)"
     * instead of throwing.
     */
    private static void format(Formatter formatter, String format, Object... fields) {
        try {
            formatter.format(format, fields);
        } catch (IllegalFormatException ex) {
            // if the formatting was wrong, just output the format string.
            formatter.format("Message %s (illegal) ", format);
        }
    }

    private boolean isLoggable() {
        // Depends on the tag's configured level on the device, so file output and logcat output
        // can differ.
        return Log.isLoggable(m_tag, m_severity);
    }

}
