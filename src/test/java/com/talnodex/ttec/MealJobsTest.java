/*
 * Runs the meal feed's jobs end to end on the demo data: browsing and expanding rows, commenting
 * and replying, deleting comments and meals, the details screen, posting with photos and a
 * location, the month list and the photo pager. Each test opens the feed tab as an account through
 * feed(), then finds meals by the start of their description with index() and row(), which move
 * between meal indexes and list positions using the header count. Popups, toasts and screen
 * changes are read through the shared base helpers after settle(). The location is fed through
 * system properties that postAMeal sets and noPosition clears after every test.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.ttec.activity.BootActivity;
import com.talnodex.ttec.activity.ImagePagerActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealAddActivity;
import com.talnodex.ttec.activity.MealDateListActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.adapter.MealDateSectionAdapter;
import com.talnodex.ttec.custom.view.HeaderListView;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.MealShow;
import com.talnodex.ttec.model.MealShowDetail;

/** The meal ("饭范") jobs, run from the app's start as a user runs them. */
public class MealJobsTest extends AppTestBase {

	@After
	public void noPosition() {
		// Only postAMeal sets these; clearing them after each test keeps a position from reaching
		// tests that run later in the same JVM.
		System.clearProperty("location.province");
		System.clearProperty("location.city");
		System.clearProperty("location.district");
	}

	@Test
	public void browseTheMealFeed() {
		XListView list = feed("13800000000");
		// The first page holds exactly Constants.REQUEST_NUMBER meals.
		assertEquals(Constants.REQUEST_NUMBER, rows(list));

		View banquet = row(list, "周日的一桌家宴");
		TextView seeAll = banquet.findViewById(R.id.tvSeeAll);
		assertEquals(View.VISIBLE, seeAll.getVisibility());
		// The long banquet text shows a see-all link; tapping it relabels the link "收起内容" and
		// lifts the content's line limit to 100.
		seeAll.performClick();
		assertEquals("收起内容", seeAll.getText().toString());
		assertEquals(100, ((TextView) banquet.findViewById(R.id.tvContent)).getMaxLines());

		// The comment toggle opens the row's comment panel, which here lists 10 comments.
		banquet.findViewById(R.id.ibShowComment).performClick();
		assertEquals(View.VISIBLE, banquet.findViewById(R.id.llComments).getVisibility());
		assertEquals(10, ((ListView) banquet.findViewById(R.id.lvComment)).getCount());
		banquet.findViewById(R.id.btnAllComments).performClick();
		settle();
		assertTrue(current instanceof MealDetailsActivity);
		assertEquals("老王", text(R.id.tvUsername));
		close();
		// The row is fetched again after returning from the details screen; its panel was left
		// open, so this second tap closes it.
		banquet = row(list, "周日的一桌家宴");
		banquet.findViewById(R.id.ibShowComment).performClick();
		assertEquals(View.GONE, banquet.findViewById(R.id.llComments).getVisibility());

		// The head photo opens the poster's zone, passing the meal's uid as the long "domainId"
		// extra.
		banquet.findViewById(R.id.civHead).performClick();
		settle();
		assertTrue(current instanceof UserDomainActivity);
		assertEquals(item(list, "周日的一桌家宴").getUid(), current.getIntent().getLongExtra("domainId", 0));
		close();

		// The menu button opens the dish, passing the meal's menu id as "dishesId".
		row(list, "今天的午饭").findViewById(R.id.btnGoMenu).performClick();
		settle();
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals(item(list, "今天的午饭").getMenuId(), current.getIntent().getLongExtra("dishesId", 0));
		close();

		// Selecting the second-last position brings the feed to its end before loading more; the
		// banquet must then appear once, so the next page repeats no first-page meal.
		list.setSelection(list.getCount() - 2);
		settle();
		loadMore(list);
		assertTrue(rows(list) > Constants.REQUEST_NUMBER);
		assertEquals(1, count(list, "周日的一桌家宴"));
	}

