/*
 * Flattens a RoleInfo into a four-entry string map for query parameters, writing each null field
 * as an empty string.
 */
package com.xd.intl.account.v2.entity

internal fun RoleInfo.toQueryParameterMap(): Map<String, String> {
    val roleId = roleId.orEmpty()
    val roleName = roleName.orEmpty()
    val serverId = serverId.orEmpty()
    val extra = extra.orEmpty()
    return mapOf(
            "roleId" to roleId,
            "roleName" to roleName,
            "serverId" to serverId,
            "extra" to extra
    )
}
