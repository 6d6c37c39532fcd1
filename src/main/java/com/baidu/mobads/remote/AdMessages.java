package com.baidu.mobads.remote;

/**
 * Log messages about showing an ad: a code and what went wrong.
 */
final class AdMessages {
	static final String SHOW_STANDARD_UNFIT = "show standard unfit";
	static final String SHOW_PROCESS_FAILED = "show process failed";

	static String format(String code, String detail) {
		return "[" + code + "] " + detail;
	}
}
