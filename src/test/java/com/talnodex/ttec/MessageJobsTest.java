package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsLaunchActivity;
import com.talnodex.ttec.activity.circle.FightCircleBenefitsActivity;
import com.talnodex.ttec.activity.person.AboutUsActivity;
import com.talnodex.ttec.activity.person.MessageManagerActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;

/** The message centre's four lists and the screens they lead to, each opened as its caller opens it. */
public class MessageJobsTest extends AppTestBase {

	/** Signed in, the personal centre (as the home tab's person button opens it), then its message entry. */
	private void openMessages(String mobile) {
		signIn(mobile);
		launch(PersonHomeActivity.class, null);
		click(R.id.tvMessage);
		assertTrue(current instanceof MessageManagerActivity);
	}

	/** Selects a tab of the message centre and gives the list of the fragment it shows. */
	private ListView tab(int tabId, int listId) {
		click(tabId);
		return list(tabId, listId);
	}

	/** The list of the message centre's fragment of a tab. */
	private ListView list(int tabId, int listId) {
		return inFragment("FRAGMENT_FLAG_MSG_" + tabId, listId);
	}

	/** On the interaction tab, opens the welfare offer of a row and fights for it, then goes back to the list. */
	private void fight(int index) {
		tapRow(list(R.id.rbInter, R.id.lvActive), index);
		assertTrue(current instanceof FightCircleBenefitsActivity);
		click(R.id.btnFight);
		assertTrue(current instanceof CircleBenefitsLaunchActivity);
		back();
		back();
		assertTrue(current instanceof MessageManagerActivity);
	}

	@Test
	public void messageCentreOpensFromThePersonalCentreWithItsFourTabs() {
		// 老王: no system message yet, an interaction of a circle he is in, a welfare he won, two welfare offers
		openMessages("13800000003");
		assertEquals("消息中心", text(R.id.tvTitle));
		assertEquals(0, rows(list(R.id.rbMessage, R.id.lvMessage)));
		assertEquals(View.VISIBLE, current.findViewById(R.id.llNoData).getVisibility());
		assertEquals(1, rows(tab(R.id.rbActive, R.id.lvActive)));
		assertEquals(1, rows(tab(R.id.rbBenefits, R.id.lvActive)));
		assertEquals(2, rows(tab(R.id.rbInter, R.id.lvActive)));
		assertTrue(list(R.id.rbInter, R.id.lvActive).isShown());
		assertFalse(list(R.id.rbMessage, R.id.lvMessage).isShown());
	}

	@Test
	public void aboutUsShowsTheAppNameAndVersion() {
		signIn("13800000000");
		launch(PersonHomeActivity.class, null);
		click(R.id.llAboutUs);
		assertTrue(current instanceof AboutUsActivity);
		assertEquals(current.getString(R.string.app_name), text(R.id.tvAppName));
		assertEquals("版本 " + BuildConfig.VERSION_NAME, text(R.id.tvVersion));
		click(R.id.ibBack);
		assertTrue(current instanceof PersonHomeActivity);
	}

	@Test
	public void circleActivityMessagesOpenTheActivityAndTurnRead() {
		openMessages("13800000002");
		ListView active = tab(R.id.rbActive, R.id.lvActive);
		assertEquals(4, rows(active));
		assertEquals("【圈互动】阿香发起了互动：烘焙入门课", text(row(active, 0), R.id.tvActive));
		assertEquals(View.VISIBLE, row(active, 0).findViewById(R.id.noRead).getVisibility());

		tapRow(active, 0);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals("烘焙入门课", text(R.id.tvBenefitsTitle));
		back();
		active = list(R.id.rbActive, R.id.lvActive);
		assertEquals(View.GONE, row(active, 0).findViewById(R.id.noRead).getVisibility());
		assertEquals(View.VISIBLE, row(active, 1).findViewById(R.id.noRead).getVisibility());
	}

	@Test
	public void benefitMessagesOpenTheWonWelfare() {
		openMessages("13800000000");
		ListView inter = tab(R.id.rbInter, R.id.lvActive);
		assertEquals(2, rows(inter));
		fight(1);
		fight(0);

		ListView benefits = tab(R.id.rbBenefits, R.id.lvActive);
		assertEquals(2, rows(benefits));
		assertEquals("【圈福利】你为圈子家常菜研究所抢到了福利：面粉福利，快去领取吧", text(row(benefits, 1), R.id.tvActive));
		tapRow(benefits, 1);
		assertTrue(current instanceof CircleBenefitsLaunchActivity);
		assertEquals("低筋面粉 1kg", text(R.id.tvGoodName));
	}

	@Test
	public void interactionMessagesOpenTheFightForTheTappedWelfare() {
		openMessages("13800000000");
		ListView inter = tab(R.id.rbInter, R.id.lvActive);
		assertEquals(2, rows(inter));
		assertEquals("【圈福利】新福利：黄油福利，快来为你的圈子抢吧", text(row(inter, 0), R.id.tvActive));
		fight(0);

		ListView benefits = tab(R.id.rbBenefits, R.id.lvActive);
		assertEquals(1, rows(benefits));
		assertEquals("【圈福利】你为圈子家常菜研究所抢到了福利：黄油福利，快去领取吧", text(row(benefits, 0), R.id.tvActive));
	}

	@Test
	public void systemMessagesOpenTheResultPageAndTurnRead() {
		// 老王 follows the demo user from his zone: the backend tells the demo user in a system message
		signIn("13800000003");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", 1L));
		click(R.id.cb_focus);
		assertEquals("关注成功", toast());

		openMessages("13800000000");
		ListView system = list(R.id.rbMessage, R.id.lvMessage);
		assertEquals(2, rows(system));
		assertEquals("【系统消息】新粉丝", text(row(system, 0), R.id.tvMessage));
		assertEquals("【系统消息】欢迎加入", text(row(system, 1), R.id.tvMessage));

		tapRow(system, 0);
		assertTrue(current instanceof MsgResultActivity);
		assertEquals("老王关注了你", text(R.id.tvContent));
		click(R.id.ibClose);
		system = list(R.id.rbMessage, R.id.lvMessage);
		assertEquals(View.GONE, row(system, 0).findViewById(R.id.noRead).getVisibility());
		assertEquals(View.VISIBLE, row(system, 1).findViewById(R.id.noRead).getVisibility());
	}
}
