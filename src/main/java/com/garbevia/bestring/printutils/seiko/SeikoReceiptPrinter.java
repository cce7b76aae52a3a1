/*
 * Holds a printer's model alongside the SDK's PrinterInfo and makes both Parcelable so they can
 * pass between Android components. writeToParcel writes the model, then the model name, MAC
 * address and IP address, and the Parcel constructor reads them back in that same order.
 */
package com.garbevia.bestring.printutils.seiko;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;

public class SeikoReceiptPrinter extends ReceiptPrinter implements Parcelable {

    private PrinterInfo printerInfo;

    /**
     * Leaves printerInfo null; it must be set before writeToParcel or toString, which dereference
     * it.
     */
    public SeikoReceiptPrinter(PrinterModel model) {
        setModel(model);
    }

    public SeikoReceiptPrinter(Parcel in) {
        setModel((PrinterModel) in.readSerializable());
        // Strings are read in the written order (name, MAC, IP) and passed to PrinterInfo in that
        // order.
        printerInfo = new PrinterInfo(in.readString(), in.readString(), in.readString());
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getModel());
        dest.writeString(printerInfo.getPrinterModelName());
        dest.writeString(printerInfo.getMacAddress());
        dest.writeString(printerInfo.getIpAddress());
    }

    public static final Parcelable.Creator<SeikoReceiptPrinter> CREATOR = new Parcelable.Creator<SeikoReceiptPrinter>() {
        @Override
        public SeikoReceiptPrinter createFromParcel(Parcel source) {
            return new SeikoReceiptPrinter(source);
        }

        @Override
        public SeikoReceiptPrinter[] newArray(int size) {
            return new SeikoReceiptPrinter[size];
        }
    };

    @Override
    public String toString() {
        return getModel().toString() + "\n"
                + printerInfo.getPrinterModelName() + "\n"
                + printerInfo.getIpAddress() + "\n"
                + printerInfo.getMacAddress();
    }
}
