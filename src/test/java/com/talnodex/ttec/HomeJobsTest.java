/*
 * Runs the home screen, the two search screens and the recipe category screens as a user would,
 * checking which screen each tap opens and the extras it carries. Tests start logged out, and
 * those that need an account sign in through LoginActivity with logIn. A search row tapped while
 * logged out opens its target once the login is done. The helpers at the end dig the banner pager
 * and the sectioned recipe list out of their custom views. pickType is static and takes the test
 * as a parameter so that HomeChecksTest can reuse it.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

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

/** The home, search and recipe-browsing jobs, each run as a user runs it. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void homePageShowsHeadlinesBannersAndTheCircleBoxLoggedOutThenSignedIn() {
		launch(MainActivity.class, null);
		// Logged out, each of the three home lists has two rows.
		assertEquals(2, rowTexts(list(R.id.lv_food)).size());
		assertEquals(2, rowTexts(list(R.id.lv_dish)).size());
		assertEquals(2, rowTexts(list(R.id.lv_circle_watch)).size());
		assertFalse(rowTexts(list(R.id.lv_dish)).get(0).isEmpty());
		// ivSsvBg is hidden once the two banner pages are loaded.
		assertEquals(View.GONE, current.findViewById(R.id.ivSsvBg).getVisibility());
		assertEquals(2, banners().getAdapter().getCount());
		// The "what is a circle" box shows only while logged out.
		assertEquals(View.VISIBLE, current.findViewById(R.id.rl_what_is).getVisibility());

		click(R.id.ib_person);
		assertTrue(current instanceof LoginActivity);
		// The login returns to the main screen, which then swaps that box for the user's circle
		// trends.
		logIn("13800000001", "123456");

		assertTrue(current instanceof MainActivity);
		assertEquals(View.GONE, current.findViewById(R.id.rl_what_is).getVisibility());
		assertEquals(View.VISIBLE, current.findViewById(R.id.fl_user_circle_trends).getVisibility());
		// The trend's text is its two parts joined by a newline.
		assertEquals("烘焙入门课\n手把手教你做曲奇", text(R.id.tv_trends_desc));
	}

	@Test
	public void homeLinksOpenTheirScreensWithTheirExtras() {
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		logIn("13800000001", "123456");
		// The row's model is read before the tap so its subId can be compared with the id extra of
		// the screen it opens.
		HomeModel dish = (HomeModel) list(R.id.lv_dish).getAdapter().getItem(1);
		tapRow(R.id.lv_dish, 1);
		assertTrue(current instanceof MenuDetailActivity);
		// Recipe rows pass the id as the long extra "dishesId", meal rows as "id", and circle rows
		// as "groupId".
		assertEquals(dish.getSubId().longValue(), current.getIntent().getLongExtra("dishesId", 0));
		close();

		HomeModel meal = (HomeModel) list(R.id.lv_food).getAdapter().getItem(0);
		tapRow(R.id.lv_food, 0);
		assertTrue(current instanceof MealDetailsActivity);
		assertEquals(meal.getSubId().longValue(), current.getIntent().getLongExtra("id", 0));
		close();

		HomeModel circle = (HomeModel) list(R.id.lv_circle_watch).getAdapter().getItem(1);
		tapRow(R.id.lv_circle_watch, 1);
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals(circle.getSubId().longValue(), current.getIntent().getLongExtra("groupId", 0));
		close();

		// The first banner page opens the web screen with the URL of its ad template.
		banners().getChildAt(0).performClick();
		settle();
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").endsWith("/foodtime/jsp/adTemplate/template1.jsp?id=1"));
		close();

		// The trend opens the benefits detail with category 2 and a positive object id.
		click(R.id.tv_trends_desc);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		assertEquals(2, current.getIntent().getIntExtra("category", 0));
		assertTrue(current.getIntent().getLongExtra("objectId", 0) > 0);
		close();

		// Signed in, ib_person opens the personal centre instead of the login screen.
		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);
		close();

		click(R.id.iv_search);
		assertTrue(current instanceof HomeSearchActivity);
		close();

		// rl_dish does not start a new screen; it makes the main screen's dish fragment visible.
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
		// The search type starts on recipes, as the caption shows.
		search(R.id.et_search, "面");
		assertEquals("搜索：菜谱“面”显示结果", text(R.id.tv_search_text));
		assertEquals(20, rowTexts(list(R.id.lv_circle_list)).size());
		assertTrue(rowTexts(list(R.id.lv_circle_list)).contains("腊味面"));
		tapRow(R.id.lv_circle_list, 0);
		assertTrue(current instanceof MenuDetailActivity);
		close();

		pickType(this, R.id.tv_type_circle);
		search(R.id.et_search, "烘焙");
		assertEquals("搜索：圈子“烘焙”显示结果", text(R.id.tv_search_text));
		assertEquals(1, rowTexts(list(R.id.lv_circle_list)).size());
		tapRow(R.id.lv_circle_list, 0);
		// A circle row needs an account; once signed in, the circle home opens with the tapped
		// Circle as its "circle" extra.
		assertTrue(current instanceof LoginActivity);
		logIn("13800000000", "123456");
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals("烘焙爱好者", ((Circle) current.getIntent().getSerializableExtra("circle")).getGroupName());
		close();

		pickType(this, R.id.tv_type_goods);
		search(R.id.et_search, "g");
		// The goods search for "g" finds two items, and a tap opens the web page for that item
		// without any login step, because this test has already logged in.
		assertEquals(2, rowTexts(list(R.id.lv_circle_list)).size());
		tapRow(R.id.lv_circle_list, 0);
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").contains("/foodtime/jsp/market/detail.jsp?goodsId="));
		close();
		// Two closes leave the web page and the search screen, so the next launch starts a fresh
		// search screen.
		close();

		launch(HomeSearchActivity.class, null);
		assertEquals(View.VISIBLE, current.findViewById(R.id.ll_history).getVisibility());
		// All three keywords were kept, but their order is not checked.
		assertTrue(rowTexts(list(R.id.lv_history)).containsAll(Arrays.asList("面", "烘焙", "g")));
		focus(R.id.et_search); // Android gives the search box the focus when the screen opens
		// The history row is found by its text because its position is not fixed.
		tapRow(R.id.lv_history, rowTexts(list(R.id.lv_history)).indexOf("面"));
		assertEquals("搜索：菜谱“面”显示结果", text(R.id.tv_search_text));
		assertEquals(20, rowTexts(list(R.id.lv_circle_list)).size());
	}

	@Test
	public void dishTabListsRecipesInSectionsOfCategories() {
		launch(MainActivity.class, null);
		click(R.id.rb_dish);
		SectionAdapter sections = sections();
		// The dish tab shows at least two category sections, and the first one's header chips
		// begin with these two names.
		assertTrue(sections.numberOfSections() >= 2);
		assertEquals(Arrays.asList("家常菜", "川菜"), chips(sections, 0).subList(0, 2));
		assertTrue(sections.numberOfRows(0) > 1);

		// Flat position 1 is read both as a view and as a Dishes item, so the row tapped and the
		// id compared belong to the same recipe.
		View firstRow = sections.getView(1, null, null);
		Dishes first = (Dishes) sections.getItem(1);
		firstRow.findViewById(R.id.llDishedItem).performClick();
		settle();
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals(first.getId(), ((Dishes) current.getIntent().getSerializableExtra("dishes")).getId());
		close();

		int last = sections.numberOfSections() - 1;
		ViewGroup header = (ViewGroup) ((ViewGroup) sections.getSectionHeaderView(last, null, null))
				.findViewById(R.id.llHeaderView);
		// The last chip of the last section header opens that category's list.
		View chip = header.getChildAt(header.getChildCount() - 1).findViewById(R.id.tvCategory);
		assertEquals("主食小吃", text(chip));
		chip.performClick();
		settle();
		assertTrue(current instanceof MenuListActivity);
		// The chip passes a Cuisine with id 8, and the list screen shows its name.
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
		assertEquals(20, rowTexts(list(R.id.lvMenu)).size());

		click(R.id.tvList);
		assertEquals(View.VISIBLE, ((View) current.findViewById(R.id.lvAllCategory).getParent()).getVisibility());
		// The slide menu lists eleven categories, and its row 1 switches the list to 川菜 in place.
		assertEquals(11, rowTexts(list(R.id.lvAllCategory)).size());
		tapRow(R.id.lvAllCategory, 1);
		assertEquals("川菜", text(R.id.tvCategory));
		assertTrue(rowTexts(list(R.id.lvMenu)).containsAll(Arrays.asList("麻婆豆腐", "宫保鸡丁")));
		// The switch replaces the noodle category's rows rather than adding to them.
		assertFalse(rowTexts(list(R.id.lvMenu)).contains("担担面"));

		// The avatar on a recipe row needs an account, so logged out it opens the login screen.
		list(R.id.lvMenu).getAdapter().getView(0, null, list(R.id.lvMenu)).findViewById(R.id.ivHead).performClick();
		settle();
		assertTrue(current instanceof LoginActivity);
		close();

		// Tapping the row itself opens the recipe detail without a login.
		tapRow(R.id.lvMenu, 0);
		assertTrue(current instanceof MenuDetailActivity);
		assertTrue(current.getIntent().getSerializableExtra("dishes") instanceof Dishes);
	}

	@Test
	public void dishSearchListsTheRecipesWhoseNameHasTheKeyword() {
		launch(MainActivity.class, null);
		click(R.id.rb_dish);
		sections();
		// Position 1 of the list view's own adapter, which includes its header views, is taken as
		// the search box that opens the dish search screen.
		View box = headerList().getListView().getAdapter().getView(1, null, null);
		box.findViewById(R.id.etSearch).performClick();
		settle();
		assertTrue(current instanceof DishSearchActivity);

		search(R.id.etSearch, "豆腐");
		assertEquals("搜索 “豆腐” 显示结果", text(R.id.tvResultTips));
		assertEquals(View.VISIBLE, current.findViewById(R.id.llResult).getVisibility());
		assertTrue(rowTexts(list(R.id.lvResult)).contains("麻婆豆腐"));

		search(R.id.etSearch, "面");
		// A new keyword replaces the earlier results instead of adding to them: a full page of 20
		// noodle dishes and no tofu dish.
		assertEquals(20, rowTexts(list(R.id.lvResult)).size());
		assertFalse(rowTexts(list(R.id.lvResult)).contains("麻婆豆腐"));
		tapRow(R.id.lvResult, 0);
		assertTrue(current instanceof MenuDetailActivity);
		assertTrue(((Dishes) current.getIntent().getSerializableExtra("dishes")).getTitle().endsWith("面"));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens HomeSearchActivity's type picker and picks one. */
	static void pickType(AppTestBase test, int id) {
		// tv_type opens the type popup, and the chosen entry sets what the next search looks for.
		test.click(R.id.tv_type);
		test.tapInPopup(id);
	}

	private ViewPager banners() {
		// find looks inside the banner view for its ViewPager, whose adapter holds one page per
		// banner.
		return find(current.findViewById(R.id.ssv_pics), ViewPager.class);
	}

	private HeaderListView headerList() {
		return find(current.findViewById(R.id.llMenu), HeaderListView.class);
	}

	private SectionAdapter sections() {
		// The list view's adapter is a HeaderViewListAdapter, so the SectionAdapter is unwrapped
		// from it to reach sections, rows and headers by section.
		return (SectionAdapter) ((HeaderViewListAdapter) headerList().getListView().getAdapter()).getWrappedAdapter();
	}

	private static List<String> chips(SectionAdapter sections, int section) {
		// A header's chips are the children of its llHeaderView, each read through its tvCategory
		// text.
		ViewGroup header = (ViewGroup) sections.getSectionHeaderView(section, null, null).findViewById(R.id.llHeaderView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < header.getChildCount(); i++) {
			out.add(text(header.getChildAt(i), R.id.tvCategory));
		}
		return out;
	}
}
