/*
 * Holder for a coded reply. BaseTask.isSuccess returns its code, or -1 for a null instance, so
 * callers compare the result with zero.
 */
package com.galrorio.net.base;

/**
 * MVC接口返回结果：code大于0为成功，msg为提示，data为数据
 */
public class ReturnMap {

	/**
	 * Zero and negative values both count as failure under the rule above.
	 */
	private int code;

	private String msg;

	private Object data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
