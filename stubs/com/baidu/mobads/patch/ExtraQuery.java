package com.baidu.mobads.patch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host app's patch class that RemoteUtils.invokeRemote calls: it records each call. */
public class ExtraQuery {
    public static final List<String> calls = new ArrayList<String>();
    /** The context of the last call. */
    public static Context context;

    public static void sendActivation(Context context, String json) {
        ExtraQuery.context = context;
        calls.add("sendActivation " + json);
    }

    public static void initMonitor(Context context, String json) {
        ExtraQuery.context = context;
        calls.add("initMonitor " + json);
    }
}
