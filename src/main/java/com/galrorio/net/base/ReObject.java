/*
 * Holder for a service reply. BaseTask.isSuccess treats a null instance as failure, and JsonUtil
 * turns content into typed objects.
 */
package com.galrorio.net.base;

/**
 * 服务端返回结果：success为是否成功，content为内容或失败原因
 */
public class ReObject {

	private boolean success;

	private Object content;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
