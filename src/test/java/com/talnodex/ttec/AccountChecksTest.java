/*
 * Robolectric tests of the checks on the account screens. Each test launches a screen, types into
 * fields, taps buttons and reads the last toast. It then asserts which message showed, which
 * screen is current and that ConfigInfo holds no sign-in. The cases are empty sign-in fields, bad
 * mobile numbers, keys other than back, back on the splash, passwords that differ or are short, a
 * wrong password and a mobile that is already registered.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.RegisterActivity;
import com.talnodex.ttec.activity.RegisterFastActivity;
import com.talnodex.ttec.activity.SetPasswordActivity;
import com.talnodex.ttec.activity.SetUsernameActivity;
import com.talnodex.ttec.activity.SplashActivity;
import com.talnodex.ttec.activity.VerifyMobileActivity;
import com.talnodex.ttec.activity.person.NewMobileActivity;

/** The checks the account jobs rest on: what is refused, and how the screens show it. */
public class AccountChecksTest extends AppTestBase {

	/**
	 * The phone is checked before the password: with both fields empty only no_phone_tips shows,
	 * and the password message needs a phone typed first. Neither tap finishes the screen or signs
	 * in.
	 */
	@Test
	public void emptyPhoneOrPasswordIsRefusedBeforeSigningIn() {
		launch(LoginActivity.class, null);
		click(R.id.btnLogin);
		assertEquals(string(R.string.no_phone_tips), toast());

		type(R.id.etUsername, "13800000000");
		click(R.id.btnLogin);
		assertEquals(string(R.string.no_password_tips), toast());
		assertFalse(current.isFinishing());
		assertFalse(ConfigInfo.getInstance().hasLogin());
	}

	/**
	 * 1380013 is too short and 12800138000 has 2 as its second digit, so both fail the pattern 1,
	 * then 3 to 9, then nine digits. The verify code is typed first so that only the number is at
	 * fault.
	 */
	@Test
	public void badMobileNumbersAreRefused() {
		launch(RegisterActivity.class, null);
		type(R.id.etVerifyCode, "123456");
		for (String bad : new String[] { "1380013", "12800138000" }) {
			type(R.id.etPhone, bad);
			click(R.id.btnConfirm);
			assertEquals(string(R.string.toast_mobile_error), toast());
			assertTrue(current instanceof RegisterActivity);
		}

		// the SMS gateway refuses a number too: its answer is shown and the send button comes back
		type(R.id.etPhone, "123");
		// Here the screen lets 123 through to the send request, and the refusal text from the
		// server is shown as the toast.
		click(R.id.btnVerifyCode);
		Button send = current.findViewById(R.id.btnVerifyCode);
		assertEquals("手机号格式不正确", toast());
		// After the failed send, the button is enabled again with its original label.
		assertTrue(send.isEnabled());
		assertEquals("发送验证码", send.getText().toString());
		// no countdown runs any more: back leaves for the login screen without asking
		assertTrue(current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// settle runs pending work so that the started LoginActivity becomes current.
		settle();
		assertTrue(current instanceof LoginActivity);
	}

	/**
	 * For each listed screen, onKeyDown with volume up must return false, leaving the key to the
	 * system; the simple name labels which screen failed.
	 */
	@Test
	public void keysOtherThanBackAreLeftToTheSystem() {
		for (Class<? extends Activity> screen : new Class[] { RegisterActivity.class, RegisterFastActivity.class,
				SetUsernameActivity.class, SetPasswordActivity.class, NewMobileActivity.class, VerifyMobileActivity.class,
				MenuAddActivity.class }) {
			launch(screen, null);
			assertFalse(screen.getSimpleName(),
					current.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}

	/**
	 * Back is pressed, the splash is destroyed, and then the main looper runs two seconds on. A
	 * start the splash had queued within that time would show up as the next started activity, and
	 * none must.
	 */
	@Test
	public void backOnTheSplashLeavesTheAppForGood() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/**
	 * SetPasswordActivity opens as the last register step, with phone, empty invite code, username
	 * and isRegister true as extras. The checks come in order: confirmation missing, then 123456
	 * against 123457, then matching five-character passwords refused for length.
	 */
	@Test
	public void passwordsThatDifferOrAreTooShortAreRefused() {
		Intent intent = new Intent();
		intent.putExtra("phone", "13912340000");
		intent.putExtra("inviteNum", "");
		intent.putExtra("username", "新人");
		intent.putExtra("isRegister", true);
		launch(SetPasswordActivity.class, intent);

		type(R.id.etPassword, "123456");
		click(R.id.btnConfirm);
		assertEquals(string(R.string.no_again_tips), toast());
		type(R.id.etAgain, "123457");
		click(R.id.btnConfirm);
		assertEquals(string(R.string.no_equal_tips), toast());
		type(R.id.etPassword, "12345");
		type(R.id.etAgain, "12345");
		click(R.id.btnConfirm);
		assertEquals(string(R.string.password_length_tips), toast());
		assertFalse(current.isFinishing());
		assertFalse(ConfigInfo.getInstance().hasLogin());
	}

	/**
	 * The server's reason for 000000 is shown as is, and the user id stays 0.
	 */
	@Test
	public void wrongPasswordIsAnsweredWithItsReason() {
		launch(LoginActivity.class, null);
		logIn("13800000000", "000000");
		assertEquals("手机号或密码错误", toast());
		assertTrue(current instanceof LoginActivity);
		assertFalse(current.isFinishing());
		assertEquals(0, ConfigInfo.getInstance().getUserId());

		// a saved password that no longer holds: the start's sign-in says so and forgets the account
		ConfigInfo.getInstance().saveMobile("13800000000");
		ConfigInfo.getInstance().savePassword("000000");
		// Clears the earlier toast, so toast() can only read the one raised by MainActivity's
		// start.
		ShadowToast.reset();
		launch(MainActivity.class, null);
		assertEquals("手机号或密码错误", toast());
		assertEquals("", ConfigInfo.getInstance().getMobile());
		assertEquals("", ConfigInfo.getInstance().getPassword());
	}

	/**
	 * 13800000001 is refused at registration, and 13800000002 when a signed-in user changes
	 * mobile. The stored mobile stays 13800000000, the one signIn leaves.
	 */
	@Test
	public void aTakenMobileIsRefused() {
		launch(RegisterActivity.class, null);
		type(R.id.etPhone, "13800000001");
		click(R.id.btnVerifyCode);
		type(R.id.etVerifyCode, backend.smsCode("13800000001"));
		click(R.id.btnConfirm);
		assertEquals("该手机号已注册", toast());
		assertTrue(current instanceof RegisterActivity);

		signIn();
		ShadowToast.reset();
		launch(NewMobileActivity.class, null);
		type(R.id.etPhone, "13800000002");
		click(R.id.btnVerifyCode);
		type(R.id.etVerifyCode, backend.smsCode("13800000002"));
		click(R.id.btnConfirm);
		assertEquals("该手机号已注册", toast());
		assertTrue(current instanceof NewMobileActivity);
		assertEquals("13800000000", ConfigInfo.getInstance().getMobile());
	}

	/**
	 * Resolves the text through the current screen, so the expected message follows the app's
	 * resources.
	 */
	private String string(int id) {
		return current.getString(id);
	}
}
