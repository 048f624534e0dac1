// Stand-in for the TV: the TV's own reading and writing of the protobuf frames the app speaks on
// ports 6466 and 6467 (a varint length, then one message). Part of the TV stand-in program.
package tv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class Proto {
    private Proto() {
    }

    /** One frame's bytes, or null when the stream ends cleanly before a frame. */
    static byte[] readFrame(InputStream in) throws IOException {
        int length = 0;
        int shift = 0;
        while (true) {
            int b = in.read();
            if (b < 0) {
                if (shift != 0) {
                    throw new IOException("stream ended inside a frame length");
                }
                return null;
            }
            length |= (b & 127) << shift;
            if ((b & 128) == 0) {
                break;
            }
            shift += 7;
            if (shift > 28) {
                throw new IOException("frame length too long");
            }
        }
        if (length < 0) {
            throw new IOException("negative frame length");
        }
        byte[] frame = new byte[length];
        int offset = 0;
        while (offset < length) {
            int n = in.read(frame, offset, length - offset);
            if (n < 0) {
                throw new IOException("stream ended inside a frame");
            }
            offset += n;
        }
        return frame;
    }

    static void writeFrame(OutputStream out, byte[] frame) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        writeVarint(all, frame.length);
        all.write(frame, 0, frame.length);
        out.write(all.toByteArray());
        out.flush();
    }

    static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & -128L) != 0) {
            out.write((int) (value & 127) | 128);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** Builds one message; fields come out in call order. */
    static final class Writer {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Writer varint(int field, long value) {
            writeVarint(buf, (long) field << 3);
            writeVarint(buf, value);
            return this;
        }

        Writer bytes(int field, byte[] value) {
            writeVarint(buf, ((long) field << 3) | 2);
            writeVarint(buf, value.length);
            buf.write(value, 0, value.length);
            return this;
        }

        Writer string(int field, String value) {
            return bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }

        Writer message(int field, Writer inner) {
            return bytes(field, inner.toByteArray());
        }

        byte[] toByteArray() {
            return buf.toByteArray();
        }
    }

    /** Reads one message; a repeated field keeps its last value. */
    static final class Reader {
        private final HashMap<Integer, Object> fields = new HashMap<>();
        private final List<Integer> order = new ArrayList<>();

        Reader(byte[] data) throws IOException {
            int[] pos = {0};
            while (pos[0] < data.length) {
                long tag = varint(data, pos);
                int field = (int) (tag >>> 3);
                Object value;
                switch ((int) (tag & 7)) {
                    case 0 -> value = varint(data, pos);
                    case 1 -> value = fixed(data, pos, 8);
                    case 2 -> {
                        int length = (int) varint(data, pos);
                        if (length < 0 || pos[0] + length > data.length) {
                            throw new IOException("field " + field + " runs past the message");
                        }
                        byte[] b = new byte[length];
                        System.arraycopy(data, pos[0], b, 0, length);
                        pos[0] += length;
                        value = b;
                    }
                    case 5 -> value = fixed(data, pos, 4);
                    // Wire types 3 and 4, which start and end a group, throw here, unlike protobuf
                    // parsers, which accept groups as a valid though deprecated encoding.
                    default -> throw new IOException("wire type " + (tag & 7) + " in field " + field);
                }
                // A later copy of a field replaces the earlier one, even for nested messages,
                // unlike protobuf, which merges repeated copies of a message field into one.
                fields.put(field, value);
                order.add(field);
            }
        }

        private static long varint(byte[] data, int[] pos) throws IOException {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos[0] >= data.length) {
                    throw new IOException("varint runs past the message");
                }
                int b = data[pos[0]++];
                value |= (long) (b & 127) << shift;
                if ((b & 128) == 0) {
                    return value;
                }
            }
            throw new IOException("varint too long");
        }

        private static long fixed(byte[] data, int[] pos, int size) throws IOException {
            if (pos[0] + size > data.length) {
                throw new IOException("fixed field runs past the message");
            }
            long value = 0;
            for (int i = 0; i < size; i++) {
                value |= (long) (data[pos[0]++] & 255) << (8 * i);
            }
            return value;
        }

        boolean has(int field) {
            return fields.containsKey(field);
        }

        /** The field numbers in the order they came. */
        List<Integer> fieldOrder() {
            return order;
        }

        /** The number, or -1 when absent or not a number. */
        long number(int field) {
            Object v = fields.get(field);
            // An absent field gives -1 here, unlike protobuf, whose generated accessors give 0 for
            // a missing number field that has no declared default.
            return v instanceof Long ? (Long) v : -1L;
        }

        byte[] bytes(int field) {
            Object v = fields.get(field);
            return v instanceof byte[] ? (byte[]) v : null;
        }

        String string(int field) {
            byte[] b = bytes(field);
            return b == null ? null : new String(b, StandardCharsets.UTF_8);
        }

        /** The nested message, or null when absent or not bytes. A field that is no message throws. */
        Reader message(int field) throws IOException {
            byte[] b = bytes(field);
            return b == null ? null : new Reader(b);
        }
    }
}
