/*
 * Message-body writer for a text value, with four layouts chosen by kind. Kind 0 writes 1 in field
 * 1 and a kind 1 body in field 2. Kind 1 writes the text's length in fields 1 and 2 and the text
 * in field 3. Kind 2 nests a kind 3 body in field 90, and kind 3 writes just the text in field 1.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StringMessage implements Function1 {
    public final int kind;
    public final String text;

    public StringMessage(String str, int kind) {
        this.kind = kind;
        this.text = str;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final ProtoWriter writer = (ProtoWriter) o;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(writer, "$this$msg");
                writer.writeVarintField(1, 1);
                writer.writeMessage(2, new StringMessage(this.text, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(writer, "$this$msg");
                final String text = this.text;
                // length() counts UTF-16 units, not encoded bytes. For example, "é" gives 1 in
                // both fields although its UTF-8 form takes two bytes.
                writer.writeVarintField(1, text.length());
                writer.writeVarintField(2, text.length());
                writer.writeString(3, text);
                return Unit.INSTANCE;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(writer, "$this$send");
                writer.writeMessage(90, new StringMessage(this.text, 3));
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(writer, "$this$msg");
                writer.writeString(1, this.text);
                return Unit.INSTANCE;
            }
        }
    }
}
