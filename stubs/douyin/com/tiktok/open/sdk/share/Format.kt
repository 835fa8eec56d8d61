// Stand-in for TikTok's Share Kit (com.tiktok.open.sdk.share): how TikTok opens the shared media.
package com.tiktok.open.sdk.share

enum class Format { DEFAULT }
