// Shared by the channel-reader stand-ins (VasDolly, Kuaishou, ByteDance): the id-value pairs an
// installed APK carries in its APK Signing Block (Android's v2 signing layout), where channel tools
// write the channel. Under Robolectric there is no channel-packed APK, so every lookup gives null.
package standin.apkchannel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class SigningBlock {

    private SigningBlock() {
    }

    /** The installed APK's value under {@code id}, or null when it has none or cannot be read. */
    public static String value(Context context, int id) {
        ApplicationInfo info = context.getApplicationInfo();
        String path = info != null ? info.sourceDir : null;
        if (path == null) {
            return null;
        }
        try {
            return readSigningBlockValue(new File(path), id);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Value of the id-value pair {@code id} of the APK Signing Block, which sits just before the ZIP
     * central directory and ends with the magic "APK Sig Block 42"; null when there is none.
     */
    private static String readSigningBlockValue(File apk, int id) throws IOException {
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < 22) {
                return null;
            }
            byte[] tail = new byte[(int) Math.min(length, 22 + 0xFFFF)];
            file.seek(length - tail.length);
            file.readFully(tail);
            ByteBuffer tailBuffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tail.length - 22; i >= 0; i--) {
                if (tailBuffer.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tailBuffer.getInt(eocd + 16) & 0xFFFFFFFFL;
            if (centralDirOffset < 32 || centralDirOffset > length) {
                return null;
            }
            byte[] footer = new byte[24];
            file.seek(centralDirOffset - 24);
            file.readFully(footer);
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0) {
                return null;
            }
            byte[] pairs = new byte[(int) (blockSize - 24)];
            file.seek(blockStart + 8);
            file.readFully(pairs);
            ByteBuffer pairBuffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (pairBuffer.remaining() >= 12) {
                long pairLength = pairBuffer.getLong();
                if (pairLength < 4 || pairLength > pairBuffer.remaining()) {
                    return null;
                }
                int pairId = pairBuffer.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                pairBuffer.get(value);
                if (pairId == id) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }
}
