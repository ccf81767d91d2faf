package com.talnodex.ttec;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talnodex.backend.StubBackend;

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
		if (backend == null) {
			backend = StubBackend.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
		// ConfigInfo keeps the first context it gets: give each test the store of its own application.
		Field config = ConfigInfo.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(null, null);
		ConfigInfo.init(RuntimeEnvironment.getApplication());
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
		for (int round = 0; round < 30; round++) {
			for (int i = 0; i < 8; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				sleep(25);
			}
			ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
			if (next != null) {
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
			} else {
				return;
			}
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
