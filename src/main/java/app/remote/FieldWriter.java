/*
 * Writes a nested message into the given writer. The two ints become varint fields 1 and 2 of a
 * fresh inner writer, and that writer's buffered bytes are then written as bytes field 10.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FieldWriter implements Function1 {
   private final int first;
   private final int second;

   public FieldWriter(int first, int second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke(Object o) {
      ProtoWriter writer = (ProtoWriter) o;
      ProtoWriter inner = new ProtoWriter();
      inner.writeVarintField(1, this.first);
      inner.writeVarintField(2, this.second);
      byte[] bytes = inner.buffer.toByteArray();
      writer.writeBytes(10, bytes);
      return Unit.INSTANCE;
   }
}
