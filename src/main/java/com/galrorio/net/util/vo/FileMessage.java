/*
 * JSON bean for an attachment. Only url has a setter, so the other fields come from the full
 * constructor or, through the no-argument constructor, from JSON mapping.
 */
package com.galrorio.net.util.vo;

/**
 * 附件消息的内容，以JSON放在聊天消息的content里
 */
public class FileMessage {
	/** 上传类型：img、wav、mp4 */
	private String type;
	/** 服务器上的文件名 */
	private String url;
	/** 声音备注 */
	private String content;
	/** 时长 */
	private String duration;
	/** 上传状态：0上传中，1成功，2失败 */
	private String finish;

	/**
	 * Empty constructor, so JSON mapping can create a blank instance and fill it.
	 */
	public FileMessage() {
	}

	public FileMessage(String type, String url, String content, String duration, String finish) {
		this.type = type;
		this.url = url;
		this.content = content;
		this.duration = duration;
		this.finish = finish;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public String getDuration() {
		return duration;
	}

	public String getFinish() {
		return finish;
	}
}
