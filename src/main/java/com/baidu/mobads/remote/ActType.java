package com.baidu.mobads.remote;

/**
 * What a click on an ad does, by the code in the ad's "act" key.
 */
public enum ActType {
	LANDING_PAGE(1), DOWNLOAD(2), SMS(3), PHONE(4), MAIL(5);

	private final int code;

	ActType(int code) {
		this.code = code;
	}

	/** The type with this code, or null for an unknown code. */
	public static ActType fromCode(int code) {
		for (ActType t : values()) {
			if (t.code == code) {
				return t;
			}
		}
		return null;
	}
}
