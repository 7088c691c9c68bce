/*
 * Exercises the chat toolkit against the server. ChatUtil send calls create a local ChatMessage,
 * keep it through MessageDao and post it. File messages upload through a FileUploadRequestCallBack
 * and are posted again once the server answers, and SoundPlayClickListener fetches and plays voice
 * files. freshStore clears the static database helper, player and current user before each test,
 * so every test opens an empty store. waitFor from AppTestBase pumps the looper while the
 * background posts finish.
 */
package com.galrorio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.BaseTask;
import com.galrorio.net.base.IAdapterRefresh;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.IntentUtil;
import com.galrorio.net.util.Util;
import com.galrorio.net.util.callback.BaseUploadRequestCallBack;
import com.galrorio.net.util.callback.FileUploadRequestCallBack;
import com.galrorio.net.util.chat.ChatUtil;
import com.galrorio.net.util.chat.MessageDao;
import com.galrorio.net.util.chat.MessageMasterDao;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.chat.vo.MessageMaster;
import com.galrorio.net.util.db.DbOpenHelper;
import com.galrorio.net.util.listener.SoundPlayClickListener;
import com.galrorio.net.util.vo.FileMessage;
import com.galrorio.net.util.vo.LocationShortInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat toolkit as its callers use it: sending, uploads, the local store, voice playback. */
public class ChatTest extends AppTestBase {

	private Application app;
	/**
	 * Reads back what the toolkit stored; it is built after the DbOpenHelper singleton is cleared,
	 * so it opens the fresh database.
	 */
	private MessageDao dao;

	@Before
	public void freshStore() {
		app = RuntimeEnvironment.getApplication();
		// static: each test gets a new database and player
		ReflectionHelpers.setStaticField(DbOpenHelper.class, "instance", null);
		SoundPlayClickListener.mplayer = null;
		// Cleared so that sending runs with no logged-in user; the assertions then expect
		// GalrorioApplication.currentUserUUID as both sender and owner.
		GalrorioApplication.currentUser = null;
		dao = new MessageDao(app);
	}

	@Test
	public void textMessageIsKeptAsSendingAndStoredOnServer() {
		ChatMessage local = ChatUtil.sendTextMessage("privatechat", "m1", "bob", "user", "Bob", null, "你好");
		// The post runs in the background, so waitFor polls until the server holds exactly one
		// message. The stored copy is then expected to stay in state sending, with readed flag 1,
		// and to be the only row.
		waitFor("stored message", () -> server.messages().size() == 1);
		JSONObject sent = server.messages().get(0);
		assertEquals(Arrays.asList(local.getMessageId(), "你好", "TXT", GalrorioApplication.currentUserUUID), Arrays.asList(
				sent.getString("messageId"), sent.getString("message"), sent.getString("type"), sent.getString("sender")));
		ChatMessage kept = dao.getLastByMaster("m1");
		assertEquals(Arrays.asList(local.getMessageId(), "你好", "sending", "1", 1L),
				Arrays.asList(kept.getMessageId(), kept.getContent(), kept.getState(), kept.getReadedFlag(), dao.getConut()));
	}

