package com.amazon.sync.provider.ipc.api.logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * A wrapper for a writable byte channel so we can write primitive values and characters.
 */
final class ChannelWriter implements Appendable {

    /**
     * Every primitive write needs at most 8 bytes, so any single value always fits after one
     * flush.
     */
    private static final int BUFSIZ = 1024;

    private final ByteBuffer m_buffer = ByteBuffer.allocate(BUFSIZ);
    private final CharsetEncoder m_encoder;

    private WritableByteChannel m_channel;
    private int m_written;

    ChannelWriter() {
        // Multi-byte values go out low byte first; for example, int 1 is written as 01 00 00 00.
        m_buffer.order(ByteOrder.LITTLE_ENDIAN);
        m_encoder = Charset.forName("UTF-8").newEncoder();
        // With both actions set to REPLACE, encode() never reports an error, so doWrite only ever
        // sees UNDERFLOW or OVERFLOW.
        m_encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        m_encoder.onMalformedInput(CodingErrorAction.REPLACE);
    }

    /**
     * Set the channel we will be writing to.
     */
    void setChannel(WritableByteChannel channel) {
        m_channel = channel;
        // The count starts again for each channel, so rotation measures only what was written to
        // the current file.
        m_written = 0;
    }

    /**
     * Close the channel and clear it from the writer.
     * 
     * @throws IOException
     *             on I/O error
     */
    void close() throws IOException {
        flush();
        m_channel.close();
        m_channel = null;
    }

    /**
     * Return how many bytes were written.
     */
    int written() {
        return m_written;
    }

    /**
     * Flush the buffered data to the channel.
     * 
     * @throws IOException
     *             on I/O error
     */
    void flush() throws IOException {
        // Only flushed bytes are counted in m_written, so data still in the buffer (up to 1024
        // bytes) is not included in written().
        int size = m_buffer.position();
        ((Buffer) m_buffer).limit(size);
        ((Buffer) m_buffer).position(0);
        int written = m_channel.write(m_buffer);
        m_written += written;
        // Bytes the channel did accept are still counted before the exception is thrown.
        if (written != size) {
            throw new IOException("incomplete write, needed " + size + ", written " + written);
        }
        ((Buffer) m_buffer).limit(m_buffer.capacity());
        ((Buffer) m_buffer).position(0);
    }

    /**
     * Write a boolean value.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(boolean val) throws IOException {
        write((byte) (val ? 1 : 0));
    }

    /**
     * Write a byte value.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(byte val) throws IOException {
        ensureSpaceFor(1);
        m_buffer.put(val);
    }

    /**
     * Write a short value.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(short val) throws IOException {
        ensureSpaceFor(2);
        m_buffer.putShort(val);
    }

    /**
     * Write an integer.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(int val) throws IOException {
        ensureSpaceFor(4);
        m_buffer.putInt(val);
    }

    /**
     * Write a long number.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(long val) throws IOException {
        ensureSpaceFor(8);
        m_buffer.putLong(val);
    }

    /**
     * Write a float value.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(float val) throws IOException {
        ensureSpaceFor(4);
        m_buffer.putFloat(val);
    }

    /**
     * Write a double number.
     * 
     * @throws IOException
     *             on I/O error
     */
    void write(double val) throws IOException {
        ensureSpaceFor(8);
        m_buffer.putDouble(val);
    }

    /**
     * Write a single character.
     */
    void write(char c) throws IOException {
        doWrite(CharBuffer.wrap(new char[] {
            c
        }));
    }

    /**
     * write a sequence of characters.
     */
    void write(CharSequence val) throws IOException {
        doWrite(CharBuffer.wrap(val));
    }

    @Override
    public Appendable append(char c) throws IOException {
        doWrite(CharBuffer.wrap(new char[] {
            c
        }));
        return this;
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        doWrite(CharBuffer.wrap(csq));
        return this;
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        doWrite(CharBuffer.wrap(csq, start, end));
        return this;
    }

    private void doWrite(CharBuffer input) throws IOException {
        // Every call passes endOfInput=true, so the encoder must start from its reset state each
        // time.
        m_encoder.reset();
        CoderResult result;
        for (;;) {
            // OVERFLOW means the buffer is full: flush it and continue. UNDERFLOW means all input
            // has been consumed.
            result = m_encoder.encode(input, m_buffer, true);
            if (result == CoderResult.UNDERFLOW) {
                break;
            }
            flush();
        }
        for (;;) {
            // Emits any bytes the encoder still holds, using the same flush-on-overflow rule.
            result = m_encoder.flush(m_buffer);
            if (result == CoderResult.UNDERFLOW) {
                break;
            }
            flush();
        }
    }

    private void ensureSpaceFor(int size) throws IOException {
        // Flushing before the put keeps each primitive value whole within one channel write.
        if (m_buffer.remaining() < size) {
            flush();
        }
    }
}
