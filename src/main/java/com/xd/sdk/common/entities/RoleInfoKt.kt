/*
 * Maps role fields to query parameters with null as empty; roleLevel is omitted.
 */
@file:JvmName("RoleInfoKt")

package com.xd.sdk.common.entities

fun RoleInfo.toQueryParameterMap(): Map<String, String> = mapOf(
    "roleId" to (roleId ?: ""),
    "roleName" to (roleName ?: ""),
    "serverId" to (serverId ?: ""),
    "extra" to (extra ?: "")
)
