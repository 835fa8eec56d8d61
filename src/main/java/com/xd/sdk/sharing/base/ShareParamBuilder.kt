package com.xd.sdk.sharing.base

/**
 * Lets a builder start from an existing param to produce a modified copy.
 */
interface ShareParamBuilder<MODEL : ISharePlatformParam, BUILDER : ShareParamBuilder<MODEL, BUILDER>> :
    ShareBuilder<MODEL, BUILDER> {

    /**
     * 从现有对象中读取属性的值
     * @param param 现有对象
     * @return Builder自身
     */
    fun readFrom(param: MODEL?): BUILDER
}
