/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.xd.sdk.core.utils;

public final class EmptyUtilsMarkerB {

}
