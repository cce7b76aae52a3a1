/*
 * Holds the program's shared constant values as static finals, with no methods and no mutable
 * state: a BigDecimal of one hundred, request parameter names, REST path templates, preference
 * file names and keys, a printer URL template, broadcast action names, extra keys and a payment
 * URI template. Many strings carry java.util.Formatter specifiers. Each such template must be
 * filled with arguments in exactly the order and of exactly the types its specifiers list. A wrong
 * type fails at format time, while a wrong order formats silently into a different path.
 */
package com.garbevia.bestring.utils;

import java.math.BigDecimal;

/**
 * Every member is a public static final field, so values are read straight from the class, with no
 * instance and no setup order. Changing a path or key string changes what every caller sends or
 * reads.
 */
public class Constants {

    /**
     * Built from an int, so it has scale 0. Because equals compares scale, new
     * BigDecimal("100.00").equals(this) is false while compareTo returns 0. Dividing by it always
     * terminates, so no rounding mode is needed: new
     * BigDecimal("1234").divide(BIG_DECIMAL_HUNDRED) gives 12.34.
     */
    public static final BigDecimal BIG_DECIMAL_HUNDRED = new BigDecimal(100);

    /**
     * These first three values are written as HTTP-style header names with an X- prefix, while the
     * names that follow are bare lowercase keys.
     */
    public static final String API_PARAM_USERNAME = "X-Auth-Username";
    public static final String API_PARAM_PASSWORD = "X-Auth-Password";
    public static final String API_PARAM_TABLET = "X-Auth-Tablet";
    public static final String API_PARAM_ORDER = "order";
    public static final String API_PARAM_ORDER_ID = "orderId";
    public static final String API_PARAM_VOID_REASON = "reason";

    public static final String API_PARAM_BATCH = "batch";

