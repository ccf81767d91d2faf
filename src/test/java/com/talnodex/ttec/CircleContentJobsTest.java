/*
 * Each test runs one job of a circle's content end to end, as its user would. It signs in through
 * the login screen, opens the starting screen with launch and the extras the app passes, and then
 * only taps. AppTestBase.settle starts each activity the app asks for and drops back to the screen
 * below when one finishes, so current is always the top screen and tests check its class to follow
 * the flow. Each test gets a freshly seeded backend, so counts such as 3 recipes or 5 activities
 * hold whatever order the tests run in, even though tests delete, invite and sign up.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.circle.ApplyCircleInteractionActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsContentActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsLaunchActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsNameActivity;
import com.talnodex.ttec.activity.circle.CircleDishSearchActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.circle.CircleInviteMemberActivity;
import com.talnodex.ttec.activity.circle.CircleManageActivity;
import com.talnodex.ttec.activity.circle.FightCircleBenefitsActivity;
import com.talnodex.ttec.activity.circle.SearchMemberToIniteActivity;
import com.talnodex.ttec.activity.person.MessageManagerActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.model.CircleActivity;

/**
 * The circle's content jobs, each run from its caller as a user runs it. Seeded: circle 5
 * 家常菜研究所 of 美食达人 (13800000000) with 小明 (13800000002) as member, circle 7 川味江湖 of 老王 (13800000003).
 */
public class CircleContentJobsTest extends AppTestBase {

	/**
	 * WANG is the master of circle 7 and receives the welfare messages used by the claim and fight
	 * tests.
	 */
	static final String MASTER = "13800000000", MEMBER = "13800000002", WANG = "13800000003";

	@Test
	public void masterRecommendsAndDeletesTheCirclesRecipes() {
		openCircle(MASTER, 5);
		assertEquals("番茄炒蛋", text(R.id.tv_recommend_dish_text));
		click(R.id.tv_to_circle_dish);
		assertTrue(current instanceof CircleManageActivity);
		// Circle 5 is seeded with 3 recipes; the recommended one is listed first.
		assertEquals(3, rows(R.id.lv_circle_manage_list));
		assertEquals("番茄炒蛋", text(row(R.id.lv_circle_manage_list, 0), R.id.tv_name));

		// Tapping the recommend icon on the recommended row withdraws the recommendation.
		tap(row(R.id.lv_circle_manage_list, 0), R.id.iv_recommend);
		assertEquals("取消推荐成功", toast());
		tap(row(R.id.lv_circle_manage_list, rowWith(R.id.lv_circle_manage_list, R.id.tv_name, "红烧肉")), R.id.iv_recommend);
		assertEquals("推荐成功", toast());
		// The newly recommended recipe moves to row 0.
		assertEquals("红烧肉", text(row(R.id.lv_circle_manage_list, 0), R.id.tv_name));

		tap(row(R.id.lv_circle_manage_list, rowWith(R.id.lv_circle_manage_list, R.id.tv_name, "葱油拌面")), R.id.iv_del);
		confirm();
		assertEquals("删除成功", toast());
		// 3 seeded rows minus the deleted one leaves 2.
		assertEquals(2, rows(R.id.lv_circle_manage_list));

		tap(row(R.id.lv_circle_manage_list, 0), R.id.rl_dish_detail);
		assertTrue(current instanceof MenuDetailActivity);
		// close finishes the recipe detail and back leaves the management list, so the home page
		// below resumes and shows the new recommendation.
		close();
		back();
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("红烧肉", text(R.id.tv_recommend_dish_text));
		// reloaded without a recommended recipe and then with one, the picture shows again
		assertEquals(View.VISIBLE, current.findViewById(R.id.iv_recommend_dish_pic).getVisibility());
	}

