/*
 * Builds outgoing chat messages of text, voice, image, video and position kinds and sends them to
 * the chat server, mostly keeping a local copy as well. The typed entry points pass a fixed type
 * string to sendMessage. That method checks the network and fills the sender fields from the
 * application's current user. For non-text types it starts an attachment upload, then posts the
 * message through sendMessage(ChatMessage), saves a separate "sending" record through MessageDao
 * and returns that record. sendPostionMessage repeats this flow for a map snapshot, and
 * sendMessageOnly posts without uploading or saving locally.
 */
package com.galrorio.net.util.chat;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.FileUtil;
import com.galrorio.net.util.ImageUtils;
import com.galrorio.net.util.IntentUtil;
import com.galrorio.net.util.NetUtil;
import com.galrorio.net.util.Util;
import com.galrorio.net.util.callback.FileUploadRequestCallBack;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.vo.FileMessage;
import com.galrorio.net.util.vo.LocationShortInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatUtil {
	
	/**
	 * Wraps the recorded file path in a file Uri and sends it as type "VOICE" with its duration;
	 * the callback's upload type, not this type string, decides the file suffix later.
	 */
	public static ChatMessage sendSoundMessage(String chatType, String masterId, Context ctx, String chatTo, String chatToType,
			String chatToName, String chatToPicId,String filePath,int duration,FileUploadRequestCallBack fileUploadRequestCallBack) {
		return sendMessage(chatType, masterId, chatTo, chatToType, chatToName, chatToPicId,
				"VOICE","",Uri.fromFile(new File(filePath)),duration,fileUploadRequestCallBack);
	
	}
	
/**
 * Sends an image picked as a Uri; non-audio messages always carry a duration of 0.
 */
public static ChatMessage sendImageMessage(String chatType, String masterId, String chatTo, String chatToType,
			String chatToName, String chatToPicId,Uri uri,FileUploadRequestCallBack fileUploadRequestCallBack) {
		return sendMessage(chatType, masterId, chatTo, chatToType, chatToName, chatToPicId,
				"IMAGE","",uri,0,fileUploadRequestCallBack);
	
	}
	

/**
 * Same as the Uri overload, for an image file already on disk.
 */
public static ChatMessage sendImageMessage(String chatType, String masterId, String chatTo, String chatToType,
		String chatToName, String chatToPicId,String filePath,FileUploadRequestCallBack fileUploadRequestCallBack) {
	Uri uri = Uri.fromFile(new File(filePath));
	return sendMessage(chatType, masterId, chatTo, chatToType, chatToName, chatToPicId,
			"IMAGE","",uri,0,fileUploadRequestCallBack);

}

/**
 * Sends a video Uri; the ".mp4" suffix comes only from the callback reporting the VIDEO upload
 * type.
 */
public static ChatMessage sendVideoMessage(String chatType, String masterId, String chatTo, String chatToType,
		String chatToName, String chatToPicId,Uri videoUri,FileUploadRequestCallBack fileUploadRequestCallBack) {
	return sendMessage(chatType, masterId, chatTo, chatToType, chatToName, chatToPicId,
			"VIDEO","",videoUri,0,fileUploadRequestCallBack);

}
	
	/**
	 * Returns null when offline or when the attachment path cannot be resolved. For any
	 * contentType other than "TXT", both uri and fileUploadRequestCallBack must be non-null,
	 * because they are used without a check.
	 */
	public static ChatMessage sendMessage(String chatType, String masterId, String chatTo, String chatToType,
			String chatToName, String chatToPicId, String contentType,String contentBody,Uri uri,int duration,FileUploadRequestCallBack fileUploadRequestCallBack) {
		ChatMessage messageT = null;
		// Offline: a toast is shown and nothing is uploaded, posted or saved.
		if (!Util.isNetworkConnected(GalrorioApplication.instance)) {
			Toast.makeText(GalrorioApplication.instance, "无法访问网络！", Toast.LENGTH_SHORT).show();
			return messageT;
		}
		String sender = "";
		String senderType = "";
		String senderName = "";
		// Without a logged-in user the sender is the installation UUID with type "unknown", and
		// senderName stays empty.
		if (GalrorioApplication.currentUser != null) {
			sender = GalrorioApplication.currentUser.getUserName();
			senderType = GalrorioApplication.currentUser.getUserType();
			senderName = GalrorioApplication.currentUser.getPersonName();
		} else {
			sender = GalrorioApplication.currentUserUUID;
			senderType = "unknown";
		}
		// For text messages these stay "0" and empty and are stored like that in the local record.
		String fileState = "0";
		String fileUuid = "";
		
		ChatMessage message = new ChatMessage();
		message.setMessageId(Util.genUUID());
		message.setMasterId(masterId);
		message.setSender(sender);
		message.setSenderType(senderType);
		message.setSenderName(senderName);
		message.setType(contentType);
		message.setDuration(duration);
		message.setChatType(chatType);
		message.setReceiver(chatTo);
		message.setReceiverType(chatToType);
		message.setReceiverName(chatToName);
		// The sender is also recorded as the owning user of the message.
		message.setBelongUser(sender);
		message.setBelongUserType(senderType);
		
		if("TXT".equals(contentType)){
			message.setContent(contentBody);
		}else{//非文本类型的消息需要上传附件
			Map<String, String> fmapParams = new HashMap<String, String>();

			// One uuid names both the upload and the file referenced in the message content, which
			// ties the two together.
			fileUuid = fileUploadRequestCallBack.getUuid();
			
			fmapParams.put("uploadType", fileUploadRequestCallBack.getUploadType());
			fmapParams.put("uuid", fileUuid);
			String path = FileUtil.getImageAbsolutePath(GalrorioApplication.instance, uri);
			// A picked file that cannot be found has been toasted; nothing is sent.
			if (path == null) {
				return messageT;
			}
			File file = new File(path);
			// For example, uuid "u1" gives "u1.wav" for SOUND, "u1.mp4" for VIDEO, and "u1.jpg"
			// for any other upload type.
			String suffix = ".jpg";
			if(FileUploadRequestCallBack.SOUND.equals(fileUploadRequestCallBack.getUploadType())){
				suffix =".wav";
			} else if(FileUploadRequestCallBack.VIDEO.equals(fileUploadRequestCallBack.getUploadType())) {
				suffix =".mp4";
			}
			// The server receives this JSON as the message content, not the local path: upload
			// type, file name, sound content, duration as text and "0".
			FileMessage fileMess = new FileMessage(fileUploadRequestCallBack.getUploadType(),fileUuid + suffix,fileUploadRequestCallBack.getSoundContent(),duration+"","0");
			message.setContent(JSON.toJSONString(fileMess));
			// The upload is started before the message is posted below.
			NetUtil.uploadFile(file,fmapParams,fileUploadRequestCallBack);
			
		}
		
		sendMessage(message);
    	
		// A second object is built so that the local record gets its own state fields and content,
		// separate from what is posted.
		messageT = new ChatMessage();
		messageT.setMessageId(message.getMessageId());
		messageT.setMasterId(message.getMasterId());
		messageT.setSender(message.getSender());
		messageT.setSenderType(message.getSenderType());
		messageT.setSenderName(message.getSenderName());
		messageT.setType(message.getType());
		messageT.setDuration(message.getDuration());
		messageT.setChatType(message.getChatType());
		messageT.setReceiver(message.getReceiver());
		messageT.setReceiverType(message.getReceiverType());
		messageT.setReceiverName(message.getReceiverName());
		// 发送途中
		messageT.setState("sending");
		messageT.setReadedFlag("1");
		messageT.setFileState(fileState);
		messageT.setFileUUid(fileUuid);
		messageT.setBelongUser(message.getBelongUser());
		messageT.setBelongUserType(message.getBelongUserType());
		messageT.setSendTime(System.currentTimeMillis());
		MessageDao dao = new MessageDao(GalrorioApplication.instance);

		// The local record stores the device path of the file for display, while the server copy
		// holds the FileMessage JSON. Text messages have a null uri and keep their body.
		if(uri != null){
			String path = ImageUtils.getPicPathByUri(GalrorioApplication.instance, uri);
			messageT.setContent(path);
		}else {
			messageT.setContent(contentBody);
		}
		
		// The returned object is the same instance that was saved.
		dao.save(messageT);
		return messageT;
	}
	
	/**
	 * Passing a null uri and callback is fine here, because the "TXT" branch never touches them.
	 */
	public static ChatMessage sendTextMessage(String chatType, String masterId, String chatTo, String chatToType,
			String chatToName, String chatToPicId,String contentBody) {
			return sendMessage(chatType, masterId, chatTo, chatToType, chatToName, chatToPicId,
					"TXT",contentBody,null,0,null);
	}
	
	
	
/**
 * Needs non-null shortInfo and callback. It proceeds only when the snapshot image file exists;
 * otherwise it returns null without a toast.
 */
public static ChatMessage sendPostionMessage(String chatType, String masterId, String chatTo, String chatToType,
		String chatToName, String chatToPicId,LocationShortInfo shortInfo,FileUploadRequestCallBack fileUploadRequestCallBack) {
	ChatMessage messageT = null;
		if (!Util.isNetworkConnected(GalrorioApplication.instance)) {
			Toast.makeText(GalrorioApplication.instance, "无法访问网络！", Toast.LENGTH_SHORT).show();
			return messageT;
		}
		File file = null;
		if(shortInfo.getImgPath() != null){
			file = new File(shortInfo.getImgPath());
		}
		if(file != null && file.exists()){
			String sender = "";
			String senderType = "";
			String senderName = "";
			if (GalrorioApplication.currentUser != null) {
				sender = GalrorioApplication.currentUser.getUserName();
				senderType = GalrorioApplication.currentUser.getUserType();
				senderName = GalrorioApplication.currentUser.getPersonName();
			} else {
				sender = GalrorioApplication.currentUserUUID;
				senderType = "unknown";
			}
			String fileState = "0";
			String fileUuid = "";
			ChatMessage message = new ChatMessage();
			message.setMessageId(Util.genUUID());
			message.setMasterId(masterId);
			message.setSender(sender);
			message.setSenderType(senderType);
			message.setSenderName(senderName);
			message.setType("POSITION");
			message.setDuration(0);
			message.setChatType(chatType);
			message.setReceiver(chatTo);
			message.setReceiverType(chatToType);
			message.setReceiverName(chatToName);
			message.setBelongUser(sender);
			message.setBelongUserType(senderType);

				Map<String, String> fmapParams = new HashMap<String, String>();
				fileUuid = fileUploadRequestCallBack.getUuid();
				
				fmapParams.put("uploadType", fileUploadRequestCallBack.getUploadType());
				fmapParams.put("uuid", fileUuid);
				// This changes the caller's shortInfo so that the serialized JSON carries the
				// uploaded image's uuid.
				shortInfo.setImgId(fileUuid);
				message.setContent(JSON.toJSONString(shortInfo));
				NetUtil.uploadFile(file,fmapParams,fileUploadRequestCallBack);
				
			sendMessage(message);
	    	
			messageT = new ChatMessage();
			messageT.setMessageId(message.getMessageId());
			messageT.setMasterId(message.getMasterId());
			messageT.setSender(message.getSender());
			messageT.setSenderType(message.getSenderType());
			messageT.setSenderName(message.getSenderName());
			messageT.setType(message.getType());
			messageT.setDuration(message.getDuration());
			messageT.setChatType(message.getChatType());
			messageT.setReceiver(message.getReceiver());
			messageT.setReceiverType(message.getReceiverType());
			messageT.setReceiverName(message.getReceiverName());
			// 发送途中
			messageT.setState("sending");
			messageT.setReadedFlag("1");
			messageT.setFileState(fileState);
			messageT.setFileUUid(fileUuid);
			messageT.setBelongUser(message.getBelongUser());
			messageT.setBelongUserType(message.getBelongUserType());
			messageT.setSendTime(System.currentTimeMillis());
			// Unlike sendMessage, the local record keeps the same JSON content that the server
			// receives.
			messageT.setContent(message.getContent());
			
			MessageDao dao = new MessageDao(GalrorioApplication.instance);
			dao.save(messageT);
		}
	 return messageT;
	}
	
	/**
	 * Posts a message to the server only: no upload, no local record and no return value. When
	 * offline it just shows the toast.
	 */
	public static void sendMessageOnly(String chatType, String masterId, String chatTo, String chatToType,
			String chatToName, String chatToPicId, String contentType,String contentBody,int duration) {
		if (!Util.isNetworkConnected(GalrorioApplication.instance)) {
			Toast.makeText(GalrorioApplication.instance, "无法访问网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		String sender = "";
		String senderType = "";
		String senderName = "";
		if (GalrorioApplication.currentUser != null) {
			sender = GalrorioApplication.currentUser.getUserName();
			senderType = GalrorioApplication.currentUser.getUserType();
			senderName = GalrorioApplication.currentUser.getPersonName();
		} else {
			sender = GalrorioApplication.currentUserUUID;
			senderType = "unknown";
		}

		ChatMessage message = new ChatMessage();
		message.setSender(sender);
		message.setSenderType(senderType);
		message.setSenderName(senderName);
		message.setMessageId(Util.genUUID());
		message.setMasterId(masterId);
		message.setType(contentType);
		message.setContent(contentBody);
		message.setChatType(chatType);
		message.setReceiver(chatTo);
		message.setReceiverType(chatToType);
		message.setDuration(duration);
		message.setReceiverName(chatToName);
		message.setBelongUser(sender);
		message.setBelongUserType(senderType);

		sendMessage(message);
	}

	/**
	 * Posts the message to chatService/saveMessage on a new thread named "sendThread", so callers
	 * on the main thread do not block on the network. A failed response is not retried; it
	 * broadcasts "com.net.galrorio.chat.message.send.error" with the message under the "message"
	 * extra.
	 */
	public static void sendMessage(final ChatMessage message) {
			new Thread("sendThread") {
				@Override
				public void run() {
					String apiUrl = BaseTask.buildApiUrl("chatService", "saveMessage");
					Map<String, String> mapParams = new HashMap<String, String>();
					mapParams.put("masterId", message.getMasterId());
					mapParams.put("messageId", message.getMessageId());
					// A null receiver is sent as an empty string; the other fields are passed as
					// they are.
					mapParams.put("receiver", message.getReceiver() == null ? "" : message.getReceiver());
					mapParams.put("sender", message.getSender());
					mapParams.put("message", message.getContent());
					mapParams.put("duration", String.valueOf(message.getDuration()));
					mapParams.put("type", message.getType());
					mapParams.put("userType", message.getSenderType());

					// A successful response needs no further handling here; only a failure
					// triggers the broadcast.
					ReObject ro = NetUtil.send(apiUrl, mapParams);
					if (!ro.getSuccess()) {
						IntentUtil.sendBroadCast(GalrorioApplication.instance, Constants.BROADCAST_SEND_MSG_ERROR,
								"message", message);
					}
				}
			}.start();
	}
}
