package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.backend.StubBackend;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.person.EditPersonInfoActivity;
import com.talnodex.ttec.activity.person.EditUserDomainActivity;
import com.talnodex.ttec.activity.person.MsgResultActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.activity.person.PersonMenuActivity;
import com.talnodex.ttec.activity.person.UserCollectActivity;
import com.talnodex.ttec.activity.person.UserConcernActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.activity.person.WealthActivity;
import com.talnodex.ttec.activity.person.WealthTipsActivity;

/** The personal centre's jobs of issue 14 (P1, P3, P6-P16, W1-W3), each run from its caller as a user runs it. */
public class PersonJobsTest extends AppTestBase {

	// the seeded users' ids
	private static final long MING = 3, WANG = 4;

	private StubBackend shared;

	/** Deleting, following, collecting and editing change the data: each test gets a freshly seeded backend. */
	@Before
	public void ownBackend() {
		shared = backend;
		useBackend(StubBackend.start(0));
	}

	@After
	public void sharedBackend() {
		backend.stop();
		useBackend(shared);
	}

	private static void useBackend(StubBackend b) {
		backend = b;
		System.setProperty("http.proxyPort", String.valueOf(b.port()));
	}

	private void signInAs(String mobile) {
		launch(LoginActivity.class, null);
		type(R.id.etUsername, mobile);
		type(R.id.etPassword, "123456");
		click(R.id.btnLogin);
	}

	/** Signed in, the personal centre as the home tab's person button opens it. */
	private void openPersonHome(String mobile) {
		signInAs(mobile);
		launch(PersonHomeActivity.class, null);
	}

