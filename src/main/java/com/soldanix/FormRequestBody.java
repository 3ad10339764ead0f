package com.soldanix;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;

/**
 * An {@link RequestBody} for a UTF-8 encoded application/x-www-form-urlencoded request body containing
 * names and values. The content of the form is the string produced by joining all of the encoded
 * name/value pairs with "{@code &}". Within each name/value pair, the name and content are joined by an
 * equals sign {@code =}. An empty form body is a zero-length string.
 */

final class FormRequestBody extends RequestBody {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Names and values are paired by index and written verbatim, so they must already be
     * form-encoded. encodedValues must be at least as long as encodedNames, otherwise get(i)
     * throws.
     */
    private final List<String> encodedNames;
    private final List<String> encodedValues;

    public FormRequestBody(List<String> encodedNames, List<String> encodedValues) {
        this.encodedNames = Util.immutableList(encodedNames);
        this.encodedValues = Util.immutableList(encodedValues);
    }


    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        // The length is measured by writing into a scratch buffer, so it matches writeTo byte for
        // byte. For example, names [a, b] with values [1, 22] give "a=1&b=22", which is 8 bytes.
        return writeEntries(null, true);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        writeEntries(sink, false);
    }

    /**
     * Writes the encoded pairs, or only counts their bytes when {@code countBytes} is set.
     * Empty names or values are reported in the logs at DEBUG level.
     */
    private long writeEntries(BufferedSink sink, boolean countBytes) {
        long byteCount = 0L;

        Buffer buffer;

        if (countBytes) {
            buffer = new Buffer();
        } else {
            // In write mode the bytes go straight into the sink's buffer, and the returned 0 is
            // ignored by writeTo.
            buffer = sink.buffer();
        }

        for (int i = 0, size = encodedNames.size(); i < size; i++) {
            String name = encodedNames.get(i);
            String value = encodedValues.get(i);

            // Empty entries are only logged and the pair is still written, so "=x" or "a=" can
            // appear in the body.
            if (name == null || name.isEmpty()) {
                PrettyLogger.debug("FormBody. EncodedName is empty ! Index = " + i + " EncodedValue = " + value);
            }

            if (value == null || value.isEmpty()) {
                PrettyLogger.debug("FormBody. EncodedValue is empty ! Index = " + i + " EncodedName = " + name);
            }

            if (i > 0) {
                buffer.writeByte('&');
            }
            buffer.writeUtf8(name);
            buffer.writeByte('=');
            buffer.writeUtf8(value);
        }

        if (countBytes) {
            byteCount = buffer.size();
            // Empties the scratch buffer once its size has been read.
            buffer.clear();
        }

        return byteCount;
    }
}
