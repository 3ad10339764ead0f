/*
 * Caps how many bytes can be read after mark: the mark's read limit becomes a budget that read and
 * skip draw down, and at zero they return -1 as if at end of stream. reset rewinds the wrapped
 * stream and removes the cap. Before mark is first called, reads pass straight through.
 */
package com.soldanix;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {

  // The remaining bytes that can be read before EOF. Integer.MIN_VALUE indicates no limit.
  private int limit = Integer.MIN_VALUE;

  public LimitedInputStream(InputStream in) {
    super(in);
  }

  @Override
  public void mark(int limit) {
    super.mark(limit);
    this.limit = limit;
  }

  @Override
  public int read() throws IOException {
    long available = clampToLimit(1);
    if (available == -1) {
      return -1;
    }
    int val = super.read();
    consumeLimit(1);
    return val;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount)
      throws IOException {
    // Requests shrink to the remaining budget, so with 10 bytes left, a 4096-byte read asks the
    // wrapped stream for at most 10.
    int available = (int) clampToLimit(byteCount);
    if (available == -1) {
      return -1;
    }
    int count = super.read(buffer, byteOffset, available);
    consumeLimit(count);
    return count;
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    limit = Integer.MIN_VALUE;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long available = clampToLimit(byteCount);
    if (available == -1) {
      return -1;
    }
    long count = super.skip(available);
    consumeLimit(count);
    return count;
  }

  @Override
  public int available() throws IOException {
    return (limit == Integer.MIN_VALUE)
        ? super.available() : Math.min(limit, super.available());
  }

  private long clampToLimit(long val) {
    if (limit == 0) {
      return -1;
    }
    return (limit == Integer.MIN_VALUE || val <= limit) ? val : limit;
  }

  private void consumeLimit(long count) {
    // A count of -1 means the wrapped stream hit its end, so nothing is charged.
    if ((limit != Integer.MIN_VALUE) && (count != -1)) {
      limit -= count;
    }
  }
}
