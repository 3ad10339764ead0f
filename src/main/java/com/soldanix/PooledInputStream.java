package com.soldanix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A wrapper {@link java.io.InputStream} that records exceptions thrown by the wrapped stream
 * instead of propagating them, and that can be recycled into a pool.
 */
public class PooledInputStream extends InputStream {
    private static final Queue<PooledInputStream> pool = QueueFactory.create(0);
    /**
     * Returns a {@code PooledInputStream} wrapping the given stream.
     *
     * @param other The stream to wrap.
     *
     * @return The pooled instance of {@code PooledInputStream}.
     */
    public static PooledInputStream obtain(InputStream other) {
        PooledInputStream result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setStream(other);

        return result;
    }

    private InputStream is;

    PooledInputStream() { }

    void setStream(InputStream is) {
        this.is = is;
    }

    @Override
    public int available() throws IOException {
        // available, close, mark and reset let exceptions through unchanged.
        return is.available();
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    @Override
    public void mark(int readLimit) {
        is.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return is.markSupported();
    }

    @Override
    public int read(byte[] b) throws IOException {
        int read = 0;
        try {
            read = is.read(b);
        } catch (IOException e) {
            // A failure is stored and reported as end of stream (-1), so callers must check
            // getException() to tell a failed read from a real end.
            exception = e;
            read = -1;
        }
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = 0;
        try {
            read = is.read(b, off, len);
        } catch (IOException e) {
            exception = e;
            read = -1;
        }
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        is.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = 0;
        try {
            skipped =  is.skip(byteCount);
        } catch (IOException e) {
            // A failed skip reports zero bytes skipped, not -1.
            exception = e;
            skipped = 0;
        }
        return skipped;
    }

    @Override
    public int read() throws IOException {
        int read = 0;
        try {
            read = is.read();
        } catch (IOException e) {
            exception = e;
            read = -1;
        }
        return read;
    }

    /**
     * Only the latest failure is kept, and only recycle clears it.
     */
    private IOException exception;

    /**
     * @return The exception that occurred during reads if any, otherwise {@code null}.
     */
    public IOException getException() {
        return exception;
    }

    /**
     * Cleans up the stream and places it back into the pool.
     */
    public void recycle() {
        // After recycle the wrapped stream is null, so any further call throws
        // NullPointerException until obtain assigns a new stream.
        exception = null;
        is = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }
}
