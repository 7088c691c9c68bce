/*
 * Stores chat messages in a local SQLite table through the shared DbOpenHelper and turns rows back
 * into ChatMessage objects. Almost every read and update is scoped to an owner pair. That pair is
 * the logged-in user's name and type from GalrorioApplication.currentUser, or
 * GalrorioApplication.currentUserUUID with the type "unknown" when no user is set. Lists come from
 * getListBySql, and sendTime ordering decides which row counts as first or last. After login,
 * upBelongUser moves the UUID-owned rows to the real user so the same owner-scoped queries keep
 * finding them.
 */
package com.galrorio.net.util.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息数据表操作类
 * 只负责插入、更新和查询数据表，不负责逻辑判断
 */
public class MessageDao {

	/** 表名 */
	public static final String TABLE_NAME = "message";

	// 消息数据表的字段名
	public static final String COLUMN_ID = "messageId";
	/**
	 * masterId groups messages into one conversation; the per-conversation queries and updates
	 * below filter on it together with the owner pair.
	 */
	public static final String COLUMN_MASTER = "masterId";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_PROGRESS = "progress";
	/**
	 * sendTime is the sort key for every list and "last message" query; save, upFileMessageState
	 * (when time is above zero) and upMsgSendTime write it.
	 */
	public static final String COLUMN_TIME = "sendTime";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_SENDER = "sender";
	public static final String COLUMN_SENDER_NAME = "senderName";
	public static final String COLUMN_SENDER_TYPE = "senderType";
	public static final String COLUMN_RECEIVER = "receiver";
	public static final String COLUMN_RECEIVER_NAME = "receiverName";
	public static final String COLUMN_RECEIVER_TYPE = "receiverType";
	
	/** 是否已读 */
	public static final String COLUMN_READED_FLAG = "readedFlag";
	/** 文件编码 */
	public static final String COLUMN_FILE_UUID = "fileUUid";
	/** 文件状态 */
	public static final String COLUMN_FILE_STATE = "fileState";
	
	/** 所属用户 当前登录的用户 */
	public static final String COLUMN_BELONGUSER = "belongUser";
	/** 所属用户类别 当前登录的用户类别 */
	public static final String COLUMN_BELONGUSER_TYPE = "belongUserType";
	
	/** 消息的时间戳 由APP的系统时间转换而来 */
	public static final String COLUMN_TIMESTAMP = "sendTimeStamp";

	/**
	 * 数据库帮助类，通过DbOpenHelper单例获取
	 */
	private DbOpenHelper dbHelper;

	/**
	 * 表的构造器
	 * @param cxt 上下文
	 */
	public MessageDao(Context cxt) {
		// The DAO keeps no state besides this helper and asks it for a database handle on every
		// call.
		this.dbHelper = DbOpenHelper.getInstance(cxt);
	}

