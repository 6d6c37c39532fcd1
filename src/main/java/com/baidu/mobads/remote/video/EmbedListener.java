/*
 * Each getter takes no arguments and returns one string.
 */
package com.baidu.mobads.remote.video;

/**
 * 视频素材：视频路径与点击、展现追踪地址
 */
public interface EmbedListener {
    String getVideoPath();

    String getClickLogUrl();

    String getWinUrl();

    String getNwinUrl();
}
