/*
 * Encodes Protocol Buffers wire format into an in-memory buffer: tags, varints, length-delimited
 * bytes, UTF-8 strings, and nested messages built by a callback.
 */
package app.remote;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.functions.Function1;


public final class ProtoWriter {

    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // Base-128 varint: 7 bits per byte, high bit set while more bytes follow.
    public final void writeVarint(long value) {
        // The unsigned shift makes negative values stop after ten bytes. For example, 300 writes
        // 0xAC and then 0x02.
        while ((value & (-128)) != 0) {
            this.buffer.write(((int) (value & 127)) | 128);
            value >>>= 7;
        }
        this.buffer.write((int) value);
    }

    public final void writeBytes(int fieldNumber, byte[] value) {
        // The tag is the field number shifted left by three with wire type 2, so field 2 gives 18;
        // the length follows.
        writeVarint((fieldNumber << 3) | 2);
        writeVarint(value.length);
        this.buffer.write(value, 0, value.length);
    }

    public final void writeString(int fieldNumber, String value) {
        byte[] bytes = value.getBytes(p.Charsets.UTF_8);
        writeBytes(fieldNumber, bytes);
    }

    public final void writeMessage(int fieldNumber, Function1 block) {
        // The nested message is built in its own writer so its length is known before it is
        // written as a bytes field.
        ProtoWriter sub = new ProtoWriter();
        block.invoke(sub);
        byte[] byteArray = sub.buffer.toByteArray();
        writeBytes(fieldNumber, byteArray);
    }

    public final void writeVarintField(int fieldNumber, long value) {
        // Wire type 0 leaves the low three bits at zero, so field 1 gives tag 8.
        writeVarint(fieldNumber << 3);
        writeVarint(value);
    }
}
