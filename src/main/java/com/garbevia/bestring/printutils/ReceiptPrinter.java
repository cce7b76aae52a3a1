/*
 * Describes a receipt printer by model, IP address, status and MAC address, and can be passed in
 * an Android Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 * model goes into the parcel as its toString form and comes back through PrinterModel.valueOf.
 */
package com.garbevia.bestring.printutils;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.printutils.PrinterModel;

public class ReceiptPrinter implements Parcelable {

	private PrinterModel model = null;
	private String ipAddress = null;
	private String status = null;
	private String macAddress = null;

	public ReceiptPrinter() {
	}

	/**
	 * The fields are read as ipAddress, model, status, macAddress, matching the write order.
	 * valueOf must accept the string that model.toString() produced.
	 */
	public ReceiptPrinter(Parcel in) {
		ipAddress = in.readString();
		model = PrinterModel.valueOf(in.readString());
		status = in.readString();
		macAddress = in.readString();
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public PrinterModel getModel() {
		return model;
	}

	public void setModel(PrinterModel model) {
		this.model = model;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * This takes the last three characters of ipAddress, so an address ending in .105 gives "105"
	 * and one ending in .7 gives ".7". A null address or one shorter than three characters throws.
	 */
	public String getPrinterName(){
		return getIpAddress().substring((ipAddress.length() - 3), ipAddress.length());
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ipAddress);
		// model must be set before parcelling, because its string form is what the constructor
		// later passes to valueOf.
		dest.writeString(model.toString());
		dest.writeString(status);
		dest.writeString(macAddress);
	}

	public static final Parcelable.Creator<ReceiptPrinter> CREATOR = new Parcelable.Creator<ReceiptPrinter>() {
		public ReceiptPrinter createFromParcel(Parcel in) {
			return new ReceiptPrinter(in);
		}

		public ReceiptPrinter[] newArray(int size) {
			return new ReceiptPrinter[size];
		}
	};
}