	@Test
	public void masterDeletesAnEndedActivity() {
		openCircle(MASTER, 5);
		click(R.id.tv_to_circle_welfare);
		// The circle starts with 5 activities, both welfares and interactions; the rice welfare is
		// the ended one.
		assertEquals(5, rows(R.id.lv_circle_manage_list));
		int rice = rowWith(R.id.lv_circle_manage_list, R.id.tv_content, "新米尝鲜价");
		assertEquals("福利", text(row(R.id.lv_circle_manage_list, rice), R.id.tv_type));
		assertEquals("已结束", text(row(R.id.lv_circle_manage_list, rice), R.id.tv_state));

		tap(row(R.id.lv_circle_manage_list, rice), R.id.iv_del);
		confirm();
		assertEquals("删除成功", toast());
		assertEquals(4, rows(R.id.lv_circle_manage_list));

		// Tapping a row's content, not its delete icon, opens that activity's detail screen.
		tap(row(R.id.lv_circle_manage_list, rowWith(R.id.lv_circle_manage_list, R.id.tv_content, "圈友专享土鸡蛋")), R.id.llActiveContent);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals("鸡蛋福利", text(R.id.tvBenefitsTitle));
	}

	@Test
	public void masterSearchesTheCirclesRecipesByNameAndByCook() {
		openCircle(MASTER, 5);
		click(R.id.tv_to_circle_dish);
		click(R.id.iv_search);
		assertTrue(current instanceof CircleDishSearchActivity);

		// The search first matches recipe names; no name contains this keyword, so the result line
		// reports nothing found.
		search(R.id.et_search, "鱼");
		assertEquals("搜索 “鱼” 无显示结果", text(R.id.tv_search_text));

		// The type popup switches the search to cooks; the master is the cook of 2 of the circle's
		// remaining recipes.
		click(R.id.tv_type);
		tapInPopup(R.id.tv_type_member);
		search(R.id.et_search, "美食达人");
		assertEquals("搜索 “美食达人” 显示结果", text(R.id.tv_search_text));
		assertEquals(2, rows(R.id.lv_circle_list));

		tap(row(R.id.lv_circle_list, rowWith(R.id.lv_circle_list, R.id.tv_name, "红烧肉")), R.id.rl_item);
		assertTrue(current instanceof MenuDetailActivity);
	}

	@Test
	public void masterInvitesARecommendedUser() {
		openMembers(MASTER, 5);
		// The members tab lists 2 rows before the invitation.
		assertEquals(2, rows(R.id.lv_circle_manage_list));
		click(R.id.tv_invite);
		assertTrue(current instanceof CircleInviteMemberActivity);
		// The invite screen lists 3 recommended users, each with their follow relation to the
		// master.
		assertEquals(3, rows(R.id.lv_circle_member_list));
		int xiang = rowWith(R.id.lv_circle_member_list, R.id.tv_member_name, "阿香");
		assertEquals("相互关注", text(row(R.id.lv_circle_member_list, xiang), R.id.tv_action));

		// Tapping a row selects the user, and selecting one makes the confirm button appear.
		tapRow(R.id.lv_circle_member_list, xiang);
		assertEquals(View.VISIBLE, current.findViewById(R.id.tv_confirm).getVisibility());
		click(R.id.tv_confirm);

		assertEquals("邀请成功", toast());
		// A successful invitation closes the invite screen, and the reloaded management list now
		// has one more member.
		assertTrue(current instanceof CircleManageActivity);
		assertEquals(3, rows(R.id.lv_circle_manage_list));
	}

	@Test
	public void masterInvitesEveryoneThenTapsTheEmptyList() {
		openMembers(MASTER, 5);
		click(R.id.tv_invite);
		// rows() is read again on each pass, so every recommended user shown gets selected before
		// the single confirm.
		for (int i = 0; i < rows(R.id.lv_circle_member_list); i++) {
			tapRow(R.id.lv_circle_member_list, i);
		}
		click(R.id.tv_confirm);
		assertEquals("邀请成功", toast());

		click(R.id.tv_invite);
		// With everyone invited, the list shows just its placeholder row.
		assertEquals(Arrays.asList("暂无数据"), rowTexts(list(R.id.lv_circle_member_list)));
		// Tapping the placeholder row leaves the invite screen on top.
		tapRow(R.id.lv_circle_member_list, 0);
		assertTrue(current instanceof CircleInviteMemberActivity);
	}

