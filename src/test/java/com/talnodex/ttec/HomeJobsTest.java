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
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.ttec.activity.CircleIntroductionActivity;
import com.talnodex.ttec.activity.DishSearchActivity;
import com.talnodex.ttec.activity.HomeSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.MenuListActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.SectionAdapter;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.Cuisine;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.model.HomeModel;

/** The home, search and recipe-browsing jobs (J09-J15), each run as a user runs it. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void homePageShowsHeadlinesBannersAndTheCircleBoxLoggedOutThenSignedIn() {
		launch(MainActivity.class, null);
		assertEquals(2, rows(R.id.lv_food).size());
		assertEquals(2, rows(R.id.lv_dish).size());
		assertEquals(2, rows(R.id.lv_circle_watch).size());
		assertFalse(rows(R.id.lv_dish).get(0).isEmpty());
		assertEquals(View.GONE, current.findViewById(R.id.ivSsvBg).getVisibility());
		assertEquals(2, banners().getAdapter().getCount());
		assertEquals(View.VISIBLE, current.findViewById(R.id.rl_what_is).getVisibility());

		click(R.id.ib_person);
		assertTrue(current instanceof LoginActivity);
		logIn("13800000001");

		assertTrue(current instanceof MainActivity);
		assertEquals(View.GONE, current.findViewById(R.id.rl_what_is).getVisibility());
		assertEquals(View.VISIBLE, current.findViewById(R.id.fl_user_circle_trends).getVisibility());
		assertEquals("烘焙入门课\n手把手教你做曲奇", text(R.id.tv_trends_desc));
	}

	@Test
	public void homeLinksOpenTheirScreensWithTheirExtras() {
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		logIn("13800000001");
		HomeModel dish = (HomeModel) list(R.id.lv_dish).getAdapter().getItem(1);
		tapRow(R.id.lv_dish, 1);
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals(dish.getSubId().longValue(), current.getIntent().getLongExtra("dishesId", 0));
		back();

		HomeModel meal = (HomeModel) list(R.id.lv_food).getAdapter().getItem(0);
		tapRow(R.id.lv_food, 0);
		assertTrue(current instanceof MealDetailsActivity);
		assertEquals(meal.getSubId().longValue(), current.getIntent().getLongExtra("id", 0));
		back();

		HomeModel circle = (HomeModel) list(R.id.lv_circle_watch).getAdapter().getItem(1);
		tapRow(R.id.lv_circle_watch, 1);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals(circle.getSubId().longValue(), current.getIntent().getLongExtra("groupId", 0));
		back();

		banners().getChildAt(0).performClick();
		settle();
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").endsWith("/foodtime/jsp/adTemplate/template1.jsp?id=1"));
		back();

		click(R.id.tv_trends_desc);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals(2, current.getIntent().getIntExtra("category", 0));
		assertTrue(current.getIntent().getLongExtra("objectId", 0) > 0);
		back();

		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);
		back();

		click(R.id.iv_search);
		assertTrue(current instanceof HomeSearchActivity);
		back();

		click(R.id.rl_dish);
		assertTrue(((MainActivity) current).getSupportFragmentManager()
				.findFragmentByTag("FRAGMENT_FLAG_MAIN_DISH").isVisible());
	}

	@Test
	public void whatIsACircleShowsTheIntroductionPicture() {
		launch(MainActivity.class, null);
		click(R.id.rl_what_is);
		assertTrue(current instanceof CircleIntroductionActivity);
		assertTrue(((ImageView) current.findViewById(R.id.ivSaomang)).getDrawable() != null);

		click(R.id.ib_go_back);
		assertTrue(current instanceof MainActivity);
	}

	@Test
	public void homeSearchFindsRecipesCirclesAndGoodsAndKeepsTheKeywords() {
		launch(HomeSearchActivity.class, null);
		search(R.id.et_search, "面");
		assertEquals("搜索：菜谱“面”显示结果", text(R.id.tv_search_text));
		assertEquals(20, rows(R.id.lv_circle_list).size());
		assertTrue(rows(R.id.lv_circle_list).contains("腊味面"));
		tapRow(R.id.lv_circle_list, 1);
		assertTrue(current instanceof MenuDetailActivity);
		back();

		pickType(R.id.tv_type_circle);
		search(R.id.et_search, "烘焙");
		assertEquals("搜索：圈子“烘焙”显示结果", text(R.id.tv_search_text));
		assertEquals(1, rows(R.id.lv_circle_list).size());
		tapRow(R.id.lv_circle_list, 1);
		assertTrue(current instanceof LoginActivity);
		logIn("13800000000");
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("烘焙爱好者", ((Circle) current.getIntent().getSerializableExtra("circle")).getGroupName());
		back();

		pickType(R.id.tv_type_goods);
		search(R.id.et_search, "g");
		assertEquals(2, rows(R.id.lv_circle_list).size());
		tapRow(R.id.lv_circle_list, 1);
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").contains("/foodtime/jsp/market/detail.jsp?goodsId="));
		back();
		back();

		launch(HomeSearchActivity.class, null);
		assertEquals(View.VISIBLE, current.findViewById(R.id.ll_history).getVisibility());
		assertTrue(rows(R.id.lv_history).containsAll(Arrays.asList("面", "烘焙", "g")));
		// Android gives the search box the focus when the screen opens
		shadowOf(current).setCurrentFocus(current.findViewById(R.id.et_search));
		tapRow(R.id.lv_history, rows(R.id.lv_history).indexOf("面") + 1);
		assertEquals("搜索：菜谱“面”显示结果", text(R.id.tv_search_text));
		assertEquals(20, rows(R.id.lv_circle_list).size());
	}

	@Test
	public void dishTabListsRecipesInSectionsOfCategories() {
		launch(MainActivity.class, null);
		click(R.id.rb_dish);
		SectionAdapter sections = sections();
		assertTrue(sections.numberOfSections() >= 2);
		assertEquals(Arrays.asList("家常菜", "川菜"), chips(sections, 0).subList(0, 2));
		assertTrue(sections.numberOfRows(0) > 1);

		View firstRow = sections.getView(1, null, null);
		Dishes first = (Dishes) sections.getItem(1);
		firstRow.findViewById(R.id.llDishedItem).performClick();
		settle();
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals(first.getId(), ((Dishes) current.getIntent().getSerializableExtra("dishes")).getId());
		back();

		int last = sections.numberOfSections() - 1;
		ViewGroup header = (ViewGroup) ((ViewGroup) sections.getSectionHeaderView(last, null, null))
				.findViewById(R.id.llHeaderView);
		View chip = header.getChildAt(header.getChildCount() - 1).findViewById(R.id.tvCategory);
		assertEquals("主食小吃", ((TextView) chip).getText().toString());
		chip.performClick();
		settle();
		assertTrue(current instanceof MenuListActivity);
		assertEquals(8, ((Cuisine) current.getIntent().getSerializableExtra("cuis")).getCuisId());
		assertEquals("主食小吃", text(R.id.tvCategory));
	}

	@Test
	public void oneCategoryListsItsRecipesAndTheSlideMenuSwitchesCategory() {
		Cuisine noodles = new Cuisine();
		noodles.setCuisId(8);
		noodles.setName("主食小吃");
		launch(MenuListActivity.class, new Intent().putExtra("cuis", noodles).putExtra("userId", 0L).putExtra("position", 4));
		assertEquals("主食小吃", text(R.id.tvCategory));
		assertEquals(20, rows(R.id.lvMenu).size());

		click(R.id.tvList);
		assertEquals(View.VISIBLE, ((View) current.findViewById(R.id.lvAllCategory).getParent()).getVisibility());
		assertEquals(11, rows(R.id.lvAllCategory).size());
		tapRow(R.id.lvAllCategory, 1);
		assertEquals("川菜", text(R.id.tvCategory));
		assertTrue(rows(R.id.lvMenu).containsAll(Arrays.asList("麻婆豆腐", "宫保鸡丁")));
		assertFalse(rows(R.id.lvMenu).contains("担担面"));

		list(R.id.lvMenu).getAdapter().getView(0, null, list(R.id.lvMenu)).findViewById(R.id.ivHead).performClick();
		settle();
		assertTrue(current instanceof LoginActivity);
		back();

		tapRow(R.id.lvMenu, 0);
		assertTrue(current instanceof MenuDetailActivity);
		assertTrue(current.getIntent().getSerializableExtra("dishes") instanceof Dishes);
	}

	@Test
	public void dishSearchListsTheRecipesWhoseNameHasTheKeyword() {
		launch(MainActivity.class, null);
		click(R.id.rb_dish);
		sections();
		View box = headerList().getListView().getAdapter().getView(1, null, null);
		box.findViewById(R.id.etSearch).performClick();
		settle();
		assertTrue(current instanceof DishSearchActivity);

		search(R.id.etSearch, "豆腐");
		assertEquals("搜索 “豆腐” 显示结果", text(R.id.tvResultTips));
		assertEquals(View.VISIBLE, current.findViewById(R.id.llResult).getVisibility());
		assertTrue(rows(R.id.lvResult).contains("麻婆豆腐"));

		search(R.id.etSearch, "面");
		assertEquals(20, rows(R.id.lvResult).size());
		assertFalse(rows(R.id.lvResult).contains("麻婆豆腐"));
		tapRow(R.id.lvResult, 0);
		assertTrue(current instanceof MenuDetailActivity);
		assertTrue(((Dishes) current.getIntent().getSerializableExtra("dishes")).getTitle().endsWith("面"));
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

	/** Signs a demo user in on the login screen that is showing. */
	private void logIn(String mobile) {
		type(R.id.etUsername, mobile);
		type(R.id.etPassword, "123456");
		click(R.id.btnLogin);
	}

	private void back() {
		current.finish();
		settle();
	}

	private String text(int id) {
		return ((TextView) current.findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		return (ListView) current.findViewById(id);
	}

	/** Types a keyword and presses the keyboard's search key. */
	private void search(int id, String keyword) {
		type(id, keyword);
		EditText box = (EditText) current.findViewById(id);
		shadowOf(current).setCurrentFocus(box);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** Opens HomeSearchActivity's type picker and picks one. */
	private void pickType(int id) {
		click(R.id.tv_type);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
		settle();
	}

	/** Taps a row of a list as the list reports it (position counts the list's own header rows). */
	private void tapRow(int id, int position) {
		ListView lv = list(id);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		settle();
	}

	/** The first text of each row a list shows (its own header and footer rows left out). */
	private List<String> rows(int id) {
		ListView lv = list(id);
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<>();
		if (a == null) {
			return out;
		}
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; i < a.getCount(); i++) {
			out.add(firstText(a.getView(i, null, lv)));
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

	private ViewPager banners() {
		return find((ViewGroup) current.findViewById(R.id.ssv_pics), ViewPager.class);
	}

	private static <T> T find(ViewGroup parent, Class<T> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
				return find((ViewGroup) child, type);
			}
		}
		return null;
	}

	private HeaderListView headerList() {
		return find((ViewGroup) current.findViewById(R.id.llMenu), HeaderListView.class);
	}

	private SectionAdapter sections() {
		return (SectionAdapter) ((HeaderViewListAdapter) headerList().getListView().getAdapter()).getWrappedAdapter();
	}

	private static List<String> chips(SectionAdapter sections, int section) {
		ViewGroup header = (ViewGroup) sections.getSectionHeaderView(section, null, null).findViewById(R.id.llHeaderView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < header.getChildCount(); i++) {
			out.add(((TextView) header.getChildAt(i).findViewById(R.id.tvCategory)).getText().toString());
		}
		return out;
	}
}