	/**
	 * 将值转义为SQL字符串字面量（null 按 "null" 处理）
	 */
	private static String quote(String value) {
		// String.valueOf turns a null argument into the four letters null, so a null id matches
		// rows holding the text 'null', never SQL NULL rows. sqlEscapeString wraps the value in
		// single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 保存一条消息
	 * @param message 消息对象
	 */
	public void save(ChatMessage message) {
		// messageId, duration, progress and sendTime are always written; every other field is
		// written only when non-null, so an unset field takes the column default. Unless the
		// caller sets belongUser and belongUserType, the owner-scoped queries below will not find
		// the row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, message.getMessageId());
		if (message.getMasterId()!=null) {
			values.put(COLUMN_MASTER, message.getMasterId());
		}
		if (message.getContent()!=null) {
			values.put(COLUMN_CONTENT, message.getContent());
		}
		if (message.getType()!=null) {
			values.put(COLUMN_TYPE, message.getType());
		}
		values.put(COLUMN_DURATION, message.getDuration());
		values.put(COLUMN_PROGRESS, message.getProgress());
		if (message.getSender()!=null) {
			values.put(COLUMN_SENDER, message.getSender());
		}
		if (message.getSenderType()!=null) {
			values.put(COLUMN_SENDER_TYPE, message.getSenderType());
		}
		if (message.getSenderName()!=null) {
			values.put(COLUMN_SENDER_NAME, message.getSenderName());
		}
		if (message.getReceiver()!=null) {
			values.put(COLUMN_RECEIVER, message.getReceiver());
		}
		if (message.getReceiverType()!=null) {
			values.put(COLUMN_RECEIVER_TYPE, message.getReceiverType());
		}
		if (message.getReceiverName()!=null) {
			values.put(COLUMN_RECEIVER_NAME, message.getReceiverName());
		}
		if (message.getState()!=null) {
			values.put(COLUMN_STATE, message.getState());
		}
		if (message.getReadedFlag()!=null) {
			values.put(COLUMN_READED_FLAG, message.getReadedFlag());
		}
		values.put(COLUMN_TIME, message.getSendTime());
		if (message.getFileUUid()!=null) {
			values.put(COLUMN_FILE_UUID, message.getFileUUid());
		}
		if (message.getFileState()!=null) {
			values.put(COLUMN_FILE_STATE, message.getFileState());
		}
		if (message.getBelongUser()!=null) {
			values.put(COLUMN_BELONGUSER, message.getBelongUser());
		}
		if (message.getBelongUserType()!=null) {
			values.put(COLUMN_BELONGUSER_TYPE, message.getBelongUserType());
		}
		
		// sendTimeStamp is the device clock at the moment of saving, separate from sendTime, and
		// is set anew each time the message is saved again.
		Date date = new Date();
		values.put(COLUMN_TIMESTAMP, date.getTime());
		
		// replace is INSERT OR REPLACE. On a key conflict the old row is removed and the new one
		// inserted, so fields skipped above are not carried over from the old row. Nothing is
		// written when the handle is closed.
		if (db.isOpen())
			db.replace(TABLE_NAME, null, values);
	}
	
	/**
	 * 根据id更新信息的状态
	 * @param msgId 消息id
	 * @param state 状态
	 */
	public void updateMessageState(String msgId,String state){
		// Owner pair: the logged-in user's name and type, or the temporary UUID with type
		// "unknown" when currentUser is null. Later methods repeat this same choice.
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATE, state);
		// The row count is ignored, so an id that belongs to another owner updates nothing and
		// gives no signal.
		db.update(TABLE_NAME, values, "messageId=? and "+COLUMN_BELONGUSER+"=? and "+COLUMN_BELONGUSER_TYPE+"=? ", new String[]{msgId,userName,userType});
	}
	
