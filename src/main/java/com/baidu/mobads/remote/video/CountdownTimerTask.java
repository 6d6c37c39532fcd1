/*
 * Each timer tick posts a fresh CountdownTask wrapping this task to the container's handler
 * instead of updating on the timer thread.
 */
package com.baidu.mobads.remote.video;

import java.util.TimerTask;

/**
 * 定时把倒计时更新任务投递到容器的主线程 handler
 */
class CountdownTimerTask extends TimerTask {
    final VideoContainer container;

    CountdownTimerTask(VideoContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.handler.post(new CountdownTask(this));
    }
}
