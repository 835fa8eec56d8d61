/*
 * Builder contract that produces a MODEL, with BUILDER bound to the builder's own type.
 */
package com.xd.sdk.sharing.base

interface ShareBuilder<MODEL, BUILDER : ShareBuilder<MODEL, BUILDER>> {
    /**
     * 创建并返回 MODEL 类
     */
    fun build(): MODEL
}
