/*
 * Hands out reusable 64 KB byte arrays from one shared pool, so callers can avoid allocating a new
 * buffer each time. acquire takes a pooled array or allocates a fresh one, and release hands one
 * back. Access to the queue is synchronized on the queue itself, and a reused array keeps whatever
 * bytes its last user left in it.
 */
package com.soldanix;

import android.util.Log;

import java.util.Queue;

public final class BufferPool {

    private static final int BUF_SIZE = 64 * 1024; //64kb

    private static final int MAX_POOL_SIZE = 2 * 1024; // 2048kb

    private static final BufferPool INSTANCE = new BufferPool();

    private final Queue<byte[]> pool = QueueFactory.create(0);

    public static BufferPool getInstance() {
        return INSTANCE;
    }

    private BufferPool() {
    }

    public byte[] acquire() {
        byte[] result;
        synchronized (pool) {
            result = pool.poll();
        }

        if (result == null) {
            result = new byte[BUF_SIZE];
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }

        return result;
    }

    public boolean release(byte[] data) {
        boolean accepted = false;
        // Arrays of any other length are refused with false, so every pooled array is BUF_SIZE
        // long; the cap works out to 2048 / (65536 / 1024) = 32 arrays.
        if (data.length == BUF_SIZE) {
            synchronized (pool) {
                // Our buffer length is immutable so this is safe
                if (pool.size() < MAX_POOL_SIZE / (BUF_SIZE / 1024)) {
                    accepted = true;
                    pool.offer(data);
                }
            }
        }
        return accepted;
    }
}
