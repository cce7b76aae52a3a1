/*
 * Describes a configured printer: its type, brand, model, network addresses and whether it prints
 * through a CUPS server. It is parceled field by field, with the BaseModel id written last.
 * compareTo sorts printers by type, and getDisplayDetails renders a localized multi-line summary
 * from the given Context's string resources.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.printutils.PrinterModel;

public class Printer extends BaseModel implements Comparable<Printer>, Parcelable {
    private PrinterType type;
    private String name;
    private PrinterBrand brand;
    private PrinterModel model;
    private String ipAddress;
    private String macAddress;
    private boolean usingCUPS;

    public Printer() {
    }

    /**
     * Mirrors writeToParcel exactly. The id inherited from BaseModel comes last and is restored
     * through setId.
     */
    public Printer(Parcel in) {
        type = (PrinterType) in.readSerializable();
        name = in.readString();
        brand = (PrinterBrand) in.readSerializable();
        model = (PrinterModel) in.readSerializable();
        ipAddress = in.readString();
        macAddress = in.readString();
        usingCUPS = in.readByte() != 0;
        setId(in.readLong());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(name);
        dest.writeSerializable(brand);
        dest.writeSerializable(model);
        dest.writeString(ipAddress);
        dest.writeString(macAddress);
        // The flag is written as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (usingCUPS ? 1 : 0));
        dest.writeLong(getId());
    }

    public int describeContents() {
        return 0;
    }

    public PrinterType getType() {
        return type;
    }

    public void setType(PrinterType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String printerName) {
        this.name = printerName;
    }

    public PrinterBrand getBrand() {
        return brand;
    }

    public void setBrand(PrinterBrand brand) {
        this.brand = brand;
    }

    public PrinterModel getModel() {
        return model;
    }

    public void setModel(PrinterModel model) {
        this.model = model;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isUsingCUPS() {
        return usingCUPS;
    }

    public void setUsingCUPS(boolean usingCUPS) {
        this.usingCUPS = usingCUPS;
    }

    /**
     * Orders printers by the declaration order of their PrinterType constants, so printers of the
     * same type compare equal. Both types must be non-null, or ordinal() throws.
     */
    @Override
    public int compareTo(Printer printer) {
        return Integer.valueOf(this.type.ordinal()).compareTo(printer.getType().ordinal());
    }

    /**
     * Builds one labelled line per value. The name and MAC lines are skipped when null, and the
     * brand line is skipped for brands other than STAR and SEIKO. The final CUPS line has no
     * trailing newline.
     */
    public String getDisplayDetails(Context context) {
        StringBuilder printerDisplay = new StringBuilder();
        if (name != null) {
            printerDisplay.append(context.getString(R.string.label_text_printer_name, name));
            printerDisplay.append("\n");
        }

        if (brand == PrinterBrand.STAR) {
            printerDisplay.append(context.getString(R.string.label_printer_brand,
                    context.getString(R.string.printer_brand_star)));
            printerDisplay.append("\n");
        } else if (brand == PrinterBrand.SEIKO) {
            printerDisplay.append(context.getString(R.string.label_printer_brand,
                    context.getString(R.string.printer_brand_seiko)));
            printerDisplay.append("\n");
        }

        // The model line is always added, whatever the model value is.
        printerDisplay.append(context.getString(R.string.label_text_printer_model, model));
        printerDisplay.append("\n");

        // Only RECEIPT_LOCAL_SETUP labels the address as the printer's own. Every other type,
        // including a null type, shows it as a print server address.
        if (type == PrinterType.RECEIPT_LOCAL_SETUP) {
            printerDisplay.append(context.getString(R.string.label_printer_ip_address, ipAddress));
            printerDisplay.append("\n");
        } else {
            printerDisplay.append(context.getString(R.string.label_print_server_ip_address, ipAddress));
            printerDisplay.append("\n");
        }

        if (macAddress != null) {
            printerDisplay.append(context.getString(R.string.label_printer_mac_address, macAddress));
            printerDisplay.append("\n");
        }

        // This local variable shadows the field. The field's boolean chooses the yes or no
        // resource, and the local holds the resulting text.
        String usingCUPS = context.getString(this.usingCUPS ? R.string.text_yes : R.string.text_no);
        printerDisplay.append(context.getString(R.string.label_via_print_server, usingCUPS));

        return printerDisplay.toString();
    }

    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        public Printer createFromParcel(Parcel in) {
            return new Printer(in);
        }

        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };
}
