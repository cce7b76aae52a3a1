/*
 * Holds a wristband's uid, pin and status; only the uid can be read back, since pin and status
 * have setters alone.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import com.garbevia.bestring.enums.CashlessTagStatus;

/**
 * The wristband part of a cashless request, identified by its uid.
 */
public class Wristband {

    private String uid;
    private String pin;
    private CashlessTagStatus status;

    public Wristband() {}

    /**
     * Leaves status null; the no-argument constructor leaves all three fields null.
     */
    public Wristband(String uid, String pin) {
        this.uid = uid;
        this.pin = pin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setStatus(CashlessTagStatus status) {
        this.status = status;
    }
}
