/*
 * Checks the recipe editor's finish validation and some edge cases of the recipe detail screen,
 * using RecipeJobsTest's row-filling, photo and backend-lookup helpers. Some tests change the
 * backend's stored recipe in place before opening it. Others open two detail screens of one
 * recipe, to see what the lower screen does after the upper one has acted.
 */
package com.talnodex.ttec;

import static com.talnodex.ttec.RecipeJobsTest.INGREDIENT;
import static com.talnodex.ttec.RecipeJobsTest.STEP;
import static com.talnodex.ttec.RecipeJobsTest.addPhoto;
import static com.talnodex.ttec.RecipeJobsTest.fillRows;
import static com.talnodex.ttec.RecipeJobsTest.recipe;
import static com.talnodex.ttec.RecipeJobsTest.recipeId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnodex.ttec.activity.MenuAddActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.model.DishesDetail;

public class RecipeChecksTest extends AppTestBase {

	@Test
	public void finishChecksNamePhotoIngredientsAndStepsInTurn() throws IOException {
		launch(MenuAddActivity.class, null);
		// Each Finish click stops at the first missing item and toasts it, in this order: name,
		// description, finished-dish photo, main ingredient, minor ingredient, steps. Filling one
		// item moves the toast on to the next.
		click(R.id.btnFinish);
		assertEquals("请输入菜品名", toast());
		type(R.id.etDishName, "凉拌黄瓜");
		click(R.id.btnFinish);
		assertEquals("请输入菜品描述", toast());
		type(R.id.etDescribe, "清爽开胃");
		click(R.id.btnFinish);
		assertEquals("成品菜图片至少一张", toast());
		addPhoto(this, ((GridView) current.findViewById(R.id.gvImages)).getChildAt(0).findViewById(R.id.ivImage), false);
		click(R.id.btnFinish);
		assertEquals("主料名未输入", toast());
		fillRows(current, R.id.llMajorIngr, INGREDIENT, "黄瓜", "2根");
		click(R.id.btnFinish);
		assertEquals("辅料名未输入", toast());
		fillRows(current, R.id.llMinorIngr, INGREDIENT, "蒜", "3瓣");
		click(R.id.btnFinish);
		assertEquals("内容为空", toast());
		fillRows(current, R.id.llMethod, STEP, "拍碎黄瓜");
		click(R.id.btnFinish);
		// A step with text but no photo is refused with the same toast, and the editor stays open
		// until the step photo is added.
		assertEquals("内容为空", toast());
		assertTrue(current instanceof MenuAddActivity);

		addPhoto(this, current.findViewById(R.id.llMethod).findViewById(R.id.ivAddImage), true);
		click(R.id.btnFinish);
		assertTrue(current instanceof MenuDetailActivity);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void editingARecipeWhosePictureListBeginsWithAnEmptyEntryKeepsBothPictures() {
		signIn();
		Map<String, Object> tomato = recipe("番茄炒蛋");
		// The leading comma leaves an empty first entry in the stored picture list. Each step also
		// gets a picture, so the step check lets Finish through.
		tomato.put("picture", ",a.jpg,b.jpg");
		for (Map<String, Object> step : (List<Map<String, Object>>) tomato.get("method")) {
			step.put("picPath", "step.jpg");
		}
		launch(MenuDetailActivity.class, new Intent().putExtra("dishesId", recipeId("番茄炒蛋")));
		click(R.id.tvList);
		assertTrue(current instanceof MenuAddActivity);
		click(R.id.btnFinish);
		// The detail carried in the dishesDetail extra has the empty entry dropped and keeps a.jpg
		// and b.jpg in order.
		assertEquals("a.jpg,b.jpg", ((DishesDetail) current.getIntent().getSerializableExtra("dishesDetail")).getPicture());
	}

	@Test
	public void aRecipeThatNoLongerExistsClosesItsScreen() {
		// No stored recipe has this id, so the screen toasts and finishes itself.
		launch(MenuDetailActivity.class, new Intent().putExtra("dishesId", 987654321L));
		assertEquals("该菜品不存在！", toast());
		assertTrue(current.isFinishing());
	}

	@Test
	public void aFailedTopRatingDoesNotCountALaterLowerOneAsPraise() {
		signIn();
		launch(MenuDetailActivity.class, new Intent().putExtra("dishesId", recipeId("白切鸡")));
		String ratings = text(R.id.tvCommentNum), good = text(R.id.tvGoodCommNum);
		// The top rating is clicked inside unreachable, and afterwards no button in the group is
		// left checked.
		unreachable(() -> click(R.id.rb3));
		assertEquals(-1, ((RadioGroup) current.findViewById(R.id.rgEvaluate)).getCheckedRadioButtonId());

		click(R.id.rb2);
		assertEquals(String.valueOf(Integer.parseInt(ratings) + 1), text(R.id.tvCommentNum));
		assertEquals(good, text(R.id.tvGoodCommNum));
	}

	@Test
	public void aSecondRecipeScreenOverTheFirstScrollsLikeTheFirst() {
		Intent recipe = new Intent().putExtra("dishesId", recipeId("番茄炒蛋"));
		// Each screen gets window focus as a device would give it; scrolling the upper one must
		// then run without an exception.
		launch(MenuDetailActivity.class, recipe).onWindowFocusChanged(true);
		launch(MenuDetailActivity.class, recipe).onWindowFocusChanged(true);
		current.findViewById(R.id.svDetails).scrollTo(0, 50);
		settle();
		assertTrue(current instanceof MenuDetailActivity);
	}

	@Test
	public void aRatingOnceGivenLocksTheGroupAndASecondIsRefused() {
		signIn();
		Intent recipe = new Intent().putExtra("dishesId", recipeId("戚风蛋糕"));
		launch(MenuDetailActivity.class, recipe);
		launch(MenuDetailActivity.class, recipe);
		click(R.id.rb2);
		// Closing the upper screen after it has rated leaves the lower screen, which was opened
		// before the rating, with its group still enabled.
		close();

		String ratings = text(R.id.tvCommentNum);
		// The lower screen's rb3 click is refused with a toast, leaving nothing checked and the
		// count unchanged.
		click(R.id.rb3);
		assertEquals("您已经评价过了", toast());
		assertEquals(-1, ((RadioGroup) current.findViewById(R.id.rgEvaluate)).getCheckedRadioButtonId());
		assertEquals(ratings, text(R.id.tvCommentNum));

		// A fresh screen reads the stored rating: rb2 is checked and rb3 is disabled.
		launch(MenuDetailActivity.class, recipe);
		assertTrue(((RadioButton) current.findViewById(R.id.rb2)).isChecked());
		assertFalse(current.findViewById(R.id.rb3).isEnabled());
	}
}