	private String text(int id) {
		return text(current.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return current.findViewById(id).getVisibility();
	}

	private ListView list(int id) {
		return (ListView) current.findViewById(id);
	}

	/** The list of a tab fragment of the screen on top. */
	private ListView list(String fragmentTag, int id) {
		return (ListView) ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag(fragmentTag).getView()
				.findViewById(id);
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int index) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	private void tap(View row, int id) {
		row.findViewById(id).performClick();
		settle();
	}

	/** Taps the list's "load more" footer. */
	private void loadMore(ListView lv) {
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		((ViewGroup) footer).getChildAt(0).performClick();
		settle();
	}

	/** Taps the right-hand button ("确定", "删除") of the confirmation on top. */
	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGiveUp).performClick();
		settle();
	}

	/** Taps an entry of the popup menu on top. */
	private void tapInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		settle();
	}

	private void back() {
		current.onBackPressed();
		settle();
	}

	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void p1PersonalCentreShowsTheUserAndTheUnreadBadge() {
		signInAs("13800000000");
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);
		assertEquals("美食达人", text(R.id.tvUsername));
		assertEquals("LV3", text(R.id.tvUserLevel));
		assertEquals(View.VISIBLE, visibility(R.id.ivLevel));
		// unread: the welcome message and the two welfare offers to circle masters
		assertEquals(View.VISIBLE, visibility(R.id.tvNoReadNum));
		assertEquals("3", text(R.id.tvNoReadNum));
	}

	/**
	 * The device's media store, which Robolectric lacks: an app of this target SDK hands the camera a file Uri that
	 * the system first offers to the media scanner; a scan that gives no content Uri leaves the file Uri as it is.
	 */
	private static final class MediaStoreStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void p3ChangeTheProfilePhotoWithTheCamera() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		openPersonHome("13800000000");
		click(R.id.civHead);
		assertTrue(current instanceof EditPersonInfoActivity);
		click(R.id.rlHead);
		tapInPopup(R.id.btnTakePhoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outside.intent.getAction());
		jpeg(new File(((Uri) outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(Activity.RESULT_OK, null);

		String photo = ConfigInfo.getInstance().getUserPhoto();
		assertTrue(photo, photo.matches("foodtime/\\d{8}/\\d+\\.jpg"));
		try (InputStream in = new URL("http://m.appsite.example/image/" + photo).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void p6OwnRecipesAreListedAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llMenu);
		assertTrue(current instanceof PersonMenuActivity);
		assertEquals(View.VISIBLE, visibility(R.id.ibAdd));
		ListView menu = list(R.id.lvPersonMenu);
		assertEquals(2, rows(menu));
		assertEquals("红烧肉", text(row(menu, 0), R.id.tv_name));
		assertEquals("番茄炒蛋", text(row(menu, 1), R.id.tv_name));

		tap(row(menu, 0), R.id.iv_del);
		confirm();
		assertEquals(1, rows(menu));
		assertEquals("番茄炒蛋", text(row(menu, 0), R.id.tv_name));
		tap(row(menu, 0), R.id.rl_dish_detail);
		assertTrue(current instanceof MenuDetailActivity);

		back();
		back();
		click(R.id.llMenu);
		assertEquals(1, rows(list(R.id.lvPersonMenu)));
	}

	@Test
	public void p7FollowsUnfollowAndFollowBack() {
		signInAs("13800000000");
		// the user follows 老王 from his zone, so two people are followed: 阿香 (both ways) and 老王
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", WANG));
		click(R.id.cb_focus);
		launch(PersonHomeActivity.class, null);
		click(R.id.llConcern);
		assertTrue(current instanceof UserConcernActivity);
		ListView follows = list(R.id.lv);
		assertEquals(2, rows(follows));
		assertEquals("阿香", text(row(follows, 0), R.id.tv_member_name));
		assertEquals("老王", text(row(follows, 1), R.id.tv_member_name));

		tap(row(follows, 0), R.id.tv_action);
		assertEquals("已取消", toast());
		assertEquals("阿香", text(row(follows, 0), R.id.tv_member_name));
		assertEquals("关注", text(row(follows, 0), R.id.tv_action));
		tap(row(follows, 0), R.id.tv_action);
		assertEquals("已关注", toast());
		assertEquals("取消", text(row(follows, 0), R.id.tv_action));

		tap(row(follows, 1), R.id.rl_user_info);
		assertTrue(current instanceof UserDomainActivity);
		assertEquals("老王的地盘", text(R.id.tv_title));
	}

	@Test
	public void p8CollectedRecipesOpenAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llCollect);
		assertTrue(current instanceof UserCollectActivity);
		ListView dishes = list("FRAGMENT_FLAG_USER_COLLECT_DISH", R.id.lv_circle_manage_list);
		assertEquals(2, rows(dishes));
		assertEquals("麻婆豆腐", text(row(dishes, 0), R.id.tv_name));
		assertEquals("戚风蛋糕", text(row(dishes, 1), R.id.tv_name));

		tap(row(dishes, 0), R.id.rl_dish_detail);
		assertTrue(current instanceof MenuDetailActivity);
		assertEquals("麻婆豆腐", text(R.id.tvTitle));
		back();

		tap(row(dishes, 1), R.id.iv_del);
		confirm();
		assertEquals("删除成功", toast());
		assertEquals(1, rows(dishes));
		back();
		click(R.id.llCollect);
		assertEquals(1, rows(list("FRAGMENT_FLAG_USER_COLLECT_DISH", R.id.lv_circle_manage_list)));
	}

	@Test
	public void p9CollectedGoodsGoToTheCartOpenAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llCollect);
		click(R.id.rb_goods);
		ListView goods = list("FRAGMENT_FLAG_USER_COLLECT_GOODS", R.id.lv_circle_manage_list);
		assertEquals(2, rows(goods));
		assertEquals("黄油 200g", text(row(goods, 0), R.id.tv_name));
		assertEquals("￥39.9", text(row(goods, 1), R.id.tv_price));

		tap(row(goods, 0), R.id.iv_shopping_cart);
		assertEquals("添加到购物车成功", toast());
		tap(row(goods, 1), R.id.ll_dish_detail);
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").matches(".*/foodtime/jsp/market/detail\\.jsp\\?goodsId=\\d+"));
		back();

		click(R.id.tv_del_goods);
		assertEquals("取消", text(R.id.tv_del_goods));
		assertEquals(View.VISIBLE, row(goods, 0).findViewById(R.id.iv_del).getVisibility());
		tap(row(goods, 0), R.id.iv_del);
		confirm();
		assertEquals("删除成功", toast());
		assertEquals(1, rows(goods));
		assertEquals("土鸡蛋 30枚", text(row(goods, 0), R.id.tv_name));
	}

	@Test
	public void p10AUsersZoneAndItsRecipes() {
		signInAs("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", WANG));
		assertEquals("老王的地盘", text(R.id.tv_title));
		assertEquals("这家伙很懒，什么也没留下...", text(R.id.tv_say_content));
		assertEquals("宫保鸡丁", text(R.id.tv_dish_name));
		assertEquals(View.VISIBLE, visibility(R.id.ib_circle));
		assertEquals(View.GONE, visibility(R.id.ib_sale));
		assertEquals(View.GONE, visibility(R.id.tv_modify_domain));

		click(R.id.rl_user_dish);
		assertTrue(current instanceof PersonMenuActivity);
		assertEquals(View.GONE, visibility(R.id.ibAdd));
		ListView menu = list(R.id.lvPersonMenu);
		assertEquals(2, rows(menu));
		assertEquals("宫保鸡丁", text(row(menu, 0), R.id.tv_name));
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.iv_del).getVisibility());
	}

	@Test
	public void p11FollowAndUnfollowFromAZone() {
		signInAs("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", MING));
		CheckBox focus = (CheckBox) current.findViewById(R.id.cb_focus);
		assertEquals("关注", focus.getText().toString());

		click(R.id.cb_focus);
		assertEquals("关注成功", toast());
		assertEquals("取消", focus.getText().toString());
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", MING));
		focus = (CheckBox) current.findViewById(R.id.cb_focus);
		assertTrue(focus.isChecked());

		click(R.id.cb_focus);
		assertEquals("取消关注成功", toast());
		assertEquals("关注", focus.getText().toString());
	}

	@Test
	public void p12EditTheOwnZoneWithAPictureFromTheGallery() throws Exception {
		openPersonHome("13800000000");
		click(R.id.llDomain);
		assertEquals("美食达人的地盘", text(R.id.tv_title));
		click(R.id.tv_modify_domain);
		assertTrue(current instanceof EditUserDomainActivity);
		assertEquals("爱做饭，也爱吃饭", text(R.id.et_desc));

		// the mood box has the focus, as the device gives it to the first text box
		View mood = current.findViewById(R.id.et_desc);
		mood.requestFocus();
		shadowOf(current).setCurrentFocus(mood);
		type(R.id.et_desc, "周末烤蛋糕");
		click(R.id.iv_bg);
		tapInPopup(R.id.btnSeletPhoto);
		assertEquals(Intent.ACTION_PICK, outside.intent.getAction());
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/bg.jpg"));
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, visibility(R.id.ib_del_bg));
		click(R.id.btnSubmit);

		assertEquals("修改成功", toast());
		assertTrue(current instanceof UserDomainActivity);
		assertEquals("周末烤蛋糕", text(R.id.tv_say_content));
		assertTrue(ConfigInfo.getInstance().getUserBg().startsWith("foodtime/"));
	}

	@Test
	public void p13WealthHistoryGoesBackWindowByWindow() {
		openPersonHome("13800000000");
		click(R.id.llWealth);
		assertTrue(current instanceof WealthActivity);
		assertEquals("人民刀", text(R.id.tvTitle));
		ListView days = list(R.id.lvDateItem);
		// the last 20 days: a meal shown an hour ago (2) and two recipes 10 days ago (5 + 5)
		assertEquals(12, total(days));

		loadMore(days);
		// the 20 days before: the registration reward
		assertEquals(22, total(days));
		assertEquals("合计：10刀", text(row(days, rows(days) - 1), R.id.tvTotalScore));

		loadMore(days);
		assertEquals(current.getString(R.string.no_more_data), toast());
	}

	private static int total(ListView days) {
		int sum = 0;
		for (int i = 0; i < rows(days); i++) {
			sum += Integer.parseInt(text(row(days, i), R.id.tvTotalScore).replaceAll("\\D", ""));
		}
		return sum;
	}

	@Test
	public void p14WealthExplanationSavesItsPicture() {
		openPersonHome("13800000002");
		click(R.id.llWealth);
		assertTrue(current instanceof WealthTipsActivity);
		click(R.id.ivImage);
		tapInPopup(R.id.btnSavePic);
		assertEquals("图片保存到" + WealthTipsActivity.PIC_PATH + "zxing.jpg", toast());
		assertTrue(new File(WealthTipsActivity.PIC_PATH, "zxing.jpg").length() > 0);
	}

	@Test
	public void p15ASuggestionIsSentAndTheResultShows() {
		openPersonHome("13800000002");
		click(R.id.llAdvise);
		type(R.id.etContent, "希望菜谱能按口味筛选");
		click(R.id.btnSubmit);
		assertTrue(current instanceof MsgResultActivity);
		assertEquals("食光社", text(R.id.tvTitle));
		assertEquals("发送成功", text(R.id.tvInfo));
		assertEquals("问题努力处理中，结果会发送至系统消息", text(R.id.tvExtraInfo));
		click(R.id.ibClose);
		assertTrue(current instanceof PersonHomeActivity);
	}

	@Test
	public void p16ResultPageShowsTheMessageAndCloses() {
		openPersonHome("13800000002");
		// as the interaction detail opens it after a sign-up
		current.startActivity(new Intent(current, MsgResultActivity.class).putExtra("msg", "报名成功"));
		settle();
		assertTrue(current instanceof MsgResultActivity);
		assertEquals("消息", text(R.id.tvTitle));
		assertEquals("报名成功", text(R.id.tvInfo));
		assertEquals(View.GONE, visibility(R.id.ibBack));
		assertEquals(View.GONE, visibility(R.id.rlMsg));
		click(R.id.ibClose);
		assertTrue(current instanceof PersonHomeActivity);
	}

	@Test
	public void w1w2w3OrdersAddressesAndCartOpenTheirWebPages() {
		openPersonHome("13800000000");
		click(R.id.tvOrders);
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").endsWith("/foodtime/toview/order"));
		back();
		click(R.id.llAddress);
		assertTrue(current.getIntent().getStringExtra("url").endsWith("/foodtime/jsp/user/manageAddress.jsp"));
		back();
		click(R.id.llBasket);
		assertTrue(current.getIntent().getStringExtra("url").endsWith("/foodtime/toview/shoppingCart"));
		back();
		assertTrue(current instanceof PersonHomeActivity);
	}
}
