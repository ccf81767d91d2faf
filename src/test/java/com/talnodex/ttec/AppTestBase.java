package com.talnodex.ttec;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.backend.StubBackend;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.utils.Bimp;

/**
 * Runs the app as its host would: a freshly seeded stand-in backend behind the JVM proxy, fresh stored user info and
 * picture picks and the device's media store per test, started activities followed the way Android follows them; and the taps and reads
 * the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubBackend backend;

	protected Activity current;

	@Before
	public void startApp() throws Exception {
		// A freshly seeded backend per test, so that no test sees what another one changed.
		backend = StubBackend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// ConfigInfo keeps the first context it gets: give each test the store of its own application.
		Field config = ConfigInfo.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(null, null);
		ConfigInfo.init(RuntimeEnvironment.getApplication());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// No picture is picked and no dish is being edited when the app starts (earlier tests' screens stay open).
		Bimp.tempSelectBitmap.clear();
		Bimp.stepBitmap.clear();
		MenuAddActivity.isEdit = false;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Starts an activity as Android would, lets it settle and follows what it starts. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
		start(type, intent, -1);
		T activity = type.cast(current);
		settle();
		return activity;
	}

	/** Signs the demo user of the stand-in backend in through LoginActivity, as a person would. */
	protected void signIn() {
		signIn("13800000000");
	}

	/** Signs the seed user of this mobile (password 123456) in through LoginActivity. */
	protected void signIn(String mobile) {
		launch(LoginActivity.class, null);
		logIn(mobile, "123456");
	}

	/** Fills in the login screen on top and taps its login button. */
	protected void logIn(String mobile, String password) {
		type(R.id.etUsername, mobile);
		type(R.id.etPassword, password);
		click(R.id.btnLogin);
	}

	/** Types text into an EditText of the current screen. */
	protected void type(int id, String text) {
		((EditText) current.findViewById(id)).setText(text);
	}

	/** Gives a view of the current screen the focus, as a tap into it would (Robolectric keeps its own current focus). */
	protected void focus(int id) {
		shadowOf(current).setCurrentFocus(current.findViewById(id));
	}

	/** Types a keyword into a search box that has the focus, presses the keyboard's search key, then settles. */
	protected void search(int id, String keyword) {
		type(id, keyword);
		focus(id);
		((EditText) current.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** The text of a TextView of the current screen. */
	protected String text(int id) {
		return text(current.findViewById(id));
	}

	/** The text of a TextView inside a view (a row, a dialog). */
	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text a TextView shows. */
	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The first view under root (itself included) that is a TextView showing exactly this text; null when none. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(text(root))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root (itself included) of this type; null when none. */
	protected static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view of the fragment with this tag on the current screen (tabs reuse ids). */
	protected <T extends View> T inFragment(String tag, int id) {
		return ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	/** A ListView of the current screen. */
	protected ListView list(int id) {
		return (ListView) current.findViewById(id);
	}

	/** The number of rows a list shows, its header and footer rows left out. */
	protected static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The number of rows a ListView of the current screen shows, its header and footer rows left out. */
	protected int rows(int id) {
		return rows(list(id));
	}

	/** A row of a list as its adapter makes it, counted from the first row below the header rows. */
	protected static View row(ListView lv, int index) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	/** A row of a ListView of the current screen, counted from the first row below the header rows. */
	protected View row(int id, int index) {
		return row(list(id), index);
	}

	/** The index of the first row of a ListView of the current screen whose TextView textId contains the text. */
	protected int rowWith(int id, int textId, String text) {
		for (int i = 0; i < rows(id); i++) {
			if (text(row(id, i), textId).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The first text of each row a list shows (header and footer rows left out; none without an adapter). */
	protected static List<String> rowTexts(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<>();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(firstText(a.getView(i, null, lv)));
		}
		return out;
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return text(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = firstText(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps a row of a list as a finger would (index counted below the header rows), then settles. */
	protected void tapRow(ListView lv, int index) {
		int position = lv.getHeaderViewsCount() + index;
		lv.performItemClick(row(lv, index), position, lv.getAdapter().getItemId(position));
		settle();
	}

	/** Taps a row of a ListView of the current screen (index counted below the header rows), then settles. */
	protected void tapRow(int id, int index) {
		tapRow(list(id), index);
	}

	/** Runs the taps while the backend can't be reached (each request fails), then reaches it again. */
	protected void unreachable(Runnable taps) {
		System.setProperty("http.proxyPort", "1");
		try {
			taps.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
	}

	/** Pulls a list down from its top as a finger would and lets go, then settles. */
	protected void pullToRefresh(ListView list) {
		list.setSelection(0);
		settle();
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 450, 0));
		settle();
	}

	/** Taps a view inside a row (or any parent view), then settles. */
	protected void tap(View parent, int id) {
		parent.findViewById(id).performClick();
		settle();
	}

	/** The tappable "load more" part of an XListView's footer row, visible while there is more to load. */
	protected static View moreFooter(ListView lv) {
		return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	/** Taps the "load more" footer of a list, then settles. */
	protected void loadMore(ListView lv) {
		moreFooter(lv).performClick();
		settle();
	}

	/** The content of the popup window shown last (a photo menu, a picker, the share board). */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps an entry of the popup window shown last, then settles. */
	protected void tapInPopup(int id) {
		popup().findViewById(id).performClick();
		settle();
	}

	/** Taps the right-hand button ("确定", "删除", "放弃") of the confirmation dialog on top, then settles. */
	protected void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGiveUp).performClick();
		settle();
	}

	/** Presses the device's back key on the current screen, then settles. */
	protected void back() {
		current.onBackPressed();
		settle();
	}

	/** Recreates the screen below the current one, as Android does when it had to drop it while the top one was open. */
	protected void recreateBelow() {
		stack.get(stack.size() - 2).controller.recreate();
	}

	/** Finishes the current screen (as its own close button does), then settles: back to the one below. */
	protected void close() {
		current.finish();
		settle();
	}

	/** The web view navigates to url: whether the screen handled it itself (true) or let the view load it; settles. */
	protected boolean follow(WebView web, String url) {
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		settle();
		return handled;
	}

	/** Writes a small JPEG picture to the file (making its folder); the file. */
	private static File jpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(8, 8, 20, 20);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Answers the camera the app started, as it would: a photo written to the file it named (EXTRA_OUTPUT). */
	protected void answerCamera() throws IOException {
		Uri output = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(output.getPath()));
		answer(Activity.RESULT_OK, null);
	}

	/** Answers the gallery the app started, as it would: a new photo, picked as a file Uri. */
	protected void answerGallery() throws IOException {
		File picked = jpeg(File.createTempFile("gallery", ".jpg", current.getCacheDir()));
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** The text of the last toast shown. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Answers the last intent that went to another app (camera, gallery, dialer, installer), as that app would: hands
	 * the result to the current screen, then settles.
	 */
	protected void answer(int resultCode, Intent data) {
		shadowOf(current).callOnActivityResult(outside.requestCode, resultCode, data);
		outside = null;
		settle();
	}

	/** The last intent the app sent to another app, with its request code; null when there is none. */
	protected ShadowActivity.IntentForResult outside;

	/** Clicks a view of the current screen, then settles. */
	protected void click(int id) {
		current.findViewById(id).performClick();
		settle();
	}

	/**
	 * Lets the main looper and the network threads run for a while (the clock is moved on too, so delayed posts run),
	 * starts each activity that the app asks for, and goes back to the one below when the top one finishes, handing
	 * on its result, until nothing changes.
	 */
	protected void settle() {
		for (int round = 0; round < 300; round++) {
			for (int i = 0; i < 8; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				sleep(25);
			}
			ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() == null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				outside = next;
			} else if (next != null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				start(null, next.intent, next.requestCode);
			} else if (current.isFinishing() && stack.size() > 1) {
				Screen top = stack.remove(stack.size() - 1);
				top.controller.pause().stop().destroy();
				Screen below = stack.get(stack.size() - 1);
				current = below.controller.get();
				if (top.requestCode >= 0) {
					shadowOf(current).callOnActivityResult(top.requestCode, shadowOf(top.controller.get()).getResultCode(),
							shadowOf(top.controller.get()).getResultIntent());
				}
				below.controller.restart().resume();
			} else if (!requestsRunning()) {
				return;
			}
		}
	}

	/**
	 * True while one of the app's requests is still on its way or the main looper has work due. HttpHandler keeps each
	 * request in its registry from its making, before it goes to the pool, until its reply is handed on (posted to the
	 * main looper), so no request slips through between the two.
	 */
	private static boolean requestsRunning() {
		try {
			Field running = Class.forName("cn.talnodex.fowlbreed.network.HttpHandler").getDeclaredField("runnables");
			running.setAccessible(true);
			return !((Map<?, ?>) running.get(null)).isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void start(Class<? extends Activity> type, Intent intent, int requestCode) {
		try {
			if (type == null) {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (below != null) {
			if (below.controller.get().isFinishing()) {
				stack.remove(below);
				below.controller.stop().destroy();
			} else {
				below.controller.stop();
			}
		}
		stack.add(new Screen(controller, requestCode));
		started.add(type);
		current = controller.get();
	}

	private final List<Screen> stack = new ArrayList<>();

	/** Every activity class started so far, in order. */
	protected final List<Class<?>> started = new ArrayList<>();

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stand-in for the device's media store, which Robolectric lacks: for an app of this target SDK the system offers
	 * the file Uri given to the camera (EXTRA_OUTPUT) to the media scanner first; a scan that finds nothing new leaves
	 * the file Uri as it is. It keeps no media index.
	 */
	public static final class MediaStoreStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
