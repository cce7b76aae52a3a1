/*
 * Carries one status report from a tablet as a flat set of fields. Each field has a plain getter
 * and setter with no checks, conversions or cross-field rules. Every field uses a wrapper or
 * reference type, so a fresh instance from the implicit no-argument constructor has every field
 * null, and a value that was never set can be told apart from zero or false. No state is shared
 * and no call order is needed; each setter only replaces its own field.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.ServerStatus;

/**
 * No equals or hashCode is declared, so two reports holding the same values are still unequal
 * under equals, which falls back to object identity.
 */
public class TabletStatusReport {
    /**
     * Stored exactly as given; no version format is checked here.
     */
    private String appVersion;
    private Integer batchQuantity;
    /**
     * No range is enforced, so negative values, values above 100 and null are all accepted.
     */
    private Integer batteryLevel;
    private String email;
    /**
     * Boxed, so getErrorCount() returns null when unset, and unboxing that into an int throws
     * NullPointerException.
     */
    private Integer errorCount;
    private String eventTabletMessage;
    /**
     * Kept as a String and never parsed here, so any text is accepted, and sorting by it with
     * String comparison orders by characters rather than by time.
     */
    private String eventTabletTimestamp;
    private LogType eventType;
    /**
     * Latitude and longitude are separate with no range check, so one can be set while the other
     * stays null.
     */
    private Double gpsLatitude;
    private Double gpsLongitude;
    private String hrn;
    private Long locationId;
    private Long locationGroupId;
    private Long menuId;
    /**
     * Returned exactly as set; this class applies no unit or conversion.
     */
    private Long processingTime;
    /**
     * Held alongside the numeric tabletId; neither is derived from the other, and nothing here
     * keeps the two in agreement.
     */
    private String tabletGeneratedId;
    private Long tabletId;
    /**
     * Each of the three server statuses is a separate ServerStatus field that can be null
     * independently of the others.
     */
    private ServerStatus serverPOSServicesStatus;
    private ServerStatus serverOrderHandlerStatus;
    private ServerStatus serverCashlessStatus;
    /**
     * uid and uidCount are independent; setting one never updates the other.
     */
    private String uid;
    private Long uidCount;
    private Long userId;
    /**
     * As a Boolean this has three states: true, false and null when not reported. Using it
     * directly in a condition unboxes it and throws NullPointerException when it is null.
     */
    private Boolean walkerConnected;
    private String walkerFirmwareVersion;
    private String walkerKSN;
    private String walkerSerialNumber;
    private String walkerTerminalSettingVersion;
    private Integer wifiChannel;
    private String wifiIP;
    /**
     * No sign or range check is applied to the signal value.
     */
    private Integer wifiRSSI;
    private String wifiSSID;
    /**
     * A free String rather than an enum, so any value, including an empty string, is accepted.
     */
    private String orderSendingType;
    /**
     * Same three-state Boolean behaviour as walkerConnected.
     */
    private Boolean powerConnected;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Integer getBatchQuantity() {
        return batchQuantity;
    }

    public void setBatchQuantity(Integer batchQuantity) {
        this.batchQuantity = batchQuantity;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public String getEventTabletMessage() {
        return eventTabletMessage;
    }

    public void setEventTabletMessage(String eventTabletMessage) {
        this.eventTabletMessage = eventTabletMessage;
    }

    public String getEventTabletTimestamp() {
        return eventTabletTimestamp;
    }

    public void setEventTabletTimestamp(String eventTabletTimestamp) {
        this.eventTabletTimestamp = eventTabletTimestamp;
    }

    public LogType getEventType() {
        return eventType;
    }

    public void setEventType(LogType eventType) {
        this.eventType = eventType;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getHrn() {
        return hrn;
    }

    public void setHrn(String hrn) {
        this.hrn = hrn;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(Long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Long getProcessingTime() {
        return processingTime;
    }

    public void setProcessingTime(Long processingTime) {
        this.processingTime = processingTime;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId) {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public Long getTabletId() {
        return tabletId;
    }

    public void setTabletId(Long tabletId) {
        this.tabletId = tabletId;
    }

    public ServerStatus getServerPOSServicesStatus() {
        return serverPOSServicesStatus;
    }

    public void setServerPOSServicesStatus(ServerStatus serverPOSServicesStatus) {
        this.serverPOSServicesStatus = serverPOSServicesStatus;
    }

    public ServerStatus getServerOrderHandlerStatus() {
        return serverOrderHandlerStatus;
    }

    public void setServerOrderHandlerStatus(ServerStatus serverOrderHandlerStatus) {
        this.serverOrderHandlerStatus = serverOrderHandlerStatus;
    }

    public ServerStatus getServerCashlessStatus() {
        return serverCashlessStatus;
    }

    public void setServerCashlessStatus(ServerStatus serverCashlessStatus) {
        this.serverCashlessStatus = serverCashlessStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getUidCount() {
        return uidCount;
    }

    public void setUidCount(Long uidCount) {
        this.uidCount = uidCount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getWalkerConnected() {
        return walkerConnected;
    }

    public void setWalkerConnected(Boolean walkerConnected) {
        this.walkerConnected = walkerConnected;
    }

    public String getWalkerFirmwareVersion() {
        return walkerFirmwareVersion;
    }

    public void setWalkerFirmwareVersion(String walkerFirmwareVersion) {
        this.walkerFirmwareVersion = walkerFirmwareVersion;
    }

    public String getWalkerKSN() {
        return walkerKSN;
    }

    public void setWalkerKSN(String walkerKSN) {
        this.walkerKSN = walkerKSN;
    }

    public String getWalkerSerialNumber() {
        return walkerSerialNumber;
    }

    public void setWalkerSerialNumber(String walkerSerialNumber) {
        this.walkerSerialNumber = walkerSerialNumber;
    }

    public String getWalkerTerminalSettingVersion() {
        return walkerTerminalSettingVersion;
    }

    public void setWalkerTerminalSettingVersion(String walkerTerminalSettingVersion) {
        this.walkerTerminalSettingVersion = walkerTerminalSettingVersion;
    }

    public Integer getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(Integer wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public String getWifiIP() {
        return wifiIP;
    }

    public void setWifiIP(String wifiIP) {
        this.wifiIP = wifiIP;
    }

    public Integer getWifiRSSI() {
        return wifiRSSI;
    }

    public void setWifiRSSI(Integer wifiRSSI) {
        this.wifiRSSI = wifiRSSI;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getOrderSendingType() {
        return orderSendingType;
    }

    public void setOrderSendingType(String orderSendingType) {
        this.orderSendingType = orderSendingType;
    }

    public Boolean getPowerConnected() {
        return powerConnected;
    }

    public void setPowerConnected(Boolean powerConnected) {
        this.powerConnected = powerConnected;
    }
}
