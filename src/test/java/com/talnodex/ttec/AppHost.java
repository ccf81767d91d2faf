package com.talnodex.ttec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.ttec.activity.BootActivity;

/**
 * The program's start (see README): launches BootActivity under Robolectric, the app's host here, with the stand-in
 * backend behind the JVM proxy, follows the screens it starts, prints the screen that shows with its visible texts and
 * writes a PNG of it. The app's stored data (shared preferences) is kept in app.data between runs, as a device keeps
 * it between launches; app.taps names ids to tap in turn on the screens that show, as a person would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

	@Test
	public void run() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		File saved = new File(System.getProperty("app.data", "target/app-data"));
		File prefs = new File(app.getDataDir(), "shared_prefs");
		copyAll(saved, prefs);
		for (String name : names(prefs)) {
			app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_MULTI_PROCESS);
		}
		launch(BootActivity.class, null);
		for (String tap : System.getProperty("app.taps", "").split(",")) {
			if (!tap.isEmpty()) {
				System.out.println("tap " + tap);
				click(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
			}
		}
		View screen = current.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(screen, texts);
		System.out.println("started: " + started);
		System.out.println("screen: " + current.getClass().getName());
		System.out.println("texts: " + texts);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("app.png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		copyAll(prefs, saved);
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String[] names(File dir) {
		String[] names = dir.list();
		return names == null ? new String[0] : names;
	}

	private static void copyAll(File from, File to) throws IOException {
		to.mkdirs();
		for (String name : names(from)) {
			Files.copy(new File(from, name).toPath(), new File(to, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
