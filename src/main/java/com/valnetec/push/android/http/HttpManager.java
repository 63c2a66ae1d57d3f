/*
 * Runs HTTP requests with at most five workers active at once and queues extra requests in arrival
 * order. Each worker gets a ResponseHandler bound to the submitting thread's looper, or the main
 * looper if that thread has none. When the handler receives a result message, it drops that worker
 * from the active list by request id, starts the oldest pending worker, then calls onSuccess with
 * the DATA string or onFailure. Both lists are guarded by the manager's monitor.
 */
package com.valnetec.push.android.http;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class HttpManager {
	private static HttpManager instance = null;

	private List<HttpWorker> pendingTasks = new ArrayList<HttpWorker>();
	private List<HttpWorker> activeTasks = new ArrayList<HttpWorker>();
	private int maxConcurrent = 5;

	protected HttpManager() {
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public final synchronized void submit(final HttpRequest request,
			final HttpCallback callback) {
		if (activeTasks.size() < maxConcurrent) {
			synchronized (HttpManager.this) {
				final HttpWorker task = createTask(request, callback);
				activeTasks.add(task);
				task.start();
			}
		} else {
			synchronized (HttpManager.this) {
				final HttpWorker task = createTask(request, callback);
				pendingTasks.add(task);
			}
		}
	}

	/**
	 * Linear search by request id; it returns null when no active worker matches, so a late or
	 * repeated message does nothing.
	 */
	protected final HttpWorker removeTask(int requestId) {
		synchronized (HttpManager.this) {
			int index = 0;
			HttpWorker task = null;
			while (index < activeTasks.size()) {
				task = activeTasks.get(index);
				if ((task != null) && (task.getRequest().getRequestId() == requestId)) {
					activeTasks.remove(index);
					return task;
				}
				index++;
			}
		}
		return null;
	}

	private HttpWorker createTask(HttpRequest request, HttpCallback callback) {
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		ResponseHandler responseHandler = new ResponseHandler(looper);
		HttpWorker task = new HttpWorker(request, responseHandler, callback);
		return task;
	}

	/**
	 * Promotes at most one pending worker per call, filling the one slot a finished request freed;
	 * the head is removed even if it is null.
	 */
	protected final void startNextPending() {
		synchronized (HttpManager.this) {
			int pendingNum = pendingTasks.size();
			int activeNum = activeTasks.size();
			if (pendingNum > 0 && activeNum < maxConcurrent) {
				HttpWorker task = pendingTasks.get(0);
				if (task != null) {
					activeTasks.add(task);
					task.start();
				}
				pendingTasks.remove(0);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public final class ResponseHandler extends Handler {
		private HttpManager manager;

		public ResponseHandler(Looper looper) {
			super(looper);
			this.manager = HttpManager.this;
		}

		@Override
		public final void handleMessage(Message message) {
			Bundle data = message.getData();
			int requestId = data.getInt("REQUEST_ID");
			HttpWorker task = manager.removeTask(requestId);
			if (task != null) {
				HttpRequest request = task.getRequest();
				// Starting the next pending worker before the callback keeps queued requests ahead
				// of any request the callback itself submits.
				manager.startNextPending();
				if (request != null) {
					if (task.getCallback() != null) {
						data.getInt("STATUS_CODE");

						boolean resp = data.getBoolean("SUCCESS");
						if (resp) {
							String msg = data.getString("DATA");
							task.getCallback().onSuccess(msg);
						} else {
							task.getCallback().onFailure();
						}
					}
				}
			}
		}
	}
}
