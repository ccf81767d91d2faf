/*
 * Checks rules behind the personal centre on the demo data: who sees wealth, the unread badge,
 * follow states in zones and in the follows list, refusal of blank input, and what holds after a
 * failed request or a rotation. Most tests sign in, open PersonHomeActivity and move on by clicks,
 * reading results through the base helpers. unreachable(...) wraps the steps meant to fail. The
 * rotation test sets current itself, since the helpers read the screen from it.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.ttec.activity.person.AdviseActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.activity.person.UserCollectActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.activity.person.WealthActivity;

/** The rules the personal centre's jobs rest on: who sees wealth, follow states, read messages, empty inputs. */
public class PersonChecksTest extends AppTestBase {

	/**
	 * The ids passed as the long "domainId" extra to open the two other members' zones; being
	 * long, they are found by a getLongExtra read.
	 */
	private static final long XIANG = 2, WANG = 4;

	private void openPersonHome(String mobile) {
		signIn(mobile);
		launch(PersonHomeActivity.class, null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCircleMasterWhoIsNoExpertSeesWealth() {
		// Under native graphics text and images get real layout, so the line count and the crown's
		// width mean something.
		openPersonHome("13800000003");
		// his name and crown on one line beside the photo
		TextView name = current.findViewById(R.id.tvUsername);
		assertEquals(1, name.getLineCount());
		assertEquals(View.VISIBLE, current.findViewById(R.id.ivLevel).getVisibility());
		assertTrue(current.findViewById(R.id.ivLevel).getWidth() > 0);
		click(R.id.llWealth);
		assertTrue(current instanceof WealthActivity);
	}

	@Test
	public void noUnreadMessageHidesTheBadge() {
		openPersonHome("13800000004");
		// With nothing unread the badge is hidden, not shown as zero.
		assertEquals(View.GONE, current.findViewById(R.id.tvNoReadNum).getVisibility());
	}

	@Test
	public void aMessageReadLowersTheBadgeAndStaysRead() {
		openPersonHome("13800000000");
		// Three unread; reading one must lower the badge to "2".
		assertEquals("3", text(R.id.tvNoReadNum));
		click(R.id.tvMessage);
		tapRow(R.id.lvMessage, 0);
		assertTrue(current instanceof MsgResultActivity);
		click(R.id.ibClose);
		click(R.id.ibBack);
		assertTrue(current instanceof PersonHomeActivity);
		assertEquals("2", text(R.id.tvNoReadNum));

		click(R.id.tvMessage);
		// Reopening the centre shows that row's unread marker gone, so the read state was kept.
		assertEquals(View.GONE, row(R.id.lvMessage, 0).findViewById(R.id.noRead).getVisibility());
	}

	@Test
	public void aZoneShowsFollowingBothWaysAndTheOwnZoneOffersEditing() {
		openPersonHome("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", XIANG));
		CheckBox focus = current.findViewById(R.id.cb_focus);
		// This member follows back, so the box starts checked and reads "取消"; another's zone hides
		// the edit link.
		assertTrue(focus.isChecked());
		assertEquals("取消", text(focus));
		assertEquals(View.GONE, current.findViewById(R.id.tv_modify_domain).getVisibility());

		launch(PersonHomeActivity.class, null);
		click(R.id.llDomain);
		// One's own zone swaps the follow box for the edit link.
		assertEquals(View.VISIBLE, current.findViewById(R.id.tv_modify_domain).getVisibility());
		assertEquals(View.GONE, current.findViewById(R.id.cb_focus).getVisibility());
	}

	/** Signed in as 美食达人, follows 老王 from his zone and opens the follows: 阿香 (both ways), then 老王. */
	private ListView followsWithWang() {
		openPersonHome("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", WANG));
		// Following from the zone adds a second row to the follows list.
		click(R.id.cb_focus);
		launch(PersonHomeActivity.class, null);
		click(R.id.llConcern);
		return list(R.id.lv);
	}