    /**
     * Each API_PATH value starts with a slash and holds no scheme or host. The version segment is
     * part of each fixed string, so moving one endpoint to another version means editing only its
     * own constant.
     */
    public static final String API_PATH_CHECK_STATUS = "/api/v1/checkStatus";
    /**
     * %d needs an integral argument such as int or Long, and a String passed there throws
     * IllegalFormatConversionException. For example, String.format(API_PATH_COMPANY_LOGIN, 42L)
     * gives "/api/v3/companies?tabletId=42".
     */
    public static final String API_PATH_COMPANY_LOGIN = "/api/v3/companies?tabletId=%d";
    /**
     * Arguments are consumed left to right, so the company id comes first and the location group
     * id second. Swapping them still formats without error but yields a different path.
     */
    public static final String API_PATH_LOCATIONS = "/api/v2/companies/%d/locations?locationGroupId=%d";
    public static final String API_PATH_MENUS = "/api/v5/companies/%d/menus?locationGroupId=%d";
    public static final String API_PATH_USERS = "/api/v2/companies/%d/users?locationGroupId=%d";
    /**
     * Takes five arguments in order. The last is %s, unlike the integral ids before it, so it
     * accepts any object, and a null prints as the text "null".
     */
    public static final String API_PATH_SYNC_MENU = "/api/v5/companies/%d/menus/%d?locationGroupId=%d&locationId=%d&userId=%s";
    /**
     * String.format does no URL encoding, so the lastUpdate text goes into the query exactly as
     * given. A plus sign or space is not escaped here.
     */
    public static final String API_PATH_SYNC_USERS = "/api/v2/companies/%d/users?locationGroupId=%d&lastUpdate=%s";
    public static final String API_PATH_SYNC_LOCATION_GROUPS = "/api/v2/companies/%d";
    public static final String API_PATH_UPLOAD_ORDER = "/api/v2/orders";
    public static final String API_PATH_UPLOAD_LOGS = "/api/v2/logs";
    public static final String API_PATH_VOID_ORDER = "/api/v1/orders/void";
    public static final String API_PATH_SEND_EMAIL = "/api/v1/orders/%s/sendEmail";
    public static final String API_PATH_CREATE_USER = "/api/v2/companies/%d/users";
    public static final String API_PATH_CLOUD_TABS_CREATE = "/api/v1/tabs";
    public static final String API_PATH_CLOUD_TABS_LIST = "/api/v2/tabs/menus/%d/locationGroups/%d?lastUpdated=%s&tabletId=%d";
    public static final String API_PATH_DELETE_CLOUD_TAB = "/api/v1/tabs/%d?userId=%d&tabletId=%d&timestamp=%d";
    /**
     * tabIds is one %s, so a whole list goes in as a single string. Passing "4,7" gives
     * tabIds=4,7, while passing a java.util.List directly inserts its toString form, such as [4,
     * 7].
     */
    public static final String API_PATH_DELETE_CLOUD_TABS = "/api/v1/tabs?tabIds=%s&userId=%d&tabletId=%d&timestamp=%d";
    public static final String API_PATH_DELETE_CLOUD_TAB_PAYMENT = "/api/v1/tabs/%d/payments/%d?userId=%d&tabletId=%d&updatedAt=%d&timestamp=%d";
    /**
     * %b prints "true" for Boolean.TRUE, "false" for Boolean.FALSE or null, and "true" for any
     * other non-null object, such as the String "false". Only a real Boolean gives a controlled
     * readOnly value.
     */
    public static final String API_PATH_GET_CLOUD_TAB = "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b";
    public static final String API_PATH_GET_CLOUD_TABS = "/api/v2/tabs?tabIds=%s&tabletId=%d&userId=%d&timestamp=%d";
    public static final String API_PATH_CLOUD_TAB_PAY_OUT = "/api/v1/tabs/%d/payments";
    public static final String API_PATH_RENAME_CLOUD_TAB = "/api/v1/tabs/%d/rename";
    public static final String API_PATH_UPDATE_CLOUD_TAB = "/api/v1/tabs/%d?unlock=%b";
    public static final String API_PATH_UNLOCK_CLOUD_TAB = "/api/v2/tabs/%d?tabletId=%d&timestamp=%d";
    public static final String API_PATH_UNLOCK_CLOUD_TABS = "/api/v2/tabs?tabIds=%s&tabletId=%d&timestamp=%d";
    public static final String API_PATH_MANAGEMENT_HEALTH = "/management/health";
    /**
     * All three identifiers use %s and none is encoded, so a MAC address with colons goes in as
     * written.
     */
    public static final String API_PATH_GET_TABLET = "/api/v1/tablets?macAddress=%s&assetId=%s&androidId=%s";
    public static final String API_PATH_SEND_TABLET_STATUS_REPORT = "/api/v2/tablets/%d/statusReport";
    public static final String API_PATH_SFT_STATUS = "/api/v1/orders/%d/semiFungibleTokenTransactionStatus";

    /**
     * The %s sits directly before page= with no separator, so an inserted string must end with its
     * own & to keep page a separate parameter. Passing "search=ab&", 2 and 0 after the group id
     * gives ?search=ab&page=2&offset=0.
     */
    public static final String API_PATH_CC_INFO = "/api/v2/locationGroups/%d/creditCard?%spage=%d&offset=%d";

