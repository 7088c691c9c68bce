/*
 * Finishes a chat file upload. When xUtils reports the server's answer, MessageDao marks the
 * stored message, found by uuid, as sent ("1") or failed ("2"), and ChatUtil.sendMessageOnly sends
 * a chat message describing the file or location. An answer that arrives under one second after
 * construction is reposted to the main looper until a second has passed. Transport failures and
 * non-JSON answers go through onFailure(FileUploadResult), which records state "2" and sends the
 * failure form of the same message.
 */
package com.galrorio.net.util.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.util.chat.ChatUtil;
import com.galrorio.net.util.chat.MessageDao;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.vo.FileMessage;
import com.galrorio.net.util.vo.FileUploadResult;
import com.galrorio.net.util.vo.LocationShortInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 聊天文件上传的回调，上传结束后更新消息状态并发送消息。
 */
public class FileUploadRequestCallBack extends RequestCallBack<String> {


	/**
	 * Values of uploadType: "wav" and "mp4" pick voice and video, and "position" picks the
	 * location path. Any other value, "img" included, is sent as an image with a ".jpg" name.
	 */
	public static final String IMG = "img";
	public static final String VIDEO = "mp4";
	public static final String POSITION = "position";
	public static final String SOUND = "wav";
	private long startTime;// 发送用户开始时间。
	private String uuid;
	private String uploadType;

	private String masterId;
	private String chatTo;
	private String chatToType;
	private String chatToName;
	private String chatToPicId;
	private String soundContent;// 声音备注
	private int duration;// 时长
	private String chatType;

	/**
	 * Opened on the application instance in the full constructor; the no-arg constructor leaves it
	 * and every chat field null.
	 */
	private MessageDao dao;

	public FileUploadRequestCallBack() {
	}

	public FileUploadRequestCallBack(String uuid, String uploadType,
			String masterId, String chatTo, String chatToType,
			String chatToName, String chatToPicId, String soundContent,
			int duration, String chatType) {
		this.uuid = uuid;
		this.uploadType = uploadType;

		// Start point for the minimum one-second delay in onSuccess, on the main looper's clock.
		startTime = SystemClock.uptimeMillis();
		this.masterId = masterId;
		this.chatTo = chatTo;
		this.chatToType = chatToType;
		this.chatToName = chatToName;
		this.chatToPicId = chatToPicId;
		this.soundContent = soundContent;
		this.duration = duration;
		this.chatType = chatType;
		this.dao = new MessageDao(GalrorioApplication.instance);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Progress is only forwarded to the overridable hook; this class shows no UI of its own.
		onLoadingUpdateUi(total, current, isUploading);

	}

