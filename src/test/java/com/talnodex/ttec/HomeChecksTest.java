/*
 * Checks the edge cases under the home and search jobs: paging through search and category lists
 * until no more data is left, a failed page load, the hardware Enter key, blank or unmatched
 * keywords, and screens that need a login. Most tests start logged out, so a tap that needs an
 * account goes to LoginActivity, and after logIn the original target is expected to open. The
 * helpers at the end send key events and the scroll-idle callback directly, since a plain click
 * never reaches those paths. pickType is borrowed from HomeJobsTest.
 */
package com.talnodex.ttec;

import static com.talnodex.ttec.HomeJobsTest.pickType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.talnodex.ttec.activity.DishSearchActivity;
import com.talnodex.ttec.activity.HomeSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuListActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.model.Cuisine;

/** The checks and branches the home and search jobs rest on: paging to the last page, empty keywords, the login gate. */
public class HomeChecksTest extends AppTestBase {

	@Test
	public void homeSearchLoadsThePagesUpToTheLastAndThenOffersNoMore() {
		launch(HomeSearchActivity.class, null);
		search(R.id.et_search, "面");
		ListView list = list(R.id.lv_circle_list);
		// The first page of a search holds 20 rows.
		assertEquals(20, rowTexts(list).size());
		// moreFooter is the list's load-more footer, which stays visible while more pages may
		// exist.
		View more = moreFooter(list);
		assertEquals(View.VISIBLE, more.getVisibility());

		// A load-more that can't reach the server adds nothing and leaves that page to the next one.
		unreachable(() -> {
			more.performClick();
			settle();
		});
		// The row count is unchanged, so the failed page was not counted as loaded and the next
		// tap asks for it again.
		assertEquals(20, rowTexts(list).size());

		// Retried with the server back, the same page loads.
		more.performClick();
		settle();
		assertTrue(rowTexts(list).size() > 20);
		assertTrue(rowTexts(list).contains("担担面"));
		// The dish from the later page is listed, and the footer hides because this was the last
		// page.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aHardwareEnterSearchesOnceOnTheDishAndHomeSearchScreens() {
		launch(DishSearchActivity.class, null);
		pressEnter(R.id.etSearch, "面");
		// Twenty rows, one page, show the down and up events started a single search, not one
		// search per event.
		assertEquals(20, rowTexts(list(R.id.lvResult)).size());
		close();

		launch(HomeSearchActivity.class, null);
		pressEnter(R.id.et_search, "面");
		assertEquals(20, rowTexts(list(R.id.lv_circle_list)).size());
	}

	@Test
	public void menuListLoadsTheNextPageAtTheEndAndThenSaysThereIsNoMore() {
		Cuisine noodles = new Cuisine();
		// Category 8, named 主食小吃, is the same category the dish tab's last chip opens in
		// HomeJobsTest.
		noodles.setCuisId(8);
		noodles.setName("主食小吃");
		launch(MenuListActivity.class, new Intent().putExtra("cuis", noodles).putExtra("userId", 0L).putExtra("position", 4));
		ListView list = list(R.id.lvMenu);
		assertEquals(20, rowTexts(list).size());

		// The first scroll to the end loads the next page, so the "no more data" toast must not
		// appear yet.
		scrollToEnd(list);
		int all = rowTexts(list).size();
		assertTrue(all > 20);
		assertFalse(getString(R.string.no_more_data).equals(toast()));

		// A second scroll to the end adds no rows and shows the "no more data" toast.
		scrollToEnd(list);
		assertEquals(all, rowTexts(list).size());
		assertEquals(getString(R.string.no_more_data), toast());
	}

	@Test
	public void dishSearchWithABlankKeywordAsksForOneAndSendsNothing() {
		launch(DishSearchActivity.class, null);
		// A keyword of spaces only counts as empty.
		search(R.id.etSearch, "   ");
		assertEquals(getString(R.string.input_keyword), toast());
		// Nothing is sent: the result block stays hidden and the list has no rows.
		assertEquals(View.GONE, current.findViewById(R.id.llResult).getVisibility());
		assertEquals(0, rowTexts(list(R.id.lvResult)).size());
	}

	@Test
	public void homeSearchWithAnEmptyKeywordShowsNoResultsAndOneWithoutHitsSaysSo() {
		launch(HomeSearchActivity.class, null);
		// An empty keyword leaves the result block hidden.
		search(R.id.et_search, "");
		assertEquals(View.GONE, current.findViewById(R.id.ll_search_result).getVisibility());

		search(R.id.et_search, "佛跳墙");
		assertEquals(View.VISIBLE, current.findViewById(R.id.ll_search_result).getVisibility());
		assertEquals("搜索：菜谱“佛跳墙”无显示结果", text(R.id.tv_search_text));
		// With no hits, the list holds a single placeholder row and no search results.
		assertEquals(Arrays.asList("暂无数据"), rowTexts(list(R.id.lv_circle_list)));
	}

	@Test
	public void aLoggedOutTapOnAddRecipeAtHomeSignsInFirstThenOpensTheEditor() {
		launch(MainActivity.class, null);
		// iv_dish needs an account, so a logged-out tap opens the login screen first.
		click(R.id.iv_dish);
		assertTrue(current instanceof LoginActivity);

		logIn("13800000000", "123456");
		// After login the flow goes on to the recipe editor the tap asked for.
		assertTrue(current instanceof MenuAddActivity);
		assertTrue(ConfigInfo.getInstance().hasLogin());
	}

	@Test
	public void aGoodsRowTappedLoggedOutOpensAfterLoginEvenWhenTheSearchScreenWasRecreated() {
		launch(HomeSearchActivity.class, null);
		pickType(this, R.id.tv_type_goods);
		search(R.id.et_search, "g");
		tapRow(R.id.lv_circle_list, 0);
		assertTrue(current instanceof LoginActivity);

		// The search screen below the login is recreated, yet after login the goods page still
		// opens, so the pending tap has to survive the recreation.
		recreateBelow();
		logIn("13800000000", "123456");
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").contains("/foodtime/jsp/market/detail.jsp?goodsId="));
	}

	// ------------------------------------------------------------------ helpers

	private String getString(int id) {
		return current.getString(id);
	}

	/** Types a keyword into a search box that has the focus and presses the hardware Enter key (down, then up). */
	private void pressEnter(int id, String keyword) {
		// The keyword is typed first, then the box gets the focus, matching a box that already has
		// its text when Enter is pressed.
		type(id, keyword);
		focus(id);
		EditText box = current.findViewById(id);
		// Both halves of the key press are sent straight to the EditText, down and then up.
		box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
	}

	/** Scrolls a list to its last row and lets it come to rest, as a fling would. */
	private void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// setSelection alone reports no change of scroll state, so the idle state is handed to the
		// activity, which the cast takes to be the list's OnScrollListener; settling afterwards
		// lets any page load finish.
		settle();
		((AbsListView.OnScrollListener) current).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}
}
