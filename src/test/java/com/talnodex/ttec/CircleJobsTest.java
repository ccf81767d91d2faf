/*
 * Drives the circle screens under Robolectric, starting each job where a user would and checking
 * the screen reached, the rows listed and the toasts shown. Each test signs in with a fixed mobile
 * number, and that account decides what "my circles" holds. The first number owns exactly one
 * circle. The third belongs to two circles and owns none. The inherited helpers keep the screen in
 * front in current, and every click or row tap is followed by checks on current. openCircleTab and
 * openOwnCircle are the shared starting points that most tests build on.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleCreateActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.circle.CircleListActivity;
import com.talnodex.ttec.activity.circle.CircleManageActivity;
import com.talnodex.ttec.activity.circle.CircleMemberListActivity;
import com.talnodex.ttec.activity.circle.CircleSearchActivity;
import com.talnodex.ttec.activity.circle.CircleSignOutActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.activity.person.UserCircleActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;

/** The circle jobs, each run from its caller as a user runs it. */
public class CircleJobsTest extends AppTestBase {

	/** Signed in, the main screen on its circle tab. */
	private void openCircleTab(String mobile) {
		// Sign-in comes before the launch so the main screen opens already signed in, which the
		// "my circles" row counts asserted by callers depend on.
		signIn(mobile);
		launch(MainActivity.class, null);
		// rb_circle switches the main screen to its circle tab, the tab that holds the lists
		// callers read next.
		click(R.id.rb_circle);
	}

	/** The demo user's circle home, opened from the first row of "my circles" in the circle tab. */
	private void openOwnCircle() {
		// This account has exactly one row in "my circles" (asserted in
		// browseCirclesInTheCircleTab), so row 0 is the circle it owns.
		openCircleTab("13800000000");
		tapRow(R.id.lv_my_circle, 0);
		// Checking here stops a caller from running its own steps on the wrong screen.
		assertTrue(current instanceof CircleHomeActivity);
	}

	@Test
	public void browseCirclesInTheCircleTab() {
		openCircleTab("13800000000");
		// One own circle, three latest and three hot for this account; later tests rely on these
		// same counts.
		assertEquals(1, rows(R.id.lv_my_circle));
		assertEquals("家常菜研究所", text(row(R.id.lv_my_circle, 0), R.id.tv_title));
		assertEquals(3, rows(R.id.lv_latest_circle));
		assertEquals(3, rows(R.id.lv_hot_circle));
		// the biggest circle heads the hot list
		assertEquals("烘焙爱好者", text(row(R.id.lv_hot_circle, 0), R.id.tv_title));
		// The member count is read as the text of tv_number, so it is compared as the string "3".
		assertEquals("3", text(row(R.id.lv_hot_circle, 0), R.id.tv_number));

		// The hot row opens the home of that same circle, as the matching title shows.
		tapRow(R.id.lv_hot_circle, 0);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("烘焙爱好者", text(R.id.tv_title));
	}

	@Test
	public void circleOverviewFromThePersonalCentre() {
		// This member-only account makes the personal centre's circle link open the overview
		// screen, not a circle home (compare circleHomeShowsItsOwnerCountAndContent).
		signIn("13800000002");
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);
		click(R.id.tvCircle);
		assertTrue(current instanceof UserCircleActivity);
		assertEquals(2, rows(R.id.lv_my_circle));
		assertEquals(3, rows(R.id.lv_latest_circle));
		// The "not joined" hint stays hidden while the account has circles;
		// theMasterLeavesHisCircle shows it once none are left.
		assertEquals(View.GONE, current.findViewById(R.id.tv_no_join_cicle).getVisibility());

