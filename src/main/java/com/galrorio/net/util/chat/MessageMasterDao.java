/*
 * Keeps one summary row per conversation ("message master") in the SQLite table message_master,
 * holding the latest message's content, sender and time plus creator and chat partner details.
 * Each row carries an owner pair (belongUser, belongUserType), and every read and delete here
 * filters on the current owner: the logged-in user's name and type, or the session UUID with type
 * "unknown" when no user is set. Incoming chat messages reach the table through
 * saveOrUpdateMasterByMessage, which looks the row up with getMasterById and then writes it
 * through saveOrUpdate. saveList replaces an owner's whole set through save. upBelongUser moves
 * rows made while anonymous to the user who has since logged in.
 */
package com.galrorio.net.util.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.chat.vo.MessageMaster;
import com.galrorio.net.util.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageMasterDao
{
	public static final String TABLE_NAME = "message_master";

	/**
	 * Column names below serve both as ContentValues keys and inside hand-built SQL strings, so
	 * each must match the table's real column name exactly.
	 */
	public static final String COLUMN_ID = "masterId";
	public static final String COLUMN_NAME = "masterName";
	public static final String COLUMN_CHATTYPE = "chatType";
	/**
	 * This constant names the lastType column, so search for both names when changing it.
	 */
	public static final String COLUMN_TYPE = "lastType";
	public static final String COLUMN_LASTCONTENT = "lastContent";
	public static final String COLUMN_SENDER = "sender";
	public static final String COLUMN_SENDER_TYPE = "senderType";
	public static final String COLUMN_SENDERNAME = "senderName";
	public static final String COLUMN_LASTTIME = "lastTime";
	public static final String COLUMN_CREATUSER = "creatUser";
	public static final String COLUMN_CREATUSER_TYPE = "creatUserType";
	public static final String COLUMN_CREATUSERNAME = "creatUserName";
	public static final String COLUMN_CHATUSER = "chatUser";
	public static final String COLUMN_CHATUSER_TYPE = "chatUserType";
	public static final String COLUMN_CHATUSERNAME = "chatUserName";
	public static final String COLUMN_AJXXID = "ajxxId";
	/**
	 * The belongUser and belongUserType pair is the owner key that scopes every query in this
	 * class; anonymous sessions use the session UUID with the type "unknown".
	 */
	public static final String COLUMN_BELONGUSER = "belongUser";
	public static final String COLUMN_BELONGUSER_TYPE = "belongUserType";

	/**
	 * Every database handle used in this class comes from this helper; only saveList closes the
	 * handle it obtains.
	 */
	private DbOpenHelper dbHelper;

	public MessageMasterDao(Context context)
	{
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存未读信息
	 */
	public void save(SQLiteDatabase db, MessageMaster master)
	{
		// Builds one row from master on the caller's handle, which it neither opens nor closes, so
		// saveList can write many rows on one connection. Null strings become "" so those columns
		// hold empty text rather than NULL.
		ContentValues values = new ContentValues();
		values.put(MessageMasterDao.COLUMN_ID, master.getMasterId());
		values.put(MessageMasterDao.COLUMN_NAME,
				master.getMasterName() == null ? "" : master.getMasterName());
		// chatType is written only when present; if the replace below removes an older row, an
		// omitted column gets the table's default rather than the old value.
		if (master.getChatType() != null)
		{
			values.put(MessageMasterDao.COLUMN_CHATTYPE, master.getChatType());
		}

		if (master.getLastType() != null)
		{
			values.put(MessageMasterDao.COLUMN_TYPE, master.getLastType());
		}

		values.put(
				MessageMasterDao.COLUMN_LASTCONTENT,
				master.getLastContent() == null ? "" : master
						.getLastContent());
		values.put(MessageMasterDao.COLUMN_SENDER,
				master.getSender() == null ? "" : master.getSender());
		values.put(MessageMasterDao.COLUMN_SENDER_TYPE,
				master.getSenderType() == null ? "" : master.getSenderType());
		values.put(MessageMasterDao.COLUMN_SENDERNAME,
				master.getSenderName() == null ? "" : master.getSenderName());

		// A lastTime of zero or less is left out of the row rather than written as 0; saveOrUpdate
		// instead substitutes the current time.
		if (master.getLastTime() > 0)
		{
			values.put(MessageMasterDao.COLUMN_LASTTIME, master.getLastTime());
		}
		values.put(MessageMasterDao.COLUMN_CREATUSER,
				master.getCreatUser() == null ? "" : master.getCreatUser());
		values.put(MessageMasterDao.COLUMN_CREATUSER_TYPE,
				master.getCreatUserType() == null ? "" : master.getCreatUserType());
		values.put(MessageMasterDao.COLUMN_CREATUSERNAME,
				master.getCreatUserName() == null ? "" : master.getCreatUserName());
		values.put(MessageMasterDao.COLUMN_CHATUSER,
				master.getChatUser() == null ? "" : master.getChatUser());
		values.put(MessageMasterDao.COLUMN_CHATUSER_TYPE,
				master.getChatUserType() == null ? "" : master.getChatUserType());
		values.put(MessageMasterDao.COLUMN_CHATUSERNAME,
				master.getChatUserName() == null ? "" : master.getChatUserName());
		values.put(MessageMasterDao.COLUMN_AJXXID,
				master.getAjxxId() == null ? "" : master.getAjxxId());
		// The owner comes from master itself, not from the current session, so rows written here
		// keep whatever owner each master carries.
		values.put(MessageMasterDao.COLUMN_BELONGUSER_TYPE,
				master.getBelongUserType() == null ? "" : master.getBelongUserType());
		values.put(MessageMasterDao.COLUMN_BELONGUSER,
				master.getBelongUser() == null ? "" : master.getBelongUser());

		// If the handle is closed the row is dropped without notice. replace inserts the row,
		// first removing any row that clashes with a unique key of the table.
		if (db.isOpen())
		{
			db.replace(MessageMasterDao.TABLE_NAME, null, values);
		}
	}

	/**
	 * 未读记录总数
	 * 
	 * @return long
	 */
	public long getConut()
	{
		// Counts the current owner's rows and returns 0 when the database is not open. Example:
		// with no logged-in user and UUID u1, the query counts rows where belongUser is u1 and
		// belongUserType is 'unknown'.
		long count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql ="";
		if (db.isOpen())
		{	
			String[] selectionArgs;
			// A logged-in user binds both name and type; otherwise 'unknown' is written into the
			// SQL and only the UUID is bound, so the two branches pass a different number of
			// arguments.
			if(GalrorioApplication.currentUser != null){
				sql = "select count(*)" + " from " + MessageMasterDao.TABLE_NAME
						+ " where " + COLUMN_BELONGUSER + " = ? and " + COLUMN_BELONGUSER_TYPE + " = ? ";
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUser.getUserName()),
						String.valueOf(GalrorioApplication.currentUser.getUserType()) };
			}else{
				sql = "select count(*)" + " from " + MessageMasterDao.TABLE_NAME
						+ " where " + COLUMN_BELONGUSER + " = ? and " + COLUMN_BELONGUSER_TYPE + " = 'unknown' ";
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUserUUID) };
			}
			Cursor cursor = db.rawQuery(sql, selectionArgs);

			// count(*) without GROUP BY yields exactly one row, so reading column 0 of the first
			// row is enough.
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * 获取消息对象列表
	 * 
	 * @return List<MessageMaster>
	 */
	public List<MessageMaster> getMyList()
	{
		// Returns the current owner's masters with the newest lastTime first, in a new list that
		// is empty, not null, when the database is not open or no row matches.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MessageMaster> masterList = new ArrayList<MessageMaster>();
		String sql ="";
		if (db.isOpen())
		{
			String[] selectionArgs;
			if(GalrorioApplication.currentUser != null){
				sql = "select * from " + MessageMasterDao.TABLE_NAME + " where " 
						+ MessageMasterDao.COLUMN_BELONGUSER + "=?"
						+ " and " + MessageMasterDao.COLUMN_BELONGUSER_TYPE + "=? "
						+ "order by " + MessageMasterDao.COLUMN_LASTTIME + " desc" ;
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUser.getUserName()),
						String.valueOf(GalrorioApplication.currentUser.getUserType()) };
			}else{
				sql = "select * from " + MessageMasterDao.TABLE_NAME + " where " 
						+ MessageMasterDao.COLUMN_BELONGUSER + "=?"
						+ " and " + MessageMasterDao.COLUMN_BELONGUSER_TYPE + "='unknown' "
						+ "order by " + MessageMasterDao.COLUMN_LASTTIME + " desc" ;
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUserUUID) };
			}
			
			// Each column is looked up by name, so the mapping does not depend on the table's
			// column order.
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext())
			{
				String masterId = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_ID));
				String masterName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_NAME));
				String chatType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATTYPE));
				String lastType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_TYPE));
				String lastContent = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTCONTENT));
				String sender = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER));
				String senderType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER_TYPE));
				String senderName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDERNAME));
				// getLong reads a NULL lastTime as 0.
				Long lastTime = cursor.getLong(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTTIME));
				String creatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER));
				String creatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER_TYPE));
				String creatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSERNAME));
				String chatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER));
				String chatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER_TYPE));
				String chatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSERNAME));
				String ajxxId = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_AJXXID));
				String belongUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER));
				String belongUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER_TYPE));
				MessageMaster mm = new MessageMaster();
				mm.setMasterId(masterId);
				mm.setMasterName(masterName);
				mm.setChatType(chatType);
				mm.setLastType(lastType);
				mm.setLastContent(lastContent);
				mm.setSender(sender);
				mm.setSenderType(senderType);
				mm.setSenderName(senderName);
				mm.setLastTime(lastTime);
				mm.setCreatUser(creatUser);
				mm.setCreatUserType(creatUserType);
				mm.setCreatUserName(creatUserName);
				mm.setChatUser(chatUser);
				mm.setChatUserType(chatUserType);
				mm.setChatUserName(chatUserName);
				mm.setAjxxId(ajxxId);
				mm.setBelongUser(belongUser);
				mm.setBelongUserType(belongUserType);
				masterList.add(mm);
			}
			// The cursor is closed before returning; the database handle is left open for later
			// calls.
			cursor.close();
			return masterList;
		}
		return masterList;
	}

	/**
	 * 保存未读信息
	 */
	public void saveList(List<MessageMaster> list)
	{
		// Replaces the current owner's set of masters: the owner's rows are deleted, each entry is
		// written with save on the same handle, and the handle is then closed. An empty list just
		// clears the owner's rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen())
		{
			// Clears the current owner's rows before inserting.
			String[] owner = GalrorioApplication.currentUser != null
					? new String[] { GalrorioApplication.currentUser.getUserName(), GalrorioApplication.currentUser.getUserType() }
					: new String[] { GalrorioApplication.currentUserUUID, "unknown" };
			// The delete uses the current owner, while save writes each master's own belongUser
			// fields, so an entry carrying another owner is added without clearing that owner's
			// rows.
			db.delete(MessageMasterDao.TABLE_NAME, "belongUser = ? and belongUserType = ? ", owner);
			for (MessageMaster master : list)
			{
				save(db, master);
			}
			// save never closes the handle, which lets the loop above reuse it; closing happens
			// once here after all rows are written.
			db.close();
		}
	}

	/**
	 * <pre>
	 * 将MessageMaster保存到表message_master中
	 * <pre>
	 * 
	 * @param isNew 是否 是新
	 * @param db db
	 */
	public void saveOrUpdate(SQLiteDatabase db,MessageMaster master, boolean isNew)
	{
		// Writes one master as an update of its existing row or through replace, chosen by isNew.
		// A null db is allowed and replaced by a handle from the helper; a handle passed in is
		// used as is and not closed.
		if(db == null){
			db = dbHelper.getReadableDatabase();
		}

		ContentValues values = new ContentValues();
		values.put(MessageMasterDao.COLUMN_ID, master.getMasterId());
		values.put(MessageMasterDao.COLUMN_NAME,
				master.getMasterName() == null ? "" : master.getMasterName());
		
		// Unlike save, missing values get defaults here: chatType becomes "privatechat" and
		// lastType "TXT", so neither column is left out of the row.
		values.put(MessageMasterDao.COLUMN_CHATTYPE,
				master.getChatType() == null ? "privatechat" : master.getChatType());
		values.put(MessageMasterDao.COLUMN_TYPE,
				master.getLastType() == null ? "TXT" : master.getLastType());
		values.put(
				MessageMasterDao.COLUMN_LASTCONTENT,
				master.getLastContent() == null ? "" : master
						.getLastContent());
		values.put(MessageMasterDao.COLUMN_SENDER,
				master.getSender() == null ? "" : master.getSender());
		values.put(MessageMasterDao.COLUMN_SENDER_TYPE,
				master.getSenderType() == null ? "" : master.getSenderType());
		values.put(MessageMasterDao.COLUMN_SENDERNAME,
				master.getSenderName() == null ? "" : master.getSenderName());
		// lastTime falls back to the current time in milliseconds and is put as a String, whereas
		// save puts it as a long. Example: lastTime 0 stores System.currentTimeMillis() taken at
		// this call.
		values.put(MessageMasterDao.COLUMN_LASTTIME,
				master.getLastTime() > 0 ? String.valueOf(master.getLastTime()) : String.valueOf(System.currentTimeMillis()));
		values.put(MessageMasterDao.COLUMN_CREATUSER,
				master.getCreatUser() == null ? "" : master.getCreatUser());
		values.put(MessageMasterDao.COLUMN_CREATUSER_TYPE,
				master.getCreatUserType() == null ? "" : master.getCreatUserType());
		values.put(MessageMasterDao.COLUMN_CREATUSERNAME,
				master.getCreatUserName() == null ? "" : master.getCreatUserName());
		values.put(MessageMasterDao.COLUMN_CHATUSER,
				master.getChatUser() == null ? "" : master.getChatUser());
		values.put(MessageMasterDao.COLUMN_CHATUSER_TYPE,
				master.getChatUserType() == null ? "" : master.getChatUserType());
		values.put(MessageMasterDao.COLUMN_CHATUSERNAME,
				master.getChatUserName() == null ? "" : master.getChatUserName());
		values.put(MessageMasterDao.COLUMN_AJXXID,
				master.getAjxxId() == null ? "" : master.getAjxxId());
		// Owner values are defaulted to "" before the update below binds them in its WHERE clause,
		// so a master without an owner is matched against empty owner columns.
		values.put(MessageMasterDao.COLUMN_BELONGUSER_TYPE,
				master.getBelongUserType() == null ? "" : master.getBelongUserType());
		values.put(MessageMasterDao.COLUMN_BELONGUSER,
				master.getBelongUser() == null ? "" : master.getBelongUser());

		if (db.isOpen())
		{
			// An update matches on masterId and the owner, so other owners' rows with that id stay.
			// Only isNew true goes through REPLACE.
			if (!isNew)
			{
				// If no row matches, update changes nothing and creates no row, so a conversation
				// with no row yet for this owner has to come in with isNew true.
				db.update(MessageMasterDao.TABLE_NAME, values,
						MessageMasterDao.COLUMN_ID + " = ? and " + COLUMN_BELONGUSER + " = ? and " + COLUMN_BELONGUSER_TYPE + " = ?",
						new String[] { master.getMasterId(), values.getAsString(COLUMN_BELONGUSER), values.getAsString(COLUMN_BELONGUSER_TYPE) });
			}
			else
			{
				db.replace(MessageMasterDao.TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * <pre>
	 * 根据ChatMessage保存MessageMaster
	 * <pre>
	 * 
	 * @param chatMessage
	 */
	public void saveOrUpdateMasterByMessage(ChatMessage chatMessage)
	{
		// Folds one chat message into its conversation's master row for the current owner. A
		// missing row leads to a new master written with replace; an existing row is updated in
		// place.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		MessageMaster master = new MessageMaster();
		
		// The lookup and the write both go through this second instance, and both read the owner
		// from GalrorioApplication at call time.
		MessageMasterDao masterDao = new MessageMasterDao(null);
		master = masterDao.getMasterById(chatMessage.getMasterId());
		boolean isNew = false;
		// For a new conversation the creator is the current owner, or the session UUID with a
		// fixed anonymous display name and type "unknown", and the chat partner comes from the
		// message's receiver fields; an existing row keeps these fields as stored.
		if(master == null) {
			isNew = true;
			master = new MessageMaster();
			master.setMasterId(chatMessage.getMasterId());
			master.setMasterName("");
			
			if(GalrorioApplication.currentUser != null){
				master.setCreatUser(GalrorioApplication.currentUser.getUserName());
				master.setCreatUserName(GalrorioApplication.currentUser.getPersonName());
				master.setCreatUserType(GalrorioApplication.currentUser.getUserType());
			}else{
				master.setCreatUser(GalrorioApplication.currentUserUUID);
				master.setCreatUserName("匿名用户");
				master.setCreatUserType("unknown");
			}
			
			master.setChatUser(chatMessage.getReceiver());
			master.setChatUserType(chatMessage.getReceiverType());
			master.setChatUserName(chatMessage.getReceiverName());
		}
		
		// The latest-message fields are overwritten on every call with no comparison of times, so
		// the row reflects the last message passed in, not necessarily the one with the newest
		// sendTime.
		master.setChatType(chatMessage.getChatType());
		master.setLastType(chatMessage.getType());
		master.setLastContent(chatMessage.getContent());
		master.setSender(chatMessage.getSender());
		master.setSenderType(chatMessage.getSenderType());
		master.setSenderName(chatMessage.getSenderName());
		master.setLastTime(chatMessage.getSendTime());
		
		// The owner is stamped from the current session so the update's WHERE clause in
		// saveOrUpdate matches the row that getMasterById found above.
		if(GalrorioApplication.currentUser != null){
			master.setBelongUserType(GalrorioApplication.currentUser.getUserType());
			master.setBelongUser(GalrorioApplication.currentUser.getUserName());
		}else{
			master.setBelongUserType("unknown");
			master.setBelongUser(GalrorioApplication.currentUserUUID);
		}
		
		masterDao.saveOrUpdate(db, master, isNew);
	}
	
	/**
	 * <pre>
	 * 根据ID查询MessageMaster
	 * <pre>
	 * 
	 * @param masterId 消息对象编号
	 * @return MessageMaster
	 */
	public MessageMaster getMasterById(String masterId)
	{
		// Returns the current owner's master with this id, or null when no row matches or the
		// database is not open. Only the first matching row is read.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "";
		MessageMaster mm = null;
		if (db.isOpen())
		{
			String[] selectionArgs;
			if(GalrorioApplication.currentUser != null){
				sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_ID + "=?"
						+ " and "
						+ COLUMN_BELONGUSER + "=?"
						+ " and "
						+ COLUMN_BELONGUSER_TYPE + "=? ";
				selectionArgs = new String[] { String.valueOf(masterId),
						String.valueOf(GalrorioApplication.currentUser.getUserName()),
						String.valueOf(GalrorioApplication.currentUser.getUserType()) };
			}else{
				sql = "select * from " + TABLE_NAME + " where "
						+ COLUMN_ID + "=?"
						+ " and "
						+ COLUMN_BELONGUSER + "=?"
						+ " and "
						+ COLUMN_BELONGUSER_TYPE + "=" + "'unknown' ";
				selectionArgs = new String[] { String.valueOf(masterId),
						String.valueOf(GalrorioApplication.currentUserUUID) };
			}
			Cursor cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToNext())
			{
				String masterName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_NAME));
				String chatType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATTYPE));
				String lastType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_TYPE));
				String lastContent = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTCONTENT));
				String sender = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER));
				String senderType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER_TYPE));
				String senderName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDERNAME));
				Long lastTime = cursor.getLong(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTTIME));
				String creatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER));
				String creatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER_TYPE));
				String creatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSERNAME));
				String chatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER));
				String chatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER_TYPE));
				String chatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSERNAME));
				String belongUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER));
				String ajxxId = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_AJXXID));
				String belongUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER_TYPE));
				
				mm = new MessageMaster();
				// The id comes from the argument rather than the cursor; the WHERE clause makes
				// the two equal.
				mm.setMasterId(masterId);
				mm.setMasterName(masterName);
				mm.setChatType(chatType);
				mm.setLastType(lastType);
				mm.setLastContent(lastContent);
				mm.setSender(sender);
				mm.setSenderType(senderType);
				mm.setSenderName(senderName);
				mm.setLastTime(lastTime);
				mm.setCreatUser(creatUser);
				mm.setCreatUserType(creatUserType);
				mm.setCreatUserName(creatUserName);
				mm.setChatUser(chatUser);
				mm.setChatUserType(chatUserType);
				mm.setChatUserName(chatUserName);
				mm.setAjxxId(ajxxId);
				mm.setBelongUser(belongUser);
				mm.setBelongUserType(belongUserType);
			}
			cursor.close();
		}
		return mm;
	}

	/**
	 * 删除当前用户的消息对象及其消息
	 * 
	 * @param masterId 消息对象编号
	 */
	public void deleteById(String masterId) 
	{
		// Removes a conversation for the current owner only: its master row and its rows in the
		// message table. Other owners' rows with the same masterId stay.
		String userName = "";
		String userType = "";
		if(GalrorioApplication.currentUser != null){
			 userName = GalrorioApplication.currentUser.getUserName();
			 userType = GalrorioApplication.currentUser.getUserType();
		}else{ 
			userName = GalrorioApplication.currentUserUUID;
			userType = "unknown";
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			db.delete(MessageMasterDao.TABLE_NAME, "masterId = ? and belongUser = ? and belongUserType = ? ",
					new String[] { masterId , userName , userType });
			
			// This requires the message table to have masterId, belongUser and belongUserType
			// columns as well.
			db.delete("message", "masterId = ? and belongUser = ? and belongUserType = ? ",
					new String[] { masterId , userName , userType });
		}
	}

	/**
	 * <pre>
	 * 获取消息对象列表
	 * <pre>
	 * 
	 * @return List<MessageMaster>
	 */
	public List<MessageMaster> getGroupMasters()
	{
		// Returns only the current owner's masters whose chatType is 'groupchat', sorted by
		// masterName ascending, in a new list that is empty when nothing matches or the database
		// is not open.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MessageMaster> masterList = new ArrayList<MessageMaster>();
		String sql ="";
		if (db.isOpen())
		{
			String[] selectionArgs;
			if(GalrorioApplication.currentUser != null){
				sql = "select * from " + MessageMasterDao.TABLE_NAME + " where " 
						+ MessageMasterDao.COLUMN_CHATTYPE + " = " + "'groupchat'" + " and "
						+ MessageMasterDao.COLUMN_BELONGUSER + "=?"
						+ " and " + MessageMasterDao.COLUMN_BELONGUSER_TYPE + "=? "
						+ "order by " + MessageMasterDao.COLUMN_NAME + " asc" ;
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUser.getUserName()),
						String.valueOf(GalrorioApplication.currentUser.getUserType()) };
			}else{
				sql = "select * from " + MessageMasterDao.TABLE_NAME + " where " 
						+ MessageMasterDao.COLUMN_CHATTYPE + " = " + "'groupchat'" + " and "
						+ MessageMasterDao.COLUMN_BELONGUSER + "=?"
						+ " and " + MessageMasterDao.COLUMN_BELONGUSER_TYPE + "='" 
						+ "unknown" + "' "
						+ "order by " + MessageMasterDao.COLUMN_NAME + " asc" ;
				selectionArgs = new String[] { String.valueOf(GalrorioApplication.currentUserUUID) };
			}
			
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext())
			{
				String masterId = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_ID));
				String masterName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_NAME));
				String chatType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATTYPE));
				String lastType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_TYPE));
				String lastContent = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTCONTENT));
				String sender = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER));
				String senderType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDER_TYPE));
				String senderName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_SENDERNAME));
				Long lastTime = cursor.getLong(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_LASTTIME));
				String creatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER));
				String creatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSER_TYPE));
				String creatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CREATUSERNAME));
				String chatUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER));
				String chatUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSER_TYPE));
				String chatUserName = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_CHATUSERNAME));
				String ajxxId = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_AJXXID));
				String belongUser = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER));
				String belongUserType = cursor.getString(cursor
						.getColumnIndex(MessageMasterDao.COLUMN_BELONGUSER_TYPE));
				MessageMaster mm = new MessageMaster();
				mm.setMasterId(masterId);
				mm.setMasterName(masterName);
				mm.setChatType(chatType);
				mm.setLastType(lastType);
				mm.setLastContent(lastContent);
				mm.setSender(sender);
				mm.setSenderType(senderType);
				mm.setSenderName(senderName);
				mm.setLastTime(lastTime);
				mm.setCreatUser(creatUser);
				mm.setCreatUserType(creatUserType);
				mm.setCreatUserName(creatUserName);
				mm.setChatUser(chatUser);
				mm.setChatUserType(chatUserType);
				mm.setChatUserName(chatUserName);
				mm.setAjxxId(ajxxId);
				mm.setBelongUser(belongUser);
				mm.setBelongUserType(belongUserType);
				masterList.add(mm);
			}
			cursor.close();
			return masterList;
		}
		return masterList;
	}

	/**
	 * 将匿名用户的聊天主表数据归属到当前登录用户
	 */
	public void upBelongUser(){
		
		// Runs only when a user is logged in. Each column pair still equal to the session UUID
		// with type "unknown" is rewritten to the user's name and type, and to the person name
		// where that column exists.
		if(GalrorioApplication.currentUser != null){
			SQLiteDatabase db = dbHelper.getReadableDatabase();		
			if(db.isOpen()){
				/**
				 * 对聊天主表数据处理
				 */
				ContentValues values = new ContentValues();
				values.put(MessageMasterDao.COLUMN_BELONGUSER,
						GalrorioApplication.currentUser.getUserName());
				values.put(MessageMasterDao.COLUMN_BELONGUSER_TYPE,
						GalrorioApplication.currentUser.getUserType());
				// The owner pair is rewritten first, so getMyList and the other owner-scoped reads
				// then find these rows under the logged-in user.
				db.update(MessageMasterDao.TABLE_NAME, values, " " + COLUMN_BELONGUSER + " = ? and " 
						+ COLUMN_BELONGUSER_TYPE + " = ? ", new String[] { GalrorioApplication.currentUserUUID , "unknown" });
				
				// Clearing between updates keeps each statement to its own columns; without it the
				// sender update would also rewrite belongUser on every row whose sender matched.
				values.clear();
				values.put(MessageMasterDao.COLUMN_SENDER,
						GalrorioApplication.currentUser.getUserName());
				values.put(MessageMasterDao.COLUMN_SENDER_TYPE,
						GalrorioApplication.currentUser.getUserType());
				values.put(MessageMasterDao.COLUMN_SENDERNAME,
						GalrorioApplication.currentUser.getPersonName());
				// Each update matches on its own column pair and sets only that pair's columns, so
				// one row can be changed by several of these statements and their order does not
				// change the result.
				db.update(MessageMasterDao.TABLE_NAME, values, " " + COLUMN_SENDER + " = ? and " 
						+ COLUMN_SENDER_TYPE + " = ? ", new String[] { GalrorioApplication.currentUserUUID , "unknown" });
				
				values.clear();
				values.put(MessageMasterDao.COLUMN_CREATUSER,
						GalrorioApplication.currentUser.getUserName());
				values.put(MessageMasterDao.COLUMN_CREATUSERNAME,
						GalrorioApplication.currentUser.getPersonName());
				values.put(MessageMasterDao.COLUMN_CREATUSER_TYPE,
						GalrorioApplication.currentUser.getUserType());
				db.update(MessageMasterDao.TABLE_NAME, values, " " + COLUMN_CREATUSER + " = ? and " 
						+ COLUMN_CREATUSER_TYPE + " = ? ", new String[] { GalrorioApplication.currentUserUUID , "unknown" });
				
				values.clear();
				values.put(MessageMasterDao.COLUMN_CHATUSER,
						GalrorioApplication.currentUser.getUserName());
				values.put(MessageMasterDao.COLUMN_CHATUSERNAME,
						GalrorioApplication.currentUser.getPersonName());
				values.put(MessageMasterDao.COLUMN_CHATUSER_TYPE,
						GalrorioApplication.currentUser.getUserType());
				// Rows whose chat partner was the anonymous session now name the logged-in user as
				// that partner.
				db.update(MessageMasterDao.TABLE_NAME, values, " " + COLUMN_CHATUSER + " = ? and " 
						+ COLUMN_CHATUSER_TYPE + " = ? ", new String[] { GalrorioApplication.currentUserUUID , "unknown" });
			
			}
			
		}
		
	}	
}
