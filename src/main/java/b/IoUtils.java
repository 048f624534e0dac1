package b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class IoUtils {
    private IoUtils() {
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    // A read-only set that keeps the order of the elements.
    public static Set setOf(Object[] elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    // Copies all of in to out and returns the number of bytes copied.
    public static long copyTo(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }
}