	/**
	 * 将某个对话中的全部消息修改为已读
	 * @param master 对话id
	 */
	public void upAllMessageReaded(String master){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The read flag is stored as the text "1" or "0", and the unread counts below compare
		// against '0'.
		cv.put(COLUMN_READED_FLAG, "1");
		if (GalrorioApplication.currentUser!=null) {
			// The logged-in and guest branches run the same statement and differ only in the owner
			// pair bound to the placeholders.
			db.update(TABLE_NAME, cv, " "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? and "+COLUMN_MASTER+" = ? ", new String[]{GalrorioApplication.currentUser.getUserName(),GalrorioApplication.currentUser.getUserType(),master});
		}else{
			db.update(TABLE_NAME, cv, " "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? and "+COLUMN_MASTER+" = ? ", new String[]{GalrorioApplication.currentUserUUID,"unknown",master});
		}
	}
	
	/**
	 * 获取消息表的条数
	 * @return 消息表的条数
	 */
	public long getConut(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long result = 0;
		Cursor cursor = null;
		if (db.isOpen()) {
			// Counts rows across all owners and conversations, with no owner filter.
			cursor = db.rawQuery("select count(*) from "+TABLE_NAME, null);
			// count(*) always returns exactly one row, so moveToFirst lands on it and getLong(0)
			// reads the total. The count is 0 when the handle is closed.
			cursor.moveToFirst();
			result = cursor.getLong(0);
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 获取全部未读消息（未读）数
	 * @return 全部未读消息（未读）数
	 */
	public long getAllNotReadConut(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long result = 0;
		Cursor cursor = null;
		if (db.isOpen()) {
			if (GalrorioApplication.currentUser!=null) {
				// Only rows whose readedFlag equals '0' are counted. A row saved with a null flag
				// is left out because NULL never equals '0'.
				cursor = db.rawQuery("select count(*) from "+TABLE_NAME+" where "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? and "+COLUMN_READED_FLAG+" = '0' ", new String[]{GalrorioApplication.currentUser.getUserName(), GalrorioApplication.currentUser.getUserType()});
				cursor.moveToFirst();
				result = cursor.getLong(0);
				cursor.close();
			}else{
				cursor = db.rawQuery("select count(*) from "+TABLE_NAME+" where "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? and "+COLUMN_READED_FLAG+" = '0' ", new String[]{GalrorioApplication.currentUserUUID, "unknown"});
				cursor.moveToFirst();
				result = cursor.getLong(0);
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取未读消息（未读）数
	 * @param masterid  对话id
	 * @return 未读消息（未读）数
	 */
	public long getNotReadConut(String masterid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long result = 0;
		Cursor cursor = null;
		if (db.isOpen()) {
			// The owner pair is bound through the ? arguments, while masterid is inlined through
			// quote. Both branches share this one statement.
			String sql = "select count(*) from "+TABLE_NAME+" where "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? and "+COLUMN_READED_FLAG+" = '0' and "+COLUMN_MASTER+" = "+quote(masterid)+" ";
			if (GalrorioApplication.currentUser!=null) {
				cursor = db.rawQuery(sql, new String[]{GalrorioApplication.currentUser.getUserName(), GalrorioApplication.currentUser.getUserType()});
				cursor.moveToFirst();
				result = cursor.getLong(0);
				cursor.close();
			}else{
				cursor = db.rawQuery(sql, new String[]{GalrorioApplication.currentUserUUID, "unknown"});
				cursor.moveToFirst();
				result = cursor.getLong(0);
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 根据Master查找对话
	 * @param masterid 对话id
	 * @return 消息集合
	 */
	public List<ChatMessage> getListByMaster(String masterid){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		// Rows come back oldest first by sendTime. Every value is inlined through quote because
		// getListBySql binds no arguments.
		String sql = "select * from "+TABLE_NAME+" where "+COLUMN_MASTER+" = "+quote(masterid)+" and "+COLUMN_BELONGUSER+" = "+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+" = "+quote(userType)+" order by "+COLUMN_TIME;
		return getListBySql(sql);
	}
	
	/**
	 * 根据SQL语句查询消息表
	 * @param sql SQL语句
	 * @return 消息集合
	 */
	public List<ChatMessage> getListBySql(String sql){
		// Runs the given SQL with no bound arguments, so callers must embed escaped literals
		// themselves. The result must contain every column read below, which is why callers pass
		// select * queries. The method returns an empty list, never null, when the handle is
		// closed or nothing matches.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery(sql, null);
			while(c.moveToNext()){
				String id = c.getString(c.getColumnIndex(COLUMN_ID));
				String master = c.getString(c.getColumnIndex(COLUMN_MASTER));
				String type = c.getString(c.getColumnIndex(COLUMN_TYPE));
				String content = c.getString(c.getColumnIndex(COLUMN_CONTENT));
				int duration = c.getInt(c.getColumnIndex(COLUMN_DURATION));
				double progress = c.getDouble(c.getColumnIndex(COLUMN_PROGRESS));
				// sendTimeStamp is not read back, so messages loaded here carry only sendTime.
				long time = c.getLong(c.getColumnIndex(COLUMN_TIME));
				String sender = c.getString(c.getColumnIndex(COLUMN_SENDER));
				String senderType = c.getString(c.getColumnIndex(COLUMN_SENDER_TYPE));
				String senderName = c.getString(c.getColumnIndex(COLUMN_SENDER_NAME));
				String receiver = c.getString(c.getColumnIndex(COLUMN_RECEIVER));
				String receiverType = c.getString(c.getColumnIndex(COLUMN_RECEIVER_TYPE));
				String receiverName = c.getString(c.getColumnIndex(COLUMN_RECEIVER_NAME));
				String state = c.getString(c.getColumnIndex(COLUMN_STATE));
				String readedFlag = c.getString(c.getColumnIndex(COLUMN_READED_FLAG));
				String fileUUid = c.getString(c.getColumnIndex(COLUMN_FILE_UUID));
				String fileState = c.getString(c.getColumnIndex(COLUMN_FILE_STATE));
				String belongUser = c.getString(c.getColumnIndex(COLUMN_BELONGUSER));
				String belongUserType = c.getString(c.getColumnIndex(COLUMN_BELONGUSER_TYPE));

				// Each row becomes a new ChatMessage, added to the list in the cursor's order, so
				// the SQL's order by decides the list order.
				ChatMessage msg = new ChatMessage();
				msg.setMessageId(id);
				msg.setMasterId(master);
				msg.setType(type);
				msg.setContent(content);
				msg.setDuration(duration);
				msg.setProgress(progress);
				msg.setSendTime(time);
				msg.setSender(sender);
				msg.setSenderType(senderType);
				msg.setSenderName(senderName);
				msg.setReceiver(receiver);
				msg.setReceiverType(receiverType);
				msg.setReceiverName(receiverName);
				msg.setState(state);
				msg.setReadedFlag(readedFlag);
				msg.setFileUUid(fileUUid);
				msg.setFileState(fileState);
				msg.setBelongUser(belongUser);
				msg.setBelongUserType(belongUserType);

				messages.add(msg);
			}
			c.close();
		}
		return messages;
	}
	

	/**
	 * 更新消息的进度和状态
	 * @param progress 进度
	 * @param state 状态
	 * @param msgId 消息id
	 */
	public void updateProgressStateById(double progress,String state,String msgId){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROGRESS, progress);
		values.put(COLUMN_STATE, state);
		// Progress and state are written together for one message of the current owner. Because
		// the row count is ignored, an unknown id passes silently.
		db.update(TABLE_NAME, values, COLUMN_ID+" = ? and "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? ", new String[]{msgId, userName, userType});
		// Each progress write is logged at error level with the progress, state and id.
		Log.e("write progress to db", progress+"  "+state+"   "+msgId);
	}
	
	/**
	 * 根据Master查找最后一条消息
	 * @param masterid 对话id
	 * @return 消息对象
	 */
	public ChatMessage getLastByMaster(String masterid){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		// desc limit 1 keeps only the message with the latest sendTime in this conversation, or
		// none when the conversation is empty.
		String sql = "select * from "+TABLE_NAME+" where "+COLUMN_MASTER+"="+quote(masterid)+
				" and "+COLUMN_BELONGUSER+"="+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+" = "+quote(userType)+" order by "+COLUMN_TIME+
				" desc limit 1 offset 0";
		List<ChatMessage> messages = getListBySql(sql);
		if (messages!=null&&messages.size()!=0) {
			return messages.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 将某条消息修改为未读
	 * @param id 消息id
	 */
	public void upMsgNotReaded(String id) {
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_READED_FLAG, "0");
		// Marks a single message unread by id, scoped to the owner. This is the counterpart of
		// upAllMessageReaded, which works on a whole conversation.
		db.update(TABLE_NAME, cv, COLUMN_ID+"=? and "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? ", new String[]{id,userName,userType});
	}
	
	/**
	 * 根据文件编码更新消息的文件状态、时间和内容
	 * @param fileUid 文件编码
	 * @param fileState 文件状态
	 * @param content 内容（为空时不更新）
	 * @param time 时间（不大于0时不更新）
	 */
	public void upFileMessageState(String fileUid,String fileState,String content,long time){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_FILE_STATE, fileState);
		// A null or empty content leaves the stored content unchanged, and a time of zero or less
		// leaves sendTime unchanged. For example, upFileMessageState(uid, s, "", 0) changes only
		// fileState.
		if (content!=null&&!"".equals(content)) {
			values.put(COLUMN_CONTENT, content);
		}
		if (time>0) {
			values.put(COLUMN_TIME, time);
		}
		// Every row of this owner that shares the file code is updated, not only one message.
		db.update(TABLE_NAME, values, COLUMN_FILE_UUID+"=? and "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? ", new String[]{fileUid,userName,userType});
	}
	
	/**
	 * 根据文件编码查找消息（按发送时间排序后的第一条）
	 * @param fileUUid 文件编码
	 * @return 消息对象
	 */
	public ChatMessage getMessageByFileUUid(String fileUUid){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ChatMessage result = null;
		if (db.isOpen()) {
			// Ascending sendTime order makes the earliest message with this file code the one
			// returned.
			String sql ="select * from "+TABLE_NAME+" where "+COLUMN_FILE_UUID+"="+quote(fileUUid)+" and "+COLUMN_BELONGUSER+"="+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+"="+quote(userType)+" order by "+COLUMN_TIME;
			Cursor c = db.rawQuery(sql, null);
			// Only the first row is mapped; any later rows with the same file code are ignored.
			// The method returns null when nothing matches or the handle is closed.
			if(c.moveToNext()){
				String id = c.getString(c.getColumnIndex(COLUMN_ID));
				String master = c.getString(c.getColumnIndex(COLUMN_MASTER));
				String type = c.getString(c.getColumnIndex(COLUMN_TYPE));
				String content = c.getString(c.getColumnIndex(COLUMN_CONTENT));
				int duration = c.getInt(c.getColumnIndex(COLUMN_DURATION));
				double progress = c.getDouble(c.getColumnIndex(COLUMN_PROGRESS));
				long time = c.getLong(c.getColumnIndex(COLUMN_TIME));
				String sender = c.getString(c.getColumnIndex(COLUMN_SENDER));
				String senderType = c.getString(c.getColumnIndex(COLUMN_SENDER_TYPE));
				String senderName = c.getString(c.getColumnIndex(COLUMN_SENDER_NAME));
				String receiver = c.getString(c.getColumnIndex(COLUMN_RECEIVER));
				String receiverType = c.getString(c.getColumnIndex(COLUMN_RECEIVER_TYPE));
				String receiverName = c.getString(c.getColumnIndex(COLUMN_RECEIVER_NAME));
				String state = c.getString(c.getColumnIndex(COLUMN_STATE));
				String readedFlag = c.getString(c.getColumnIndex(COLUMN_READED_FLAG));
				String fileState = c.getString(c.getColumnIndex(COLUMN_FILE_STATE));
				String belongUser = c.getString(c.getColumnIndex(COLUMN_BELONGUSER));
				String belongUserType = c.getString(c.getColumnIndex(COLUMN_BELONGUSER_TYPE));

				ChatMessage msg = new ChatMessage();
				msg.setMessageId(id);
				msg.setMasterId(master);
				msg.setType(type);
				msg.setContent(content);
				msg.setDuration(duration);
				msg.setProgress(progress);
				msg.setSendTime(time);
				msg.setSender(sender);
				msg.setSenderType(senderType);
				msg.setSenderName(senderName);
				msg.setReceiver(receiver);
				msg.setReceiverType(receiverType);
				msg.setReceiverName(receiverName);
				msg.setState(state);
				msg.setReadedFlag(readedFlag);
				// The file code is taken from the argument rather than the cursor; it matches the
				// stored value because the where clause compares them for equality.
				msg.setFileUUid(fileUUid);
				msg.setFileState(fileState);
				msg.setBelongUser(belongUser);
				msg.setBelongUserType(belongUserType);
				result = msg;
			}
			c.close();
		}
		return result;
		
	}
	
	/**
	 * 更新消息发送时间（根据消息id），并将状态置为成功
	 * @param msgid 消息id
	 * @param time 发送时间
	 * @return 更新的行数
	 */
	public int upMsgSendTime(String msgid,long time){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The time is set and the state forced to "success" in a single update.
		cv.put(COLUMN_TIME, time);
		cv.put(COLUMN_STATE, "success");
		int index = db.update(TABLE_NAME, cv, COLUMN_ID+"=? and "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? ", new String[]{msgid,userName,userType});
		// Returns the number of rows changed; 0 means no message with this id exists for the
		// current owner.
		return index;
	}
	
	/**
	 * Returns the newest message by sendTime across all of the current owner's conversations, or
	 * null when the owner has none.
	 */
	public ChatMessage getLastMsg(){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		String sql = "select * from "+TABLE_NAME+" where "+COLUMN_BELONGUSER+"="+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+"="+quote(userType)+" order by "+COLUMN_TIME+
				" desc limit 1 offset 0";
		List<ChatMessage> messages = getListBySql(sql);
		if (messages!=null && messages.size()!=0) {
			return messages.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 登录后，将未登录时以临时UUID保存的消息的所属用户、发送者和接收者改为当前用户
	 */
	public void upBelongUser(){
		// Runs only when a user is logged in. It runs three separate updates, and each one
		// rewrites only columns still tied to the temporary UUID with type "unknown". Owner,
		// sender and receiver are matched independently, so a row may have one, two or all three
		// of them rewritten.
		if(GalrorioApplication.currentUser!=null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_BELONGUSER, GalrorioApplication.currentUser.getUserName());
				cv.put(COLUMN_BELONGUSER_TYPE, GalrorioApplication.currentUser.getUserType());
				db.update(TABLE_NAME, cv, " "+COLUMN_BELONGUSER+" = ? and "+COLUMN_BELONGUSER_TYPE+" = ? ", new String[]{GalrorioApplication.currentUserUUID,"unknown"});
				// Clearing stops the previous update's columns from being written again by the
				// next update.
				cv.clear();
				cv.put(COLUMN_SENDER, GalrorioApplication.currentUser.getUserName());
				cv.put(COLUMN_SENDER_NAME, GalrorioApplication.currentUser.getPersonName());
				cv.put(COLUMN_SENDER_TYPE, GalrorioApplication.currentUser.getUserType());
				db.update(TABLE_NAME, cv, " "+COLUMN_SENDER+" = ? and "+COLUMN_SENDER_TYPE+" = ? ", new String[]{GalrorioApplication.currentUserUUID,"unknown"});
				cv.clear();
				cv.put(COLUMN_RECEIVER, GalrorioApplication.currentUser.getUserName());
				cv.put(COLUMN_RECEIVER_NAME, GalrorioApplication.currentUser.getPersonName());
				cv.put(COLUMN_RECEIVER_TYPE, GalrorioApplication.currentUser.getUserType());
				db.update(TABLE_NAME, cv, " "+COLUMN_RECEIVER+" = ? and "+COLUMN_RECEIVER_TYPE+" = ? ", new String[]{GalrorioApplication.currentUserUUID,"unknown"});
			}
		}
	}
	
	/**
	 * 查找某个对话中最后一条FACTOR类型的消息
	 */
	public ChatMessage getLastFactorByMaster(String master){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		// The type is compared with the text 'FACTOR', so only messages of that type in this
		// conversation are considered, and the newest of them is returned.
		String sql = "select * from "+TABLE_NAME+" where "+COLUMN_TYPE+"='FACTOR' and "+COLUMN_MASTER+"="+quote(master)+
				" and "+COLUMN_BELONGUSER+"="+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+" = "+quote(userType)+" order by "+COLUMN_TIME+
				" desc limit 1 offset 0";
		List<ChatMessage> messages = getListBySql(sql);
		if (messages!=null&&messages.size()!=0) {
			return messages.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the message with this id only if its type is 'FACTOR' and it belongs to the current
	 * owner; otherwise it returns null. The order and limit keep at most one row.
	 */
	public ChatMessage getFactorMsgById(String msgId){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		String sql = "select * from "+TABLE_NAME+" where "+COLUMN_TYPE+"='FACTOR' and "+COLUMN_ID+"="+quote(msgId)+
				" and "+COLUMN_BELONGUSER+"="+quote(userName)+" and "+COLUMN_BELONGUSER_TYPE+" = "+quote(userType)+" order by "+COLUMN_TIME+
				" desc limit 1 offset 0";
		List<ChatMessage> messages = getListBySql(sql);
		if (messages!=null&&messages.size()!=0) {
			return messages.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Replaces the content of one message of the current owner and returns the number of rows
	 * changed. The type is not checked here, so the id alone decides which row changes.
	 */
	public int updateFactorMsg(String id,String content){
		String userName = null;
		String userType = null;
		if (GalrorioApplication.currentUser!=null) {
			userName = GalrorioApplication.currentUser.getUserName();
			userType = GalrorioApplication.currentUser.getUserType();
		}else{
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONTENT, content);
		int index = db.update(TABLE_NAME, cv, COLUMN_ID+"=? and "+COLUMN_BELONGUSER+"=? and "+COLUMN_BELONGUSER_TYPE+"=? ", new String[]{id,userName,userType});
		return index;
	}
}
