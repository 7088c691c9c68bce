/*
 * JSON bean for a shared place: a name, address and city, plus the path of a screenshot on this
 * device and, once uploaded, the screenshot's id and the upload result.
 */
package com.galrorio.net.util.vo;

/**
 * 位置消息的内容，以JSON放在聊天消息的content里
 */
public class LocationShortInfo {
	private String name;
	private String address;
	private String city;
	/** 位置截图在本机的路径 */
	private String imgPath;
	/** 截图上传的uuid */
	private String imgId;
	/** 上传状态：1成功，2失败 */
	private String finish;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}
}
