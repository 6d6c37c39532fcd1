package com.baidu.mobads;

/** Stand-in for the host app's channel class, whose static channelId the ad page's getConfs reads. */
public class Channel {
    public static String channelId = "host-channel";
}