	@Test
	public void commentOnAMealAndReplyToAComment() {
		XListView list = feed("13800000000");
		View lunch = row(list, "今天的午饭");
		// The comment button opens MainActivity's shared input rather than the details screen.
		lunch.findViewById(R.id.ibComment).performClick();
		publish("番茄炒蛋我也爱");
		assertEquals("评论成功", toast());
		lunch = row(list, "今天的午饭");
		// A new comment goes first in the row's list, as "<name>: <text>" with a space after the
		// colon, unlike the details screen.
		assertEquals("美食达人: 番茄炒蛋我也爱", comment(lunch, 0).getText().toString());

		ListView comments = lunch.findViewById(R.id.lvComment);
		// The comment is found by exact text; the item click opens its popup, whose reply button
		// turns the input into a reply.
		int byMing = position(comments, "小明: 看起来好好吃！");
		comments.performItemClick(comments.getChildAt(byMing), byMing, byMing);
		tapInPopup(R.id.btnReply);
		assertEquals("回复小明:", input().getHint().toString());
		publish("下次做给你吃");
		assertEquals("评论成功", toast());
		// A reply reads "<replier>回复<target>: <text>" and also lands first.
		assertEquals("美食达人回复小明: 下次做给你吃", comment(row(list, "今天的午饭"), 0).getText().toString());
	}

	@Test
	public void deleteAnOwnComment() {
		XListView list = feed("13800000000");
		// index() counts meals only; the +1 turns it into a list position past the feed's header.
		list.performItemClick(row(list, "今天的午饭"), index(list, "今天的午饭") + 1, 0);
		settle();
		TextView count = current.findViewById(R.id.tvComment);
		// The details screen's tvComment shows the comment count, so it is parsed before and
		// after.
		int before = Integer.parseInt(count.getText().toString());
		click(R.id.tvComment);
		type(R.id.etContent, "先说一句");
		click(R.id.btnPublish);
		assertEquals(before + 1, Integer.parseInt(count.getText().toString()));

		ListView comments = current.findViewById(R.id.lvComment);
		int mine = position(comments, "美食达人:先说一句");
		// performItemClick is given the child view, whose index is the adapter position minus the
		// first visible position.
		comments.performItemClick(comments.getChildAt(mine - comments.getFirstVisiblePosition()), mine, 0);
		tapInPopup(R.id.btnDelete);
		assertEquals(before, Integer.parseInt(count.getText().toString()));
		assertEquals(-1, position(comments, "美食达人:先说一句"));
	}

	@Test
	public void deleteAnOwnMeal() {
		// This account owns the meal deleted here.
		XListView list = feed("13800000001");
		int before = rows(list);
		row(list, "晚饭：蒜蓉西兰花，第17次晒").findViewById(R.id.ibDelete).performClick();
		tapInPopup(R.id.btnDelete);
		assertEquals(before - 1, rows(list));
		assertEquals(-1, index(list, "晚饭：蒜蓉西兰花，第17次晒"));
		// The refresh reloads the feed, so the meal staying absent shows the delete was kept, not
		// only dropped from the list.
		pullToRefresh(list);
		assertEquals(-1, index(list, "晚饭：蒜蓉西兰花，第17次晒"));
	}

	@Test
	public void viewOneMealWithAllItsComments() {
		XListView list = feed("13800000000");
		list.performItemClick(row(list, "周日的一桌家宴"), index(list, "周日的一桌家宴") + 1, 0);
		settle();
		assertTrue(current instanceof MealDetailsActivity);
		assertEquals("老王", text(R.id.tvUsername));
		assertTrue(text(R.id.tvContent).startsWith("周日的一桌家宴"));
		assertEquals(View.VISIBLE, current.findViewById(R.id.btnCircle).getVisibility());
		int all = Integer.parseInt(text(R.id.tvComment));
		// The banquet has at least 24 comments, more than one page.
		assertTrue(all >= 24);
		ListView comments = current.findViewById(R.id.lvComment);
		// The adapter holds two rows besides the comments, so count minus 2 is the comments
		// loaded: one page at first, all of them after scrolling to the end.
		assertEquals(Constants.REQUEST_NUMBER, comments.getAdapter().getCount() - 2);

		scrollToEnd(comments);
		assertEquals(all, comments.getAdapter().getCount() - 2);
	}