	@Test
	public void unfollowingSomeoneWhoDoesNotFollowBackDropsThemFromTheFollows() {
		ListView follows = followsWithWang();
		assertEquals(2, rows(follows));
		View wang = row(follows, 1);
		assertEquals("老王", text(wang, R.id.tv_member_name));

		tap(wang, R.id.tv_action);
		assertEquals("已取消", toast());
		// A member who does not follow back is dropped, taking the list from 2 rows to 1.
		assertEquals(1, rows(follows));
		assertEquals("阿香", text(row(follows, 0), R.id.tv_member_name));
	}

	@Test
	public void anEmptySuggestionIsRefused() {
		openPersonHome("13800000000");
		click(R.id.llAdvise);
		// Three spaces count as empty.
		type(R.id.etContent, "   ");
		click(R.id.btnSubmit);
		assertEquals("请输入问题描述", toast());
		assertTrue(current instanceof AdviseActivity);
		// started records opened screens; the result page must not be among them.
		assertFalse(started.contains(MsgResultActivity.class));
	}

	@Test
	public void anEmptyZoneMoodShowsTheLazyLine() {
		openPersonHome("13800000000");
		click(R.id.llDomain);
		assertEquals("爱做饭，也爱吃饭", text(R.id.tv_say_content));
		click(R.id.tv_modify_domain);
		type(R.id.et_desc, "");
		click(R.id.btnSubmit);
		assertEquals("修改成功", toast());
		assertTrue(current instanceof UserDomainActivity);
		// An empty mood shows the placeholder line while "" is what is stored.
		assertEquals("这家伙很懒，什么也没留下...", text(R.id.tv_say_content));
		assertEquals("", ConfigInfo.getInstance().getUserDescription());
	}

	@Test
	public void aSecondFollowTapBeforeTheFirstReplyChangesOnlyTheFirstMember() {
		ListView follows = followsWithWang();
		// 阿香's button, then 老王's before the first reply is in
		row(follows, 0).findViewById(R.id.tv_action).performClick();
		// The second tap comes before settle(), so both requests are pending at once.
		row(follows, 1).findViewById(R.id.tv_action).performClick();
		settle();
		assertEquals(2, rows(follows));
		assertEquals("阿香", text(row(follows, 0), R.id.tv_member_name));
		// The first member, who follows back, stays listed with "关注"; the second keeps "取消".
		assertEquals("关注", text(row(follows, 0), R.id.tv_action));
		assertEquals("老王", text(row(follows, 1), R.id.tv_member_name));
		assertEquals("取消", text(row(follows, 1), R.id.tv_action));
	}

	@Test
	public void aFollowThatFailsLeavesTheBoxAsItWas() {
		openPersonHome("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", WANG));
		// The follow tap fails inside unreachable, so the box keeps its unchecked state and label.
		unreachable(() -> click(R.id.cb_focus));
		CheckBox focus = current.findViewById(R.id.cb_focus);
		assertFalse(focus.isChecked());
		assertEquals("关注", text(focus));
	}

	@Test
	public void failedRefreshesOfTheWealthHistoryKeepItsPages() {
		openPersonHome("13800000000");
		click(R.id.llWealth);
		ListView days = list(R.id.lvDateItem);
		loadMore(days);
		int shown = rows(days);
		// Two refreshes fail after one extra page; the next load must leave the row count where it
		// was.
		unreachable(() -> {
			pullToRefresh(days);
			pullToRefresh(days);
		});
		loadMore(days);
		assertEquals(shown, rows(days));
	}

	@Test
	public void theCollectionsSurviveARotation() {
		signIn("13800000000");
		ActivityController<UserCollectActivity> collect = Robolectric.buildActivity(UserCollectActivity.class).setup();
		// setup() creates, starts and resumes the activity; current is set here and again after
		// recreate(), which makes a new instance.
		current = collect.get();
		settle();
		collect.recreate();
		current = collect.get();
		settle();
		// Both collection tabs still show 2 rows after recreation.
		assertEquals(2, rows((ListView) inFragment("FRAGMENT_FLAG_USER_COLLECT_DISH", R.id.lv_circle_manage_list)));
		click(R.id.rb_goods);
		assertEquals(2, rows((ListView) inFragment("FRAGMENT_FLAG_USER_COLLECT_GOODS", R.id.lv_circle_manage_list)));
	}
}
