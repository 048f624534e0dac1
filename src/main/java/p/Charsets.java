/*
 * Resolves standard charsets by name once, while the class initialises, and exposes the UTF-8 one
 * as a shared constant.
 */
package p;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only UTF-8 is kept, in UTF_8. Each forName call throws if its charset is unsupported, which would
 * fail class initialisation.
 */
public abstract class Charsets {
    public static final Charset UTF_8;

    static {
        // Charset.forName accepts aliases and ignores case, and all six names here are charsets
        // the Java platform must support.
        Charset forName = Charset.forName("UTF-8");
        // A null result would throw here, before UTF_8 is assigned.
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        UTF_8 = forName;
        Charset forName2 = Charset.forName("UTF-16");
        Intrinsics.checkNotNullExpressionValue(forName2, "forName(...)");
        Charset forName3 = Charset.forName("UTF-16BE");
        Intrinsics.checkNotNullExpressionValue(forName3, "forName(...)");
        Charset forName4 = Charset.forName("UTF-16LE");
        Intrinsics.checkNotNullExpressionValue(forName4, "forName(...)");
        Charset forName5 = Charset.forName("US-ASCII");
        Intrinsics.checkNotNullExpressionValue(forName5, "forName(...)");
        Charset forName6 = Charset.forName("ISO-8859-1");
        Intrinsics.checkNotNullExpressionValue(forName6, "forName(...)");
    }
}
