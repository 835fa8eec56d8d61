// Stand-in for TapSDK 3's engine bridge (com.tds.common.bridge): the marker interface that every
// service reachable from the game engine implements. Only what this project calls is here.
package com.tds.common.bridge;

public interface IBridgeService {
}