	@Test
	public void failedPostIsBroadcastAndNoNetworkIsToasted() {
		List<ChatMessage> failed = new ArrayList<ChatMessage>();
		IntentUtil.registerBroadcastReceiver(app, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				failed.add((ChatMessage) intent.getSerializableExtra("message"));
			}
		}, Constants.BROADCAST_SEND_MSG_ERROR);
		// With the server down the post fails, and the toolkit broadcasts BROADCAST_SEND_MSG_ERROR
		// with the message under the extra named message, which the receiver above collects.
		server.setDown(true);
		ChatMessage local = ChatUtil.sendTextMessage("privatechat", "m1", "bob", "user", "Bob", null, "hi");
		waitFor("send error broadcast", () -> !failed.isEmpty());
		assertEquals(Arrays.asList(local.getMessageId(), "hi"), Arrays.asList(failed.get(0).getMessageId(), failed.get(0).getContent()));

		// Clearing the active network makes sendTextMessage refuse before it stores anything: it
		// returns null and shows a toast, and the row count stays at the single message from the
		// failed post.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(ChatUtil.sendTextMessage("privatechat", "m1", "bob", "user", "Bob", null, "offline"));
		assertTrue(ShadowToast.showedToast("无法访问网络！"));
		assertEquals(1, dao.getConut());
	}

	@Test
	public void fileMessagesUploadAndAreSentOnTheServersAnswer() throws Exception {
		// a picture picked from the gallery: a MediaStore row, the file at its _data
		ContentValues row = new ContentValues();
		row.put(Media.DISPLAY_NAME, "p.jpg");
		Uri picked = app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = app.getContentResolver().query(picked, null, null, null, null);
		c.moveToFirst();
		// The picture file is written at the path that the inserted row reports under Media.DATA,
		// so resolving the content Uri leads to real bytes. Each file's text is what the upload
		// assertions later read back.
		File img = file(c.getString(c.getColumnIndex(Media.DATA)), "jpeg");
		c.close();
		File wav = file(Constants.APP_SOUND_PATH + "r.wav", "wave");
		File mp4 = file(Constants.APP_VIDEO_PATH + "v.mp4", "video");
		// One counter is shared by all three callbacks. Each adds one on the progress update where
		// current equals total, so 3 means every upload reported completion.
		int[] uploaded = new int[1];
		FileUploadRequestCallBack ci = callback(FileUploadRequestCallBack.IMG, uploaded);
		FileUploadRequestCallBack cs = callback(FileUploadRequestCallBack.SOUND, uploaded);
		FileUploadRequestCallBack cv = callback(FileUploadRequestCallBack.VIDEO, uploaded);
		ChatMessage i = ChatUtil.sendImageMessage("privatechat", "m1", "bob", "user", "Bob", null, picked, ci);
		ChatMessage s = ChatUtil.sendSoundMessage("privatechat", "m1", app, "bob", "user", "Bob", null, wav.getPath(), 3, cs);
		ChatMessage v = ChatUtil.sendVideoMessage("privatechat", "m1", "bob", "user", "Bob", null, Uri.fromFile(mp4), cv);
		// Right after sending, each local message's content is its file path; the picked Uri
		// resolves to img's path. The image message's file state is 0 before its upload is
		// answered.
		assertEquals(Arrays.asList(img.getPath(), wav.getPath(), mp4.getPath(), "0"),
				Arrays.asList(i.getContent(), s.getContent(), v.getContent(), dao.getMessageByFileUUid(ci.getUuid()).getFileState()));
		// the callback holds the message back until a second after it was made
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// Six server messages means each of the three file messages was posted, then posted again
		// after its upload. The second posts carry the uploaded name and finish 1, which the loop
		// below reads.
		waitFor("uploads answered", () -> server.messages().size() == 6);
		assertEquals(3, uploaded[0]);
		List<String> sent = new ArrayList<String>();
		for (JSONObject m : server.messages()) {
			JSONObject f = JSON.parseObject(m.getString("message"));
			sent.add(m.getString("type") + " " + f.getString("url") + " " + f.getString("finish"));
		}
		// An uploaded name is the callback's uuid plus the local file's extension, so the server's
		// file and the re-sent message can both be matched through getUuid.
		assertTrue(sent.containsAll(Arrays.asList("IMAGE " + ci.getUuid() + ".jpg 1", "VOICE " + cs.getUuid() + ".wav 1",
				"VIDEO " + cv.getUuid() + ".mp4 1")));
		assertUploaded(ci, "images/", ".jpg", "jpeg");
		assertUploaded(cs, "waves/", ".wav", "wave");
		assertUploaded(cv, "videos/", ".mp4", "video");

		// a quick upload holds its message back for the rest of the second without holding up the screen
		long[] held = {-1};
		// This anonymous subclass times super.onSuccess. Staying under 300 ms (300000000 ns) shows
		// that the one-second hold is scheduled rather than waited out on the thread that delivers
		// the answer.
		FileUploadRequestCallBack quick = new FileUploadRequestCallBack(Util.genUUID(), FileUploadRequestCallBack.IMG, "m1", "bob", "user",
				"Bob", null, "", 3, "privatechat") {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				long t = System.nanoTime();
				super.onSuccess(info);
				held[0] = Math.max(held[0], System.nanoTime() - t);
			}
		};
		ChatUtil.sendImageMessage("privatechat", "m1", "bob", "user", "Bob", null, img.getPath(), quick);
		waitFor("quick upload answered", () -> held[0] >= 0);
		assertTrue(held[0] < 300000000L);
		// Seven messages means the quick message's first post has arrived. Its completed re-post
		// waits until the clock moves another second, which makes eight.
		waitFor("quick message stored", () -> server.messages().size() == 7);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		waitFor("held message sent", () -> server.messages().size() == 8);

		// a picked picture that has no row: toasted, nothing sent
		assertNull(ChatUtil.sendImageMessage("privatechat", "m1", "bob", "user", "Bob", null, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 999), quick));
		assertTrue(ShadowToast.showedToast("找不到图片"));

		server.setDown(true);
		FileUploadRequestCallBack lost = callback(FileUploadRequestCallBack.IMG, uploaded);
		ChatUtil.sendImageMessage("privatechat", "m1", "bob", "user", "Bob", null, img.getPath(), lost);
		// With the server down the upload fails, and the stored message's file state becomes 2,
		// where 0 is pending and 1 is uploaded.
		waitFor("failed upload", () -> "2".equals(dao.getMessageByFileUUid(lost.getUuid()).getFileState()));
	}

	@Test
	public void positionMessageUploadsItsImageAndResendsTheLocation() throws Exception {
		LocationShortInfo where = new LocationShortInfo();
		where.setName("市监测站");
		where.setAddress("海州区");
		where.setCity("连云港");
		where.setImgPath(file(Constants.APP_IMAGE_PATH + "map.jpg", "map").getPath());
		FileUploadRequestCallBack cb = callback(FileUploadRequestCallBack.POSITION, new int[1]);
		// The position message's content is JSON whose imgId is the callback's uuid, which ties
		// the map picture upload to the location. After the upload answers, the location is posted
		// again with finish 1 and the same imgId.
		ChatMessage local = ChatUtil.sendPostionMessage("privatechat", "m1", "bob", "user", "Bob", null, where, cb);
		assertEquals(cb.getUuid(), JSON.parseObject(local.getContent()).getString("imgId"));
		// Moving the clock past the one-second hold releases the re-sent location as the second
		// server message.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		waitFor("location resent", () -> server.messages().size() == 2);
		JSONObject resent = JSON.parseObject(server.messages().get(1).getString("message"));
		assertEquals(Arrays.asList("POSITION", "1", "市监测站", cb.getUuid()), Arrays.asList(server.messages().get(1).getString("type"),
				resent.getString("finish"), resent.getString("name"), resent.getString("imgId")));
		assertUploaded(cb, "images/", ".jpg", "map");
	}

	@Test
	public void storeCountsListsAndUpdatesTheOwnersMessages() {
		// Three messages of m1 are saved with send times 100, 300 and 200, with a3 holding file
		// uuid f3, plus one message of m2. updateProgressStateById finds a3 by message id, and the
		// progress is read back both by file uuid and by position in m1's list.
		dao.save(message("a1", "m1", 100, "1"));
		dao.save(message("a2", "m1", 300, "0"));
		ChatMessage a3 = message("a3", "m1", 200, "0");
		a3.setFileUUid("f3");
		dao.save(a3);
		dao.save(message("b1", "m2", 400, "0"));
		dao.updateProgressStateById(0.5, "sending", "a3");
		// Index 1 of m1's list is a3 because the list is ordered by send time: 100, 200, 300.
		assertEquals(Arrays.asList(0.5, 0.5), Arrays.asList(dao.getMessageByFileUUid("f3").getProgress(), dao.getListByMaster("m1").get(1).getProgress()));
		ChatMessage other = message("c1", "m1", 900, "0");
		other.setBelongUser("someone");
		// c1 belongs to another owner, so the owner-scoped queries below skip it, while getConut
		// still counts all five rows.
		dao.save(other);

		// Worked out: there are five rows in all. The unread ones for this owner are a2, a3 and
		// b1, which makes 3, and a2 and a3 of those are in m1, which makes 2.
		assertEquals(Arrays.asList(5L, 3L, 2L), Arrays.asList(dao.getConut(), dao.getAllNotReadConut(), dao.getNotReadConut("m1")));
		List<String> ids = new ArrayList<String>();
		for (ChatMessage m : dao.getListByMaster("m1")) {
			ids.add(m.getMessageId());
		}
		// m1's last message is a2, the one with the latest send time of 300, not a3, which was
		// saved last.
		assertEquals(Arrays.asList("a1", "a3", "a2", "a2"), Arrays.asList(ids.get(0), ids.get(1), ids.get(2), dao.getLastByMaster("m1").getMessageId()));
		assertEquals(3, ids.size());
		// Marking m1 as read leaves only b1 of m2 unread.
		dao.upAllMessageReaded("m1");
		assertEquals(Arrays.asList(0L, 1L), Arrays.asList(dao.getNotReadConut("m1"), dao.getAllNotReadConut()));
		dao.updateMessageState("a2", "played");
		// With a null content argument, f3's file state becomes 1 and its content is expected to
		// stay a3.
		dao.upFileMessageState("f3", "1", null, 0);
		// upMsgSendTime returns the number of rows it changed, here 1. At time 500, a1 becomes
		// m1's latest message, and reading it back shows its state as success.
		assertEquals(1, dao.upMsgSendTime("a1", 500));
		ChatMessage last = dao.getLastByMaster("m1");
		assertEquals(Arrays.asList("a1", "success", "played", "1", "a3"), Arrays.asList(last.getMessageId(), last.getState(),
				dao.getListByMaster("m1").get(1).getState(), dao.getMessageByFileUUid("f3").getFileState(), dao.getMessageByFileUUid("f3").getContent()));

		MessageMasterDao masters = new MessageMasterDao(app);
		// Masters are built from messages: m1 from a1 at 500, and m2 first from b1 at 400, then
		// from the unsaved b2 at 600. getMyList puts the newer conversation first.
		masters.saveOrUpdateMasterByMessage(last);
		masters.saveOrUpdateMasterByMessage(dao.getLastByMaster("m2"));
		masters.saveOrUpdateMasterByMessage(message("b2", "m2", 600, "0"));
		List<MessageMaster> list = masters.getMyList();
		assertEquals(Arrays.asList(2L, "m2", 600L, "b2", "m1", 500L, "a1"), Arrays.asList(masters.getConut(), list.get(0).getMasterId(),
				list.get(0).getLastTime(), list.get(0).getLastContent(), list.get(1).getMasterId(), list.get(1).getLastTime(), list.get(1).getLastContent()));
		// Deleting a conversation also removes its messages from the store.
		masters.deleteById("m1");
		assertEquals(1, masters.getConut());
		assertTrue(dao.getListByMaster("m1").isEmpty());

		// another owner's conversation under the same id is left alone by this owner's update and replace
		MessageMaster theirs = new MessageMaster();
		theirs.setMasterId("m2");
		theirs.setLastContent("theirs");
		theirs.setBelongUser("someone");
		theirs.setBelongUserType("user");
		// This writes a master for m2 owned by someone else straight into the database through the
		// open writable handle.
		masters.save(DbOpenHelper.getInstance(app).getWritableDatabase(), theirs);
		masters.saveOrUpdateMasterByMessage(message("b3", "m2", 700, "0"));
		assertEquals("b3", masters.getMasterById("m2").getLastContent());
		// saveList with an empty list clears this owner's masters, so getConut reaches 0 while the
		// raw query still finds the other owner's row.
		masters.saveList(new ArrayList<MessageMaster>());
		assertEquals(0, masters.getConut());
		assertEquals("theirs", DatabaseUtils.stringForQuery(DbOpenHelper.getInstance(app).getReadableDatabase(),
				"select lastContent from message_master where belongUser = ?", new String[] { "someone" }));
	}

	@Test
	public void voiceMessageIsFetchedWhenMissingThenPlayedAndMarked() throws Exception {
		// Its refresh count is expected to reach 3 by the end of playback.
		Refreshing adapter = new Refreshing();
		ListView list = new ListView(app);
		list.setAdapter(adapter);
		String uuid = Util.genUUID();
		// The voice file exists only under the server's upload/waves folder and not on the device,
		// so the click must download it first; its RIFF text is checked after the download.
		file(new File(server.uploadDir(), "upload/waves/" + uuid + ".wav").getPath(), "RIFF");
		String local = Constants.APP_SOUND_PATH + uuid + ".wav";
		// Media info is registered for the local download path with a 2000 ms duration, so the
		// player can simulate that clip and finish within the 3 s idled below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ChatMessage heard = message("v1", "m1", 100, "0");
		heard.setType("VOICE");
		heard.setFileUUid(uuid);
		// The content is FileMessage JSON naming uuid.wav rather than a path, and readed is 0.
		heard.setContent(JSON.toJSONString(new FileMessage("wav", uuid + ".wav", "", "2", "1")));
		dao.save(heard);
		new SoundPlayClickListener(list, heard).onClick(list);
		waitFor("fetch and play", () -> SoundPlayClickListener.mplayer != null && SoundPlayClickListener.mplayer.isPlaying());
		assertEquals(Arrays.asList("RIFF", "v1"), Arrays.asList(read(new File(local)), SoundPlayClickListener.getCurrentSound()));
		// Idling 3 s runs the 2 s clip to its end: the message is marked played, the current sound
		// clears and the adapter has refreshed three times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("played", "", 3), Arrays.asList(dao.getLastByMaster("m1").getState(),
				SoundPlayClickListener.getCurrentSound(), adapter.refreshes));

		// a recording on the device plays at once
		ChatMessage mine = message("v2", "m2", 300, "1");
		// With readed 1 and a local path as content, the message plays at once with no fetch and
		// no waiting.
		mine.setContent(local);
		dao.save(mine);
		new SoundPlayClickListener(list, mine).onClick(list);
		assertTrue(SoundPlayClickListener.mplayer.isPlaying());
		assertEquals("played", dao.getLastByMaster("m2").getState());
	}

	@Test
	public void uploadCallbackHandsOnSuccessAndToastsFailures() throws Exception {
		List<Object> got = new ArrayList<Object>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file(Constants.APP_IMAGE_PATH + "p.jpg", "jpeg"));
		BaseUploadRequestCallBack cb = new BaseUploadRequestCallBack(app) {
			@Override
			public void onSuccess(ReObject ro) {
				got.add(ro.getContent());
			}
		};
		// The first send reaches a known service, so onSuccess receives a ReObject whose content
		// is the version JSON the server returns.
		new HttpUtils().send(HttpMethod.POST, Constants.BASE_URL + BaseTask.buildApiUrl("versionService", "getLatestVersion"), params, cb);
		waitFor("success", () -> !got.isEmpty());
		assertEquals(server.version().getString("versionName"), ((JSONObject) got.get(0)).getString("versionName"));
		new HttpUtils().send(HttpMethod.POST, Constants.BASE_URL + BaseTask.buildApiUrl("fileService", "upload"), params, cb);
		// An unknown service and method is answered with a refusal whose reason is toasted, and
		// onSuccess is not called.
		waitFor("reason toast", () -> ShadowToast.showedToast("unknown service/method: fileService.upload"));
		// made without a context, it toasts the refusal all the same
		new HttpUtils().send(HttpMethod.POST, Constants.BASE_URL + BaseTask.buildApiUrl("fileService", "uploads"), params, new BaseUploadRequestCallBack() {
			@Override
			public void onSuccess(ReObject ro) {
				got.add(ro.getContent());
			}
		});
		waitFor("reason toast", () -> ShadowToast.showedToast("unknown service/method: fileService.uploads"));
		server.setDown(true);
		// With the server down the request itself fails, and the toast starts with the
		// upload-failed prefix; got still holds only the first success.
		new HttpUtils().send(HttpMethod.POST, Constants.BASE_URL, params, cb);
		waitFor("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败: "));
		assertEquals(1, got.size());
	}

	private FileUploadRequestCallBack callback(String type, int[] uploaded) {
		// These callbacks share the test's counter. The uuid from Util.genUUID names the uploaded
		// file, and the remaining arguments repeat those given to the send calls.
		return new FileUploadRequestCallBack(Util.genUUID(), type, "m1", "bob", "user", "Bob", null, "", 3, "privatechat") {
			@Override
			public void onLoadingUpdateUi(long total, long current, boolean isUploading) {
				// An upload counts only on the update where current equals total, so intermediate
				// progress adds nothing.
				uploaded[0] += current == total ? 1 : 0;
			}
		};
	}

	private void assertUploaded(FileUploadRequestCallBack cb, String folder, String suffix, String bytes) throws Exception {
		assertEquals("1", dao.getMessageByFileUUid(cb.getUuid()).getFileState());
		// Uploaded files land in the server's upload directory under upload/, then the type
		// folder, then uuid plus suffix, and must hold exactly the local file's text.
		assertEquals(bytes, read(new File(server.uploadDir(), "upload/" + folder + cb.getUuid() + suffix)));
	}

	/** A message of the logged-out owner, as the toolkit stores them. */
	private static ChatMessage message(String id, String master, long time, String readed) {
		ChatMessage m = new ChatMessage();
		m.setMessageId(id);
		m.setMasterId(master);
		m.setContent(id);
		m.setSendTime(time);
		m.setState("sending");
		m.setReadedFlag(readed);
		m.setReceiver("bob");
		// Owned by currentUserUUID, the same owner that sending uses in these tests because no
		// user is logged in.
		m.setBelongUser(GalrorioApplication.currentUserUUID);
		m.setBelongUserType("unknown");
		return m;
	}

	private static File file(String path, String text) throws Exception {
		File f = new File(path);
		// Creates any missing parent folders so that paths under the app's storage directories can
		// be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The caller's list adapter. */
	private static class Refreshing extends ArrayAdapter<String> implements IAdapterRefresh {
		int refreshes;

		Refreshing() {
			super(RuntimeEnvironment.getApplication(), 0);
		}

		@Override
		public void refresh() {
			refreshes++;
		}
	}
}
