/*
 * Schedules five background jobs, identified by integer codes 0 to 4, each with its own backoff
 * schedule. setTaskAlarm builds a new task for a code and carries over the interval of the task it
 * replaces, so each call moves that code's schedule one step on. It then arms a timer for the
 * task's nextDelay. Code 2 uses an RTC_WAKEUP system alarm, while the other codes post a delayed
 * MainHandler message numbered 100 plus the code. runTask executes a stored task and rearms it
 * only when execute returns true. cancelAllTasks drops every timer and stored task, and all public
 * methods synchronize on the singleton.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cocos.push.service.cache2.CacheManager;
import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.NetworkMonitor;
import com.cocos.push.service.net.AppGatherer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * 计时管理类
 */
public final class TimerManager {

    /**
     * The context captured on the first getInstance call is kept for all later tasks and alarms;
     * contexts passed in later calls are ignored.
     */
    private static TimerManager instance = null;
    private Context                   context       = null;
    /**
     * Holds at most one task per code, because setTaskAlarm removes the previous task for a code
     * whenever it adds a new one; that stored task carries the interval the backoff advances from.
     */
    private ArrayList<TimerTask> tasks;

    private TimerManager(Context context) {
        this.tasks = new ArrayList<TimerTask>();
        this.context = context;
    }

