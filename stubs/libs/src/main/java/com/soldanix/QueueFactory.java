package com.soldanix;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the image library's queue helper (Glide 3 Util.createQueue), which is not served in
 * a usable form. Only the members that the SDK's BufferPool and PooledInputStream call (and nothing
 * calls those).
 */
public final class QueueFactory {

    public static <T> Queue<T> create(int size) {
        return new ArrayDeque<>(size);
    }
}
