/*
 * Final class with only a private constructor, so it can never be instantiated.
 */
package com.xd.sdk.announcement;

public final class AnnouncementResources {

    private AnnouncementResources() {
    }
}
