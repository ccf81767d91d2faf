/*
 * Runs each account task end to end under Robolectric, as a user would: from the calling screen
 * through each step. It then asserts what ConfigInfo stores and what the screen shows. SMS codes
 * come from backend.smsCode for the number in use. Several tests end with signInAfresh, which
 * clears the account and signs in again through LoginActivity, showing that the server kept the
 * change and not only the local store.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.talnodex.ttec.activity.BootActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.ProtocolActivity;
import com.talnodex.ttec.activity.RegisterActivity;
import com.talnodex.ttec.activity.RegisterFastActivity;
import com.talnodex.ttec.activity.SetPasswordActivity;
import com.talnodex.ttec.activity.SetUsernameActivity;
import com.talnodex.ttec.activity.VerifyMobileActivity;
import com.talnodex.ttec.activity.person.EditPersonInfoActivity;
import com.talnodex.ttec.activity.person.NewMobileActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;

/** The account jobs, each run from its caller as a user runs it. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * With first entry off and a saved mobile and password, BootActivity signs in by itself and
	 * ends on MainActivity. User 1, named 美食达人, with circle 5 and a non-empty session id, is what
	 * that account returns.
	 */
	@Test
	public void savedAccountSignsInAgainWhenTheAppStarts() {
		ConfigInfo.getInstance().saveFirstEnter(false);
		ConfigInfo.getInstance().saveMobile("13800000000");
		ConfigInfo.getInstance().savePassword("123456");

		launch(BootActivity.class, null);

		assertTrue(current instanceof MainActivity);
		assertEquals(1, ConfigInfo.getInstance().getUserId());
		assertEquals("美食达人", ConfigInfo.getInstance().getUsername());
		assertFalse(ConfigInfo.getInstance().getSessionId().isEmpty());
		assertEquals(5, ConfigInfo.getInstance().getCircleId());
		// the login broadcast reloads the home tab, whose requests now carry the session: it shows the user's circle
		assertEquals(View.VISIBLE, current.findViewById(R.id.fl_user_circle_trends).getVisibility());
	}

	/**
	 * Tapping the person button while signed out opens LoginActivity. After sign-in, the password
	 * is stored as typed, the user is master of circle 5, and home hides rl_what_is and shows the
	 * circle trends.
	 */
	@Test
	public void signInFromHomeSavesTheUserAndHisCircle() {
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		assertTrue(current instanceof LoginActivity);

		logIn("13800000000", "123456");

		assertTrue(current instanceof MainActivity);
		assertEquals(1, ConfigInfo.getInstance().getUserId());
		assertEquals("123456", ConfigInfo.getInstance().getPassword());
		assertTrue(ConfigInfo.getInstance().isMaster());
		assertEquals(5, ConfigInfo.getInstance().getCircleId());
		assertEquals(View.VISIBLE, current.findViewById(R.id.fl_user_circle_trends).getVisibility());
		assertEquals(View.GONE, current.findViewById(R.id.rl_what_is).getVisibility());
	}

	/**
	 * Opens the protocol and backs out first, back to the register screen. Then the phone, SMS
	 * code and invite code FOOD01 lead to SetUsernameActivity, and the name leads to
	 * SetPasswordActivity. Matching passwords end on MainActivity, signed in as 新厨子 with that
	 * mobile.
	 */
	@Test
	public void registerInThreeStepsWithTheSmsCode() {
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		click(R.id.btnRegister);
		assertTrue(current instanceof RegisterActivity);
		click(R.id.tvProtocol);
		assertTrue(current instanceof ProtocolActivity);
		click(R.id.ibBack);
		assertTrue(current instanceof RegisterActivity);

		type(R.id.etPhone, "13912345678");
		click(R.id.btnVerifyCode);
		type(R.id.etVerifyCode, backend.smsCode("13912345678"));
		type(R.id.etInviteNum, "FOOD01");
		click(R.id.btnConfirm);
		assertTrue(current instanceof SetUsernameActivity);
		type(R.id.etUsername, "新厨子");
		click(R.id.btnNext);
		assertTrue(current instanceof SetPasswordActivity);
		type(R.id.etPassword, "654321");
		type(R.id.etAgain, "654321");
		click(R.id.btnConfirm);

		assertTrue(current instanceof MainActivity);
		assertEquals("新厨子", ConfigInfo.getInstance().getUsername());
		assertEquals("13912345678", ConfigInfo.getInstance().getMobile());
		assertTrue(ConfigInfo.getInstance().hasLogin());
	}

	/**
	 * 13800000002 belongs to 小明. After that number is verified, the new password 777777 is
	 * confirmed by toast and ends on MainActivity signed in, and signing in afresh with it works.
	 */
	@Test
	public void forgottenPasswordIsResetFromTheLoginScreen() {
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		click(R.id.tvForgetPassword);
		assertTrue(current instanceof VerifyMobileActivity);

		type(R.id.etPhone, "13800000002");
		click(R.id.btnVerifyCode);
		type(R.id.etVerifyCode, backend.smsCode("13800000002"));
		click(R.id.btnConfirm);
		assertTrue(current instanceof SetPasswordActivity);
		type(R.id.etPassword, "777777");
		type(R.id.etAgain, "777777");
		click(R.id.btnConfirm);

		assertEquals("密码设置成功", toast());
		assertTrue(current instanceof MainActivity);
		assertEquals("小明", ConfigInfo.getInstance().getUsername());
		signInAfresh("13800000002", "777777");
		assertEquals("13800000002", ConfigInfo.getInstance().getMobile());
	}

	/**
	 * From the safety entry, the own mobile is filled in and its field disabled, so the code can
	 * only go to that number. The change returns to PersonHomeActivity with the new password
	 * stored.
	 */
	@Test
	public void passwordIsChangedFromTheSafetyEntryWithTheOwnMobile() {
		signIn();
		launch(PersonHomeActivity.class, null);
		click(R.id.llSafetyMgr);
		assertTrue(current instanceof VerifyMobileActivity);
		assertEquals("13800000000", text(R.id.etPhone));
		assertFalse(current.findViewById(R.id.etPhone).isEnabled());

		click(R.id.btnVerifyCode);
		type(R.id.etVerifyCode, backend.smsCode("13800000000"));
		click(R.id.btnConfirm);
		type(R.id.etPassword, "888888");
		type(R.id.etAgain, "888888");
		click(R.id.btnConfirm);

		assertTrue(current instanceof PersonHomeActivity);
		assertEquals("888888", ConfigInfo.getInstance().getPassword());
		signInAfresh("13800000000", "888888");
		assertEquals(1, ConfigInfo.getInstance().getUserId());
	}

	/**
	 * SetUsernameActivity, also a register step, starts here with the current name. btnNext
	 * returns to EditPersonInfoActivity showing 大厨, and the second signIn reads the name back.
	 */
	@Test
	public void userNameIsChangedFromThePersonInfo() {
		signIn();
		launch(PersonHomeActivity.class, null);
		click(R.id.rlPersonInfo);
		assertTrue(current instanceof EditPersonInfoActivity);
		click(R.id.rlUsername);
		assertTrue(current instanceof SetUsernameActivity);
		assertEquals("美食达人", text(R.id.etUsername));

		type(R.id.etUsername, "大厨");
		click(R.id.btnNext);

		assertTrue(current instanceof EditPersonInfoActivity);
		assertEquals("大厨", text(R.id.tvUsername));
		signIn();
		assertEquals("大厨", ConfigInfo.getInstance().getUsername());
	}

	/**
	 * The phone goes in etUsername, and the code is requested before the passwords are typed.
	 * Success finishes the screen instead of opening another, storing the mobile and password and
	 * signing in.
	 */
	@Test
	public void fastRegisterOnOneScreen() {
		launch(RegisterFastActivity.class, null);
		type(R.id.etUsername, "13700000007");
		click(R.id.btnVerifyCode);
		type(R.id.etPassword, "135790");
		type(R.id.etAgain, "135790");
		type(R.id.etVerifyCode, backend.smsCode("13700000007"));
		click(R.id.btnConfirm);

		assertTrue(current.isFinishing());
		assertEquals("13700000007", ConfigInfo.getInstance().getMobile());
		assertEquals("135790", ConfigInfo.getInstance().getPassword());
		assertTrue(ConfigInfo.getInstance().hasLogin());
	}

	/**
	 * llExit signs out and returns to MainActivity, where rl_what_is shows again. The person
	 * button then leads to LoginActivity instead of PersonHomeActivity.
	 */
	@Test
	public void signOutFromThePersonScreen() {
		signIn();
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);

		click(R.id.llExit);

		assertTrue(current instanceof MainActivity);
		assertFalse(ConfigInfo.getInstance().hasLogin());
		assertEquals(View.VISIBLE, current.findViewById(R.id.rl_what_is).getVisibility());
		click(R.id.ib_person);
		assertTrue(current instanceof LoginActivity);
	}

	/**
	 * The send button is disabled as soon as a code is requested, and the code is the one for the
	 * new number. The old password 123456 then signs in with the new mobile as user 1.
	 */
	@Test
	public void mobileIsChangedWithTheSmsCodeSentToTheNewNumber() {
		signIn();
		launch(EditPersonInfoActivity.class, null);
		click(R.id.rlMobile);
		assertTrue(current instanceof NewMobileActivity);

		type(R.id.etPhone, "13666666666");
		click(R.id.btnVerifyCode);
		assertFalse(current.findViewById(R.id.btnVerifyCode).isEnabled());
		type(R.id.etVerifyCode, backend.smsCode("13666666666"));
		click(R.id.btnConfirm);

		assertTrue(current instanceof EditPersonInfoActivity);
		assertEquals("13666666666", text(R.id.tvMobile));
		signInAfresh("13666666666", "123456");
		assertEquals(1, ConfigInfo.getInstance().getUserId());
	}

	/** Signs out, then in again with these details through LoginActivity: what it then stores is the new sign-in's. */
	private void signInAfresh(String mobile, String password) {
		// Clearing first means LoginActivity starts signed out, as it would after a real sign-out.
		ConfigInfo.getInstance().exitAccount();
		launch(LoginActivity.class, null);
		logIn(mobile, password);
	}
}
