/*
 * Serializable bean for one chat message. It holds the ids that link it to a conversation, the
 * sender and receiver identities, the send time, the delivery and read state, and the attachment
 * and voice-download status. The status fields are plain strings or ints whose codes are given in
 * the field comments; nothing here checks that a value is one of those codes.
 */
package com.galrorio.net.util.chat.vo;

import java.io.Serializable;

/**
 * 聊天消息，对应message表的一行；会放进广播，所以可序列化
 */
public class ChatMessage implements Serializable {
	/**
	 * Fixed explicitly, so a message serialized into a broadcast reads back against the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	private String messageId;
	/**
	 * Links the message to its conversation; MessageMaster carries the same masterId.
	 */
	private String masterId;
	private String chatType;
	private String type;
	private String content;
	/**
	 * Length of an audio or video attachment, as set by whoever fills it.
	 */
	private int duration;
	/**
	 * Transfer progress as a double; its scale is set by the caller.
	 */
	private double progress;
	/**
	 * Held as a long, so times must be compared numerically.
	 */
	private long sendTime;
	/** sending、success、played */
	private String state;
	/**
	 * The sender is identified by id, type and display name; the receiver fields follow the same
	 * pattern.
	 */
	private String sender;
	private String senderType;
	private String senderName;
	private String receiver;
	private String receiverType;
	private String receiverName;
	/** 已读"1"，未读"0" */
	private String readedFlag;
	private String fileUUid;
	/** 附件状态：0上传中，1成功，2失败 */
	private String fileState;
	/**
	 * The local account that owns this row, paired with belongUserType; it is separate from the
	 * sender and the receiver.
	 */
	private String belongUser;
	private String belongUserType;
	/** 语音下载状态：1下载中，2完成，3失败 */
	private int downLoad;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderType() {
		return senderType;
	}

	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReadedFlag() {
		return readedFlag;
	}

	public void setReadedFlag(String readedFlag) {
		this.readedFlag = readedFlag;
	}

	public String getFileUUid() {
		return fileUUid;
	}

	public void setFileUUid(String fileUUid) {
		this.fileUUid = fileUUid;
	}

	public String getFileState() {
		return fileState;
	}

	public void setFileState(String fileState) {
		this.fileState = fileState;
	}

	public String getBelongUser() {
		return belongUser;
	}

	public void setBelongUser(String belongUser) {
		this.belongUser = belongUser;
	}

	public String getBelongUserType() {
		return belongUserType;
	}

	public void setBelongUserType(String belongUserType) {
		this.belongUserType = belongUserType;
	}

	public void setDownLoad(int downLoad) {
		this.downLoad = downLoad;
	}
}
