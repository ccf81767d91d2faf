/*
 * Drives the app's list widgets the way its screens use them, then checks the rows, header and
 * footer they produce. Each test seeds whatever state it needs, launches a screen and finds its
 * XListView. It then feeds the list item clicks, load-more and refresh gestures, or raw touch
 * events, and reads back positions, counts, heights and paddings. The tests share the launched
 * screen in current and the helpers of AppTestBase. texts flattens a row view into its labels so
 * whole section headers can be compared as one string.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talnodex.ttec.activity.DishSearchActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.person.WealthActivity;
import com.talnodex.ttec.custom.view.EllipsisTextView;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Dishes;

/** XListView and the sectioned list (HeaderListView with a SectionAdapter), as the screens use them. */
public class ViewsTest extends AppTestBase {

	@Test
	public void listRowsCountFromOneBecauseTheRefreshHeaderIsRowZero() {
		// The history is stored per activity class name before launch, so the list opens with
		// exactly these two entries; inputTime 2 marks the second as the newer one.
		ConfigInfo.getInstance().saveSearchKeyword(DishSearchActivity.class.getName(),
				"[{\"keyword\":\"红烧肉\",\"inputTime\":1},{\"keyword\":\"豆腐\",\"inputTime\":2}]");
		launch(DishSearchActivity.class, null);
		XListView history = current.findViewById(R.id.lv_history);

		// below the header: 豆腐 (the newest) at 1, 红烧肉 at 2
		focus(R.id.etSearch); // the first focus a device gives
		// Position 2 is the older entry: row 0 is the refresh header and the newer entry sits at
		// 1. The same number is passed as position and id.
		history.performItemClick(history.getChildAt(2), 2, 2);
		settle();

		assertEquals("红烧肉", text(R.id.etSearch));
	}

	@Test
	public void tappingTheFooterLoadsMoreAndPullingDownRefreshes() {
		signIn();
		launch(WealthActivity.class, null);
		XListView list = current.findViewById(R.id.lvDateItem);
		// getCount includes the rows the list adds itself, so later counts are compared with this
		// value instead of a fixed number.
		int firstPage = list.getCount();

		// With this data the second page adds one row; the next request finds nothing, shows
		// no_more_data and hides the footer.
		loadMore(list);
		assertEquals(firstPage + 1, list.getCount());
		loadMore(list);
		assertEquals(current.getString(R.string.no_more_data), toast());
		assertEquals(View.GONE, moreFooter(list).getVisibility());

		// Refreshing drops the extra page, so the count returns to the first page and the footer
		// shows again.
		pullToRefresh(list);
		assertEquals(firstPage, list.getCount());
		assertEquals(View.VISIBLE, moreFooter(list).getVisibility());
	}

	@Test
	public void pullingUpThenDownAndLettingGoClosesHeaderAndFooter() {
		signIn();
		launch(WealthActivity.class, null);
		XListView list = current.findViewById(R.id.lvDateItem);
		// Adapter row 0 is the refresh header container; its first child is the part whose layout
		// height changes while pulling.
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);

		// Down at y 300, a move up to 250 pulls the footer open by padding. A move back to 300
		// then pulls the header open, and both stay open until the finger lifts.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		assertTrue(header.getLayoutParams().height > 0);
		assertTrue(moreFooter(list).getPaddingBottom() > 0);
		// Lifting at the same point and settling runs the reset, which brings header height and
		// footer padding back to zero.
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 300, 0));
		settle();

		assertEquals(0, header.getLayoutParams().height);
		assertEquals(0, moreFooter(list).getPaddingBottom());
	}

	@Test
	public void mealTextEndingInALineBreakIsMeasured() {
		// Built without a screen so that width and density are set by hand: 480 px at 1.5.
		EllipsisTextView content = new EllipsisTextView(RuntimeEnvironment.getApplication());
		content.setScreenWidth(480);
		content.setDensityDpi(1.5f);
		content.setText("好\n");
		// A single character followed by a trailing line break must measure as one line, not as
		// overflowed text.
		assertFalse(content.isOverFlowed());
	}

	@Test
	public void dishTabShowsEachSectionHeaderBeforeItsRows() {
		launch(MainActivity.class, null);
		click(R.id.rb_dish);
		// The sectioned view is found by type anywhere under the decor view; its inner XListView
		// holds the rows.
		XListView list = find(current.getWindow().getDecorView(), HeaderListView.class).getListView();
		ListAdapter rows = list.getAdapter();

		// 0 refresh header, 1 search box, then section 0 (four cuisines, six dishes), then section 1
		assertEquals("[家常菜, 川菜, 粤菜, 甜点烘培]", texts(rows.getView(2, null, list)).toString());
		// Section 0 takes its header at 2 and six dishes at 3 to 8. That puts section 1's header
		// at 9 and its first dish at 10.
		assertEquals("红烧肉", ((Dishes) list.getItemAtPosition(3)).getTitle());
		assertEquals("[主食小吃]", texts(rows.getView(9, null, list)).toString());
		assertEquals("葱油拌面", ((Dishes) list.getItemAtPosition(10)).getTitle());

		// The click goes to the llDishedItem layout inside the row, not to the list. The opened
		// detail screen must carry that dish under the dishes extra.
		rows.getView(10, null, list).findViewById(R.id.llDishedItem).performClick();
		settle();
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals("葱油拌面", ((Dishes) current.getIntent().getSerializableExtra("dishes")).getTitle());
	}

	/**
	 * Walks the tree depth first in child order, taking the text of each TextView it reaches.
	 * Leaves of other kinds add nothing, and a single TextView yields a one-element list.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(text(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
