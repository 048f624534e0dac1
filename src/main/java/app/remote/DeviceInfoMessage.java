/*
 * Message-body writer whose kind picks one nesting level of a device-description message. Kind 0
 * puts a kind 1 body in field 1; kind 1 writes 615 in field 1 and puts a kind 2 body in field 2.
 * Kind 2 fills fields 1 to 6 with the device model, manufacturer, fixed values and the activity's
 * package name. Invoking kind 0 therefore writes all three levels in one call.
 */
package app.remote;

import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfoMessage implements Function1 {
    public final int kind;
    public final ConnectionManager app;

    public DeviceInfoMessage(ConnectionManager connectionManager, int kind) {
        this.kind = kind;
        this.app = connectionManager;
    }

    @Override
    public final Object invoke(final Object o) {
        final int kind = this.kind;
        final ProtoWriter writer = (ProtoWriter) o;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(writer, "$this$send");
                // Each nested writer gets the same ConnectionManager, so the innermost level can
                // read app.activity.
                writer.writeMessage(1, new DeviceInfoMessage(this.app, 1));
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(writer, "$this$msg");
                writer.writeVarintField(1, 615);
                writer.writeMessage(2, new DeviceInfoMessage(this.app, 2));
                return Unit.INSTANCE;
            default: {
                Intrinsics.checkNotNullParameter(writer, "$this$msg");
                // Build.MODEL and Build.MANUFACTURER come from the Android platform at run time,
                // and checkNotNullExpressionValue throws if either is null.
                final String model = Build.MODEL;
                Intrinsics.checkNotNullExpressionValue(model, "MODEL");
                writer.writeString(1, model);
                final String manufacturer = Build.MANUFACTURER;
                Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
                writer.writeString(2, manufacturer);
                writer.writeVarintField(3, 1);
                writer.writeString(4, "1");
                final String packageName = this.app.activity.getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                writer.writeString(5, packageName);
                writer.writeString(6, "1.0");
                return Unit.INSTANCE;
            }
        }
    }
}
