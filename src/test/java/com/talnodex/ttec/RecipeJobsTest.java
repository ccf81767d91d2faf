/*
 * Walks the main recipe jobs through MenuDetailActivity, MenuAddActivity and the screens they
 * open: viewing, liking, collecting, rating, buying, and creating, publishing and editing a
 * recipe. Recipes are opened by title. recipe reads the backend's private recipes map by
 * reflection, and recipeId takes the id from the match. fillRows, addPhoto and the field-id arrays
 * are package-visible so RecipeChecksTest can use them. The toggle tests reopen the recipe after
 * each click, so each assertion reads the stored state.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.StepActivity;
import com.talnodex.ttec.activity.WebActivity;

public class RecipeJobsTest extends AppTestBase {

	/**
	 * These are the field ids of one editor row, in the order fillRows consumes texts. An
	 * ingredient row takes a name and then an amount; a step row takes its description.
	 */
	static final int[] INGREDIENT = {R.id.etIngredient, R.id.etStandard}, STEP = {R.id.etStepDesc};

	@Test
	public void viewRecipeShowsItsFieldsAndStepsOneByOne() {
		openRecipe("番茄炒蛋");
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals("番茄炒蛋", text(R.id.tvTitle));
		assertEquals("酸甜下饭的国民菜", text(R.id.tvDishesDesc));
		assertEquals("番茄去皮口感更好", text(R.id.tvTips));
		assertEquals(2, ((LinearLayout) current.findViewById(R.id.llMajor)).getChildCount());
		LinearLayout steps = current.findViewById(R.id.llStep);
		assertEquals(3, steps.getChildCount());

		steps.getChildAt(1).findViewById(R.id.ivImage).performClick();
		settle();
		assertTrue(current instanceof StepActivity);
		ViewPager pager = current.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void likeAndUnlikeAreKeptByTheBackend() {
		signIn();
		openRecipe("红烧肉");
		CheckBox favor = current.findViewById(R.id.cbFavor);
		// The like box is invisible, yet performClick still toggles it, so the test drives it
		// directly.
		assertEquals(View.INVISIBLE, favor.getVisibility());
		boolean liked = favor.isChecked();
		// Two rounds toggle the state and then toggle it back, so the recipe ends as it began,
		// whatever its seeded state.
		for (int i = 0; i < 2; i++) {
			favor.performClick();
			settle();
			liked = !liked;
			openRecipe("红烧肉");
			favor = current.findViewById(R.id.cbFavor);
			assertEquals(liked, favor.isChecked());
		}
	}

	@Test
	public void collectAndUncollectARecipe() {
		signIn();
		openRecipe("宫保鸡丁");
		CheckBox collect = current.findViewById(R.id.cbCollect);
		assertTrue(collect.isEnabled());
		boolean collected = collect.isChecked();
		for (int i = 0; i < 2; i++) {
			collect.performClick();
			settle();
			collected = !collected;
			assertEquals(collected ? "已收藏" : "取消收藏", toast());
			openRecipe("宫保鸡丁");
			collect = current.findViewById(R.id.cbCollect);
			assertEquals(collected, collect.isChecked());
		}
	}

	@Test
	public void rateARecipeCountsItAndLocksTheGroup() {
		signIn();
		openRecipe("白切鸡");
		int ratings = Integer.parseInt(text(R.id.tvCommentNum));
		int good = Integer.parseInt(text(R.id.tvGoodCommNum));
		// rb3 counts as a good rating: both counts rise by one, and the whole group is locked, rb1
		// included.
		click(R.id.rb3);
		assertEquals(String.valueOf(ratings + 1), text(R.id.tvCommentNum));
		assertEquals(String.valueOf(good + 1), text(R.id.tvGoodCommNum));
		assertFalse(current.findViewById(R.id.rb1).isEnabled());
	}

	@Test
	public void buyTheIngredientsOrTheKitOpensTheShopPage() {
		signIn();
		openRecipe("番茄炒蛋");
		// Both buttons open the same shop list page and differ only in foodListType: 1 from btnFP
		// and 2 from btnDIY. The name and ckTag come from the recipe.
		String list = "http://m.foodapp.example/foodtime/jsp/market/foodList.jsp?foodListType=";
		click(R.id.btnFP);
		assertTrue(current instanceof WebActivity);
		WebView web = current.findViewById(R.id.webView);
		assertEquals(list + "1&name=番茄炒蛋&ckTag=家常菜", shadowOf(web).getLastLoadedUrl());
		close();
		click(R.id.btnDIY);
		web = current.findViewById(R.id.webView);
		assertEquals(list + "2&name=番茄炒蛋&ckTag=家常菜", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void createARecipeWithPhotosIngredientsAndStepsPublishItThenEditIt() throws IOException {
		signIn();
		launch(MenuAddActivity.class, null);
		type(R.id.etDishName, "三杯鸡");
		type(R.id.etDescribe, "台式下饭菜");
		type(R.id.etTips, "九层塔最后放");
		GridView photos = current.findViewById(R.id.gvImages);
		addPhoto(this, photos.getChildAt(0).findViewById(R.id.ivImage), true);
		addPhoto(this, photos.getChildAt(1).findViewById(R.id.ivImage), false);
		assertEquals(3, photos.getChildCount());
		// The second main ingredient gets an empty amount; after publishing, it shows 适量.
		fillRows(current, R.id.llMajorIngr, INGREDIENT, "鸡腿", "2只", "九层塔", "");
		fillRows(current, R.id.llMinorIngr, INGREDIENT, "米酒", "1杯");
		LinearLayout steps = fillRows(current, R.id.llMethod, STEP, "鸡腿切块煎香", "加三杯汁焖煮");
		addPhoto(this, steps.getChildAt(0).findViewById(R.id.ivAddImage), true);
		addPhoto(this, steps.getChildAt(1).findViewById(R.id.ivAddImage), false);
		// Clicking a step's photo opens the pager at that step, here index 1; close() then returns
		// to the editor.
		steps.getChildAt(1).findViewById(R.id.ivAddImage).performClick();
		settle();
		assertEquals(1, ((ViewPager) current.findViewById(R.id.viewPager)).getCurrentItem());
		close();

		// Finish opens a preview detail whose tvList reads 发布. Publishing from it toasts and
		// leaves the editor current and finishing.
		click(R.id.btnFinish);
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals("发布", text(R.id.tvList));
		assertEquals(2, ((LinearLayout) current.findViewById(R.id.llStep)).getChildCount());
		click(R.id.tvList);
		assertEquals("发布成功", toast());
		assertTrue(current instanceof MenuAddActivity && current.isFinishing());

		openRecipe("三杯鸡");
		assertEquals("台式下饭菜", text(R.id.tvDishesDesc));
		ViewPager uploaded = current.findViewById(R.id.viewPager);
		assertEquals(2, uploaded.getAdapter().getCount());
		// The first slide's tag is a server image URL under foodtime/, so the photos were uploaded
		// and not kept as local files.
		assertTrue(((String) uploaded.getChildAt(0).getTag()).startsWith("http://m.recipes.example:80/image/foodtime/"));
		LinearLayout major = current.findViewById(R.id.llMajor);
		assertEquals("适量", text(major.getChildAt(1), R.id.tvStandard));
		assertEquals(2, ((LinearLayout) current.findViewById(R.id.llStep)).getChildCount());

		click(R.id.tvList);
		assertTrue(current instanceof MenuAddActivity);
		assertEquals("三杯鸡", text(R.id.etDishName));
		type(R.id.etDishName, "三杯鸡腿");
		click(R.id.btnFinish);
		ViewPager slides = current.findViewById(R.id.viewPager);
		// In the second preview the first slide has a drawable, so the photos carried over from
		// the stored recipe still load.
		assertNotNull(((ImageView) slides.getChildAt(0)).getDrawable());
		click(R.id.tvList);
		assertEquals("发布成功", toast());
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals("三杯鸡腿", text(R.id.tvTitle));
		assertEquals(2, ((ViewPager) current.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	/** Fills a list of the editor, one row per group of texts (one text per field), adding rows with its add link. */
	static LinearLayout fillRows(Activity screen, int list, int[] fields, String... texts) {
		LinearLayout rows = screen.findViewById(list);
		// Steps through the texts one row at a time. With INGREDIENT and the texts 鸡腿, 2只, 九层塔 and
		// "", k takes 0 and then 2. The first group fills the existing last row; the second clicks
		// that row's tvAdd and fills the new last row. The text count must be a multiple of
		// fields.length, or texts[k + f] runs past the end.
		for (int k = 0; k < texts.length; k += fields.length) {
			if (k > 0) {
				// The next line reads the last child, so the row added here must be appended at
				// the end to be the one that gets filled.
				rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvAdd).performClick();
			}
			View row = rows.getChildAt(rows.getChildCount() - 1);
			for (int f = 0; f < fields.length; f++) {
				((EditText) row.findViewById(fields[f])).setText(texts[k + f]);
			}
		}
		return rows;
	}

	/** Adds a photo from the camera or the gallery through the photo menu, answering as those apps would. */
	static void addPhoto(AppTestBase test, View cell, boolean camera) throws IOException {
		// The cell click opens the photo menu. The chosen button sends out a camera or pick
		// request, which the matching answer call then replies to.
		cell.performClick();
		test.tapInPopup(camera ? R.id.btnTakePhoto : R.id.btnSeletPhoto);
		if (camera) {
			test.answerCamera();
		} else {
			test.answerGallery();
		}
	}

	/** Opens a recipe of the stand-in backend by its name, as a recipe list opens it (by its id). */
	private void openRecipe(String title) {
		launch(MenuDetailActivity.class, new Intent().putExtra("dishesId", recipeId(title)));
	}

	static long recipeId(String title) {
		return (Long) recipe(title).get("id");
	}

	/** The stand-in backend's stored recipe of this title, as it keeps it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> recipe(String title) {
		try {
			// Reads the backend's private recipes field by reflection. The map returned is the
			// stored one itself, so changing it changes the backend's stored recipe.
			Field f = backend.getClass().getDeclaredField("recipes");
			f.setAccessible(true);
			for (Map<String, Object> recipe : ((Map<Long, Map<String, Object>>) f.get(backend)).values()) {
				if (title.equals(recipe.get("title"))) {
					return recipe;
				}
			}
		} catch (ReflectiveOperationException e) {
			// A reflection failure is rethrown unchecked; finding no match ends in an
			// IllegalArgumentException that names the title.
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(title);
	}
}
