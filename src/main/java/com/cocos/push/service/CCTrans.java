package com.cocos.push.service;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 长连接线程：连接推送服务器，按 PushMessage 的格式收包，并把结果回调给 CCConnection。
 * connect 只记录目标，由本线程去连接；close 可在任意线程(包括本线程)调用，主动关闭不会触发重连。
 */
final class CCTrans extends Thread {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int MAX_BODY_LEN = 1024 * 1024;

	private final Object lock = new Object();
	private String host;
	private int port;
	private boolean pending = false;
	private boolean closed = false;
	private Socket socket = null;
	private DataOutputStream out = null;

	CCTrans() {
		super("CCTrans");
		setDaemon(true);
	}

	public void connect(String host, int port) {
		synchronized (lock) {
			this.host = host;
			this.port = port;
			pending = true;
			release(socket);
			lock.notifyAll();
		}
	}

	public boolean send(byte[] data) {
		DataOutputStream stream;
		synchronized (lock) {
			stream = out;
		}
		if (stream == null) {
			return false;
		}
		try {
			synchronized (stream) {
				stream.write(data);
				stream.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		synchronized (lock) {
			closed = true;
			release(socket);
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (true) {
			Socket s;
			String targetHost;
			int targetPort;
			synchronized (lock) {
				while (!closed && !pending) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed) {
					return;
				}
				pending = false;
				targetHost = host;
				targetPort = port;
				s = new Socket();
				socket = s;
			}

			try {
				s.connect(new InetSocketAddress(targetHost, targetPort), CONNECT_TIMEOUT);
				synchronized (lock) {
					if (socket != s) {
						continue;
					}
					out = new DataOutputStream(s.getOutputStream());
				}
			} catch (IOException e) {
				if (release(s)) {
					CCConnection.onConnectFail();
				}
				continue;
			}

			CCConnection.onConnectSuccess();
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					int msgId = in.readInt();
					int seq = in.readInt();
					int bodyLen = in.readInt();
					if (bodyLen < 0 || bodyLen > MAX_BODY_LEN) {
						throw new IOException("bad body length " + bodyLen);
					}
					byte[] body = new byte[bodyLen];
					in.readFully(body);
					PushMessage pack = new PushMessage(msgId, new String(body, PushMessage.UTF8));
					pack.setSeq(seq);
					CCConnection.onReceive(pack);
				}
			} catch (IOException e) {
				if (release(s)) {
					CCConnection.onReconnect();
				}
			}
		}
	}

	/**
	 * 关闭 socket
	 *
	 * @return 是否为当前连接(不是主动关闭的)
	 */
	private boolean release(Socket s) {
		synchronized (lock) {
			boolean current = s != null && socket == s;
			if (current) {
				socket = null;
				out = null;
			}
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return current;
		}
	}
}
