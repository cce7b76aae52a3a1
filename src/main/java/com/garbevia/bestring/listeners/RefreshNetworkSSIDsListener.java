/*
 * Callbacks of the network list download: progress messages, then success or an error, either a
 * Volley error or a plain message.
 */
package com.garbevia.bestring.listeners;

import com.android.volley.VolleyError;

/**
 * Progress and result of downloading the allowed Wi-Fi network list.
 */
public interface RefreshNetworkSSIDsListener {

    public void onRefreshNetworkSSIDsSuccess();

    public void onRefreshNetworkSSIDsProgress(String message);

    public void onRefreshNetworkSSIDsError(VolleyError error);

    public void onRefreshNetworkSSIDsError(String message);
}
