/*
 * Static helpers for the tablet's network side: a connectivity check, reading the Wi-Fi MAC
 * address, building the tablet lookup path, asking the server for the tablet's Wi-Fi networks,
 * collecting a status report and mapping a Wi-Fi frequency to its channel. The methods share no
 * state. Those that need ids read them from the same private preferences file and get 0 when a
 * value was never stored.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.android.volley.Request;
import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.daos.BatchedOrderDao;
import com.garbevia.bestring.daos.CashlessTagDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.listeners.RefreshNetworkSSIDsListener;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.GenericResponse;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getName();

    /**
     * Returns true while the active network is connected or still connecting. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Reads the Wi-Fi MAC address, e.g. "A4:5E:60:C2:11:08", from the wlan0 interface.
     *
     * @return the address, or null when the interface or its address cannot be read
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0, compared without regard to case, is examined; the
            // first match decides the result and no other interface is tried.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }

                byte[] address = networkInterface.getHardwareAddress();

                // An interface without a hardware address yields null rather than an empty string.
                if (address == null || address.length == 0) {
                    return null;
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte as its unsigned value with a leading zero when needed, so
                    // a byte of -92 prints A4.
                    sb.append(String.format(Locale.US, "%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure is logged and falls through to null, and null is also returned when no
            // wlan0 interface exists.
            Log.e(TAG, "Unable to read the MAC address", e);
        }

        return null;
    }

    /**
     * Path of the tablet lookup, by MAC address or by asset id (the unknown one is passed as "").
     * The Android id of the device is always sent too.
     */
    public static String getGetTabletApiPath(Context context, String macAddress, String assetId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The three encoded values fill the template's placeholders in the order MAC address,
        // asset id, Android id, so an empty value still keeps its place.
        return String.format(Locale.US, Constants.API_PATH_GET_TABLET,
                Uri.encode(macAddress), Uri.encode(assetId), Uri.encode(androidId));
    }

    /**
     * Downloads the list of Wi-Fi networks set up for this tablet. A server error and a network
     * error are reported apart.
     */
    public static void refreshNetworkSSIDs(Context context, final RefreshNetworkSSIDsListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // With no stored tablet id, the request is made for tablet 0.
        long tabletId = preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0);

        VolleyManager.executeNewGsonRequest(Request.Method.GET,
                String.format(Locale.US, Constants.API_PATH_GET_NETWORK_SSIDS_LIST, tabletId),
                GenericResponse.class,
                response -> {
                    // On an OK code the listener gets a progress message and then success, in that
                    // order. Any other code passes the server's message to the error callback.
                    if (response.code == FCSResponse.Code.OK) {
                        listener.onRefreshNetworkSSIDsProgress("List of SSIDs updated");
                        listener.onRefreshNetworkSSIDsSuccess();
                    } else {
                        listener.onRefreshNetworkSSIDsError(response.message);
                    }
                },
                listener::onRefreshNetworkSSIDsError);
    }

    /**
     * Snapshot of this tablet for the server: ids from the preferences, app, queue, reader, power,
     * location, Wi-Fi and server states.
     */
    public static TabletStatusReport generateTabletStatusReport(Context context, LogType logType) {
        SharedPreferences preferences = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        long locationGroupId = preferences.getLong(Constants.SHARED_PREF_LOCATION_GROUP_ID, 0);

        TabletStatusReport report = new TabletStatusReport();
        report.setEventType(logType);
        // The event time is the tablet's clock in epoch milliseconds, sent as a string.
        report.setEventTabletTimestamp(String.valueOf(System.currentTimeMillis()));
        report.setTabletId(preferences.getLong("com.garbevia.bestring.pref.TABLET_ID", 0));
        report.setUserId(preferences.getLong("com.garbevia.bestring.pref.USER_ID", 0));
        report.setLocationId(preferences.getLong(Constants.SHARED_PREF_LOCATION_ID, 0));
        report.setLocationGroupId(locationGroupId);
        report.setAppVersion(BuildConfig.VERSION_NAME);
        report.setErrorCount(preferences.getInt(Constants.SHARED_PREF_ERROR_COUNT, 0));

        Menu menu = ShoppingCart.getInstance().getMenu();
        // Without a loaded menu, the menu id and sending type are left unset; a menu without a
        // local sending type leaves only the sending type unset.
        if (menu != null) {
            report.setMenuId(menu.getId());
            OrderSendingType orderSendingType = menu.getLocalOrderSendingType(context);
            if (orderSendingType != null) {
                report.setOrderSendingType(orderSendingType.name());
            }
        }

        try {
            // Both counts share one try block, so if the batched-order count throws, the cashless
            // tag count is skipped too; the report is still returned.
            report.setBatchQuantity((int) new BatchedOrderDao(context).getBatchedOrdersCount());
            report.setUidCount(new CashlessTagDao(context).getCashlessTagCountByLocationGroupId(locationGroupId));
        } catch (Exception e) {
            Log.e(TAG, "Unable to count the batched orders and cashless tags", e);
        }

        report.setBatteryLevel(BaseActivity.getBatteryLevel());
        report.setPowerConnected(BaseActivity.getPowerConnected());
        report.setGpsLatitude(BaseActivity.getLatitude());
        report.setGpsLongitude(BaseActivity.getLongitude());
        report.setWifiSSID(BaseActivity.getWifiSSID());
        report.setWifiChannel(BaseActivity.getWifiChannel());

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            report.setWifiRSSI(wifiInfo.getRssi());
            report.setWifiIP(Formatter.formatIpAddress(wifiInfo.getIpAddress()));
        } catch (Exception e) {
            Log.e(TAG, "Unable to read the Wi-Fi state", e);
        }

        report.setServerPOSServicesStatus(BaseActivity.getPosServicesStatus());
        report.setServerOrderHandlerStatus(BaseActivity.getOrderHandlerStatus());
        report.setServerCashlessStatus(BaseActivity.getCashlessServerStatus());

        // The card reader fields come from EmvSwipeReader's static getters and are read whether or
        // not the reader is connected.
        report.setWalkerConnected(EmvSwipeReader.isConnected());
        report.setWalkerFirmwareVersion(EmvSwipeReader.getFirmwareVersion());
        report.setWalkerSerialNumber(EmvSwipeReader.getSerialNumber());
        report.setWalkerTerminalSettingVersion(EmvSwipeReader.getTerminalSettingVersion());
        report.setWalkerKSN(EmvSwipeReader.getFirstFourKSN());

        return report;
    }

    /**
     * Wi-Fi channel of a frequency in MHz: 2412 gives 1, 2484 gives 14, 5180 gives 36 and 5955
     * (6 GHz) gives 1. An unknown frequency gives -1.
     */
    public static int getChannelFromFrequency(int frequency) {
        // 2484 is handled on its own because (2484 - 2407) / 5 would give 15, not 14, and the
        // value lies outside the 2412 to 2472 range.
        if (frequency == 2484) {
            return 14;
        } else if (frequency >= 2412 && frequency <= 2472) {
            // Integer division rounds an off-grid value down: 2437 gives 6, and 2439 also gives 6.
            return (frequency - 2407) / 5;
        } else if (frequency >= 5160 && frequency <= 5885) {
            // For example, 5745 gives 149. Frequencies between the ranges, such as 2473 to 2483 or
            // 5886 to 5954, give -1.
            return (frequency - 5000) / 5;
        } else if (frequency >= 5955 && frequency <= 7115) {
            // 7115 gives 233, the highest channel this range yields.
            return (frequency - 5950) / 5;
        }
        return -1;
    }
}
