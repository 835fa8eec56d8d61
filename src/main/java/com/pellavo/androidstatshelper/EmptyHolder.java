/*
 * A final class with no fields or methods.
 */
package com.pellavo.androidstatshelper;

public final class EmptyHolder {
}
