/*
 * Keeps one manager per broadcast ID in a static map, and each manager holds at most one receiver,
 * which sendBroadcast calls directly on the caller's thread.
 */
package com.xd.intl.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {

    private BroadcastReceiver receiver;

    private SimpleLocalBroadcastManager() {
    }

    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    /**
     * Synchronized so the check and the put run as one step, and two callers with the same ID
     * always get the same instance.
     */
    public synchronized static SimpleLocalBroadcastManager getBroadCastManager(String broadcastId) {
        if (broadcastManagerMap.containsKey(broadcastId)) {
            return broadcastManagerMap.get(broadcastId);
        }
        SimpleLocalBroadcastManager broadcastManager = new SimpleLocalBroadcastManager();
        broadcastManagerMap.put(broadcastId, broadcastManager);
        return broadcastManager;
    }

    public synchronized static void removeBroadCastManager(String broadcastId) {
        // Only drops the map entry; existing references and their receiver keep working, and a
        // later get creates a fresh manager.
        broadcastManagerMap.remove(broadcastId);
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        // Registering replaces any earlier receiver rather than adding a second one.
        this.receiver = receiver;
    }

    public void sendBroadcast(int action) {
        if (receiver != null) {
            // Receivers never get a null extraData from this overload.
            Map<String, Object> map = new HashMap<>();
            receiver.onReceive(action, map);
        }
    }

    public void sendBroadcast(int action, Map<String, Object> map) {
        if (receiver != null) {
            receiver.onReceive(action, map);
        }
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    public interface BroadcastReceiver {
        void onReceive(int action, Map<String, Object> extraData);
    }
}
