package com.baidu.mobads.remote.util;

public class RichMediaConfig {
	// where the last rich media package went: 0 nowhere, 1 internal storage, 2 external storage
	public static int storageType = 0;
}
