/*
 * Builds MAC-style authorization header values and hex MD5 digests for signing requests.
 * createToken turns a millisecond timestamp into seconds and draws a 9-character alphanumeric
 * nonce through random with the shared SecureRandom. It then signs a newline-joined request
 * description with HMAC-SHA1 and formats everything into one header string. md5 depends on
 * encodeHex for its lowercase hex output. random's surrogate-pair branches only run when the
 * requested code range reaches the surrogate block.
 */
package com.xd.sdk.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import com.xd.sdk.core.log.XDLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {
    /**
     * SecureRandom source shared by every nonce draw in createToken; it is passed as random's last
     * argument.
     */
    private static final Random random = new SecureRandom();
    /**
     * Lowercase hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * ts is in milliseconds and is truncated to seconds, e.g. 1234567 becomes 1234; that seconds
     * value goes into both the signed text and the header. Returns null if anything in signing
     * throws, for example when key is null.
     */
    public static String createToken(String method, String requestUri, String host, int port, String id, String key, long ts) {
        long cts = ts / 1000L;
        // count 9, start and end 0, and letters and numbers set select codes 32 to 122 and keep
        // only letters and digits, so the nonce is 9 characters from 0-9, A-Z and a-z.
        String nonce = random(9, 0, 0, true, true, (char[])null, random);
        // Six fields, each followed by a newline including the last, so the text always ends in a
        // newline.
        String raw = cts + "\n" + nonce + "\n" + method + "\n" + requestUri + "\n" + host + "\n" + port + "\n";

        try {
            // Key bytes come from the platform default charset, while the signed text is encoded
            // as UTF-8.
            SecretKey secret = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac2 = Mac.getInstance("HmacSHA1");
            mac2.init(secret);
            byte[] digest = mac2.doFinal(raw.getBytes(StandardCharsets.UTF_8));
            // Flag 2 is Base64.NO_WRAP, so the 20-byte SHA-1 MAC becomes a 28-character string
            // with no line break inside the quoted header value.
            byte[] mac3 = Base64.encode(digest, 2);
            // Result looks like MAC id="a",ts="1234",nonce="Xy3...",mac="...", with every value in
            // double quotes and no spaces after commas.
            return "MAC id=\"" + id + "\"" + ",ts=\"" + cts + "\"" + ",nonce=\"" + nonce + "\"" + ",mac=\"" + new String(mac3, StandardCharsets.UTF_8) + "\"";
        } catch (Exception e) {
            XDLogger.e("sign create error: " + e);
            return null;
        }
    }

    /**
     * Writes two chars per byte, high nibble first: byte 0x3f gives '3','f', and byte -1 gives
     * 'f','f' because the masks with 240 and 15 discard the sign bits. i advances twice per pass,
     * once in the body and once in the for update, while j walks the input.
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length * 2;
        char[] out = new char[l];
        int i = 0;

        for (int j = 0; i < l; ++i) {
            out[i++] = HEX_CHARS[(240 & data[j]) >>> 4];
            out[i] = HEX_CHARS[15 & data[j]];
            ++j;
        }

        return out;
    }

    /**
     * Returns "" for null or empty input and when MD5 is unavailable; otherwise it returns 32
     * lowercase hex chars for the 16-byte digest of the UTF-8 bytes.
     */
    public static String md5(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5"); // MD5
                byte[] result = mDigest.digest(url.getBytes(StandardCharsets.UTF_8));
                return new String(encodeHex(result));
            } catch (NoSuchAlgorithmException e) {
                XDLogger.e("sign md5 error: " + e);
                return "";
            }
        }
    }

    /**
     * Builds count characters from codes start to end-1, or from chars at those indices when chars
     * is given. A draw that fails the letters/numbers filter is repeated. When start and end are
     * both 0, the range becomes 32..122 if either flag is set, else start 0 and end
     * Integer.MAX_VALUE. gap must be positive or nextInt throws IllegalArgumentException.
     */
    public static String random(int count, int start, int end, boolean letters, boolean numbers, char[] chars, Random random) {
        if (count == 0) {
            return "";
        } else {
            if (count < 0) {
                throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
            }

            if (start == 0 && end == 0) {
                if (letters || numbers) {
                    end = 123;
                    start = 32;
                } else {
                    end = Integer.MAX_VALUE;
                    start = 0;
                }
            }

            char[] buffer = new char[count];
            int gap = end - start;

            // fills the buffer from the end towards the start
            while (true) {
                // index is the slot to fill next; count is how many leading slots are still empty,
                // so count 0 means the buffer is complete.
                int index = count - 1;
                if (count == 0) {
                    return new String(buffer);
                }

                char ch;
                if (chars == null) {
                    ch = (char) (random.nextInt(gap) + start);
                } else {
                    ch = chars[random.nextInt(gap) + start];
                }

                // With neither flag set, every draw is accepted; a rejected draw leaves count
                // unchanged, so the loop simply draws again.
                if (letters && Character.isLetter(ch) || numbers && Character.isDigit(ch) || !letters && !numbers) {
                    if (ch >= '\udc00' && ch <= '\udfff') {
                        // low surrogate: put a random high surrogate in front of it
                        if (index == 0) {
                            // At index 0 there is no slot left for the partner of the pair, so the
                            // draw is discarded and repeated.
                            continue;
                        }
                        buffer[index] = ch;
                        // A pair uses two slots, index-1 and index: with count 5, slots 3 and 4
                        // are filled and count becomes 3.
                        count -= 2;
                        // 55296 is 0xD800, so this yields a high surrogate in 0xD800..0xD87F ahead
                        // of the drawn low surrogate.
                        buffer[count] = (char) (random.nextInt(128) + 55296);
                        continue;
                    }
                    if (ch >= '\ud800' && ch <= '\udb7f') {
                        // high surrogate: put a random low surrogate after it
                        if (index == 0) {
                            continue;
                        }
                        // 56320 is 0xDC00, so the partner is a low surrogate in 0xDC00..0xDC7F,
                        // placed after the drawn high surrogate.
                        buffer[index] = (char) (random.nextInt(128) + 56320);
                        count -= 2;
                        buffer[count] = ch;
                        continue;
                    }
                    if (ch >= '\udb80' && ch <= '\udbff') {
                        // private use high surrogate, skip it
                        continue;
                    }
                    // Ordinary character: store it and shrink the unfilled prefix by one.
                    buffer[index] = ch;
                    count = index;
                }
            }
        }
    }
}
