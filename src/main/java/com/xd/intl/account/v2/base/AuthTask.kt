package com.xd.intl.account.v2.base

import android.app.Fragment
import android.content.Intent
import com.xd.intl.account.v2.domain.model.UnionToken
import io.reactivex.Single

/**
 * 授权任务接口
 */
interface AuthTask {

    /**
     * 授权过程，实现类内部完成必要的传参功能
     * @param fragment 上下文
     * @return 一堆Token
     */
    fun authorize(fragment: Fragment): Single<UnionToken>

    /**
     * Activity授权回调
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