	/**
	 * Native graphics give views real sizes, which assertOnScreen needs for heights and positions.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postAMeal() throws IOException {
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "深圳市");
		System.setProperty("location.district", "南山区");
		XListView list = feed("13800000000");
		click(R.id.ibAdd);
		assertTrue(current instanceof MealAddActivity);
		// The location line joins the three properties with spaces.
		assertEquals("广东省 深圳市 南山区", text(R.id.tv_location_text));
		type(R.id.etDescribe, "周末的早午餐");
		settle();
		assertEquals(View.VISIBLE, current.findViewById(R.id.ivDescClear).getVisibility());
		// The photo grid and the publish button must be fully on screen, checked again once photos
		// are added.
		assertOnScreen(R.id.gvImages, R.id.btnPublish);

		addPhoto(R.id.btnTakePhoto);
		answerCamera();
		addPhoto(R.id.btnSeletPhoto);
		answerGallery();
		// Two photos plus the add cell at the grid's end make 3 items.
		assertEquals(3, ((AdapterView<?>) current.findViewById(R.id.gvImages)).getCount());
		assertOnScreen(R.id.gvImages, R.id.btnPublish);

		click(R.id.btnPublish);
		assertEquals("提交成功", toast());
		assertTrue(current instanceof MainActivity);
		pullToRefresh(list);
		assertTrue(current instanceof MainActivity);
		MealShowDetail posted = item(list, "周末的早午餐");
		// The picture field joins the photo names with commas, so splitting gives 2 entries, one
		// per photo.
		assertEquals(2, posted.getPicture().split(",").length);
		assertEquals("广东省 深圳市 南山区", posted.getAddress());
	}

	@Test
	public void seeOnesMealsByMonth() {
		feed("13800000000");
		click(R.id.tvTitle);
		assertTrue(current instanceof MealDateListActivity);
		ListView list = ((HeaderListView) ((ViewGroup) current.findViewById(R.id.llPersonMeal)).getChildAt(0)).getListView();
		MealDateSectionAdapter months = (MealDateSectionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// More than one section means the demo user's meals span several months.
		assertTrue(months.numberOfSections() > 1);
		// Sections run newest first, so section 0 is the current month.
		assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()),
				text(months.getSectionHeaderView(0, null, list), R.id.tvDateView));
		boolean lunchThisMonth = false;
		for (int r = 0; r < months.numberOfRows(0); r++) {
			lunchThisMonth |= ((MealShow) months.getRowItem(0, r)).getDishesDescribe().equals("今天的午饭，番茄炒蛋配米饭");
		}
		assertTrue(lunchThisMonth);

		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tvContent);
			// Rows show "<menu name>:<description>", so the lunch row is matched on the joined
			// text; children without a tvContent are skipped.
			if (content != null && text(content).equals("番茄炒蛋:今天的午饭，番茄炒蛋配米饭")) {
				list.getChildAt(i).performClick();
			}
		}
		settle();
		assertTrue(current instanceof MealDetailsActivity);
		assertEquals("美食达人", text(R.id.tvUsername));
		assertEquals("番茄炒蛋:今天的午饭，番茄炒蛋配米饭", text(R.id.tvContent));
	}

	@Test
	public void viewPhotosFullScreen() {
		XListView list = feed("13800000000");
		AdapterView<?> photos = (AdapterView<?>) row(list, "周日的一桌家宴").findViewById(R.id.gvImages);
		assertEquals(2, photos.getCount());
		// The banquet has 2 photos; tapping the second opens the pager on item 1.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		settle();
		assertTrue(current instanceof ImagePagerActivity);
		ViewPager pager = current.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		settle();
		// Tapping the image inside the pager closes it and returns to the feed.
		pager.getChildAt(0).findViewById(R.id.ivMeal).performClick();
		settle();
		assertTrue(current instanceof MainActivity);
	}

	// ---------------------------------------------------------------- helpers

	/** Signs in (password 123456), starts the app and opens the 饭范 tab; the feed's list. */
	private XListView feed(String mobile) {
		// Signing in comes before the boot screen starts, so the feed opens as that account.
		signIn(mobile);
		launch(BootActivity.class, null);
		click(R.id.tv_start);
		click(R.id.rb_ff);
		return inFragment("FRAGMENT_FLAG_MAIN_FF", R.id.mListView);
	}

