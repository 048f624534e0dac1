/*
 * Decodes a whole byte array in the constructor into a map from field number to a Long or a byte
 * array. The getters only look values up and convert them. getMessage decodes a nested message by
 * building another reader from the stored bytes. Malformed input makes the constructor throw
 * IllegalArgumentException.
 */
package proto;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads one message in the Protocol Buffers wire format. A field that occurs more than once keeps
 * its last value; varint and fixed fields read as numbers, length-delimited ones as bytes.
 */
public final class ProtoReader {
    private final HashMap<Integer, Object> fields = new HashMap<>();

    public ProtoReader(byte[] data) {
        // A one-element array lets readVarint and readFixed advance the same cursor that the loop
        // reads.
        int[] position = {0};
        while (position[0] < data.length) {
            long tag = readVarint(data, position);
            // The low three bits of a tag are the wire type and the rest are the field number, so
            // tag 0x12 is field 2 with type 2.
            int field = (int) (tag >>> 3);
            switch ((int) (tag & 7)) {
                case 0 -> fields.put(field, readVarint(data, position));
                case 1 -> fields.put(field, readFixed(data, position, 8));
                case 2 -> {
                    int length = (int) readVarint(data, position);
                    // A length whose varint is beyond int range can turn negative in the cast, so
                    // both checks are needed before the copy.
                    if (length < 0 || position[0] + length > data.length) {
                        throw new IllegalArgumentException("truncated field " + field);
                    }
                    byte[] value = new byte[length];
                    System.arraycopy(data, position[0], value, 0, length);
                    position[0] += length;
                    fields.put(field, value);
                }
                case 5 -> fields.put(field, readFixed(data, position, 4));
                default -> throw new IllegalArgumentException("wire type " + (tag & 7));
            }
        }
    }

    private static long readVarint(byte[] data, int[] position) {
        long value = 0;
        // Each byte carries seven payload bits, lowest first, and its top bit says more follow, so
        // 0xC8 0x01 gives 72 + 1 × 128 = 200. Shifts stop at 63, so at most ten bytes are read.
        for (int shift = 0; shift < 64; shift += 7) {
            if (position[0] >= data.length) {
                throw new IllegalArgumentException("truncated varint");
            }
            int b = data[position[0]++];
            value |= (long) (b & 127) << shift;
            if ((b & 128) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("varint too long");
    }

    private static long readFixed(byte[] data, int[] position, int size) {
        if (position[0] + size > data.length) {
            throw new IllegalArgumentException("truncated field");
        }
        long value = 0;
        for (int i = 0; i < size; i++) {
            // The bytes are little-endian, and masking with 255 stops sign extension, so four
            // bytes FF FF FF FF read as 4294967295, not -1.
            value |= (long) (data[position[0]++] & 255) << (8 * i);
        }
        return value;
    }

    public boolean has(int field) {
        return fields.containsKey(field);
    }

    // The number in field, or 0 when it is absent or not a number.
    public long getLong(int field) {
        Object value = fields.get(field);
        return value instanceof Long ? (Long) value : 0L;
    }

    // True when field is present and is not the number 0.
    public boolean readBoolean(int field) {
        Object value = fields.get(field);
        // A length-delimited value counts as true, even when it is empty.
        return value != null && !Long.valueOf(0L).equals(value);
    }

    public ProtoReader getMessage(int field) {
        Object value = fields.get(field);
        // The bytes are decoded again on each call, so malformed nested bytes throw
        // IllegalArgumentException here rather than in the outer constructor.
        return value instanceof byte[] ? new ProtoReader((byte[]) value) : null;
    }

    public String getString(int field) {
        Object value = fields.get(field);
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : null;
    }
}
