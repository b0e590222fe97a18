package com.amazon.sync.provider.ipc.api.logger;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Manage the underlying file we are putting the log data in.
 */
final class LogWriter {

    /**
     * The size is checked only after a whole message is written, so a file can grow slightly past
     * 1 MiB.
     */
    private static final int MAX_LOGFILE_SIZE = 1024 * 1024;

    private final File m_currentFile;
    private final File m_backupFile;
    private final ChannelWriter m_writer;

    private RandomAccessFile m_file;
    private long m_baseSize;

    /**
     * Create the log writer and open a new log file for writing.
     * 
     * @throws IOException
     *             if we cannot open the file for writing.
     */
    LogWriter(File dir) throws IOException {
        m_currentFile = new File(dir, "csf.log");
        m_backupFile = new File(dir, "csf.1.log");
        m_writer = new ChannelWriter();

        open();
    }

    void write(Message msg) throws IOException {
        msg.write(m_writer);
        // if we exceed the max size, switch files
        if (m_baseSize + m_writer.written() >= MAX_LOGFILE_SIZE) {
            rotate();
        }
    }

    void flush() throws IOException {
        m_writer.flush();
    }

    private void open() throws IOException {
        m_file = new RandomAccessFile(m_currentFile, "rw");
        try {
            FileChannel channel = m_file.getChannel();
            // Logging appends to an existing file, and its earlier content counts toward the
            // rotation limit.
            m_baseSize = channel.size();
            channel.position(m_baseSize);
            m_writer.setChannel(channel);
        } catch (IOException ex) {
            Log.e(Logger.TAG, "unable to open log file", ex);
            // The file is closed before rethrowing so a failed open keeps no file handle open.
            m_file.close();
            m_baseSize = 0;
            throw ex;
        }
    }

    private void close() throws IOException {
        try {
            // Closing the writer flushes buffered data first. Errors here are only logged, so the
            // file close and the rename are still attempted.
            m_writer.close();
        } catch (IOException ex) {
            Log.e(Logger.TAG, "unable to close writer", ex);
        }
        try {
            m_file.close();
        } catch (IOException ex) {
            Log.e(Logger.TAG, "unable to close file", ex);
        }
        m_file = null;
        m_baseSize = 0;
    }

    private void rotate() throws IOException {
        close();
        try {
            // The backup name is fixed, so at most one backup file is kept. If the rename fails,
            // open() appends to the same file again.
            if (!m_currentFile.renameTo(m_backupFile)) {
                // unable to rename log file to back up; throw IO exception.
                throw new IOException("unable to rename log file to backup");
            }
        } finally {
            // if there is an exception, we should still attempt to re-open a
            // log file.
            open();
        }
    }

}