    public static final String API_PATH_CASHLESS_AUTHENTICATE = "/api/v2/users";
    /**
     * Uses the same spliced %s as the credit-card path, followed by three integral values, for
     * five arguments in total.
     */
    public static final String API_PATH_CASHLESS_TAG_LIST = "/api/v4/locationGroups/%d/wristband?%spage=%d&offset=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND_WITH_SLF = "/api/v1/locationGroups/%d/wristbandAndSponsorLoadedFunds?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND_WITH_SIT = "/api/v1/locationGroups/%d/wristbandAndSponsorItemTokens?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_GET_WRISTBAND = "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_UPDATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_GET_WRISTBAND_LOGS = "/api/v1/locationGroups/%d/wristbands/%d/logs?userId=%d&tabletId=%d";
    /**
     * Takes six arguments in this order: location group, wristband, the id after openLoop, user,
     * tablet and the new status.
     */
    public static final String API_PATH_CASHLESS_UPDATE_OPEN_LOOP_STATUS = "/api/v1/locationGroups/%d/wristbands/%d/openLoop/%d?userId=%d&tabletId=%d&newStatus=%d";
    /**
     * The UID is a %s inside the path rather than the query, so a value containing a slash would
     * add extra path segments.
     */
    public static final String API_PATH_CASHLESS_SEARCH_UID = "/api/v1/locationGroups/%d/uid/%s?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_SEARCH_WRISTBAND = "/api/v1/locationGroups/%d/wristbandLookup/%s?userId=%d&tabletId=%d";
    /**
     * tabletId here is %s, so unlike the %d tablet slots elsewhere it also accepts a String id.
     */
    public static final String API_PATH_GET_NETWORK_SSIDS_LIST = "/api/v1/network/ssids?tabletId=%s";


    /**
     * There are two separate preference files. A value written under a key in one file is not seen
     * when the same key is read from the other.
     */
    public static final String SHARED_PREFS_FILE_NAME = "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY";
    public static final String SHARED_PREFS_PERMANENT_FILE_NAME = "com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY";

    /**
     * Keys share one prefix and differ only in their last segment. Stored values are matched by
     * exact string, so renaming a key string leaves earlier values under the old key.
     */
    public static final String SHARED_PREF_COMPANY_USERNAME = "com.garbevia.bestring.pref.COMPANY_USERNAME";
    public static final String SHARED_PREF_COMPANY_PASSWORD = "com.garbevia.bestring.pref.COMPANY_PASSWORD";
    public static final String SHARED_PREF_COMPANY_ID = "com.garbevia.bestring.pref.COMPANY_ID";
    public static final String SHARED_PREF_COMPANY_NAME = "com.garbevia.bestring.pref.COMPANY_NAME";
    public static final String SHARED_PREF_LOCATION_GROUP_ID = "com.garbevia.bestring.pref.LOCATION_GROUP_ID";
    public static final String SHARED_PREF_LOCATION_GROUP_NAME = "com.garbevia.bestring.pref.LOCATION_GROUP_NAME";
    public static final String SHARED_PREF_LOCATION_GROUP_CHOSEN = "com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN";
    public static final String SHARED_PREF_LOCATION_ID = "com.garbevia.bestring.pref.LOCATION_ID";
    public static final String SHARED_PREF_USER_ID = "com.garbevia.bestring.pref.USER_ID";
    public static final String SHARED_PREF_USER_NAME = "com.garbevia.bestring.pref.USER_NAME";
    public static final String SHARED_PREF_TIMESTAMP = "com.garbevia.bestring.pref.TIMESTAMP";
    public static final String SHARED_PREF_REQUEST_COUNTER = "com.garbevia.bestring.pref.REQUEST_COUNTER";
    public static final String SHARED_PREF_ORDER_COUNTER = "com.garbevia.bestring.pref.ORDER_COUNTER";
    public static final String SHARED_PREF_USN_DATE = "com.garbevia.bestring.pref.USN__DATE";
    public static final String SHARED_PREF_USN_COUNTER = "com.garbevia.bestring.pref.USN_COUNTER";
    public static final String SHARED_PREF_ERROR_COUNT = "com.garbevia.bestring.pref.ERROR_COUNT";
    public static final String SHARED_PREF_VERSION_CODE_AVAILABLE = "com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE";
    public static final String SHARED_PREF_MIN_APK_VESION = "com.garbevia.bestring.pref.MIN_APK_VERSION";
    public static final String SHARED_PREF_TABLET_ID = "com.garbevia.bestring.pref.TABLET_ID";
    public static final String SHARED_PREF_CUSTOM_TABLET_ID = "com.garbevia.bestring.pref.TABLET_CUSTOM_ID";
    public static final String SHARED_PREF_ASSET_ID = "com.garbevia.bestring.pref.ASSET_ID";
    public static final String SHARED_PREF_ANDROID_ID = "com.garbevia.bestring.pref.ANDROID_ID";
    public static final String SHARED_PREF_LOGGED_IN = "com.garbevia.bestring.pref.LOGGED_IN";
    /**
     * Key template rather than a fixed key: each pair of integers gets its own stored value. For
     * example, the arguments 12 and 3 give "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_12_3".
     */
    public static final String SHARED_PREF_CLOUD_TAB_LAST_UPDATED = "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d";
    public static final String SHARED_PREF_LOCAL_EMV_SETUP = "com.garbevia.bestring.pref.EMV_SETUP";
    public static final String SHARED_PREF_LOCAL_ORDER_SENDING_SETUP = "com.garbevia.bestring.pref.ORDER_SENDING_SETUP";
    public static final String SHARED_PREF_REVERSE_UID_ENABLED = "com.garbevia.bestring.pref.REVERSE_UID_ENABLED";
    public static final String SHARED_PREF_PRINTER_MAC_ADDRESS = "com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS";
    public static final String SHARED_PREF_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_PRINTER_MODEL = "com.garbevia.bestring.pref.PRINTER_MODEL";
    public static final String SHARED_PREF_PRINTER_PORT_NAME = "com.garbevia.bestring.pref.PRINTER_PORT_MODEL";
    public static final String SHARED_PREF_PRINTER_MODEL_NAME = "com.garbevia.bestring.pref.PRINTER_MODEL_NAME";
    public static final String SHARED_PREF_CC_PAGE = "com.garbevia.bestring.pref.CC_PAGE";
    public static final String SHARED_PREF_PREVIOUS_LOCATION_GROUP_ID = "com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID";
    public static final String SHARED_PREF_CASHLESS_TAG_LIST_PAGE = "com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE";
    /**
     * These three keys use a cashless segment in their prefix. That keeps REQUEST_COUNTER and
     * USER_ID distinct from the same-suffixed general keys above.
     */
    public static final String SHARED_PREF_CASHLESS_REQUEST_COUNTER = "com.garbevia.bestring.cashless.pref.REQUEST_COUNTER";
    public static final String SHARED_PREF_CASHLESS_SERVER_TIMESTAMP = "com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP";
    public static final String SHARED_PREF_CASHLESS_USER_ID = "com.garbevia.bestring.cashless.pref.USER_ID";

