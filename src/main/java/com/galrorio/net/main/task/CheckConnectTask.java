/*
 * Pings two servers, reads each one's average round-trip time and points Constants.SERVER_IP at
 * the faster one. The two pings run one after the other on the background thread, and their
 * results are compared numerically. The outcome is reported only through a Constants.IS_CONNECT
 * broadcast: isconnect is true after the address is switched, and false when neither ping yielded
 * a delay. The task result is always null and onPostExecute does nothing.
 */
package com.galrorio.net.main.task;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.ReObject;
import com.galrorio.net.main.vo.CheckConnect;
import com.galrorio.net.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CheckConnectTask extends AsyncTask<String, Integer, ReObject> {

	private Application app;

	public CheckConnectTask(Application app) {
		this.app = app;
	}

	@Override
	protected void onPostExecute(ReObject ro) {
	}

	@SuppressWarnings({ "unused", "static-access" })
	@Override
	protected ReObject doInBackground(String... params) {
		String hhIP = Constants.SERVER_IP;
		String fjIP = Constants.SERVER_IP2;

		String hhDelay = "";
		CheckConnect hhConnect = new CheckConnect();

		String fjDelay = "";
		CheckConnect fjConnect = new CheckConnect();

		Process p = null;
		try {
			// With -c 2, ping sends two probes, and the read loop blocks until ping's output ends.
			// The delay stays "" if no line contains "avg".
			p = Runtime.getRuntime().exec("/system/bin/ping -c 2 " + hhIP);
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String content;
			while ((content = buf.readLine()) != null) {
				if (content.contains("avg")) {
					// 从 ping 结果的 min/avg/max 行中取出平均延时的整数部分
					int i = content.indexOf("/", 20);
					int j = content.indexOf(".", i);
					System.out.println("延迟:" + content.substring(i + 1, j));
					// For a summary such as "rtt min/avg/max/mdev = 12.3/45.6/78.9/1.2 ms", the
					// first slash at or after index 20 is the one after 12.3 and the next period
					// follows 45, so the result is "45".
					hhDelay = content.substring(i + 1, j);
					Log.i("tag", hhDelay);
				}
			}
			buf.close();
			p.destroy();

			// The second server is parsed the same way, reusing the reader variable.
			p = Runtime.getRuntime().exec("/system/bin/ping -c 2 " + fjIP);
			buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((content = buf.readLine()) != null) {
				if (content.contains("avg")) {
					int i = content.indexOf("/", 20);
					int j = content.indexOf(".", i);
					System.out.println("延迟:" + content.substring(i + 1, j));
					fjDelay = content.substring(i + 1, j);
					Log.i("tag", fjDelay);
				}
			}
			buf.close();
			p.destroy();

		} catch (IOException e) {
			e.printStackTrace();
			// An IOException ends the task before any broadcast is sent.
			return null;
		}

		hhConnect.setDelay(hhDelay);
		hhConnect.setUrl(hhIP);

		fjConnect.setDelay(fjDelay);
		fjConnect.setUrl(fjIP);

		List<CheckConnect> connects = new ArrayList<CheckConnect>();
		connects.add(hhConnect);
		connects.add(fjConnect);
		// Sentinel: any parsed delay below it wins, and if it is unchanged after the loop, neither
		// server gave a delay.
		String minTotalValue = "10000";

		// 按数值比较各服务器的延时值，取最小者
		int i = 0;
		for (i = 0; i < connects.size(); i++) {
			String calResult = connects.get(i).getDelay().trim(); // 判断空值和空字符串
			if (null != calResult && !"".equals(calResult)) {
				// The comparison is strict, so on equal delays the first server is kept, and the
				// lookup below also matches the first equal entry. Example: delays "45" and "30"
				// give "30", so the second server is chosen.
				if (Integer.parseInt(minTotalValue) > Integer.parseInt(calResult)) {
					minTotalValue = connects.get(i).getDelay();
				}
			}
		}

		if (!minTotalValue.equals("10000")) {
			for (i = 0; i < connects.size(); i++) {
				if (minTotalValue.equals(connects.get(i).getDelay())) {
					Constants.SERVER_IP = connects.get(i).getUrl();
					// Constants are rebuilt after SERVER_IP changes and before the broadcast, so
					// receivers see the new address.
					Constants.reBuildConstants();
					Intent intent = new Intent(Constants.IS_CONNECT);
					intent.putExtra("isconnect", true);
					GalrorioApplication.instance.sendBroadcast(intent);
					return null;
				}
			}
		} else {
			// Neither server produced a delay, so SERVER_IP is left as it was.
			Intent intent = new Intent(Constants.IS_CONNECT);
			intent.putExtra("isconnect", false);
			GalrorioApplication.instance.sendBroadcast(intent);
			return null;
		}

		return null;
	}
}
