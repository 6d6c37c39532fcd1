/*
 * Refreshes the countdown text from the video's playback position on each tick. It also stores
 * that position on the container, and it cancels the container's timer once time runs out or the
 * video view is gone.
 */
package com.baidu.mobads.remote.video;

import android.text.Html;

/**
 * 时间监听更新任务
 */
class CountdownTask implements Runnable {
    final CountdownTimerTask task;

    CountdownTask(CountdownTimerTask timerTask) {
        task = timerTask;
    }

    @Override
    public void run() {
        // After release() the video view is null, so there is nothing to count and only the timer
        // is cancelled. The timer field is not cleared on this path.
        if (task.container.videoView == null) {
            if (task.container.timer != null) {
                task.container.timer.cancel();
            }
        } else if (task.container.duration > 0) {
            int position = task.container.videoView.getCurrentPosition();
            task.container.currentPosition = position;
            // Integer division truncates. With duration 25000 and position 17400, (25000 - 17400)
            // / 1000 = 7 and the text shows "07". At position 24500 the result is 0 and the timer
            // stops.
            int countdownSecond = (task.container.duration - position) / 1000;
            if (countdownSecond <= 0) { // 倒计时结束
                if (task.container.timer != null) {
                    // 取消定时任务并清空引用
                    task.container.timer.cancel();
                    task.container.timer = null;
                }
            } else if (countdownSecond < 10 && countdownSecond > 0) { // 倒计时小于10秒时
                task.container.countdownTextView.setText(Html.fromHtml(String.format(task.container.countdownDisplay, "0" + countdownSecond)));
            } else { // 倒计时不小于10秒时
                task.container.countdownTextView.setText(Html.fromHtml(String.format(task.container.countdownDisplay, countdownSecond)));
            }
        } else { // 时间长度还没获取到
            // Duration is -1 until startPlayback stores a positive length, so zero is shown.
            task.container.countdownTextView.setText(Html.fromHtml(String.format(task.container.countdownDisplay, 0)));
        }
    }
}
