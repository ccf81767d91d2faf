package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.talnodex.backend.StubBackend;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.circle.CircleListActivity;

/** The rules the circle jobs rest on: master versus member, the empty search, the paging's last page. */
public class CircleChecksTest extends AppTestBase {

	/** Signed in as the user of this mobile, the main screen on its circle tab. */
	private void openCircleTab(String mobile) {
		signIn(mobile);
		launch(MainActivity.class, null);
		click(R.id.rb_circle);
	}

	/** The circle tab, then the home of a row of the latest circles (newest first: 0 川味江湖, 1 烘焙爱好者, 2 家常菜研究所). */
	private void openCircle(String mobile, int latestRow) {
		openCircleTab(mobile);
		tapRow(R.id.lv_latest_circle, latestRow);
		assertTrue(current instanceof CircleHomeActivity);
	}

	private int visibility(int id) {
		return current.findViewById(id).getVisibility();
	}

	/**
	 * More than a page of circles (3 seeded + 21, the demo user their master), put into this test's own backend:
	 * nothing in the app creates circles.
	 */
	private void addCircles(int count) throws Exception {
		Method add = StubBackend.class.getDeclaredMethod("addCircle", long.class, String.class, String.class, int.class);
		add.setAccessible(true);
		for (int k = 1; k <= count; k++) {
			add.invoke(backend, 1L, "新圈子" + k, "", 10);
		}
	}

	@Test
	public void theMasterManagesAMemberMayQuitAnOutsiderMayJoin() {
		openCircle("13800000000", 2);
		assertEquals(View.VISIBLE, visibility(R.id.tv_to_manage));
		assertEquals(View.VISIBLE, visibility(R.id.ib_actions));
		assertEquals(View.GONE, visibility(R.id.tv_to_join_in));

		openCircle("13800000002", 2);
		assertEquals(View.GONE, visibility(R.id.tv_to_manage));
		assertEquals(View.GONE, visibility(R.id.ib_actions));
		assertEquals("退出", text(R.id.tv_to_join_in));

		openCircle("13800000002", 0);
		assertEquals("加入", text(R.id.tv_to_join_in));
	}

	@Test
	public void nonMembersAreRefusedTheContent() {
		// 小明 is in no relation with 川味江湖
		openCircle("13800000002", 0);
		click(R.id.tv_to_circle_dish);
		assertEquals("请先加入圈子", toast());
		assertTrue(current instanceof CircleHomeActivity);

		// 阿香 masters another circle: no join button, and the content is refused as to a master
		openCircle("13800000001", 2);
		assertEquals(View.GONE, visibility(R.id.tv_to_join_in));
		click(R.id.ll_recommend_dish_content);
		assertEquals("你是圈主", toast());
		assertTrue(current instanceof CircleHomeActivity);

		// a member opens it
		openCircle("13800000002", 2);
		click(R.id.ll_recommend_dish_content);
		assertTrue(current instanceof MenuDetailActivity);
	}

	@Test
	public void anEmptySearchIsRefusedAndAMissShowsNoResult() throws Exception {
		addCircles(21);
		openCircleTab("13800000000");
		inFragment("FRAGMENT_FLAG_MAIN_CIRCLE", R.id.iv_search).performClick();
		settle();
		search(R.id.et_search, "   ");
		assertEquals(View.GONE, visibility(R.id.ll_search_result));

		// a first page of 20, then the box emptied before pulling up for more
		search(R.id.et_search, "新圈子");
		ListView list = list(R.id.lv_circle_list);
		assertEquals(20, rows(list));
		type(R.id.et_search, "");
		loadMore(list);
		assertEquals("请输入查询的圈名称", toast());
		assertEquals(20, rows(list));

		search(R.id.et_search, "没有这个圈子的名字");
		assertEquals("搜索 “没有这个圈子的名...” 无显示结果", text(R.id.tv_search_text));
		assertEquals("暂无数据", text(list.getAdapter().getView(1, null, list)));

		// a next search after the miss asks again
		search(R.id.et_search, "新圈子1");
		assertEquals(11, rows(list));

		// the box edited without a new search: pulling up goes on with the search shown
		search(R.id.et_search, "新圈子");
		type(R.id.et_search, "新圈子1");
		loadMore(list);
		assertEquals(21, rows(list));
	}

	@Test
	public void aLoggedOutUserSeesNoAllLinks() {
		launch(MainActivity.class, null);
		click(R.id.rb_circle);
		assertEquals(View.VISIBLE, visibility(R.id.tv_no_join_cicle));
		assertEquals(View.GONE, visibility(R.id.tv_my_cricle_all));
		assertEquals(View.GONE, visibility(R.id.tv_latest_cricle_all));
		assertEquals(View.GONE, visibility(R.id.tv_hot_cricle_all));
	}

	@Test
	public void theListStopsLoadingOnItsLastPage() throws Exception {
		addCircles(21);
		openCircleTab("13800000000");
		assertEquals(View.VISIBLE, visibility(R.id.tv_latest_cricle_all));
		click(R.id.tv_latest_cricle_all);
		assertTrue(current instanceof CircleListActivity);
		assertEquals("最新圈子", text(R.id.tv_title));
		ListView list = list(R.id.lv_circle_list);
		assertEquals(20, rows(list));
		assertEquals(View.VISIBLE, moreFooter(list).getVisibility());

		loadMore(list);
		assertEquals(24, rows(list));
		assertEquals("没有更多数据了", toast());
		assertEquals(View.GONE, moreFooter(list).getVisibility());
	}
}
