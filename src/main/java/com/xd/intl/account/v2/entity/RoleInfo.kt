/*
 * Immutable holder for a player's role data: role ID, role name, server ID and an extra string. It
 * is built in code through a fluent Builder, or rebuilt from a Parcel by CREATOR. Both
 * constructors fill the same four nullable fields. writeToParcel and the Parcel constructor must
 * keep the same field order so that a round trip puts each value back in its own field.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * 游戏里玩家的角色信息
 */
class RoleInfo : Parcelable {
    /**
     * 角色 ID
     */
    val roleId: String?

    /**
     * 角色名
     */
    val roleName: String?

    /**
     * 区服 ID
     */
    val serverId: String?

    /**
     * 扩展信息
     */
    val extra: String?

    constructor(parcel: Parcel) {
        // Reads in the same order writeToParcel writes (roleId, roleName, serverId, extra);
        // changing one side without the other swaps values between fields.
        roleId = parcel.readString()
        roleName = parcel.readString()
        serverId = parcel.readString()
        extra = parcel.readString()
    }

    /**
     * Private, so code outside the Parcel path gets instances only from Builder.build, which
     * copies the builder's values at that moment.
     */
    private constructor(builder: Builder) {
        roleId = builder.roleId
        roleName = builder.roleName
        serverId = builder.serverId
        extra = builder.extra
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeString(serverId)
        parcel.writeString(extra)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleInfo> = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        fun build(): RoleInfo {
            return RoleInfo(this)
        }

        /**
         * 角色 ID
         */
        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        /**
         * 角色名
         */
        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        /**
         * 区服 ID
         */
        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        /**
         * 扩展信息
         */
        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }

        /**
         * Fields never set stay null; build can be called more than once, and each call takes a
         * snapshot of the current values.
         */
        internal var roleId: String? = null
        internal var roleName: String? = null
        internal var serverId: String? = null
        internal var extra: String? = null
    }
}