    public static synchronized TimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimerManager(context);
        }
        return instance;
    }

    /**
     * 设置一个闹钟：心跳任务使用系统闹钟，其余任务使用延时消息
     *
     * @param timerCode 任务代码
     * @param startTime 延时（毫秒）
     */
    private static void startAlarm(Context context, int timerCode, long startTime) {

        // 开始定时
        MainHandler.getInstance().removeMessages(100 + timerCode);
        // Any pending handler message for the code is removed first, so only one timer per code is
        // live. The heartbeat alarm can wake the device, and it replaces the previous alarm before
        // setting a new one. Example: a delay of 240000 ms triggers at the current time plus
        // 240000 ms.
        if (timerCode == 2) {
            int alarmCode = 100 + timerCode;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = alarmIntent(context, alarmCode);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + startTime, pendingIntent);
        }else {
            // Message number is 100 plus the code, e.g. 103 for the sync retry; the delay is in
            // milliseconds.
            MainHandler.getInstance().sendEmptyMessageDelayed(100+timerCode, startTime);
        }
    }

    /** 心跳闹钟的广播, 设置与取消用同一个 */
    private static PendingIntent alarmIntent(Context context, int alarmCode) {
        // Cancel only matches an alarm whose intent has the same action and request code as the
        // one that was set; extras are not part of that match, and FLAG_UPDATE_CURRENT replaces
        // the extra on an existing intent.
        Intent intent = new Intent("com.cocos.push.service.action.UPDATE");
        intent.putExtra("timerCode", alarmCode);
        return PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call advances the code's backoff one step. For code 0, the first call schedules 1000
     * ms, the next 3000 ms, then 30000 and 60000 ms, and 300000 ms for every call after that. Code
     * -1 and codes outside 0 to 4 do nothing.
     */
    public synchronized void setTaskAlarm(int timerCode) {
        if (timerCode == -1) {
            return;
        }

        TimerTask oldTask = null;
        if (tasks != null) {
            for (TimerTask t : tasks) {
                if (t.getTimerCode() == timerCode) {
                    oldTask = t;
                    break;
                }
            }
        }

        // Zero when no task is stored for the code, which makes nextDelay start from its first
        // step.
        int oldInterval = 0;
        if (oldTask != null) {
            oldInterval = oldTask.getInterval();
        }

        TimerTask task = null;
        switch (timerCode) {
            case 0:
                task = new MessageRetryTask(context, oldInterval);
                break;
            case 1:
                task = new ConnectTask(context, oldInterval);
                break;
            case 2:
                task = new HeartbeatTask(context, oldInterval);
                break;
            case 3:
                task = new SyncRetryTask(context, oldInterval);
                break;
            case 4:
                task = new PollTask(context, oldInterval);
                break;
            default:
                break;
        }

        if (task == null || tasks == null || tasks.contains(task)) {
            return;
        }

        // The new task is added before the old one is removed. Any exception is printed and
        // swallowed, so the caller gets no signal.
        try {
            // 加入结果集
            tasks.add(task);
            if (oldTask != null) {
                tasks.remove(oldTask);
            }

            // 验证下一次调用的时间间隔
            long rs = task.nextDelay();
            // Only the heartbeat can return zero or less; it then stays stored with no timer
            // armed.
            if (rs > 0) {
                startAlarm(context, task.getTimerCode(), rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the list is cleared, the next setTaskAlarm for any code starts its backoff from the
     * first step.
     */
    public synchronized void cancelAllTasks() {
        if (tasks != null) {
            for (TimerTask task : tasks) {
                if (task != null) {
                    // 结束定时
                    MainHandler.getInstance().removeMessages(100 + task.getTimerCode());
                    if (task.getTimerCode() == 2) {
                        // 心跳任务使用系统闹钟, 一并取消
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                                alarmIntent(context, 100 + task.getTimerCode()));
                    }
                }
            }
            tasks.clear();
        }
    }

    /**
     * Only the heartbeat's execute returns true, so the other tasks stay unscheduled after running
     * until setTaskAlarm is called again for their code. A code with no stored task is ignored.
     */
    public synchronized void runTask(int timerCode) {
        if (timerCode == -1) {
            return;
        }

        for (TimerTask t : tasks) {
            if (t.getTimerCode() == timerCode) {
                if (t.execute()) {
                    long rs = t.nextDelay();
                    if (rs > 0) {
                        startAlarm(context, t.getTimerCode(), rs);
                    }
                }
                break;
            }
        }
    }

    /**
     * nextDelay both advances the task's state and returns the next delay in milliseconds, so
     * every call moves the schedule on. The value execute returns decides whether runTask rearms
     * the task.
     */
    public interface TimerTask {
        /**
         * 获取闹钟代码
         */
        int getTimerCode();

        /**
         * 获取当前时间间隔（秒）
         */
        int getInterval();

        /**
         * 获取下次执行闹钟的时间间隔（毫秒）
         */
        long nextDelay();

        /**
         * 执行任务
         *
         * @return 返回true:计算下次闹钟时间间隔； 返回false：不计算下次闹钟时间间隔
         */
        boolean execute();
    }

    /**
     * 连接间隔任务
     * 首次随机1~5s，之后依次为10、15、20s，最长30s
     */
    public final class ConnectTask implements TimerTask {
        private int interval = 0;

        public ConnectTask(Context context, int interval) {
            this.interval = interval;
        }

        @Override
        public int getTimerCode() {
            return 1;
        }

        @Override
        public int getInterval() {
            return interval;
        }

        @Override
        public long nextDelay() {
            // Example: from 0, a random value of 1 to 5 s is drawn, say 3, giving 3000 ms. Later
            // calls give 10000, 15000 and 20000 ms, then 30000 ms for any unmatched interval.
            if (this.interval == 0) {
                this.interval = (new Random()).nextInt(5) + 1;
            } else if (this.interval > 0 && this.interval <= 5) {
                this.interval = 10;
            } else if (this.interval == 10) {
                this.interval = 15;
            } else if (this.interval == 15) {
                this.interval = 20;
            } else {
                this.interval = 30;
            }

            return this.interval * 1000;
        }

        @Override
        public boolean execute() {
            if (NetworkMonitor.getInstance().getNetworkType() != "none") {
                Logger.log("start connect");
                // 添加到发送队列
                PushDispatcher.dispatch(new PushRequest(0));
            }
            // Returning false keeps runTask from rescheduling, so another attempt needs a new
            // setTaskAlarm(1).
            return false;
        }
    }

    /**
     * 消息重试任务
     * 间隔依次为1、3、30、60s，最长300s
     */
    public final class MessageRetryTask implements TimerTask {
        private int interval = 0;
        private Context context;

        public MessageRetryTask(Context context, int interval) {
            this.context = context;
            this.interval = interval;
        }

        @Override
        public int getTimerCode() {
            return 0;
        }

        @Override
        public int getInterval() {
            return interval;
        }

        @Override
        public long nextDelay() {
            // Example: from 0 the delays are 1000, 3000, 30000 and 60000 ms. Any other stored
            // value, 300 included, yields 300000 ms, so the schedule stays at five minutes.
            if (this.interval == 0) {
                this.interval = 1;
            } else if (this.interval == 1) {
                this.interval = 3;
            } else if (this.interval == 3) {
                this.interval = 30;
            } else if (this.interval == 30) {
                this.interval = 60;
            } else {
                this.interval = 300;
            }

            return this.interval * 1000;
        }

        @Override
        public boolean execute() {
            // Returns false afterwards, so repeats depend on setTaskAlarm(0).
            AppGatherer.getInstance(context).reportApps();
            return false;
        }
    }

    /**
     * 轮询任务
     */
    public final class PollTask implements TimerTask {
        private int interval = 0;

        public PollTask(Context context, int interval) {
            this.interval = interval;
        }

        @Override
        public int getTimerCode() {
            return 4;
        }

        @Override
        public int getInterval() {
            return interval;
        }

        @Override
        public long nextDelay() {
            // Same random 1 to 5 s start as the connect task, then 10000, 20000 and 30000 ms, and
            // 60000 ms for every later call.
            if (this.interval == 0) {
                this.interval = (new Random()).nextInt(5) + 1;
            } else if (this.interval > 0 && this.interval <= 5) {
                this.interval = 10;
            } else if (this.interval == 10) {
                this.interval = 20;
            } else if (this.interval == 20) {
                this.interval = 30;
            } else {
                this.interval = 60;
            }

            return this.interval * 1000;
        }

        @Override
        public boolean execute() {
            // Polling continues only through further setTaskAlarm(4) calls, since this returns
            // false.
            CommMethod.checkConnection();
            return false;
        }
    }

    /**
     * 注册重试任务
     * 间隔依次为1、3、5、10s，最长30s
     */
    public final class SyncRetryTask implements TimerTask {
        private int interval = 0;
        private Context context;

        public SyncRetryTask(Context context, int interval) {
            this.context = context;
            this.interval = interval;
        }

        @Override
        public int getTimerCode() {
            return 3;
        }

        @Override
        public int getInterval() {
            return interval;
        }

        @Override
        public long nextDelay() {
            // Example: from 0 the delays are 1000, 3000, 5000 and 10000 ms, then 30000 ms for
            // every later call.
            if (this.interval == 0) {
                this.interval = 1;
            } else if (this.interval == 1) {
                this.interval = 3;
            } else if (this.interval == 3) {
                this.interval = 5;
            } else if (this.interval == 5) {
                this.interval = 10;
            } else {
                this.interval = 30;
            }

            return this.interval * 1000;
        }

        @Override
        public boolean execute() {
            CommMethod.doAppRegister(context);
            return false;
        }
    }

    /**
     * 心跳任务
     * 间隔取自心跳策略
     */
    public final class HeartbeatTask implements TimerTask {
        private int interval = 0;
        private Context context;

        public HeartbeatTask(Context context, int interval) {
            this.context = context;
            this.interval = interval;
        }

        @Override
        public int getTimerCode() {
            return 2;
        }

        @Override
        public int getInterval() {
            return interval;
        }

        @Override
        public long nextDelay() {
            // Reads the strategy on every call instead of stepping the field, so getInterval keeps
            // the carried-over value and a changed strategy applies at the next scheduling.
            // Example: an interval of 240 gives 240000 ms.
            return CacheManager.readHeartBeatStrategy(context).getInterval() * 1000;
        }

        @Override
        public boolean execute() {
            Logger.log("send heart beat request.");

            // 发送心跳信号
            if (CCExecute.connected && CCExecute.registered) {
                PushMessage message = new PushMessage(1002, null);
                PushRequest request = new PushRequest(7, 0, 0, message);
                PushDispatcher.dispatch(request);
            }

            // Returns true even when the connected or registered flag blocked sending, so the
            // heartbeat alarm keeps rearming while disconnected.
            return true;
        }
    }
}
