/*
 * Returns a random UUID as 32 hex digits by removing the four hyphens from its standard text form.
 */
package com.pellavo.androidstatshelper;

import java.util.UUID;

public class UuidHelper {

    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        String uuidAsString = uuid.toString();
        Logger2.logInfo("XDPerfUtils", "uuid: " + uuid.toString());
        return uuidAsString.replace("-", "");
    }
}
