/*
 * Exposes ByteArrayOutputStream's backing array so callers skip the copy that toByteArray makes.
 */
package i;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    // Returns the internal buffer without copying it.
    public final byte[] getBuffer() {
        // Only the first size() bytes hold written data; the rest of the array is spare capacity.
        byte[] buf = this.buf;
        Intrinsics.checkNotNullExpressionValue(buf, "buf");
        return buf;
    }

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }
}
