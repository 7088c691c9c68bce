/*
 * Launches the app through AppTestBase and waits until the home screen has loaded its air data and
 * the splash screen has gone. It then lays out the whole window at the display's pixel size, draws
 * it into a bitmap and saves that as a PNG under target. Finally it prints every visible text that
 * AppTestBase.texts finds.
 */
package com.galrorio.net;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galrorio.net.main.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start (mvn test -Pstart), not a test: starts the stand-in server and the app as
 * Android does, lets it connect and load, writes a PNG of the home screen and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		HomeActivity home = launchLoaded();
		// the splash screen goes 3 s after the tabs are shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View root = home.getWindow().getDecorView();
		int w = home.getResources().getDisplayMetrics().widthPixels;
		int h = home.getResources().getDisplayMetrics().heightPixels;
		// Measuring with EXACTLY specs and laying out at (0,0)-(w,h) sizes every view before
		// drawing, so the bitmap matches the screen. With the xhdpi qualifier, 411 by 891 dp
		// become 822 by 1782 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so it is made absolute before it is
		// printed.
		File png = new File("target/home-screen.png").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen: " + png);
		System.out.println("Texts on screen:");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
	}
}
