/*
 * Groups the tender settings for one location and menu: cash, credit, open-loop, closed-loop and
 * coupon. It also holds an update checkpoint and a list of custom fee settings. From the open-loop
 * and closed-loop parts it derives a single cashless flag. All other members are plain holders,
 * and only isCashlessEnabled reads across fields.
 */
package com.garbevia.bestring.models;

import java.util.List;

public class TenderTypeOptions extends BaseModel {

    /**
     * The primitive ids and the int checkpoint default to 0 rather than null when never set.
     */
    private long locationId;
    private long menuId;
    private CashTenderType cash;
    private CreditTenderType credit;
    private OpenLoopTenderType openLoop;
    private ClosedLoopTenderType closedLoop;
    private CouponTenderType coupon;
    private int updateCheckpoint;
    private List<CustomFeeSettings> customFeeSettingsList;

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public CashTenderType getCash() {
        return cash;
    }

    public void setCash(CashTenderType cash) {
        this.cash = cash;
    }

    public CreditTenderType getCredit() {
        return credit;
    }

    public void setCredit(CreditTenderType credit) {
        this.credit = credit;
    }

    public OpenLoopTenderType getOpenLoop() {
        return openLoop;
    }

    public void setOpenLoop(OpenLoopTenderType openLoop) {
        this.openLoop = openLoop;
    }

    public ClosedLoopTenderType getClosedLoop() {
        return closedLoop;
    }

    public void setClosedLoop(ClosedLoopTenderType closedLoop) {
        this.closedLoop = closedLoop;
    }

    public CouponTenderType getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponTenderType coupon) {
        this.coupon = coupon;
    }

    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }

    public List<CustomFeeSettings> getCustomFeeSettingsList() {
        return customFeeSettingsList;
    }

    public void setCustomFeeSettingsList(List<CustomFeeSettings> customFeeSettingsList) {
        this.customFeeSettingsList = customFeeSettingsList;
    }

    /**
     * Short-circuits left to right. If openLoop is enabled it returns true without touching
     * closedLoop; otherwise it checks patron-loaded funds, sponsor-loaded funds and then all-item
     * tokens. openLoop must be non-null, and so must closedLoop and each sub-part the evaluation
     * reaches, or a NullPointerException is thrown. Cash, credit and coupon settings play no part
     * in the result.
     */
    public boolean isCashlessEnabled() {
        return openLoop.isEnabled()
                || closedLoop.getPatronLoadedFunds().isEnabled()
                || closedLoop.getSponsorLoadedFunds().isEnabled()
                || closedLoop.getAllItemTokens().isEnabled();
    }
}
