/*
 * Declares an empty final class with no fields or methods.
 */
package com.xd.sdk.core.disklrucache;

public final class DiskLruCacheSupport {
}
