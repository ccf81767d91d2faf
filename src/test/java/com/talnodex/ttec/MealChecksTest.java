/*
 * Checks edge rules of the meal screens against the app's demo data by driving real activities
 * through the base class's launch, click, type, settle and toast helpers. The month test opens the
 * per-user month view from the feed's title and reads section headers and rows straight from its
 * section adapter. The other tests work the feed, the details screen and the add screen through
 * taps, key events and raw touch events. Each test starts the app from its boot screen through
 * feed() or months(), so none relies on another's screens.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnodex.ttec.activity.BootActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealAddActivity;
import com.talnodex.ttec.activity.MealDateListActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.adapter.MealDateSectionAdapter;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Comment;
import com.talnodex.ttec.model.MealShow;
import com.talnodex.ttec.model.MealShowDetail;

/** The rules the meal jobs rest on: month sections, the last page, a reply versus a comment, the input checks. */
public class MealChecksTest extends AppTestBase {

	/**
	 * Milliseconds in a day, kept long: the oldest expected meal is 216 days back, and 216 ×
	 * 86,400,000 = 18,662,400,000 would overflow an int.
	 */
	private static final long DAY = 24 * 3600_000L;

	@Test
	public void mealsFallIntoOneSectionPerMonthNewestFirst() {
		ListView list = months();
		// The list wraps the section adapter in a HeaderViewListAdapter for its header and footer
		// rows, so it is unwrapped to reach section counts and headers.
		MealDateSectionAdapter months = (MealDateSectionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> headers = new ArrayList<String>();
		for (int s = 0; s < months.numberOfSections(); s++) {
			// A null convert view makes the adapter build a fresh header, so the text read is the
			// one computed for section s, not a recycled view's.
			headers.add(((TextView) months.getSectionHeaderView(s, null, list).findViewById(R.id.tvDateView)).getText().toString());
		}
		// A set drops duplicates, so equal sizes mean no month label appears on two sections.
		assertEquals(headers.size(), new HashSet<String>(headers).size());
		// the demo user's older meals are 24, 72, 120, 168 and 216 days old
		String[] older = {"晚饭：酸辣土豆丝，第19次晒", "晚饭：红烧鱼，第15次晒", "晚饭：排骨汤，第11次晒", "晚饭：蒜蓉西兰花，第7次晒", "晚饭：可乐鸡翅，第3次晒"};
		SimpleDateFormat month = new SimpleDateFormat("yyyy年M月");
		// Today's lunch must sit under the current month, formatted with the same year-and-month
		// pattern the headers use.
		assertEquals(month.format(new Date()), headers.get(section(months, "今天的午饭，番茄炒蛋配米饭")));
		for (int k = 0; k < older.length; k++) {
			// For k = 0..4 the offset 24 + 48k gives 24, 72, 120, 168 and 216 days, so each older
			// meal must be filed under the month that many days before now.
			assertEquals(month.format(new Date(System.currentTimeMillis() - (24 + 48 * k) * DAY)), headers.get(section(months, older[k])));
			// Strictly growing section indexes put each older meal in a later section, which is
			// newest-first order; k == 0 has no predecessor and passes.
			assertTrue(k == 0 || section(months, older[k]) > section(months, older[k - 1]));
		}
	}

	@Test
	public void theLastPageLoadsNoMore() {
		ListView list = months();
		int rows = list.getCount();
		// For a footer position a HeaderViewListAdapter hands back the footer view itself, so this
		// is the live footer whose visibility is checked after the click.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		settle();
		// The toast marks the end of the data; the unchanged row count and the footer's first
		// child turning GONE show nothing was appended and the load control is withdrawn.
		assertEquals("触底啦", toast());
		assertEquals(rows, list.getCount());
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	@Test
	public void aTapOnAnothersCommentRepliesAndOnOnesOwnOffersDeleting() {
		signIn("13800000000");
		XListView feed = feed();
		for (int i = 0; i < feed.getCount(); i++) {
			Object meal = feed.getItemAtPosition(i);
			// The instanceof test skips header and footer positions, whose items are not meals.
			if (meal instanceof MealShowDetail && ((MealShowDetail) meal).getDishesDescribe().startsWith("今天的午饭")) {
				feed.performItemClick(null, i, 0);
			}
		}
		settle();
		assertTrue(current instanceof MealDetailsActivity);
		ListView comments = current.findViewById(R.id.lvComment);
		// In the details list the first comments sit at positions 1 and 2; name and text are
		// joined by ':' with no space, and a reply reads "<replier> 回复 <target>:".
		assertEquals("小明:看起来好好吃！", line(comments, 1));
		assertEquals("美食达人 回复 小明:谢谢～", line(comments, 2));

		// Position 2 is the signed-in user's own reply, so the tap must open a popup offering
		// delete rather than a reply input.
		comments.performItemClick(null, 2, 0);
		// Robolectric's application shadow records the latest PopupWindow, which is how the menu
		// is reached without a view reference.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertTrue(menu.getContentView().findViewById(R.id.btnDelete) != null);
		menu.getContentView().findViewById(R.id.btnCancel).performClick();

		// Position 1 is another user's comment, so the tap turns the input into a reply: its hint
		// names that user and toUid takes the comment's sender id.
		comments.performItemClick(null, 1, 0);
		settle();
		MealDetailsActivity detail = (MealDetailsActivity) current;
		assertEquals("回复小明:", ((TextView) current.findViewById(R.id.etContent)).getHint().toString());
		assertEquals(((Comment) comments.getItemAtPosition(1)).getFromUid(), detail.toUid);
		detail.hideInputView();
		// Reopened from the comment counter, the input must be a plain comment again: default hint
		// and toUid 0, so a reply target does not carry into the next comment.
		click(R.id.tvComment);
		assertEquals(current.getString(R.string.comment_hint), ((TextView) current.findViewById(R.id.etContent)).getHint().toString());
		assertEquals(0, detail.toUid);
	}

	@Test
	public void aPullDownOpensNoRowButATapDoes() {
		XListView feed = feed();
		// a short pull, too short to refresh, let go over the top row
		feed.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The move drags 50 pixels down (y 10 to 60) with x fixed, and the up event lands at the
		// same spot; obtain takes down time, event time, action, x, y and meta state.
		feed.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		feed.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 60, 0));
		settle();
		// The feed must still be showing, so the pull was not taken as a row click.
		assertTrue(current instanceof MainActivity);
		feed.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Down and up at one point with no move is a tap, which must open the row under it.
		feed.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 10, 0));
		settle();
		assertTrue(current instanceof MealDetailsActivity);
	}

	@Test
	public void aMealNeedsADescriptionAndAPhotoAndACommentNeedsText() {
		signIn("13800000000");
		XListView feed = feed();
		click(R.id.ibAdd);
		// Each publish attempt trips one check: first the empty description, then, once text is
		// typed, the missing photo; the add screen stays open both times.
		click(R.id.btnPublish);
		assertEquals("请输入饭范描述", toast());
		type(R.id.etDescribe, "只有字没有图");
		click(R.id.btnPublish);
		assertEquals("饭范图片至少一张", toast());
		assertTrue(current instanceof MealAddActivity);
		// a key other than back is left to the system
		assertFalse(current.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		current.finish();
		settle();
		View lunch = null;
		// Scrolling to position 3 lays out the rows around the lunch meal so it is among the
		// children searched; the loop keeps the last match.
		feed.setSelection(3);
		settle();
		for (int i = 0; i < feed.getChildCount(); i++) {
			TextView content = (TextView) feed.getChildAt(i).findViewById(R.id.tvContent);
			if (content != null && content.getText().toString().startsWith("番茄炒蛋:今天的午饭")) {
				lunch = feed.getChildAt(i);
			}
		}
		lunch.findViewById(R.id.ibComment).performClick();
		settle();
		// The comment input is MainActivity's fragmentOfInput, not part of the row, so its views
		// are reached through that fragment.
		View input = ((MainActivity) current).fragmentOfInput.getView();
		((TextView) input.findViewById(R.id.etContent)).setText("   ");
		assertFalse(input.findViewById(R.id.btnPublish).isEnabled());
		// View.performClick runs the listener even on a disabled view, so the toast shows the
		// listener itself also rejects blank text.
		input.findViewById(R.id.btnPublish).performClick();
		settle();
		assertEquals("评论内容不能为空！", toast());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts the app and opens the 饭范 tab; the feed's list. */
	private XListView feed() {
		launch(BootActivity.class, null);
		click(R.id.tv_start);
		click(R.id.rb_ff);
		// The list is taken from the fragment found by its tag, so it is the 饭范 tab's list and not
		// another view with the same id.
		return (XListView) ((MainActivity) current).getSupportFragmentManager().findFragmentByTag("FRAGMENT_FLAG_MAIN_FF")
				.getView().findViewById(R.id.mListView);
	}

	/** The demo user's meals by month, opened from the feed's title. */
	private ListView months() {
		signIn("13800000000");
		feed();
		click(R.id.tvTitle);
		assertTrue(current instanceof MealDateListActivity);
		// The HeaderListView is the first child of llPersonMeal, and its inner ListView carries
		// the section adapter.
		return ((HeaderListView) ((ViewGroup) current.findViewById(R.id.llPersonMeal)).getChildAt(0)).getListView();
	}

	/**
	 * Scans sections in order and rows within each, returning the first section whose meal text
	 * matches exactly; an unknown text fails the test with the text named.
	 */
	private static int section(MealDateSectionAdapter months, String text) {
		for (int s = 0; s < months.numberOfSections(); s++) {
			for (int r = 0; r < months.numberOfRows(s); r++) {
				if (((MealShow) months.getRowItem(s, r)).getDishesDescribe().equals(text)) {
					return s;
				}
			}
		}
		throw new AssertionError("no meal " + text);
	}

	private static String line(ListView list, int position) {
		// The row is built with a null convert view, so its text comes from the adapter for that
		// position even when the row is off screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvContent)).getText().toString();
	}
}
