/*
 * Delivers int-coded events with a parameter map to a single callback within the process, through
 * named managers. getBroadCastManager returns one shared instance per key, and registerReceiver
 * sets that instance's single receiver. sendBroadcast calls the receiver directly and
 * synchronously on the sender's thread; with no receiver, the event is dropped.
 */
package com.xd.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {

    /**
     * Holds one manager per key; the map rejects a null key with NullPointerException.
     */
    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    private BroadcastReceiver receiver;

    private SimpleLocalBroadcastManager() {
    }

    /**
     * 获取广播管理器
     */
    public synchronized static SimpleLocalBroadcastManager getBroadCastManager(String key) {
        // Synchronized, so two first calls with the same key get the same instance rather than
        // two.
        if (broadcastManagerMap.containsKey(key)) {
            return broadcastManagerMap.get(key);
        } else {
            SimpleLocalBroadcastManager localBroadcastManager = new SimpleLocalBroadcastManager();
            broadcastManagerMap.put(key, localBroadcastManager);
            return localBroadcastManager;
        }

    }

    /**
     * 移除管理器
     */
    public synchronized static void removeBroadCastManager(String key) {
        // Callers still holding the removed instance keep its receiver; the next get for the key
        // creates a fresh manager with no receiver.
        broadcastManagerMap.remove(key);

    }

    /**
     * 注册广播
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        // Replaces any earlier receiver, since only one is held at a time.
        this.receiver = receiver;
    }


    /**
     * 发送本地广播
     *
     * @param action 接收事件
     */
    public void sendBroadcast(int action) {
        // Copying the field first stops a concurrent unRegisterReceiver from nulling it between
        // the check and the call.
        BroadcastReceiver receiver = this.receiver;
        if (receiver != null) {
            // A new empty HashMap is passed, so the receiver never gets null here.
            receiver.onReceive(action, new HashMap<String, Object>());
        }
    }

    /**
     * 解除注册
     */
    public void unRegisterReceiver() {
        this.receiver = null;
    }

    /**
     * 发送本地广播
     *
     * @param action 接收事件
     */
    public void sendBroadcast(int action, Map<String, Object> map) {
        BroadcastReceiver receiver = this.receiver;
        if (receiver != null) {
            // The map is handed over as given, possibly null, and is not copied.
            receiver.onReceive(action, map);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int action, Map<String, Object> params);
    }
}
