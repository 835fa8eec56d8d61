/*
 * Describes a player role that cannot be changed after creation and is made either through a
 * chained Builder or by reading a Parcel. Callers get a Builder from newBuilder(), call any
 * setters in any order, then call build(); strings never set stay null and the level stays 0.
 * Parceling writes the five fields in one fixed order, and CREATOR reads them back in that same
 * order.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

class RoleInfo : Parcelable {
    /** 角色 ID  */
    val roleId: String?

    /** 角色名  */
    val roleName: String?

    /** 角色等级  */
    val roleLevel: Int

    /** 区服  */
    val serverId: String?

    /** 额外参数  */
    val extra: String?

    private constructor(builder: Builder) {
        this.roleId = builder.roleId
        this.roleName = builder.roleName
        this.roleLevel = builder.roleLevel
        this.serverId = builder.serverId
        this.extra = builder.extra
    }

    /**
     * The reads must follow writeToParcel's order exactly: string, string, int, string, string.
     */
    constructor(`in`: Parcel) {
        this.roleId = `in`.readString()
        this.roleName = `in`.readString()
        this.roleLevel = `in`.readInt()
        this.serverId = `in`.readString()
        this.extra = `in`.readString()
    }

    /**
     * Changing this order, or adding a field here, also requires the same change in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.roleId)
        dest.writeString(this.roleName)
        dest.writeInt(this.roleLevel)
        dest.writeString(this.serverId)
        dest.writeString(this.extra)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder {
        internal var roleId: String? = null
        internal var roleName: String? = null
        /**
         * A role built without setRoleLevel gets level 0.
         */
        internal var roleLevel: Int = 0
        internal var serverId: String? = null
        internal var extra: String? = null

        fun setRoleId(roleId: String?): Builder {
            this.roleId = roleId
            return this
        }

        fun setRoleName(roleName: String?): Builder {
            this.roleName = roleName
            return this
        }

        fun setRoleLevel(roleLevel: Int): Builder {
            this.roleLevel = roleLevel
            return this
        }

        fun setServerId(serverId: String?): Builder {
            this.serverId = serverId
            return this
        }

        fun setExtra(extra: String?): Builder {
            this.extra = extra
            return this
        }

        /**
         * The values are copied into read-only fields, so changing the Builder afterwards leaves
         * this RoleInfo unchanged.
         */
        fun build(): RoleInfo {
            return RoleInfo(this)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoleInfo> = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(`in`: Parcel): RoleInfo {
                return RoleInfo(`in`)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls<RoleInfo>(size)
            }
        }

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
