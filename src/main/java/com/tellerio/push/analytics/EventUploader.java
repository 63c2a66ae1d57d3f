/*
 * Sends stored push events and message feedback to remote endpoints on background threads. Each
 * kind of upload has its own static flag that blocks a second run while one is in progress. The
 * flag is cleared before the worker starts and set again by a Handler message the worker sends
 * when it finishes.
 */
package com.tellerio.push.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valnetec.push.analyse.RemoteEventSink;
import com.cocos.push.service.CommMethod;
import com.cocos.push.service.cache2.Logger;
import com.tellerio.push.config.PushStatus;
import com.tellerio.push.message.FeedbackStore;
import com.tellerio.push.message.PushPayload;

import java.util.ArrayList;
import java.util.List;

public final class EventUploader {

    /**
     * 同步推送事件数据至服务器
     *
     * @param context    :上下文环境
     */
    static void uploadAnalytics(final Context context) {
        if (!CommMethod.isNetworkAvailable(context)) {
            return;
        }

        if (!analyticsUploadEnabled) {
            return;
        }

        // Cleared before the thread starts, so a call that arrives during an upload returns at the
        // check above instead of sending the same batch twice.
        analyticsUploadEnabled = false;

        // Built on the calling thread, so the flag reset in handleMessage runs on that thread's
        // Looper, not on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                analyticsUploadEnabled = true;
            }
        };

        new Thread() {
            @Override
            public final void run() {
                final List<String> events = AnalyticsStore.getInstance().takeBatch(context);

                if (null != events && events.size() > 0) {
                    PushStatus status = CommMethod.postZip("http://events.example/p", RemoteEventSink.packEvents(events), "");
                    // 如果上传失败,就重置所有标识,等待下次重发
                    if (!status.isReady()) {
                        Logger.log("Upload event error. " + status.getInfo().getCode());
                        AnalyticsStore.getInstance().resetMarked();
                    } else {
                        Logger.log("Upload event sucess.");
                        // Events are removed only after a successful post, so a failed post leaves
                        // them in the store for a later call.
                        AnalyticsStore.getInstance().deleteMarked(true);
                    }
                }

                // Sent whatever the outcome, even when there was no batch, so the flag is always
                // restored. handleMessage ignores the value 512.
                handler.sendEmptyMessage(512);
            }
        }.start();
    }

    private static boolean analyticsUploadEnabled = true;

    /**
     * 同步推送事件反馈至服务器
     *
     * @param context    :上下文环境
     */
    public static void uploadFeedback(final Context context) {
        if (CommMethod.isNetworkAvailable(context)) {
            if (!feedbackUploadEnabled) {
                return;
            }
            feedbackUploadEnabled = false;
            final Handler handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    feedbackUploadEnabled = true;
                }
            };
            new Thread() {
                @Override
                public final void run() {
                    FeedbackStore feedbackStore = FeedbackStore.getInstance(context);
                    ArrayList<String> feedbackData = feedbackStore.getMarkedFeedback();

                    if (null != feedbackData && feedbackData.size() != 0) {
                        // The list alternates message id and payload, so entries are read in
                        // pairs. A list of 5 gives 2 pairs, and the last entry is never read.
                        int number = feedbackData.size() / 2;
                        String msgId;
                        for (int i = 0; i < number; i++) {
                            msgId = feedbackData.get(i * 2);
                            // The current time is added to each payload before it is sent. An
                            // empty result is skipped and stays stored.
                            String payload = PushPayload.addTimeNow(feedbackData.get(i * 2 + 1));
                            if (!TextUtils.isEmpty(payload)) {
                                PushStatus status = CommMethod.postJson("http://feedback.example/api/push_gather", payload, "");
                                // Each message id is deleted only after its own post succeeds, so
                                // one failure neither stops the rest nor loses that entry.
                                if (status.isReady()) {
                                    Logger.log("Upload feedback sucess.");
                                    FeedbackStore.getInstance(context).deleteFeedback(msgId);
                                } else {
                                    Logger.log("Upload feedback error.msgId:" + msgId + "..code:" + status.getInfo().getCode());
                                }
                            }
                        }
                        // Both branches send the same message, so the feedback flag is restored
                        // after every run.
                        handler.sendEmptyMessage(512);
                    } else {
                        handler.sendEmptyMessage(512);
                    }
                }
            }.start();
        }
    }

    private static boolean feedbackUploadEnabled = true;

}
