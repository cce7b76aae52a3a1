/*
 * Groups antenna port commands as nested MtiCmd subclasses, each fixing its command code and
 * wrapping exeCmd.
 */
package com.garbevia.tools.devices.minime;

/**
 * Antenna port commands of the MiniMe reader.
 */
public class CMD_AntPortOp {

    /**
     * Sets the antenna's transmit power; the parameter is the level byte as given.
     */
    public static class RFID_AntennaPortSetPowerLevel extends MtiCmd {

        private static final byte CMD_CODE = 0x20;

        public RFID_AntennaPortSetPowerLevel(UsbCommunication usbCommunication) {
            super(usbCommunication, CMD_CODE);
        }

        /**
         * One parameter byte, so the request is [0x20][1][level][checksum]; returns exeCmd's
         * result.
         */
        public boolean setCmd(byte powerLevel) {
            return exeCmd(powerLevel);
        }
    }
}
