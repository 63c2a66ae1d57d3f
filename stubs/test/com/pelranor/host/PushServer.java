/*
 * Stand-in for the game's push server: a loopback TCP server speaking the packet framing of
 * com.cocos.push.service.PushMessage (big-endian int msgId, int seq, int bodyLen, UTF-8 JSON body).
 * It answers each request from its content and echoes its seq, records every packet it receives,
 * can push a 1006 message to the connected clients, and can drop them or stop answering heartbeats.
 */
package com.pelranor.host;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer implements AutoCloseable {

	/** One packet the server received. */
	public static final class Packet {
		public final int msgId;
		public final int seq;
		public final String body;

		Packet(int msgId, int seq, String body) {
			this.msgId = msgId;
			this.seq = seq;
			this.body = body;
		}

		public JSONObject json() {
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				throw new AssertionError("not JSON: " + body, e);
			}
		}

		@Override
		public String toString() {
			return msgId + "#" + seq + " " + body;
		}
	}

	private final ServerSocket server;
	private final List<Packet> received = new ArrayList<>();
	private final List<DataOutputStream> clients = new ArrayList<>();
	private final List<Socket> sockets = new ArrayList<>();
	private volatile String strategy = "{\"interval\":300,\"timeout\":10,\"retrys\":3}";
	private volatile boolean answerHeartbeats = true;
	private int connections = 0;
	private int pushSeq = 1000;

	public PushServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "push-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The heartbeat strategy sent with the init and heartbeat answers, in seconds. */
	public void setStrategy(int interval, int timeout, int retrys) {
		strategy = "{\"interval\":" + interval + ",\"timeout\":" + timeout + ",\"retrys\":" + retrys + "}";
	}

	public void setAnswerHeartbeats(boolean answer) {
		answerHeartbeats = answer;
	}

	public synchronized int connections() {
		return connections;
	}

	public synchronized List<Packet> received(int msgId) {
		List<Packet> result = new ArrayList<>();
		for (Packet p : received)
			if (p.msgId == msgId)
				result.add(p);
		return result;
	}

	public synchronized List<Packet> received() {
		return new ArrayList<>(received);
	}

	/** Sends a 1006 push to every connected client. */
	public void push(JSONObject body) throws IOException {
		int seq;
		synchronized (this) {
			seq = ++pushSeq;
		}
		for (DataOutputStream out : snapshot())
			write(out, 1006, seq, body.toString());
	}

	/** Closes every client connection, as a dropped network would. */
	public synchronized void dropConnections() throws IOException {
		for (Socket s : sockets)
			s.close();
		sockets.clear();
		clients.clear();
	}

	@Override
	public void close() throws IOException {
		server.close();
		dropConnections();
	}

	private synchronized List<DataOutputStream> snapshot() {
		return new ArrayList<>(clients);
	}

	private void acceptLoop() {
		try {
			while (true) {
				final Socket s = server.accept();
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				synchronized (this) {
					connections++;
					sockets.add(s);
					clients.add(out);
				}
				Thread reader = new Thread(() -> serve(s, out), "push-stand-in-client");
				reader.setDaemon(true);
				reader.start();
			}
		} catch (IOException closed) {
			// server closed
		}
	}

	private void serve(Socket s, DataOutputStream out) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				int msgId = in.readInt();
				int seq = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				Packet p = new Packet(msgId, seq, new String(body, StandardCharsets.UTF_8));
				synchronized (this) {
					received.add(p);
					notifyAll();
				}
				String answer = answer(p);
				if (answer != null)
					write(out, msgId, seq, answer);
			}
		} catch (IOException | JSONException e) {
			synchronized (this) {
				clients.remove(out);
				sockets.remove(s);
			}
		}
	}

	private String answer(Packet p) throws JSONException {
		JSONObject req = p.body.isEmpty() ? new JSONObject() : new JSONObject(p.body);
		JSONObject res = new JSONObject().put("ret_code", 0);
		switch (p.msgId) {
		case 1001:
			return res.put("strategy", new JSONObject(strategy)).toString();
		case 1002:
			return answerHeartbeats ? res.put("strategy", new JSONObject(strategy)).toString() : null;
		case 1003:
			return res.put("appid", req.optString("appid")).put("pkg", req.optString("pkg"))
					.put("action", req.optString("action")).toString();
		case 1004:
			JSONArray tags = req.optJSONArray("tags");
			return res.put("appid", req.optString("appid")).put("cmd", req.optString("cmd")).put("pkg", req.optString("pkg"))
					.put("succeed_tags", tags == null ? new JSONArray() : tags).put("failed_tags", new JSONArray()).toString();
		case 1005:
			return res.put("appid", req.optString("appid")).put("pkg", req.optString("pkg"))
					.put("alias", req.optString("alias")).toString();
		case 1007:
			return res.put("appid", req.optString("appid")).put("msgid", "im" + p.seq).toString();
		default:
			return null; // 1006 feedback
		}
	}

	private static void write(DataOutputStream out, int msgId, int seq, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		synchronized (out) {
			out.writeInt(msgId);
			out.writeInt(seq);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}
}