    /**
     * Bar and kitchen printers have their own keys, separate from the general printer keys, so
     * each can hold a different address and model.
     */
    public static final String SHARED_PREF_BAR_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_BAR_PRINTER_MODEL = "com.garbevia.bestring.pref.BAR_PRINTER_MODEL";
    public static final String SHARED_PREF_BAR_PRINTER_NAME = "com.garbevia.bestring.pref.BAR_PRINTER_NAME";
    public static final String SHARED_PREF_KITCHEN_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_KITCHEN_PRINTER_MODEL = "com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL";
    public static final String SHARED_PREF_KITCHEN_PRINTER_NAME = "com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME";

    /**
     * Takes two %s arguments, a host and a printer name. Port 631 is the standard IPP port that
     * CUPS listens on, and neither argument is encoded, so a printer name with spaces goes in
     * unescaped.
     */
    public static final String CUPS_URL = "http://%s:631/printers/%s";

    /**
     * Broadcast action names share one namespace prefix. A sender and a receiver must use the same
     * constant for the broadcast to match.
     */
    public static final String BROADCAST_HEARTBEAT = "com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT";
    public static final String BROADCAST_BATCHED_ORDERS = "com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED";
    public static final String BROADCAST_FORCE_MENU_SYNC = "com.garbevia.bestring.broadcast.FORCE_MENU_SYNC";
    public static final String BROADCAST_DB_USAGE_CHANGE = "com.garbevia.bestring.broadcast.BD_USAGE_CHANGE";
    public static final String BROADCAST_APP_VERSION_CODE = "com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED";
    public static final String BROADCAST_CLOUD_TABS_COUNT = "com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT";
    public static final String BROADCAST_CASHLESS_TAG_COUNT_CHANGED = "com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED";
    /**
     * Keys for values passed with intents. Each put and the matching get must use the same
     * constant, or the read finds no value.
     */
    public static final String EXTRA_STAY_OPEN = "com.garbevia.bestring.extra.STAY_OPEN";
    public static final String EXTRA_PREVIOUS_ACTIVITY_CLOSED = "com.garbevia.bestring.extra.PREVIOUS_ACTIVITY_CLOSED";
    public static final String EXTRA_RUN_REFRESH = "com.garbevia.bestring.extra.RUN_REFRESH";
    public static final String EXTRA_DINING_PREFERENCE = "com.garbevia.bestring.extra.DINING_PREFERENCE";
    public static final String EXTRA_LOCATION_GROUP = "com.garbevia.bestring.extra.LOCATION_GROUP";
    public static final String EXTRA_LOCATION_GROUPS = "com.garbevia.bestring.extra.LOCATION_GROUPS";
    public static final String EXTRA_LOCATION_NAME = "com.garbevia.bestring.extra.LOCATION_NAME";
    public static final String EXTRA_MENU_ID = "com.garbevia.bestring.extra.MENU_ID";
    public static final String EXTRA_TAG_UID = "com.garbevia.bestring.extra.TAG_UID";
    public static final String EXTRA_PRODUCT_ID = "com.garbevia.bestring.extra.PRODUCT_ID";
    public static final String EXTRA_PRODUCT_QUANTITY = "com.garbevia.bestring.extra.PRODUCT_QUANTITY";
    public static final String EXTRA_PRODUCT_POSITION = "com.garbevia.bestring.extra.PRODUCT_POSITION";
    public static final String EXTRA_SELECTED_MODIFIERS = "com.garbevia.bestring.extra.SELECTED_MODIFIERS";
    public static final String EXTRA_COMP_AND_PAY_GRATUITY = "com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY";
    public static final String EXTRA_CLOSE_CASHLESS_MODE = "com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE";
    public static final String EXTRA_CLOSE_LOCATION_LIST = "com.garbevia.bestring.extra.CLOSE_LOCATION_LIST";
    public static final String EXTRA_BBPOS_DEVICE_FIRMWARE_VERSION = "com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION";
    public static final String EXTRA_APP_STARTING = "com.garbevia.bestring.extra.APP_STARTING";
    public static final String EXTRA_APP_VERSION_CODE = "com.garbevia.bestring.extra.APP_VERSION_CODE";
    public static final String EXTRA_MIN_APP_VERSION_CODE = "com.garbevia.bestring.extra.MIN_APP_VERSION_CODE";
    public static final String EXTRA_BATCHED_ORDERS_COUNT = "com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT";
    public static final String EXTRA_BARCODE_RAW_VALUE = "com.garbevia.bestring.extra.BARCODE_RAW_VALUE";
    public static final String EXTRA_SEARCH_TEXT = "com.garbevia.bestring.extra.SEARCH_TEXT";


    public static final String EXTRA_CASHLESS_TAGS_COUNT = "com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT";
    public static final String EXTRA_CASHLESS_TAG = "com.garbevia.bestring.extra.CASHLESS_TAG";
    public static final String EXTRA_CASHLESS_TAG_SUMMARY_LIST = "com.garbevia.bestring.extra.CASHLESS_TAG_SUMMARY_LIST";
    public static final String EXTRA_CASHLESS_TAG_LOGS = "com.garbevia.bestring.extra.CASHLESS_TAG";

    /**
     * Takes four arguments in order: %s, %d, %s, %d. The first %s lands inside the host name, so
     * it changes which host the URI addresses, and the trailing count must be integral.
     */
    public static final String SFT_QR_CODE_URL = "solana:https://cryptoapi-%s.pos-vendor.example/v1/solana/orderid/%d/reference/%s/tokencount/%d";
}
