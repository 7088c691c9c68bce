/*
 * Bean for one conversation: its id and name, a summary of the latest message (type, content,
 * sender and time), the user who created it, the other party, and the owning local account.
 * Nothing here keeps the summary in step with the messages themselves.
 */
package com.galrorio.net.util.chat.vo;

/**
 * 对话，对应message_master表的一行
 */
public class MessageMaster {
	/**
	 * Shared with ChatMessage.masterId, which joins a conversation to its messages.
	 */
	private String masterId;
	private String masterName;
	private String chatType;
	/**
	 * lastType, lastContent and lastTime describe the newest message.
	 */
	private String lastType;
	private String lastContent;
	private String sender;
	private String senderType;
	private String senderName;
	/**
	 * A long, like ChatMessage.sendTime.
	 */
	private long lastTime;
	/**
	 * The creator is identified by id, type and display name; the chatUser fields hold the other
	 * party in the same way.
	 */
	private String creatUser;
	private String creatUserType;
	private String creatUserName;
	private String chatUser;
	private String chatUserType;
	private String chatUserName;
	private String ajxxId;
	/**
	 * Owning local account, as in ChatMessage.
	 */
	private String belongUser;
	private String belongUserType;

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getLastType() {
		return lastType;
	}

	public void setLastType(String lastType) {
		this.lastType = lastType;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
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

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getCreatUser() {
		return creatUser;
	}

	public void setCreatUser(String creatUser) {
		this.creatUser = creatUser;
	}

	public String getCreatUserType() {
		return creatUserType;
	}

	public void setCreatUserType(String creatUserType) {
		this.creatUserType = creatUserType;
	}

	public String getCreatUserName() {
		return creatUserName;
	}

	public void setCreatUserName(String creatUserName) {
		this.creatUserName = creatUserName;
	}

	public String getChatUser() {
		return chatUser;
	}

	public void setChatUser(String chatUser) {
		this.chatUser = chatUser;
	}

	public String getChatUserType() {
		return chatUserType;
	}

	public void setChatUserType(String chatUserType) {
		this.chatUserType = chatUserType;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public String getAjxxId() {
		return ajxxId;
	}

	public void setAjxxId(String ajxxId) {
		this.ajxxId = ajxxId;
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
}
