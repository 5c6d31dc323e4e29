/*
 * Runs a polling loop that takes response messages from the two QueueContext response queues and
 * hands each to MessageBizControl for processing. The priority queue is always checked before the
 * normal queue, and each pass handles at most one message, so normal messages wait while any
 * priority message is queued. When both queues are empty the loop sleeps 500 ms before checking
 * again. close() clears the running flag, and the loop exits after its current pass.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 * @Title: ResponseDispitcher
 * @Description 消息调度，调度和处理所有已经封装成Message的消息
 */
public class ResponseDispitcher implements Runnable {
    private boolean isRunning;
    private IcolleagueProtocol.Message message;
    private boolean needSleepForTask;

    @Override
    public void run() {
        isRunning = true;
        while (isRunning) {
            // Reset on every pass and cleared only after a message is handled, so a busy queue is
            // drained back to back with no pause.
            needSleepForTask = true;
            // 先处理优先队列
            if (!QueueContext.getInstance().getFirstResponseQueue().isEmpty()) {
                message = QueueContext.getInstance().getFirstResponseQueue().poll();
                MessageBizControl.getInstance().process(message);
                needSleepForTask = false;
                LogUtil.getInstance().info(LogLevel.INFO, "响应优先队列消息:" + message.getType().name());
            } else if (!QueueContext.getInstance().getNormalResponseQueue().isEmpty()) {
                message = QueueContext.getInstance().getNormalResponseQueue().poll();
                MessageBizControl.getInstance().process(message);
                needSleepForTask = false;
                LogUtil.getInstance().info(LogLevel.INFO, "响应普通队列消息:" + message.getType().name());
            }
            // 两个队列都为空时休眠一下，避免空转
            if (needSleepForTask) {
                try {
                    // An interrupt only ends the pause early; the loop keeps running until close()
                    // clears the flag.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void close() {
        this.isRunning = false;
    }
}
