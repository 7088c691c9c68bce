/*
 * Holds the outcome of a file upload as a serializable value object: the file's path on the
 * server, a success flag, the upload method, an upload key, an attachment ID and a message. Every
 * field is a String, so success is stored as text, not as a boolean.
 */
package com.galrorio.net.util.vo;

import java.io.Serializable;

public class FileUploadResult implements Serializable {
	/**
	 * Keeps the serialized form compatible, so changing this value makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 8854504807866656540L;
	/**
	 * 文件所在服务器上的真实路径
	 */
	private String mfilePath;
	/** 是否成功*/
	private String ok;
	/** 文件上传的方式*/
	private String uploadType;
	/**上传唯一标识*/
	private String skey;
	/** 附件唯一ID */
	private String uuid;
	/**返回的消息*/
	private String msg;

	/**
	 * Leaves every field null until a setter assigns it.
	 */
	public FileUploadResult() {
	}

	/**
	 * 带参构造方法
	 */
	public FileUploadResult(String mfilePath, String ok,
			 String uploadType, String skey, String uuid, String msg) {
		super();
		// Stores each argument as given, with no null or format checks. All six parameters are
		// Strings, so passing two in the wrong order still compiles.
		this.mfilePath = mfilePath;
		this.ok = ok;
		this.uploadType = uploadType;
		this.skey = skey;
		this.uuid = uuid;
		this.msg = msg;
	}
	public String getMfilePath() {
		return mfilePath;
	}

	public void setMfilePath(String mfilePath) {
		this.mfilePath = mfilePath;
	}

	public String getOk() {
		return ok;
	}

	/**
	 * Accepts any text, so readers must agree on which values mean success.
	 */
	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
