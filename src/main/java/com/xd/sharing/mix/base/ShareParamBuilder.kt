package com.xd.sharing.mix.base

/**
 * 分享参数建造者接口
 */
interface ShareParamBuilder<MODEL: ISharePlatformParam?, BUILDER : ShareParamBuilder<MODEL, BUILDER>> : ShareBuilder<MODEL, BUILDER> {
    /**
     * 将ISharePlatformParam对象中的值传入建造者内
     */
    fun readFrom(model: MODEL?): BUILDER
}
