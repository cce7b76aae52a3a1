/*
 * Groups the four optional parts of a cashless wristband request: wristband, patron, open loop
 * registration and loaded funds. Each part stays null until its setter is called. Only the
 * wristband and patron can be read back, and since the getters return the stored objects, a caller
 * can still fill in a patron after attaching it.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import com.garbevia.bestring.models.cashlessapp.OpenLoopRegistration;

/**
 * Body of a wristband create or update on the cashless server. The parts that are set tell the
 * server what to do: edit the patron, change the wristband, register an open loop, load or refund
 * funds.
 */
public class Registration {

    private Wristband wristband;
    private Patron patron;
    private OpenLoopRegistration openLoopRegistration;
    private PatronLoadedFunds patronLoadedFunds;

    public Registration() {}

    public Wristband getWristband() {
        return wristband;
    }

    public void setWristband(Wristband wristband) {
        this.wristband = wristband;
    }

    public Patron getPatron() {
        return patron;
    }

    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    public void setOpenLoopRegistration(OpenLoopRegistration openLoopRegistration) {
        this.openLoopRegistration = openLoopRegistration;
    }

    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }
}
