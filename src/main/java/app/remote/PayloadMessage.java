/*
 * Writes one field that holds a freshly encoded inner message. Kind 0 copies a number out of an
 * incoming message into field 9. Any other kind wraps a raw byte array into field 40.
 */
package app.remote;

import proto.ProtoReader;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * What value holds depends on kind: a ProtoReader for 0 and a byte[] for anything else. Any other
 * type throws ClassCastException.
 */
public final class PayloadMessage implements Function1 {
    public final int kind;
    public final Object value;

    public PayloadMessage(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final ProtoWriter writer = (ProtoWriter) o;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(writer, "$this$send");
                // Field 1 of the field-8 submessage is read as a long. When getMessage(8) returns
                // null, the inner message still gets field 1 = 0, so field 9 is written either
                // way.
                final ProtoReader fieldSet = (ProtoReader) this.value;
                final ProtoWriter protoWriter2 = new ProtoWriter();
                final ProtoReader message = fieldSet.getMessage(8);
                protoWriter2.writeVarintField(1, message != null ? message.getLong(1) : 0L);
                final byte[] byteArray2 = protoWriter2.buffer.toByteArray();
                Intrinsics.checkNotNullExpressionValue(byteArray2, "toByteArray(...)");
                writer.writeBytes(9, byteArray2);
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(writer, "$this$writeOuter");
                final byte[] array = (byte[]) this.value;
                // A separate ProtoWriter builds the inner message so that its bytes can be written
                // whole as the outer field's payload. For example, a 3-byte array yields an inner
                // message with only field 1, carrying those 3 bytes, nested under field 40.
                final ProtoWriter protoWriter = new ProtoWriter();
                protoWriter.writeBytes(1, array);
                final byte[] byteArray = protoWriter.buffer.toByteArray();
                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                writer.writeBytes(40, byteArray);
                return Unit.INSTANCE;
            }
        }
    }
}
