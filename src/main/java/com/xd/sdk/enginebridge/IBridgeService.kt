package com.xd.sdk.enginebridge

/**
 * Marker interface for bridge services.
 */
interface IBridgeService
