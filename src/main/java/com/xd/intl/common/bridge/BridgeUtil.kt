/*
 * Turns an XDGUser and an XDGError into JSON strings for a bridge layer by building nested Kotlin
 * maps and passing them to BridgeJsonHelper.object2JsonString. constructorUserForBridge wraps both
 * in one envelope whose "user" and "error" keys are each optional. convertUserJsonString4Bridge
 * serializes the user map by itself. Both functions build the same user shape, so a field added or
 * renamed in one must be changed in the other too. @JvmStatic lets Java callers use them without
 * going through the INSTANCE field.
 */
package com.xd.intl.common.bridge

import com.tds.common.bridge.utils.BridgeJsonHelper
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser

object BridgeUtil {

    /**
     * 将java map 对象转换为js可识别的json字符串
     *  { user: {}, error: {}}
     */
    @JvmStatic
    fun constructorUserForBridge(xdgUser: XDGUser?, xdgError: XDGError?) : String? {
        // The initial capacity is 2 because at most the "user" and "error" keys are put; with both
        // arguments null, an empty map goes to the helper.
        val userResultMap = HashMap<String, Any?>(2)
        // A null user leaves the "user" key out instead of mapping it to null. boundAccounts falls
        // back to an empty list so the field is always a list. When accessToken is null, the
        // "token" map is still present with every value null.
        xdgUser?.let { user ->
            userResultMap["user"] = mapOf(
                "userId" to user.id,
                "name" to user.name,
                "loginType" to user.loginTypeEntryName,
                "nickName" to user.nickName,
                "avatar" to user.avatar,
                "boundAccounts" to (user.boundAccounts ?: emptyList<String>()),
                "token" to mapOf(
                    "kid" to user.accessToken?.kid,
                    "accessToken" to user.accessToken?.kid,
                    "tokenType" to user.accessToken?.tokenType,
                    "macKey" to user.accessToken?.macKey,
                    "macAlgorithm" to user.accessToken?.macAlgorithm
                )
            )
        }
        // The error's message and errorDataMap are renamed to "error_msg" and "extra_data" in the
        // output.
        xdgError?.let { error ->
            userResultMap["error"] = mapOf(
                 "code" to error.code,
                 "error_msg" to error.message,
                 "extra_data" to error.errorDataMap
            )
        }
       return BridgeJsonHelper.object2JsonString(userResultMap)
    }

    /**
     * 将Xdg中的用户对象转换为rn中的对象输出json字符串
     */
    @JvmStatic
    fun convertUserJsonString4Bridge(xdgUser: XDGUser?) : String? {
        // A null user returns null without calling the helper, unlike constructorUserForBridge,
        // which always serializes.
        return xdgUser?.let {
            return@let BridgeJsonHelper.object2JsonString(mapOf(
                "userId" to it.id,
                "name" to it.name,
                "loginType" to it.loginTypeEntryName,
                "nickName" to it.nickName,
                "avatar" to it.avatar,
                "boundAccounts" to (it.boundAccounts ?: emptyList<String>()),
                "token" to mapOf(
                    // 票据标识ID
                    "kid" to it.accessToken?.kid,
                    // 票据
                    "accessToken" to it.accessToken?.kid,
                    // 令牌类型
                    "tokenType" to it.accessToken?.tokenType,
                    // Mac 秘钥
                    "macKey" to it.accessToken?.macKey,
                    // Mac 算法
                    "macAlgorithm" to it.accessToken?.macAlgorithm
                )
            ))
        }
    }

}
