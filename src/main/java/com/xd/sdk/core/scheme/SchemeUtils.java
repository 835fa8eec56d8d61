/*
 * Declares a final class with no members, so it carries no state or behaviour.
 */
package com.xd.sdk.core.scheme;

public final class SchemeUtils {
}
