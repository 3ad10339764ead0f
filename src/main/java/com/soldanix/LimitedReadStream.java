package com.soldanix;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that throws if the wrapped stream ends before the expected number of bytes
 * has been read.
 */
public final class LimitedReadStream extends FilterInputStream {

  // Wrap another InputStream in a Limited input stream
  public static InputStream wrap(InputStream in, long len) {
    return new LimitedReadStream(in, len);
  }

  private final long limit;
  private int bytesRead;

  LimitedReadStream(InputStream in, long limit) {
    super(in);
    this.limit = limit;
  }

  @Override
  public synchronized int available() throws IOException {
    return (int) Math.max(limit - bytesRead, in.available());
  }

  @Override
  public synchronized int read() throws IOException {
    int v = super.read();
    return trackRead(v);
  }

  @Override
  public int read(byte[] b) throws IOException {
    // Goes through the three-argument read so the bytes are counted in one place.
    return read(b, 0, b.length);
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    int n = super.read(b, off, len);
    return trackRead(n);
  }

  /** Shared logic that is used for tracking reads. */
  private int trackRead(int amount) throws IOException {
    // A negative amount means end of stream. Ending while bytes are still expected throws, so a
    // short stream never looks like a normal end. Reads past the limit are not capped.
    if (amount >= 0) {
      bytesRead += amount;
    } else if (limit - bytesRead > 0) {
      throw new IOException("Failed to read all expected data"
          + ", expected: " + limit
          + ", but read: " + bytesRead);
    }
    return amount;
  }
}
