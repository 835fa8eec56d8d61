/*
 * Lists the predefined tracking actions, and pairs each one with a string type and an int event
 * code. The type string spells the constant's own name in every case, and the 27 codes cover 0 to
 * 26 once each. Declaration order does not follow the codes, so ordinal() is not the event code;
 * for example PAGE_VIEW is second but has code 3. convertIntToType maps a code back to its
 * constant, and getType supplies the action name that is sent to the tracking library.
 */
package com.xd.ads.subpkg.constant;

public enum XDADsActionType {
    START_APP("START_APP", 0),
    PAGE_VIEW("PAGE_VIEW", 3),
    REGISTER("REGISTER", 20),
    VIEW_CONTENT("VIEW_CONTENT", 21),
    CONSULT("CONSULT", 4),
    ADD_TO_CART("ADD_TO_CART", 22),
    PURCHASE("PURCHASE", 24),
    SEARCH("SEARCH", 5),
    ADD_TO_WISHLIST("ADD_TO_WISHLIST", 6),
    INITIATE_CHECKOUT("INITIATE_CHECKOUT", 23),
    COMPLETE_ORDER("COMPLETE_ORDER", 2),
    DOWNLOAD_APP("DOWNLOAD_APP", 7),
    RATE("RATE", 8),
    RESERVATION("RESERVATION", 9),
    SHARE("SHARE", 1),
    APPLY("APPLY", 10),
    CLAIM_OFFER("CLAIM_OFFER", 11),
    NAVIGATE("NAVIGATE", 12),
    PRODUCT_RECOMMEND("PRODUCT_RECOMMEND", 13),
    LOGIN("LOGIN", 14),
    ON_RESUME("ON_RESUME", 25),
    ON_PAUSE("ON_PAUSE", 26),
    ACCESS_ACCOUNT("ACCESS_ACCOUNT", 18),
    QUEST("QUEST", 16),
    ACCESS_PAYMENT_CHANNEL("ACCESS_PAYMENT_CHANNEL", 17),
    UPDATE_LEVEL("UPDATE_LEVEL", 15),
    USER_UNIQUE_ID("USER_UNIQUE_ID", 19);

    /**
     * Numeric code used by the bridge layer and matched by convertIntToType; it is not the
     * ordinal.
     */
    int event;
    /**
     * Action name that helpers pass on as the logged action string, for example "START_APP".
     */
    String type;

    XDADsActionType(String type, int event) {
        this.type = type;
        this.event = event;
    }

    /**
     * A hand-written switch gives the reverse of the event codes in the constructors, so a new
     * constant needs a matching case here. For example, 17 returns ACCESS_PAYMENT_CHANNEL and 26
     * returns ON_PAUSE.
     */
    public static XDADsActionType convertIntToType(int event) {
        switch (event){
            case 0:
                return START_APP;
            case 1:
                return SHARE;
            case 2:
                return COMPLETE_ORDER;
            case 3:
                return PAGE_VIEW;
            case 4:
                return CONSULT;
            case 5:
                return SEARCH;
            case 6:
                return ADD_TO_WISHLIST;
            case 7:
                return DOWNLOAD_APP;
            case 8:
                return RATE;
            case 9:
                return RESERVATION;
            case 10:
                return APPLY;
            case 11:
                return CLAIM_OFFER;
            case 12:
                return NAVIGATE;
            case 13:
                return PRODUCT_RECOMMEND;
            case 14:
                return LOGIN;
            case 15:
                return UPDATE_LEVEL;
            case 16:
                return QUEST;
            case 17:
                return ACCESS_PAYMENT_CHANNEL;
            case 18:
                return ACCESS_ACCOUNT;
            case 19:
                return USER_UNIQUE_ID;
            case 20:
                return REGISTER;
            case 21:
                return VIEW_CONTENT;
            case 22:
                return ADD_TO_CART;
            case 23:
                return INITIATE_CHECKOUT;
            case 24:
                return PURCHASE;
            case 25:
                return ON_RESUME;
            case 26:
                return ON_PAUSE;
            // Any code not listed, whether negative or above 26, falls back to VIEW_CONTENT
            // instead of throwing or returning null.
            default:
                return VIEW_CONTENT;
        }
    }

    public int getEvent() {
        return event;
    }

    public String getType() {
        return type;
    }
}