		// Row 1 is the second of this account's two circles.
		tapRow(R.id.lv_my_circle, 1);
		assertTrue(current instanceof CircleHomeActivity);
	}

	@Test
	public void fullListOfTheLatestCircles() {
		// its "全部" links show only over three circles (CircleChecksTest reaches it so): started as they start it
		signIn("13800000000");
		// The "title" extra is shown as is in tv_title, and type 2 is the value this test pairs
		// with the latest-circles list.
		launch(CircleListActivity.class, new Intent().putExtra("title", "最新圈子").putExtra("type", 2));
		assertEquals("最新圈子", text(R.id.tv_title));
		assertEquals(3, rows(R.id.lv_circle_list));
		assertEquals("川味江湖", text(row(R.id.lv_circle_list, 0), R.id.tv_title));

		tapRow(R.id.lv_circle_list, 0);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("川味江湖", text(R.id.tv_title));
	}

	@Test
	public void searchCirclesByNameThenFromTheHistory() {
		openCircleTab("13800000000");
		// The search icon belongs to the circle fragment, so it is looked up through that
		// fragment's tag and clicked directly, with settle letting the new screen come up.
		inFragment("FRAGMENT_FLAG_MAIN_CIRCLE", R.id.iv_search).performClick();
		settle();
		assertTrue(current instanceof CircleSearchActivity);
		search(R.id.et_search, "烘焙");
		// The result caption quotes the keyword that was searched.
		assertEquals("搜索 “烘焙” 显示结果", text(R.id.tv_search_text));
		assertEquals(1, rows(R.id.lv_circle_list));
		tapRow(R.id.lv_circle_list, 0);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("烘焙爱好者", text(R.id.tv_title));

		// a later search offers the keyword kept on the phone
		close();
		close();
		// The two closes above leave the circle home and then the search screen, so this tap opens
		// a fresh search screen that must load the stored history on its own.
		inFragment("FRAGMENT_FLAG_MAIN_CIRCLE", R.id.iv_search).performClick();
		settle();
		assertEquals(View.VISIBLE, current.findViewById(R.id.ll_history).getVisibility());
		// Only one keyword was searched in this test, so the history has one row.
		assertEquals(1, rows(R.id.lv_history));
		focus(R.id.et_search); // the search box has it, as on a phone
		// A history tap puts its keyword back in the box and searches again, giving the same
		// single hit as before.
		tapRow(R.id.lv_history, 0);
		assertEquals("烘焙", text(R.id.et_search));
		assertEquals(1, rows(R.id.lv_circle_list));
	}

	@Test
	public void circleHomeShowsItsOwnerCountAndContent() {
		// the personal centre takes a circle master straight to his circle's home
		signIn("13800000000");
		// This account owns a circle, so the same personal-centre link that shows an overview to a
		// member opens the owned circle's home here.
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		click(R.id.tvCircle);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("家常菜研究所", text(R.id.tv_title));
		assertEquals("美食达人", text(R.id.tv_name));
		// The owned circle has two members.
		assertEquals("2", text(R.id.tv_number));
		assertEquals("番茄炒蛋", text(R.id.tv_recommend_dish_text));
		assertEquals("鸡蛋福利", text(R.id.tvWelfareName));
		assertEquals("￥29.9", text(R.id.tvGoodBenePrice));
		// The manage link is visible to the owner; masterDeletesAMember goes through it.
		assertEquals(View.VISIBLE, current.findViewById(R.id.tv_to_manage).getVisibility());
	}

	@Test
	public void openTheCirclesContent() {
		// A member, not the owner, opens the demo user's circle, which sits at row 1 of this
		// account's list.
		signIn("13800000002");
		launch(MainActivity.class, null);
		click(R.id.rb_circle);
		tapRow(R.id.lv_my_circle, 1);
		assertEquals("家常菜研究所", text(R.id.tv_title));

		// Each content link opens its own screen, and close returns to the circle home before the
		// next click, because click acts on current.
		click(R.id.ll_recommend_dish_content);
		assertTrue(current instanceof MenuDetailActivity);
		close();
		click(R.id.ll_welfare_content);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		close();
		// This link opens CircleManageActivity.
		click(R.id.tv_to_circle_welfare);
		assertTrue(current instanceof CircleManageActivity);
		close();
		click(R.id.tv_to_check);
		assertTrue(current instanceof CircleMemberListActivity);
	}

	@Test
	public void joinACircle() {
		// A one-element array lets the anonymous receiver increment a count that the test reads
		// afterwards, which a plain local int would not allow.
		final int[] changes = {0};
		// The receiver is on the application context and is registered before any screen opens, so
		// it catches the broadcast sent on joining; the action string has to match the one
		// broadcast exactly.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes[0]++;
			}
		}, new IntentFilter("com.xyhc.broadcast_action_circle_change"));
		openCircleTab("13800000002");
		assertEquals(2, rows(R.id.lv_my_circle));
		tapRow(R.id.lv_latest_circle, 0);
		assertEquals("川味江湖", text(R.id.tv_title));
		// The same button reads "加入" for a non-member and "退出" for a member, so its text shows the
		// membership state.
		assertEquals("加入", text(R.id.tv_to_join_in));

		click(R.id.tv_to_join_in);
		assertEquals("加入圈成功", toast());
		assertEquals("退出", text(R.id.tv_to_join_in));
		// The member count shown now includes the user who just joined.
		assertEquals("2", text(R.id.tv_number));
		// Exactly one broadcast: the join has to announce the change once, not zero or several
		// times.
		assertEquals(1, changes[0]);

		click(R.id.ib_go_back);
		assertTrue(current instanceof MainActivity);
		// Back on the main screen without a relaunch, "my circles" shows three rows, one more than
		// at the start.
		assertEquals(3, rows(R.id.lv_my_circle));
	}

	@Test
	public void quitACircle() {
		openCircleTab("13800000002");
		tapRow(R.id.lv_my_circle, 0);
		assertEquals("烘焙爱好者", text(R.id.tv_title));
		assertEquals("退出", text(R.id.tv_to_join_in));

		click(R.id.tv_to_join_in);
		// Quitting asks for confirmation first; the toast and the return to the main screen only
		// follow the confirm.
		confirm();
		assertEquals("成功退出烘焙爱好者", toast());
		// A quit goes straight back to the main screen, where the list has dropped from two
		// circles to one.
		assertTrue(current instanceof MainActivity);
		assertEquals(1, rows(R.id.lv_my_circle));
	}

	@Test
	public void theMasterLeavesHisCircle() {
		openOwnCircle();
		// ib_actions opens the circle's action popup, and tapInPopup picks one entry from it.
		click(R.id.ib_actions);
		tapInPopup(R.id.tv_sign_out_circle);
		confirm();
		// After the confirm, the owner leaving lands on CircleSignOutActivity instead of returning
		// straight to the main screen.
		assertTrue(current instanceof CircleSignOutActivity);

		click(R.id.ib_go_back);
		assertTrue(current instanceof MainActivity);
		// The owner's only circle is gone, so the "not joined" hint now shows.
		assertEquals(View.VISIBLE, current.findViewById(R.id.tv_no_join_cicle).getVisibility());
	}

	/**
	 * Robolectric's native graphics mode is used so the chosen pictures are decoded and drawn as
	 * on a device.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editNameDescriptionBackgroundAndLogo() throws Exception {
		openOwnCircle();
		click(R.id.ib_actions);
		tapInPopup(R.id.tv_modify_circle);
		assertTrue(current instanceof CircleCreateActivity);
		focus(R.id.etCircleName); // the user taps into the name box and types
		type(R.id.etCircleName, "家常菜大本营");
		type(R.id.etCircleDescribe, "天天做饭");

		// background from the gallery
		click(R.id.ivCircleBg);
		// The gallery button sends a pick intent out of the app, which outside.intent captures so
		// the test can check its action before answering it.
		tapInPopup(R.id.btnSeletPhoto);
		assertEquals(Intent.ACTION_PICK, outside.intent.getAction());
		// answerGallery returns a picked image to the edit screen, and the background's delete
		// button appears once a background is set.
		answerGallery();
		assertEquals(View.VISIBLE, current.findViewById(R.id.ib_del_bg).getVisibility());

		// logo from the camera
		click(R.id.ivCircleLogo);
		tapInPopup(R.id.btnTakePhoto);
		// The camera path has no action check; answering it is enough to set the logo and show its
		// delete button.
		answerCamera();
		assertEquals(View.VISIBLE, current.findViewById(R.id.ib_del_logo).getVisibility());

		// Submitting saves the name, the description and both pictures, then returns to the circle
		// home, which shows the new name.
		click(R.id.btnSubmit);
		assertEquals("提交成功", toast());
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("家常菜大本营", text(R.id.tv_title));

		// the edit screen, opened again, starts from what the backend kept
		click(R.id.ib_actions);
		tapInPopup(R.id.tv_modify_circle);
		// The reopened editor shows the saved description, and both delete buttons are visible, so
		// it starts with the stored pictures.
		assertEquals("天天做饭", text(R.id.etCircleDescribe));
		assertEquals(View.VISIBLE, current.findViewById(R.id.ib_del_bg).getVisibility());
		assertEquals(View.VISIBLE, current.findViewById(R.id.ib_del_logo).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUploadWithTheNetworkGoneClosesTheWaitingDialog() throws Exception {
		openOwnCircle();
		click(R.id.ib_actions);
		tapInPopup(R.id.tv_modify_circle);
		// The name box gets the focus, as in the editing test, before the pictures are picked.
		focus(R.id.etCircleName);
		click(R.id.ivCircleBg);
		tapInPopup(R.id.btnSeletPhoto);
		answerGallery();
		click(R.id.ivCircleLogo);
		tapInPopup(R.id.btnSeletPhoto);
		// Both pictures are picked so the submit has an upload to start.
		answerGallery();

		// With no active network reported, the app sees the phone as offline when the submit runs.
		shadowOf((ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.btnSubmit);
		assertEquals(current.getString(R.string.check_net), toast());
		// The latest dialog is the waiting dialog opened for the upload; it has to be dismissed
		// once the network check fails, not left over the editor.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void membersFollowAndUnfollow() {
		// Row 0 of the hot list is a circle this account has joined but does not own.
		openCircleTab("13800000000");
		tapRow(R.id.lv_hot_circle, 0);
		assertEquals("烘焙爱好者", text(R.id.tv_title));
		click(R.id.tv_to_check);
		assertTrue(current instanceof CircleMemberListActivity);
		// 阿香 (mutual), 小明 (follows the user), 老王 (no relation); the user himself is left out
		assertEquals(3, rows(R.id.lv_circle_member_list));
		assertEquals("阿香", text(row(R.id.lv_circle_member_list, 0), R.id.tv_member_name));
		assertEquals("小明", text(row(R.id.lv_circle_member_list, 1), R.id.tv_member_name));
		// "关注" is offered to a member who follows the user but whom the user does not follow yet.
		assertEquals("关注", text(row(R.id.lv_circle_member_list, 1), R.id.tv_action));

		// Each tap flips the follow state and redraws the row, so row() is read again after every
		// tap.
		tap(row(R.id.lv_circle_member_list, 1), R.id.tv_action);
		assertEquals("关注成功", toast());
		assertEquals("取消", text(row(R.id.lv_circle_member_list, 1), R.id.tv_action));

		tap(row(R.id.lv_circle_member_list, 1), R.id.tv_action);
		assertEquals("取消关注成功", toast());
		assertEquals("关注", text(row(R.id.lv_circle_member_list, 1), R.id.tv_action));

		// The user-info area of a row opens that member's page, whose title is built from the
		// member's name.
		tap(row(R.id.lv_circle_member_list, 2), R.id.rl_user_info);
		assertTrue(current instanceof UserDomainActivity);
		assertEquals("老王的地盘", text(R.id.tv_title));
	}

	@Test
	public void masterDeletesAMember() {
		openOwnCircle();
		click(R.id.tv_to_manage);
		assertTrue(current instanceof CircleManageActivity);
		assertEquals(View.VISIBLE, current.findViewById(R.id.tv_invite).getVisibility());
		assertEquals(2, rows(R.id.lv_circle_manage_list));
		// Row 0 has no delete button, so only the other member can be removed.
		assertEquals(View.GONE, row(R.id.lv_circle_manage_list, 0).findViewById(R.id.iv_del).getVisibility());
		// The row is held before the delete, since the list shrinks once the member goes.
		View ming = row(R.id.lv_circle_manage_list, 1);
		assertEquals("小明", text(ming, R.id.tv_member_name));

		ming.findViewById(R.id.iv_del).performClick();
		// The delete waits for confirmation before the request is sent.
		confirm();
		assertEquals("删除成员成功", toast());
		assertEquals(1, rows(R.id.lv_circle_manage_list));

		click(R.id.ib_go_back);
		assertTrue(current instanceof CircleHomeActivity);
		// Back on the circle home, the member count has dropped from "2" to "1" without a
		// relaunch.
		assertEquals("1", text(R.id.tv_number));
	}
}