	@Test
	public void masterFindsUsersByNameAndInvitesOne() {
		openMembers(MASTER, 5);
		click(R.id.tv_invite);
		click(R.id.et_search);
		assertTrue(current instanceof SearchMemberToIniteActivity);

		// This keyword matches 2 users, and the test picks one of them by name.
		search(R.id.et_search, "王");
		assertEquals(2, rows(R.id.lv_circle_list));
		tapRow(R.id.lv_circle_list, rowWith(R.id.lv_circle_list, R.id.tv_member_name, "面点王"));
		click(R.id.btn_invite);

		assertEquals("邀请成功", toast());
		// Inviting from the search screen leads back to the management list with both the search
		// and invite screens gone, and 3 member rows.
		assertTrue(current instanceof CircleManageActivity);
		assertEquals(3, rows(R.id.lv_circle_manage_list));
	}

	@Test
	public void memberOpensTheCurrentWelfare() {
		openCircle(MEMBER, 5);
		click(R.id.ll_welfare_content);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals("鸡蛋福利", text(R.id.tvBenefitsTitle));
		assertEquals("土鸡蛋 30枚", text(R.id.tvGoodName));
		assertEquals("￥39.9", text(R.id.tvGoodPrice));
		assertEquals("￥29.9", text(R.id.tvGoodBenePrice));
		assertEquals("阿香小铺", text(R.id.tvSource));
		assertEquals("阿香", text(R.id.tvUsername));
		// A member can still join this welfare, so its button is enabled.
		assertTrue(current.findViewById(R.id.btnJoin).isEnabled());
	}

	@Test
	public void memberSignsUpForAnInteractionFromItsMessage() {
		openMessages(MEMBER, R.id.rbActive);
		// The member opens the interaction from the activities tab of the message centre; it has
		// no sign-ups yet.
		tapRow(R.id.lvActive, rowWith(R.id.lvActive, R.id.tvActive, "周末包饺子"));
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals("周末包饺子", text(R.id.tvBenefitsTitle));
		assertEquals("当前人数：0人", text(R.id.tvCurrNum));

		click(R.id.btnJoin);
		assertTrue(current instanceof MsgResultActivity);
		assertEquals("报名成功", text(R.id.tvInfo));

		// Closing the result screen returns to the message centre, and reopening the same row
		// reloads the count, now 1. The button is disabled once the member has signed up.
		click(R.id.ibClose);
		tapRow(R.id.lvActive, rowWith(R.id.lvActive, R.id.tvActive, "周末包饺子"));
		assertEquals("当前人数：1人", text(R.id.tvCurrNum));
		assertFalse(current.findViewById(R.id.btnJoin).isEnabled());
	}

	@Test
	public void masterClaimsTheWelfareHisCircleWon() {
		openMessages(WANG, R.id.rbBenefits);
		// The welfare the circle won reaches its master in the benefits tab and opens its launch
		// screen.
		tapRow(R.id.lvActive, rowWith(R.id.lvActive, R.id.tvActive, "豆瓣酱福利"));
		assertTrue(current instanceof CircleBenefitsLaunchActivity);
		assertEquals("郫县豆瓣酱", text(R.id.tvGoodName));
		assertEquals("￥9.9", text(R.id.tvGoodBenePrice));

		click(R.id.btnLauch);
		assertTrue(current instanceof MsgResultActivity);

		// Signing in again pushes the login screen over the result screen; the circle's home page
		// then shows the claimed welfare as its current one.
		openCircle(WANG, 7);
		assertEquals("豆瓣酱福利", text(R.id.tvWelfareName));
	}

