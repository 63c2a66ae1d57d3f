package com.cocos.push.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 与推送服务器之间的数据包。
 * 格式(大端)：int msgId, int seq, int bodyLen, bodyLen 字节的 UTF-8 JSON 消息体
 */
public final class PushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** 包头长度 */
	static final int HEADER_LEN = 12;

	/** 消息号：1001 初始化，1002 心跳，1003 应用状态，1004 标签，1005 别名，1006 推送，1007 IM */
	private final int msgId;

	/** 请求序号，服务器应答时原样返回 */
	private int seq;

	private final String body;

	public PushMessage(int msgId, String body) {
		this.msgId = msgId;
		this.body = body;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getBody() {
		return body;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getBodyLen() {
		return body == null ? 0 : body.getBytes(UTF8).length;
	}

	public byte[] toBytes() {
		byte[] data = body == null ? new byte[0] : body.getBytes(UTF8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(HEADER_LEN + data.length);
		DataOutputStream dos = new DataOutputStream(out);
		try {
			dos.writeInt(msgId);
			dos.writeInt(seq);
			dos.writeInt(data.length);
			dos.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
