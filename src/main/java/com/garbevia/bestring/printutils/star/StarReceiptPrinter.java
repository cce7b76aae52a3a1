/*
 * Parcelable receipt printer that holds the StarIO PortInfo for one printer, with its model set to
 * STAR by both constructors. Parceling writes four PortInfo strings, and the Parcel constructor
 * reads them back in the same order.
 */
package com.garbevia.bestring.printutils.star;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.starmicronics.stario.PortInfo;

public class StarReceiptPrinter extends ReceiptPrinter {
    public static final Parcelable.Creator<StarReceiptPrinter> CREATOR = new Parcelable.Creator<StarReceiptPrinter>() {
        public StarReceiptPrinter createFromParcel(Parcel parcel) {
            return new StarReceiptPrinter(parcel);
        }

        public StarReceiptPrinter[] newArray(int size) {
            return new StarReceiptPrinter[size];
        }
    };
    /**
     * Must be set before writeToParcel or toString is called, since both dereference it.
     */
    private PortInfo portInfo;


    public StarReceiptPrinter() {
        this.setModel(PrinterModel.STAR);
    }

    public StarReceiptPrinter(Parcel in) {
        this.setModel(PrinterModel.STAR);
        // Reads the four strings in the order writeToParcel writes them (port name, MAC address,
        // model name, USB serial number) and passes them to PortInfo in that order. The model is
        // not parceled; it is set to STAR again.
        portInfo = new PortInfo(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public PortInfo getPortInfo() {
        return portInfo;
    }

    public void setPortInfo(PortInfo portInfo) {
        this.portInfo = portInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(portInfo.getPortName());
        parcel.writeString(portInfo.getMacAddress());
        parcel.writeString(portInfo.getModelName());
        parcel.writeString(portInfo.getUSBSerialNumber());
    }

    @Override
    public String toString() {
        // Four lines: model, printer model name, port name and MAC address.
        StringBuilder sb = new StringBuilder();
        sb.append(getModel().toString());
        sb.append("\n");
        sb.append(portInfo.getModelName());
        sb.append("\n");
        sb.append(portInfo.getPortName());
        sb.append("\n");
        sb.append(portInfo.getMacAddress());
        return sb.toString();
    }
}
