package com.bbpos.bbdevice.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;

import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for BBPOS' com.bbpos.bbdevice.ota.BBDeviceOTAController (not served by any registry
 * here), with the members, enums and listener the app uses. startRemoteFirmwareUpdate answers on
 * the main thread with onReturnOTAProgress 0, 50, 100 and then
 * onReturnRemoteFirmwareUpdateResult({@link #remoteFirmwareResult}); on SUCCESS the reader takes
 * {@link #remoteFirmwareVersion} (when set) and restarts: it disconnects and connects again.
 */
public class BBDeviceOTAController {

    public static volatile OTAResult remoteFirmwareResult = OTAResult.SUCCESS;
    public static volatile String remoteFirmwareVersion;

    private static BBDeviceOTAController instance;
    private static BBDeviceOTAControllerListener listener;

    private BBDeviceOTAController() {
    }

    public static BBDeviceOTAController getInstance(Context context, BBDeviceOTAControllerListener controllerListener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        listener = controllerListener;
        return instance;
    }

    /**
     * Empty here, while the SDK's version turns its debug logging on or off.
     */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static String getApiVersion() {
        // This stub returns a fixed string, not the SDK's version.
        return "stand-in";
    }

    public void setBBDeviceController(BBDeviceController controller) {
    }

    /**
     * The URL is dropped, since this stub contacts no OTA server whatever is set here.
     */
    public void setOTAServerURL(String url) {
    }

    /**
     * Unlike the SDK, no firmware is downloaded or sent to the reader. The config table is only
     * logged, and the outcome is whatever remoteFirmwareResult holds at the call.
     */
    public void startRemoteFirmwareUpdate(Hashtable<String, Object> config) {
        Log.d("BBDeviceStandIn", "startRemoteFirmwareUpdate " + config);
        final OTAResult result = remoteFirmwareResult;
        Handler handler = new Handler(Looper.getMainLooper());
        for (final double percentage : new double[]{0, 50, 100}) {
            handler.post(() -> listener.onReturnOTAProgress(percentage));
        }
        handler.post(() -> {
            if (result == OTAResult.SUCCESS) {
                if (remoteFirmwareVersion != null) {
                    BBDeviceController.firmwareVersion = remoteFirmwareVersion;
                }
                listener.onReturnRemoteFirmwareUpdateResult(result, "");
                BBDeviceController.restart();
            } else {
                listener.onReturnRemoteFirmwareUpdateResult(result, "Firmware update " + result);
            }
        });
    }

    public enum FirmwareType {
        MAIN_PROCESSOR
    }

    public enum OTAResult {
        SUCCESS, BATTERY_LOW_ERROR, DEVICE_COMM_ERROR, FAILED, NO_UPDATE_REQUIRED, SERVER_COMM_ERROR, SETUP_ERROR,
        STOPPED
    }

    public interface BBDeviceOTAControllerListener {
        void onReturnRemoteKeyInjectionResult(OTAResult otaResult, String responseMessage);
        void onReturnRemoteFirmwareUpdateResult(OTAResult otaResult, String responseMessage);
        void onReturnRemoteConfigUpdateResult(OTAResult otaResult, String responseMessage);
        void onReturnLocalFirmwareUpdateResult(OTAResult otaResult, String responseMessage);
        void onReturnLocalConfigUpdateResult(OTAResult otaResult, String responseMessage);
        void onReturnOTAProgress(double percentage);
        void onReturnTargetVersionResult(OTAResult otaResult, Hashtable<String, String> data);
        void onReturnTargetVersionListResult(OTAResult otaResult, List<Hashtable<String, String>> data, String responseMessage);
        void onReturnSetTargetVersionResult(OTAResult otaResult, String responseMessage);
        void onReturnOTADebugLog(Hashtable<String, Object> debugLog);
    }
}