	private static MealShowDetail item(ListView list, String text) {
		// index() counts meals from 0, so the header count is added to get the list position.
		return (MealShowDetail) list.getItemAtPosition(index(list, text) + list.getHeaderViewsCount());
	}

	/** The index of the first meal whose text starts so, or -1. */
	private static int index(ListView list, String text) {
		// The loop is bounded by rows(list) and reads each meal past the headers; the match is a
		// prefix, and the first matching meal wins.
		for (int i = 0; i < rows(list); i++) {
			if (((MealShowDetail) list.getItemAtPosition(i + list.getHeaderViewsCount())).getDishesDescribe().startsWith(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same walk as index() but counting every match, which catches a meal loaded twice.
	 */
	private static int count(ListView list, String text) {
		int n = 0;
		for (int i = 0; i < rows(list); i++) {
			if (((MealShowDetail) list.getItemAtPosition(i + list.getHeaderViewsCount())).getDishesDescribe().startsWith(text)) {
				n++;
			}
		}
		return n;
	}

	/** Scrolls the feed to the meal and gives its row as shown. */
	private View row(ListView list, String text) {
		int position = index(list, text) + list.getHeaderViewsCount();
		// setSelection scrolls the position into view; ListView keeps only shown rows as children,
		// so the child index is the position minus the first visible position.
		list.setSelection(position);
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Fails unless each view of the current screen shows with some height, above the window's bottom edge. */
	private void assertOnScreen(int... ids) {
		for (int id : ids) {
			View view = current.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// getLocationInWindow puts the view's top y in at[1]; top plus height must not pass
			// the decor view's height, and a zero height fails too.
			assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= current.getWindow().getDecorView().getHeight());
		}
	}

	private void scrollToEnd(ListView list) {
		// Scrolling to the last position brings the list's end into view so the rest of the rows
		// can be reached.
		list.smoothScrollToPosition(list.getCount() - 1);
		settle();
	}

	/** The comment input shown over MainActivity. */
	private EditText input() {
		// fragmentOfInput is a field of MainActivity, hence the cast on current.
		return ((MainActivity) current).fragmentOfInput.getEtContent();
	}

	private void publish(String text) {
		input().setText(text);
		((MainActivity) current).fragmentOfInput.getView().findViewById(R.id.btnPublish).performClick();
		settle();
	}

	private static TextView comment(View row, int index) {
		ListView comments = row.findViewById(R.id.lvComment);
		// getChildAt counts shown children, so index 0 is the top visible comment.
		return (TextView) comments.getChildAt(index).findViewById(R.id.tvContent);
	}

	/** The position in the list of the row whose text is so, or -1. */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built afresh with a null convert view; rows without a tvContent are
			// skipped, and the match is exact.
			View v = list.getAdapter().getView(i, null, list);
			TextView t = v.findViewById(R.id.tvContent);
			if (t != null && text.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private void addPhoto(int source) {
		AdapterView<?> grid = (AdapterView<?>) current.findViewById(R.id.gvImages);
		// The grid's last child is the add cell; tapping its image opens the source popup, where
		// source picks the camera or the gallery button.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.ivImage).performClick();
		tapInPopup(source);
	}
}
