package com.xd.sdk.core.disklrucache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtil {
    private IoUtil() {
    }

    /**
     * Writes the whole stream into file, replacing what it held. The stream is left open for its
     * owner to close.
     */
    public static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
