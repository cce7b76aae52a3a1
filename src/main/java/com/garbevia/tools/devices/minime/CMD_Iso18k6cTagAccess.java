/*
 * Groups tag access commands as nested MtiCmd subclasses that read mResponseData.
 */
package com.garbevia.tools.devices.minime;

/**
 * ISO 18000-6C (EPC Gen2) tag access commands of the MiniMe reader.
 */
public class CMD_Iso18k6cTagAccess {

    public enum Action {
        StartInventory
    }

    /**
     * One inventory round per setCmd. The answer's data is [number of tags][EPC of the tag
     * reported].
     */
    public static class RFID_18K6CTagInventory extends MtiCmd {

        private static final byte CMD_CODE = 0x10;

        public RFID_18K6CTagInventory(UsbCommunication usbCommunication) {
            super(usbCommunication, CMD_CODE);
        }

        public boolean setCmd(Action action) {
            // The enum ordinal is the parameter byte, so StartInventory sends 0 and reordering the
            // enum changes what is sent.
            return exeCmd((byte) action.ordinal());
        }

        public int getTagNumber() {
            // Masking reads the count unsigned, e.g. byte 0xFF gives 255; 0 when the last stored
            // answer had no data.
            return mResponseData.length > 0 ? mResponseData[0] & 0xFF : 0;
        }

        /**
         * @return the EPC as upper-case hex, "" when no tag was read
         */
        public String getTagId() {
            StringBuilder tagId = new StringBuilder();
            // Starts at 1 to skip the count byte; e.g. data [1, 0xE2, 0x00] gives E200.
            for (int i = 1; i < mResponseData.length; i++) {
                tagId.append(String.format("%02X", mResponseData[i]));
            }
            return tagId.toString();
        }
    }
}
