/*
 * Holds no members, and its private constructor stops any instance from being made.
 */
package com.xd.sdk.taptap.plus.review;

public final class ReviewResources {
    private ReviewResources() {
    }
}
