package com.amazon.sync.provider.ipc.api.logger;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Name says it all - this class is our shared gateway to our logging mechanisms.
 */
final class SharedLogger {

    /**
     * At most 500 messages can be pending. When the queue is full, post waits up to 50 ms and then
     * drops the message.
     */
    private static final int QUEUE_SIZE = 500;
    private static final int POST_TIMEOUT = 50; // milliseconds
    private static final int FLUSH_TIMEOUT = 2000;

    private static volatile SharedLogger s_instance;

    private final File m_logDir;
    private final Thread m_logThread;
    private final BlockingQueue<Message> m_messageQueue;

    /**
     * Only the logger thread reads or writes this flag.
     */
    private boolean m_dirty;

    static void init(Context ctxt) {
        s_instance = new SharedLogger(ctxt);
    }

    static SharedLogger instance() {
        return s_instance;
    }

    private SharedLogger(Context ctxt) {
        m_logDir = ctxt.getFilesDir();
        // A fair queue lets blocked posters enqueue in the order they arrived.
        m_messageQueue = new ArrayBlockingQueue<Message>(QUEUE_SIZE, true);
        m_logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // set our priority to 10
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                SharedLogger.this.loop();
            }
        }, "Logger Thread");
        m_logThread.setPriority(Thread.MIN_PRIORITY);
        m_logThread.start();
    }

    void post(int severity, String tag, int transactionId, Throwable ex, String format, Object... fields) {
        Message message = new Message(severity, tag, transactionId, ex, format, fields);
        boolean interrupted = false;
        for (;;) {

            try {
                // After an interrupt, the offer is retried with a fresh 50 ms wait.
                if (!m_messageQueue.offer(message, POST_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    // timed out, so discard
                    android.util.Log.e(Logger.TAG, "unable to log message " + message + ", dropping");
                }
                break; // break out of retry loop
            } catch (InterruptedException ex2) {
                // retry the offer if interrupted, and restore the interrupt once posted
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

    }

    private void loop() {
        LogWriter writer = null;
        for (;;) {
            try {
                // The same writer is reused across iterations. When an iteration throws, the
                // previous writer is kept for the next one.
                writer = loopIteration(writer);
            } catch (InterruptedException ex) {
                // ignore interruption and keep running
                continue;
            } catch (RuntimeException ex) {
                // this thread is just the logger, so can't do much about this
                android.util.Log.e(Logger.TAG, "unable to log message, dropping", ex);
            } catch (Throwable ex) {
                // this thread is just the logger, so can't do much about this
                android.util.Log.e(Logger.TAG, "unexpected exception trying to log message, dropping", ex);
            }
        }
    }

    private LogWriter loopIteration(LogWriter writer) throws InterruptedException, IOException {

        // when there is unflushed data, wait only a limited time so it gets flushed
        Message message;
        // With nothing buffered, the thread blocks until a message arrives. After a write it waits
        // at most 2 s, then flushes on the timeout, so idle data reaches the file within about 2
        // s.
        if (!m_dirty) {
            message = m_messageQueue.take();
        } else {
            message = m_messageQueue.poll(FLUSH_TIMEOUT, TimeUnit.MILLISECONDS);
        }

        if (writer == null) {
            try {
                // If the file cannot be opened, the message already taken from the queue is
                // dropped, and opening is retried on the next message.
                writer = new LogWriter(m_logDir);
            } catch (IOException ex) {
                android.util.Log.e(Logger.TAG, "cannot create log writer", ex);
                return writer;
            }
        }

        if (message == null) {
            writer.flush();
            m_dirty = false;
        } else {
            // The Android log gets the message before the file write, so a file error does not
            // stop Android log output.
            message.log();
            writer.write(message);
            m_dirty = true;
        }
        return writer;
    }

}
