/*
 * Collects initialization parameters through a fluent builder, since the constructor is private.
 * Each setter stores one value and returns the same builder for chaining, and build() then passes
 * the current values to a new InitParams.
 */
package com.xd.sdk.common.data.model

import org.json.JSONObject

class InitParams private constructor(
    val lang: Int?,
    val channelName: String,
    val packageType: PackageType,
    val gamePhase: String,
    val dbProperties: JSONObject?
) {

    companion object {

        /**
         * JvmStatic lets Java callers write InitParams.newBuilder() instead of going through
         * Companion.
         */
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder() {

        /**
         * Stays null unless setLanguage is called.
         */
        private var lang: Int? = null

        private var channelName: String? = ""

        // 打包类型
        private var packageType : PackageType = PackageType.Normal

        // 游戏阶段
        private var gamePhase: String? = ""

        private var dbProperties: JSONObject? = null

        fun setLanguage(lang: Int): Builder {
            this.lang = lang
            return this
        }

        fun setChannelName(channel: String?): Builder {
            this.channelName = channel
            return this
        }

        fun setPackageType(packageType : PackageType ): Builder {
            this.packageType = packageType
            return this
        }

        fun setGamePhase(gamePhase: String?):Builder {
            this.gamePhase = gamePhase
            return this
        }

        fun setDBProperties(dbProperties: JSONObject?):Builder {
            this.dbProperties = dbProperties
            return this
        }

        fun build(): InitParams {
            // A null channel name or game phase becomes an empty string here, so those fields are
            // never null.
            return InitParams(lang, channelName ?: "", packageType, gamePhase ?: "", dbProperties)
        }
    }
}
