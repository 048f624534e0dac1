/*
 * Bundles small functions selected by kind. Kinds 0 and 1 join a pair as first|second, kind 2
 * takes a regex group, and kinds 3 and 4 filter and label package names. Kinds 5 to 11 write
 * protobuf fields into a ProtoWriter. Kinds 6, 7 and 8 each write a nested message whose body
 * comes from kinds 9, 10 and 11, so those must stay paired. Unknown kinds write nothing and return
 * Unit.
 */
package app.remote;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import p.MatchResult;

public final class RemoteMessageBuilder implements Function1 {
    public final int kind;

    public RemoteMessageBuilder(int n) {
        this.kind = n;
    }

    @Override
    public final Object invoke(Object data) {
        int n = this.kind;

        switch (n) {
            case 0: {
                Pair pair = (Pair) data;
                StringBuilder stringBuilder = new StringBuilder();
                Object obj = pair.getFirst();
                // A null part is appended as the text null by StringBuilder.
                StringBuilder stringBuilder2 = stringBuilder.append(obj).append('|');
                Object obj2 = pair.getSecond();
                String string3 = stringBuilder2.append(obj2).toString();
                return string3;
            }
            case 1: {
                Pair pair2 = (Pair) data;
                StringBuilder stringBuilder3 = new StringBuilder();
                Object obj3 = pair2.getFirst();
                StringBuilder stringBuilder4 = stringBuilder3.append(obj3).append('|');
                Object obj4 = pair2.getSecond();
                String string5 = stringBuilder4.append(obj4).toString();
                return string5;
            }
            case 2: {
                MatchResult it2 = (MatchResult) data;
                String string = (String) it2.getGroupValues().get(1);
                return string;
            }
            case 3: {
                String string2 = (String) data;
                // Returns true for packages not in HIDDEN_PACKAGES, which suits filtering hidden
                // ones out of a list.
                boolean bl = !TvAppLauncher.HIDDEN_PACKAGES.contains(string2);
                return bl;
            }
            case 4: {
                String packageName = (String) data;
                // Pairs each package name with its display label, the form StringKeyComparator
                // sorts by.
                Pair item = new Pair(packageName, PackageLabels.appLabel(packageName));
                return item;
            }
            case 5: {
                ProtoWriter send = (ProtoWriter) data;
                ProtoWriter inner = new ProtoWriter();
                // The inner bytes are tag 8 and then 615 as the varint 0xE7 0x04. They are wrapped
                // as field 2 with tag 18 and length 3.
                inner.writeVarintField(1, 615);
                send.writeBytes(2, inner.buffer.toByteArray());
                return Unit.INSTANCE;
            }
            case 6: {
                ProtoWriter protoWriter = (ProtoWriter) data;
                // The body of field 10 comes from kind 9, which writes two strings as fields 1 and
                // 2.
                protoWriter.writeMessage(10, new RemoteMessageBuilder(9));
                return Unit.INSTANCE;
            }
            case 7: {
                ProtoWriter protoWriter = (ProtoWriter) data;
                protoWriter.writeMessage(20, new RemoteMessageBuilder(10));
                return Unit.INSTANCE;
            }
            case 8: {
                ProtoWriter protoWriter = (ProtoWriter) data;
                protoWriter.writeMessage(30, new RemoteMessageBuilder(11));
                return Unit.INSTANCE;
            }
            case 9: {
                ProtoWriter protoWriter = (ProtoWriter) data;
                protoWriter.writeString(1, "atvremote");
                protoWriter.writeString(2, "Demo Controller");
                return Unit.INSTANCE;
            }
            case 10: {
                ProtoWriter msg = (ProtoWriter) data;
                ProtoWriter sb = new ProtoWriter();
                // Kinds 10 and 11 build the same nested field 1 body. They differ only in which
                // top-level varint field, 3 or 2, gets the value 1.
                sb.writeVarintField(1, 3);
                sb.writeVarintField(2, 6);
                msg.writeBytes(1, sb.buffer.toByteArray());
                msg.writeVarintField(3, 1);
                return Unit.INSTANCE;
            }
            case 11: {
                ProtoWriter protoWriter2 = (ProtoWriter) data;

                ProtoWriter protoWriter3 = new ProtoWriter();
                protoWriter3.writeVarintField(1, 3);
                protoWriter3.writeVarintField(2, 6);

                protoWriter2.writeBytes(1, protoWriter3.buffer.toByteArray());
                protoWriter2.writeVarintField(2, 1);

                return Unit.INSTANCE;
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }
}
