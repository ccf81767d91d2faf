/*
 * Every test signs a seeded user in through the login screen, then jumps straight to circle 5's
 * home page with launch, skipping the circle tab. It then drives taps through the AppTestBase
 * helpers, each of which settles, so every assertion reads the screen after the backend's replies
 * have arrived. Some checks expect a toast or an unchanged row count instead of a new screen,
 * showing that the app refused the action. Other checks read which controls a master or a member
 * is shown.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.MessageManagerActivity;

/**
 * The rules the circle's content rests on: one recommended recipe, sign-up deadlines, only ended activities
 * deleted, master versus member. Seeded: circle 5 家常菜研究所 of 美食达人 (13800000000), 小明 (13800000002) a member.
 */
public class CircleContentChecksTest extends AppTestBase {

	/**
	 * Mobiles of the two seeded users. openCircle signs one of them in before each visit to the
	 * circle.
	 */
	static final String MASTER = "13800000000", MEMBER = "13800000002";

	/** The list of the circle's recipes, activities or members. */
	private static final int LIST = R.id.lv_circle_manage_list;

	@Test
	public void aSecondRecommendedRecipeIsRefused() {
		// Row 0 of the recipe list holds the recipe that is already recommended.
		openCircle(MASTER);
		click(R.id.tv_to_circle_dish);
		assertEquals("番茄炒蛋", text(row(LIST, 0), R.id.tv_name));

		// Recommending a second row while one is still recommended is refused by the toast below.
		tap(row(LIST, rowWith(LIST, R.id.tv_name, "红烧肉")), R.id.iv_recommend);
		assertEquals("已有推荐菜谱", toast());

		// Leaving and reopening the list reloads it from the backend, which proves the refused tap
		// changed nothing there.
		click(R.id.ib_go_back);
		click(R.id.tv_to_circle_dish);
		assertEquals("番茄炒蛋", text(row(LIST, 0), R.id.tv_name));
	}

	@Test
	public void signUpClosesAtItsDeadline() {
		// The member reaches the activity from the message centre's activities tab, not from the
		// circle's home page.
		signIn(MEMBER);
		launch(MessageManagerActivity.class, null);
		click(R.id.rbActive);
		tapRow(R.id.lvActive, rowWith(R.id.lvActive, R.id.tvActive, "端午包粽子"));

		Button join = current.findViewById(R.id.btnJoin);
		// The seeded activity's sign-up deadline has passed, so the button shows the closed text
		// and stays disabled.
		assertEquals("报名已结束", text(join));
		assertFalse(join.isEnabled());
		assertEquals("当前人数：0人", text(R.id.tvCurrNum));
	}

	@Test
	public void onlyEndedActivitiesCanBeDeleted() {
		openCircle(MASTER);
		click(R.id.tv_to_circle_welfare);
		// The count is kept so the last check can show that neither refused delete removed a row.
		int rows = rows(LIST);
		View ended = row(LIST, rowWith(LIST, R.id.tv_content, "广式、苏式都做一点"));
		assertEquals("已结束", text(ended, R.id.tv_state));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.iv_del).getVisibility());

		View welfare = row(LIST, rowWith(LIST, R.id.tv_content, "圈友专享土鸡蛋"));
		View interaction = row(LIST, rowWith(LIST, R.id.tv_content, "报名已截止，周末一起包"));
		assertEquals("进行中", text(welfare, R.id.tv_state));
		assertEquals(View.GONE, welfare.findViewById(R.id.iv_del).getVisibility());
		assertEquals(View.GONE, interaction.findViewById(R.id.iv_del).getVisibility());
		// the guard behind the hidden icons sends nothing
		tap(welfare, R.id.iv_del);
		// The dialog's confirm button is tapped, yet the toasts that follow refuse the delete
		// because the activities are running.
		confirm();
		assertEquals("不能删除进行中的福利", toast());
		tap(interaction, R.id.iv_del);
		confirm();
		assertEquals("不能删除进行中的互动", toast());
		// An unchanged count means no row went away after either confirmation.
		assertEquals(rows, rows(LIST));
	}

	@Test
	public void aMemberSeesTheContentButNoManagementControls() {
		openCircle(MEMBER);
		click(R.id.tv_to_circle_dish);
		// A member gets no recipe search icon, and no recommend or delete icon on any row.
		assertEquals(View.GONE, current.findViewById(R.id.iv_search).getVisibility());
		assertEquals(View.GONE, row(LIST, 0).findViewById(R.id.iv_recommend).getVisibility());
		assertEquals(View.GONE, row(LIST, 0).findViewById(R.id.iv_del).getVisibility());

		click(R.id.ib_go_back);
		click(R.id.tv_to_circle_welfare);
		View ended = row(LIST, rowWith(LIST, R.id.tv_content, "广式、苏式都做一点"));
		assertEquals(View.GONE, ended.findViewById(R.id.iv_del).getVisibility());
	}

	@Test
	public void aMasterGetsNoJoinButtonOnAWelfare() {
		// The master opens the welfare from the home page's welfare block, not from a message.
		openCircle(MASTER);
		click(R.id.ll_welfare_content);
		assertEquals("鸡蛋福利", text(R.id.tvBenefitsTitle));
		assertEquals(View.GONE, current.findViewById(R.id.btnJoin).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** Signed in, the home page of circle 5 as the app opens it from a circle link. */
	private void openCircle(String mobile) {
		signIn(mobile);
		// The groupId extra is put as a long (5L).
		launch(CircleHomeActivity.class, new Intent().putExtra("groupId", 5L));
	}
}
