package com.talnodex.ttec;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.talnodex.fowlbreed.network.Network;

import com.talnodex.backend.StubBackend;
import com.talnodex.ttec.activity.LoginActivity;

/**
 * Runs the app as its host would: the stand-in backend behind the JVM proxy, fresh stored user info per test,
 * started activities followed the way Android follows them.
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
		launch(LoginActivity.class, null);
		type(R.id.etUsername, "13800000000");
		type(R.id.etPassword, "123456");
		click(R.id.btnLogin);
	}

	/** Types text into an EditText of the current screen. */
	protected void type(int id, String text) {
		((EditText) current.findViewById(id)).setText(text);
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

	/** True while one of the app's requests is still on its way or the main looper has work due. */
	private static boolean requestsRunning() {
		try {
			Field pool = Network.class.getDeclaredField("threadPool");
			pool.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(Network.getInstance(RuntimeEnvironment.getApplication()));
			return executor.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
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
}
