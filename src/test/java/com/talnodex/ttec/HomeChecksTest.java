package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.ttec.activity.DishSearchActivity;
import com.talnodex.ttec.activity.HomeSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuListActivity;
import com.talnodex.ttec.model.Cuisine;

/** The checks and branches the home and search jobs rest on: paging to the last page, empty keywords, the login gate. */
public class HomeChecksTest extends AppTestBase {

	@Test
	public void homeSearchLoadsThePagesUpToTheLastAndThenOffersNoMore() {
		launch(HomeSearchActivity.class, null);
		search(R.id.et_search, "面");
		ListView list = list(R.id.lv_circle_list);
		assertEquals(20, rowCount(list));
		View more = footer(list);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		settle();
		assertTrue(rowCount(list) > 20);
		assertTrue(rowTexts(list).contains("担担面"));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void menuListLoadsTheNextPageAtTheEndAndThenSaysThereIsNoMore() {
		Cuisine noodles = new Cuisine();
		noodles.setCuisId(8);
		noodles.setName("主食小吃");
		launch(MenuListActivity.class, new Intent().putExtra("cuis", noodles).putExtra("userId", 0L).putExtra("position", 4));
		ListView list = list(R.id.lvMenu);
		assertEquals(20, rowCount(list));

		scrollToEnd(list);
		int all = rowCount(list);
		assertTrue(all > 20);
		assertFalse(getString(R.string.no_more_data).equals(toast()));

		scrollToEnd(list);
		assertEquals(all, rowCount(list));
		assertEquals(getString(R.string.no_more_data), toast());
	}

	@Test
	public void dishSearchWithABlankKeywordAsksForOneAndSendsNothing() {
		launch(DishSearchActivity.class, null);
		search(R.id.etSearch, "   ");
		assertEquals(getString(R.string.input_keyword), toast());
		assertEquals(View.GONE, current.findViewById(R.id.llResult).getVisibility());
		assertEquals(0, rowCount(list(R.id.lvResult)));
	}

	@Test
	public void homeSearchWithAnEmptyKeywordShowsNoResultsAndOneWithoutHitsSaysSo() {
		launch(HomeSearchActivity.class, null);
		search(R.id.et_search, "");
		assertEquals(View.GONE, current.findViewById(R.id.ll_search_result).getVisibility());

		search(R.id.et_search, "佛跳墙");
		assertEquals(View.VISIBLE, current.findViewById(R.id.ll_search_result).getVisibility());
		assertEquals("搜索：菜谱“佛跳墙”无显示结果", text(R.id.tv_search_text));
		assertEquals(Arrays.asList("暂无数据"), rowTexts(list(R.id.lv_circle_list)));
	}

	@Test
	public void aLoggedOutTapOnAddRecipeAtHomeSignsInFirstThenOpensTheEditor() {
		launch(MainActivity.class, null);
		click(R.id.iv_dish);
		assertTrue(current instanceof LoginActivity);

		type(R.id.etUsername, "13800000000");
		type(R.id.etPassword, "123456");
		click(R.id.btnLogin);
		assertTrue(current instanceof MenuAddActivity);
		assertTrue(ConfigInfo.getInstance().hasLogin());
	}

	// ------------------------------------------------------------------ helpers

	/** Settles, then again while a request of the app is still on its way (a reply can take longer than a settle). */
	@Override
	protected void settle() {
		super.settle();
		for (int i = 0; i < 60 && requestsRunning(); i++) {
			super.settle();
		}
	}

	private static boolean requestsRunning() {
		try {
			Field running = Class.forName("cn.talnodex.fowlbreed.network.HttpHandler").getDeclaredField("runnables");
			running.setAccessible(true);
			return !((Map<?, ?>) running.get(null)).isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String getString(int id) {
		return current.getString(id);
	}

	private String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		return (ListView) current.findViewById(id);
	}

	/** Types a keyword into the focused search box and presses the keyboard's search key. */
	private void search(int id, String keyword) {
		type(id, keyword);
		EditText box = (EditText) current.findViewById(id);
		shadowOf(current).setCurrentFocus(box);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** Scrolls a list to its last row and lets it come to rest, as a fling would. */
	private void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		((AbsListView.OnScrollListener) current).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** The "查看更多" part of an XListView's footer row. */
	private static View footer(ListView list) {
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rowCount(ListView list) {
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rowCount(list); i++) {
			out.add(firstText(rows(list).getView(i, null, list)));
		}
		return out;
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = firstText(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
