package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.MessageManagerActivity;

/**
 * The rules the circle's content rests on (issue 13): one recommended recipe, sign-up deadlines, only ended activities
 * deleted, master versus member. Seeded: circle 5 家常菜研究所 of 美食达人 (13800000000), 小明 (13800000002) a member.
 */
public class CircleContentChecksTest extends AppTestBase {

	static final String MASTER = "13800000000", MEMBER = "13800000002";

	@Test
	public void aSecondRecommendedRecipeIsRefused() {
		openCircle(MASTER);
		click(R.id.tv_to_circle_dish);
		assertEquals("番茄炒蛋", text(row(0), R.id.tv_name));

		tap(row(position(R.id.tv_name, "红烧肉")), R.id.iv_recommend);
		assertEquals("已有推荐菜谱", toast());

		click(R.id.ib_go_back);
		click(R.id.tv_to_circle_dish);
		assertEquals("番茄炒蛋", text(row(0), R.id.tv_name));
	}

	@Test
	public void signUpClosesAtItsDeadline() {
		signInAs(MEMBER);
		launch(MessageManagerActivity.class, null);
		click(R.id.rbActive);
		ListView messages = (ListView) current.findViewById(R.id.lvActive);
		messages.performItemClick(null, messages.getHeaderViewsCount() + position(R.id.lvActive, R.id.tvActive, "端午包粽子"), 0);
		settle();

		Button join = (Button) current.findViewById(R.id.btnJoin);
		assertEquals("报名已结束", join.getText().toString());
		assertFalse(join.isEnabled());
		assertEquals("当前人数：0人", text(R.id.tvCurrNum));
	}

	@Test
	public void onlyEndedActivitiesCanBeDeleted() {
		openCircle(MASTER);
		click(R.id.tv_to_circle_welfare);
		int rows = rows();
		View ended = row(position(R.id.tv_content, "广式、苏式都做一点"));
		assertEquals("已结束", text(ended, R.id.tv_state));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.iv_del).getVisibility());

		View welfare = row(position(R.id.tv_content, "圈友专享土鸡蛋"));
		View interaction = row(position(R.id.tv_content, "报名已截止，周末一起包"));
		assertEquals("进行中", text(welfare, R.id.tv_state));
		assertEquals(View.GONE, welfare.findViewById(R.id.iv_del).getVisibility());
		assertEquals(View.GONE, interaction.findViewById(R.id.iv_del).getVisibility());
		// the guard behind the hidden icons sends nothing
		tap(welfare, R.id.iv_del);
		confirm();
		assertEquals("不能删除进行中的福利", toast());
		tap(interaction, R.id.iv_del);
		confirm();
		assertEquals("不能删除进行中的互动", toast());
		assertEquals(rows, rows());
	}

	@Test
	public void aMemberSeesTheContentButNoManagementControls() {
		openCircle(MEMBER);
		click(R.id.tv_to_circle_dish);
		assertEquals(View.GONE, current.findViewById(R.id.iv_search).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.iv_recommend).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.iv_del).getVisibility());

		click(R.id.ib_go_back);
		click(R.id.tv_to_circle_welfare);
		assertEquals(View.GONE, row(position(R.id.tv_content, "广式、苏式都做一点")).findViewById(R.id.iv_del).getVisibility());
	}

	@Test
	public void aMasterGetsNoJoinButtonOnAWelfare() {
		openCircle(MASTER);
		click(R.id.ll_welfare_content);
		assertEquals("鸡蛋福利", text(R.id.tvBenefitsTitle));
		assertEquals(View.GONE, current.findViewById(R.id.btnJoin).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private void signInAs(String mobile) {
		launch(LoginActivity.class, null);
		type(R.id.etUsername, mobile);
		type(R.id.etPassword, "123456");
		click(R.id.btnLogin);
	}

	/** Signed in, the home page of circle 5 as the app opens it from a circle link. */
	private void openCircle(String mobile) {
		signInAs(mobile);
		launch(CircleHomeActivity.class, new Intent().putExtra("groupId", 5L));
	}

	private int rows() {
		ListView lv = (ListView) current.findViewById(R.id.lv_circle_manage_list);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private View row(int index) {
		return row(R.id.lv_circle_manage_list, index);
	}

	private View row(int listId, int index) {
		ListView lv = (ListView) current.findViewById(listId);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	private int position(int textId, String text) {
		return position(R.id.lv_circle_manage_list, textId, text);
	}

	private int position(int listId, int textId, String text) {
		ListView lv = (ListView) current.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			if (text(row(listId, i), textId).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private void tap(View row, int id) {
		row.findViewById(id).performClick();
		settle();
	}

	/** Taps "确定" on the confirmation on top. */
	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGiveUp).performClick();
		settle();
	}

	private String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
