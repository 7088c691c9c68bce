/*
 * Plays the voice clip of one chat message when its list row is clicked, downloading the file
 * first if it is not on disk yet. The constructor works out the local file path from the message
 * content, either a JSON attachment descriptor or a plain path. Clicking goes straight to
 * playSound when the file exists; otherwise it flags the message as downloading, fetches the .wav
 * over HTTP on a worker thread and, through the Handler, runs callback to play it. One static
 * MediaPlayer and one static current-sound id are shared by every listener, so starting a clip
 * replaces whatever was playing.
 */
package com.galrorio.net.util.listener;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.IAdapterRefresh;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.FileUtil;
import com.galrorio.net.util.callback.SoundCallback;
import com.galrorio.net.util.chat.MessageDao;
import com.galrorio.net.util.chat.vo.ChatMessage;
import com.galrorio.net.util.vo.FileMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 语音播放类
 */
public class SoundPlayClickListener implements View.OnClickListener, SoundCallback {
	private ChatMessage		messageItem;
	private ListView		listView;
	private String			filePath;
	/**
	 * Static so every row's listener drives the same player; created on first play and reused
	 * after reset.
	 */
	public static MediaPlayer	mplayer;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * built this listener, and callback runs on that thread.
	 */
	private Handler		handler;
	/**
	 * Holds the messageId of the clip being played, and is set to the empty string when playback
	 * ends or fails.
	 */
	private static String	currentSound;

	public SoundPlayClickListener(ListView listView, ChatMessage messageItem) {
		this.messageItem = messageItem;
		this.listView = listView;

		String content = messageItem.getContent();
		// Content is treated as an attachment only when it is wrapped in braces and contains the
		// quoted keys type, url and finish; any other content is used directly as the file path.
		if (content.startsWith("{") && content.endsWith("}") && content.indexOf("\"type\"") > 0 && content.indexOf("\"url\"") > 0
			&& content.indexOf("\"finish\"") > 0) // 附件消息
		{
			FileMessage fileMessage = JSONObject.parseObject(content, FileMessage.class);
			File file = new File(Constants.APP_SOUND_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The url from the JSON becomes a path inside the app sound directory.
			filePath = resolveSoundPath(fileMessage.getUrl());
		}
		else {
			filePath = messageItem.getContent();
		}

		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback();
			}
		};
	}

	@Override
	public void onClick(View v) {
		setCurrentSound(messageItem.getMessageId());

		File file = new File(filePath);

		if (file.exists()) {
			playSound();
		}
		else {
			// The download flag moves from 1 (downloading) to 2 (done) or 3 (failed) as callback
			// and downLoadFile progress.
			messageItem.setDownLoad(1);
			((IAdapterRefresh) listView.getAdapter()).refresh();

			downLoadFile();
		}
	}

	public void playSound() {
		((IAdapterRefresh) listView.getAdapter()).refresh();
		// On this path the message is marked played in the database before playback starts, so a
		// clip that then fails to play still counts as played.
		if (!"played".equals(messageItem.getState())) {
			MessageDao messageDao = new MessageDao(GalrorioApplication.instance);
			messageDao.updateMessageState(messageItem.getMessageId(), "played");
			messageItem.setState("played");
		}
		try {
			if (mplayer == null) {
				mplayer = new MediaPlayer();
			}

			// setDataSource needs the player in its idle state; a finished clip was already reset
			// by its completion listener, so only a clip still playing needs resetting here.
			if (mplayer.isPlaying()) {
				mplayer.reset();
			}

			mplayer.setDataSource(filePath);
			mplayer.prepare();
			mplayer.start();
			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mplayer.reset();
					setCurrentSound("");
					((IAdapterRefresh) listView.getAdapter()).refresh();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A clip that failed leaves the player in an error state; reset makes it usable again.
			mplayer.reset();
			setCurrentSound("");
		}
	}

	@Override
	public void callback() {
		// Runs on the Handler thread after every download attempt, successful or not. A failed
		// fetch leaves no file, so prepare throws and the catch block sets the flag to 3.
		messageItem.setDownLoad(2);
		((IAdapterRefresh) listView.getAdapter()).refresh();
		try {
			if (mplayer == null) {
				mplayer = new MediaPlayer();
			}

			if (mplayer.isPlaying()) {
				mplayer.reset();
			}

			mplayer.setDataSource(filePath);
			mplayer.prepare();
			mplayer.start();
			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mplayer.reset();
					setCurrentSound("");
					// Unlike playSound, this path marks the message played only once the clip
					// finishes.
					if (!"played".equals(messageItem.getState())) {
						MessageDao messageDao = new MessageDao(GalrorioApplication.instance);
						messageDao.updateMessageState(messageItem.getMessageId(), "played");
						messageItem.setState("played");
					}
					((IAdapterRefresh) listView.getAdapter()).refresh();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mplayer.reset();
			setCurrentSound("");
			messageItem.setDownLoad(3);
			((IAdapterRefresh) listView.getAdapter()).refresh();
		}
	}

	private void downLoadFile()
	{
		// 开一个线程下载文件
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The remote name comes from fileUUid, while the bytes are written to filePath,
				// which was derived from the content in the constructor.
				String url = Constants.FILE_WAV_LOAD_URL + messageItem.getFileUUid() + ".wav";
				HttpGet request = new HttpGet(url);
				HttpResponse response;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					response = client.execute(request);
					// A non-200 response writes no file and leaves the flag unchanged, yet
					// callback is still triggered below.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream inputSteam = response.getEntity().getContent();
						File file = new File(Constants.APP_SOUND_PATH);
						if (!file.exists()) {
							file.mkdirs();
						}
						FileUtil.saveToFile(inputSteam, filePath);
						messageItem.setDownLoad(2);
					}
				} catch (Exception e) {
					messageItem.setDownLoad(3);
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
				// The message is sent whatever the outcome, so callback always runs once per
				// download attempt.
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	/**
	 * Joins the url onto the sound directory and keeps the result only if its canonical form lies
	 * strictly inside that directory. Otherwise it falls back to the url's last name segment, so a
	 * url such as ../x.wav that resolves outside the directory becomes the sound directory plus
	 * x.wav.
	 */
	private static String resolveSoundPath(String url) {
		String path = Constants.APP_SOUND_PATH + url;
		if (url == null) {
			return path;
		}
		try {
			String base = new File(Constants.APP_SOUND_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Constants.APP_SOUND_PATH + new File(url).getName();
	}

	public static String getCurrentSound() {
		return currentSound;
	}

	/**
	 * The setter is synchronized because it is called both on click and from the player's
	 * completion callback.
	 */
	synchronized public static void setCurrentSound(String currentSound) {
		SoundPlayClickListener.currentSound = currentSound;
	}

}
