package com.xd.sdk.account.model;

import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.common.entities.LoginEntryType;

/**
 * <pre>
 *     desc   : 用户第三方令牌存储
 * </pre>
 */

public interface IAuthorizationPreference {

    /** 清除当前第三方 token */
    void clearCurrentThirdToken();

    /** 清除Token */
    void clearToken(LoginEntryType type);

    /** 获取当前第三方 token */
    SignInToken getCurrentThirdToken();

    /** 获取 token */
    SignInToken getToken(int type);

    /** 保存 token */
    void saveToken(LoginEntryType type, SignInToken token);

    /**
     * Removes every stored token and the current-type marker, not just one login type.
     */
    void clearToken();
}