	@Test
	public void masterFightsForAWelfareThenGivesItUp() {
		openMessages(WANG, R.id.rbInter);
		// The welfare open to competition is in the interactions tab.
		tapRow(R.id.lvActive, rowWith(R.id.lvActive, R.id.tvActive, "黄油福利"));
		assertTrue(current instanceof FightCircleBenefitsActivity);

		click(R.id.btnFight);
		assertTrue(current instanceof CircleBenefitsLaunchActivity);
		assertEquals("黄油 200g", text(R.id.tvGoodName));

		// Giving it up asks for confirmation first, then returns to the fight screen.
		click(R.id.btnGiveUp);
		confirm();
		assertTrue(current instanceof FightCircleBenefitsActivity);
		click(R.id.ibBack);
		assertTrue(current instanceof MessageManagerActivity);
	}

	@Test
	public void masterProposesAnInteractionWithACoverFromTheGallery() throws Exception {
		signIn(MASTER);
		launch(ApplyCircleInteractionActivity.class, null);
		focus(R.id.etActiveName); // the field the finger types into
		type(R.id.etActiveName, "包馄饨");
		type(R.id.etActiveDesc, "周日上午一起包馄饨");
		click(R.id.btnSubmit);
		// Submitting before any picture is set is refused.
		assertEquals("图片未设置", toast());
		// the gallery left without a picture sets none
		click(R.id.ivCircleInterPic);
		tapInPopup(R.id.btnSeletPhoto);
		// Cancelling the gallery hands back no data.
		answer(Activity.RESULT_CANCELED, null);
		// Clearing the toasts makes the next assertion read a toast shown by the second submit,
		// not the first one.
		ShadowToast.reset();
		click(R.id.btnSubmit);
		assertEquals("图片未设置", toast());

		click(R.id.ivCircleInterPic);
		tapInPopup(R.id.btnSeletPhoto);
		// The photo menu's entry sends a pick intent to another app; answerGallery writes a JPEG
		// and returns its file Uri.
		assertEquals(Intent.ACTION_PICK, outside.intent.getAction());
		answerGallery();
		click(R.id.btnSubmit);

		assertEquals("提交成功", toast());
		// A successful submit finishes the form.
		assertTrue(current.isFinishing());
		openMessages(MEMBER, R.id.rbActive);
		// rowWith throws when no row matches, so this line asserts that the member sees the new
		// interaction.
		rowWith(R.id.lvActive, R.id.tvActive, "包馄饨");
	}

	@Test
	public void benefitTitleGoesOnToItsContent() {
		// Launched without signing in, with an empty CircleActivity; tapping on with no title
		// leaves the screen on top.
		launch(CircleBenefitsNameActivity.class, new Intent().putExtra("circleActivity", new CircleActivity()));
		click(R.id.btnBenefits);
		assertTrue(current instanceof CircleBenefitsNameActivity);

		// The title is typed with spaces around it; the next screen's extra carries it trimmed.
		type(R.id.etBenefits, " 秋季福利 ");
		click(R.id.btnBenefits);
		assertTrue(current instanceof CircleBenefitsContentActivity);
		assertEquals("秋季福利", ((CircleActivity) current.getIntent().getSerializableExtra("circleActivity")).getTitle());
		assertEquals("福利内容", text(R.id.tvBenefits));

		// With content typed, the tap still leaves the content screen on top.
		type(R.id.etBenefits, "满100减20");
		click(R.id.btnBenefits);
		assertTrue(current instanceof CircleBenefitsContentActivity);
	}

	// ------------------------------------------------------------------ helpers

	/** Signed in, the home page of a circle as the app opens it from a circle link (extra groupId). */
	private void openCircle(String mobile, long groupId) {
		signIn(mobile);
		launch(CircleHomeActivity.class, new Intent().putExtra("groupId", groupId));
	}

	/** The members tab of the circle's management, as its master opens it from the home page. */
	private void openMembers(String mobile, long groupId) {
		openCircle(mobile, groupId);
		// Only the master is shown the manage link, so this helper works only for the circle's
		// master.
		click(R.id.tv_to_manage);
		assertTrue(current instanceof CircleManageActivity);
	}

	/** Signed in, the message centre on one of its tabs. */
	private void openMessages(String mobile, int tab) {
		signIn(mobile);
		launch(MessageManagerActivity.class, null);
		// tab is the id of one of the message centre's radio buttons.
		click(tab);
	}
}
