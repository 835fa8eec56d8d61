/*
 * Collects game analytics events and routes each one to up to two destinations: the TapDB SDK,
 * when configuration enables it, and a service named "XDThirdTrack" reached through
 * IscServiceManager. The public track methods put their arguments into a map under the keys in
 * DefaultTrackEvent, and each ends in trackEvent(key, map). trackEvent drops events until init has
 * read the configuration. After that it passes the event to tapDBRealTrack, which maps known event
 * names to specific TapDB calls, and then forwards the same name and map to the third-party
 * service. The single instance comes from getInstance.
 */
package com.xd.intl.common.tracker;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XDGTrackerManager {

    /**
     * Set once by init and never cleared; while it is false, every trackEvent call is dropped with
     * an error log.
     */
    private boolean initialized = false;
    /**
     * Copied from configuration in init, and decides whether trackEvent also feeds TapDB.
     */
    private boolean enableTapDB = false;

    public interface TapLoginDelegate {
        void setUser(String userId, String userName, int type);
    }

    /**
     * Event names and parameter keys shared by the public track methods and tapDBRealTrack.
     * tapDBRealTrack matches these exact strings to pick a TapDB call, so changing a value here
     * changes how that event is routed.
     */
    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";

        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";
        public static final String TRACK_KEY_PRICE = "tds_key_price";
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";
    }

    /**
     * The level is stored boxed as an Integer and the other values as Strings, which are the types
     * tapDBRealTrack casts them to before copying them into TapDB's name, server and level.
     */
    public void trackUser(String roleId, String name, String serverId, int roomLevel) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        parameters.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, name);
        parameters.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        parameters.put(DefaultTrackEvent.TRACK_KEY_LEVEL, roomLevel);

        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, parameters);
    }

    /**
     * In TapDB this event becomes TapDB.setUser with the given id rather than a tracked event.
     */
    public void trackUser(String userId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);

        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, parameters);
    }

    /**
     * Does nothing when no user is logged in; otherwise it sends the same event as
     * trackUser(String), using the current user's id.
     */
    public void trackUser() {
        XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdUser != null) {
            Map<String, Object> parameters = Collections.singletonMap(DefaultTrackEvent.TRACK_KEY_USER_ID, xdUser.getId());
            trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, parameters);
        }
    }

    /**
     * No TapDB branch matches this name, so TapDB receives it as a generic event with an empty
     * JSON object.
     */
    public void trackAchievement() {
        Map<String, Object> parameters = new HashMap<>();
        this.trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT, parameters);
    }


    public void trackPaymentSuccess(String productId, String price, String orderId, String currency) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productId);
        parameters.put(DefaultTrackEvent.TRACK_KEY_PRICE, price);
        parameters.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        parameters.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, parameters);
    }

    /**
     * @param orderId    订单id
     * @param productId  产品id
     * @param revenue    支付金额
     * @param currency   币种
     * @param quantity   购买数量
     */
    public void trackPurchaseEvent(String orderId, String productId,
                                   String revenue, String currency, String quantity) {
        // These keys are not in DefaultTrackEvent, and tapDBRealTrack skips this event name, so
        // this purchase only reaches the third-party service.
        Map<String, Object> map = new HashMap<>();
        map.put("xdg_key_order_id", orderId);
        map.put("xdg_key_product_id", productId);
        map.put("xdg_key_revenue", revenue);
        map.put("xdg_key_currency", currency);
        map.put("xdg_key_quantity", quantity);
        trackEvent("TDSG_ADJ_REVENUE", map);
    }

    public void eventCompletedTutorial() {
        Map<String, Object> parameters = new HashMap<>();
        this.trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, parameters);
    }

    public void eventCreateRole() {
        Map<String, Object> parameters = new HashMap<>();
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, parameters);
    }

    public void trackEvent(String key) {
        this.trackEvent(key, new HashMap<>());
    }

    /**
     * Both destinations receive the same map instance, TapDB first and then the third-party
     * service; a failure of the service call is logged as a warning and not rethrown.
     */
    public void trackEvent(String key, final Map<String, Object> maps) {
        if (!initialized) {
            XDLogger.e("trackerManager not initialized");
            return;
        }

        if (enableTapDB) {
            tapDBRealTrack(key, maps);
        }

        try {
            IscServiceManager.service("XDThirdTrack")
                    .method("trackThirdEvent").call(key, maps);
        } catch (IscException ignore) {
            XDLogger.w("track third event error: " + ignore.getMessage());
        }
    }

    /**
     * Must run before any event is tracked; a second call only logs a warning, so a configuration
     * change after the first call is not picked up.
     */
    public void init() {
        if (initialized) {
            XDLogger.w("TrackManager init should called only once!");
            return;
        }

        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // TapDB stays disabled when the configuration or its tap SDK section is missing.
        boolean enableTapDB = xdConfig != null && xdConfig.tapSdkConfig != null && xdConfig.tapSdkConfig.tapDBConfig.enable;
        this.enableTapDB = enableTapDB;

        initialized = true;
    }

    /**
     * Forwarded straight to the third-party service without checking init; service errors are only
     * logged.
     */
    public void setAFCustomerId(String appsCustomerId) {
        try {
            IscServiceManager.service("XDThirdTrack").method("setAFCustomerId").call(appsCustomerId);
        } catch (IscException e) {
            XDLogger.w("setAFCustomerId error: " + e.getMessage());
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class, and the JVM's
     * class initialization runs that creation once.
     */
    private static class TrackerManagerHolder {
        public static XDGTrackerManager INSTANCE = new XDGTrackerManager();
    }

    public static XDGTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    private XDGTrackerManager() { }

    /**
     * Turns one event into TapDB calls by name. User events set TapDB's user profile and payment
     * success becomes a charge. Tutorial completion, role creation and the revenue event are not
     * sent, and every other name is sent as a custom event.
     */
    private void tapDBRealTrack(String eventName, final Map<String, Object> maps) {
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            Object userIdObject = maps.get(DefaultTrackEvent.TRACK_KEY_USER_ID);
            // A map without a user id passes the text "null" here, because String.valueOf turns a
            // null reference into that string.
            TapDB.setUser(String.valueOf(userIdObject));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            try {
                // Each value is read and cast before its key is checked. A value of the wrong type
                // throws, is caught below and stops the remaining setters. A key that is absent
                // leaves that TapDB field unchanged.
                String roleName = (String) maps.get(DefaultTrackEvent.TRACK_KEY_ROLE_NAME);
                if (maps.containsKey(DefaultTrackEvent.TRACK_KEY_ROLE_NAME)) {
                    TapDB.setName(roleName);
                }
                String serverId = (String) maps.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID);
                if (maps.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    TapDB.setServer(serverId);
                }
                Integer level = (Integer) maps.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                if (maps.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    TapDB.setLevel(level);
                }
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // ignore because no place in TapDB

        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // ignore because no place in TapDB

        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                String orderId = (String) maps.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID);
                String productId = (String) maps.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID);
                String price = (String) maps.get(DefaultTrackEvent.TRACK_KEY_PRICE);
                String currency = (String) maps.get(DefaultTrackEvent.TRACK_KEY_CURRENCY);
                // The price string is parsed and scaled by 100 into a long, so "12.5" becomes
                // 1250. A null or non-numeric price throws and is logged, and no charge is
                // recorded.
                TapDB.onCharge(
                        orderId,
                        productId,
                        (long) (Float.parseFloat(price) * 100),
                        currency,
                        "");
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
        } else if ("TDSG_ADJ_REVENUE".equals(eventName)) {
            // ignore
        } else {
            // When the map is null or cannot be converted, j stays null and the event is still
            // sent to TapDB without properties.
            JSONObject j = null;
            try {
                if (maps != null) {
                    j = new JSONObject(maps);
                }
            } catch (Exception e) {
                XDLogger.e("TapDB trackEvent parse map error: " + e.getMessage());
            }
            TapDB.trackEvent(eventName, j);
        }
    }

}