	/**
	 * 覆盖这个方法就可以更新ui了。
	 * 
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	public void onLoadingUpdateUi(long total, long current, boolean isUploading) {

	}

	/**
	 * 上传完成后更新消息状态，并把文件消息发送出去。
	 */
	@Override
	public void onSuccess(final ResponseInfo<String> responseInfo) {
		long completeTime = SystemClock.uptimeMillis();
		// Finishing after 300 ms is handled again 700 ms later, so the message goes out at least
		// one second after construction; the main thread is not held meanwhile.
		if ((completeTime - startTime) < 1000) {// 小于1秒时，还等几毫秒，避免连续发用户没反映。
			Log.e("-------------", "休眠");
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					onSuccess(responseInfo);
				}
			}, 1000 - (completeTime - startTime));
			return;
		}

		FileUploadResult ro;
		// A body not starting with '{' is treated as an upload failure and routed to onFailure
		// with this uuid and type.
		if (!responseInfo.result.startsWith("{")) {
			ro = new FileUploadResult();
			ro.setOk("fail");
			ro.setUuid(uuid);
			ro.setUploadType(uploadType);
			onFailure(ro);
		} else {
			ro = JSONObject.parseObject(responseInfo.result,
					FileUploadResult.class);
			// Success needs the answer's uuid to equal this callback's uuid and ok to be exactly
			// "ok". A null parse result or any mismatch counts as failure.
			boolean isOk = false;
			if (ro != null) {
				if (!this.getUuid().equals(ro.getUuid())) {// 如果不符合，认为是错误
					isOk = false;
				} else {
					String s = ro.getOk();
					if (s != null && "ok".equals(s)) {
						isOk = true;
					} else {
						isOk = false;
					}
				}
			}
			if (uploadType.equals(POSITION)) {// 位置
				LocationShortInfo locationEntity = null;
				// The location payload comes from the stored message, not from the server answer.
				// It is used only if the content looks like a JSON object holding "name",
				// "address" and "city" keys.
				ChatMessage hisMess = dao.getMessageByFileUUid(uuid);
				if (hisMess != null) {

					String content = hisMess.getContent();
					if (content != null && !"".equals(content)
							&& content.startsWith("{") && content.endsWith("}")
							&& content.indexOf("\"name\"") > 0
							&& content.indexOf("\"address\"") > 0
							&& content.indexOf("\"city\"") > 0) {
						locationEntity = JSONObject
								.parseObject(hisMess.getContent(),
										LocationShortInfo.class);
					}

				}

				if (isOk) {
					// State "1" marks success, and the same value goes into the location's finish
					// field. Without a usable stored location, the state is still updated but no
					// message is sent.
					this.dao.upFileMessageState(getUuid(), "1", null, 0);
					if (locationEntity != null) {
						locationEntity.setFinish("1");
						ChatUtil.sendMessageOnly(chatType, this.masterId,
								this.chatTo, this.chatToType, this.chatToName,
								this.chatToPicId,
								"POSITION",
								JSON.toJSONString(locationEntity),
								this.duration);
					}

				} else {
					this.dao.upFileMessageState(getUuid(), "2", null, 0);
					if (locationEntity != null) {
						locationEntity.setFinish("2");
						ChatUtil.sendMessageOnly(chatType, this.masterId,
								this.chatTo, this.chatToType, this.chatToName,
								this.chatToPicId,
								"POSITION",
								JSON.toJSONString(locationEntity),
								this.duration);
					}

				}
			} else {
				// The defaults cover "img" and any unknown type. For example, uploadType "wav"
				// with uuid "u1" sends a VOICE message naming the file "u1.wav".
				String suffix = ".jpg";
				String newContentType = "IMAGE";
				if (SOUND.equals(uploadType)) {
					suffix = ".wav";
					newContentType = "VOICE";
				} else if (VIDEO.equals(uploadType)) {
					suffix = ".mp4";
					newContentType = "VIDEO";
				}

				if (isOk) {

					this.dao.upFileMessageState(getUuid(), "1", null, 0);
					// The last FileMessage argument mirrors the stored state: "1" here and "2" in
					// the failure branch.
					FileMessage fileMess = new FileMessage(uploadType, getUuid()
							+ suffix, soundContent, this.duration + "", "1");
					ChatUtil.sendMessageOnly(chatType, this.masterId,
							this.chatTo, this.chatToType, this.chatToName,
							this.chatToPicId, newContentType,
							JSON.toJSONString(fileMess), this.duration);
				} else {
					this.dao.upFileMessageState(getUuid(), "2", null, 0);
					FileMessage fileMess = new FileMessage(uploadType, getUuid()
							+ suffix, soundContent, this.duration + "", "2");
					ChatUtil.sendMessageOnly(chatType, this.masterId,
							this.chatTo, this.chatToType, this.chatToName,
							this.chatToPicId, newContentType,
							JSON.toJSONString(fileMess), this.duration);
				}
			}

		}

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Wraps the transport error in the same result shape used for unparseable answers, so both
		// share one failure path.
		FileUploadResult ro = new FileUploadResult();
		ro.setOk("fail");
		ro.setUuid(uuid);
		ro.setUploadType(uploadType);
		ro.setMsg("上传失败: " + msg);
		onFailure(ro);
	}

	public void onFailure(FileUploadResult ro) {
		// State "2" is written first, so the stored message is marked failed even when no location
		// can be rebuilt and nothing is sent.
		this.dao.upFileMessageState(getUuid(), "2", null, 0);
		if (uploadType.equals(POSITION)) {
			LocationShortInfo locationEntity = null;
			ChatMessage hisMess = dao.getMessageByFileUUid(uuid);
			if (hisMess != null) {

				String content = hisMess.getContent();
				if (content != null && !"".equals(content)
						&& content.startsWith("{") && content.endsWith("}")
						&& content.indexOf("\"name\"") > 0
						&& content.indexOf("\"address\"") > 0
						&& content.indexOf("\"city\"") > 0) {
					locationEntity = JSONObject
							.parseObject(hisMess.getContent(),
									LocationShortInfo.class);

				}
			}
			if (locationEntity != null) {
				locationEntity.setFinish("2");
				ChatUtil.sendMessageOnly(chatType, this.masterId, this.chatTo,
						this.chatToType, this.chatToName, this.chatToPicId,
						"POSITION",
						JSON.toJSONString(locationEntity), this.duration);
			}
		} else {
			String suffix = ".jpg";
			String newContentType = "IMAGE";
			if (SOUND.equals(uploadType)) {
				suffix = ".wav";
				newContentType = "VOICE";
			} else if (VIDEO.equals(uploadType)) {
				suffix = ".mp4";
				newContentType = "VIDEO";
			}
			FileMessage fileMess = new FileMessage(uploadType,
					getUuid() + suffix, soundContent, this.duration + "", "2");
			ChatUtil.sendMessageOnly(chatType, this.masterId, this.chatTo,
					this.chatToType, this.chatToName, this.chatToPicId,
					newContentType, JSON.toJSONString(fileMess), this.duration);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public String getUploadType() {
		return uploadType;
	}

	public String getSoundContent() {
		return soundContent;
	}

}
