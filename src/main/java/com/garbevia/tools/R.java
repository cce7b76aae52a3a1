package com.garbevia.tools;

public final class R {
	private R() {}
	public static final class string {
		public static final int battery_low_error = 0x7f10004e;
		public static final int btn_retry = 0x7f1000ac;
		public static final int cancel = 0x7f1000d6;
		public static final int contact_bestring = 0x7f1000f2;
		public static final int contact_bestring_could_not_reconnect = 0x7f1000f3;
		public static final int device_comm_error = 0x7f1000fa;
		public static final int failed = 0x7f1002a3;
		public static final int firmware_update_exception = 0x7f1002a5;
		public static final int no_update_required = 0x7f100387;
		public static final int remote_firmware_update = 0x7f1003ec;
		public static final int remote_firmware_update_finishing = 0x7f1003ed;
		public static final int remote_firmware_update_result = 0x7f1003ee;
		public static final int response_message = 0x7f1003ef;
		public static final int server_comm_error = 0x7f1003f5;
		public static final int setup_error = 0x7f1003f8;
		public static final int stopped = 0x7f100404;
		public static final int success = 0x7f100405;
		public static final int title_firmware_update_result = 0x7f100436;
		private string() {}
	}
}
