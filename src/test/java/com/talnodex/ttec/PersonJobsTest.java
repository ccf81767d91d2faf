/*
 * Drives the personal-centre screens through the inherited AppTestBase helpers. Each test signs
 * in, launches or clicks through to a screen and asserts on `current`, the screen the base class
 * holds as the one on top. Seeded users are reached by mobile number for sign-in and by the MING
 * and WANG ids for zone screens. Several tests leave a list and open it again, so that a change is
 * read back from the backend and not from the rows already on screen. Camera and gallery requests
 * are checked on `outside.intent` before answerCamera or answerGallery answers them.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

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

/** The personal centre's jobs, each run from its caller as a user runs it. */
public class PersonJobsTest extends AppTestBase {

	// the seeded users' ids
	private static final long MING = 3, WANG = 4;

	/** Signed in, the personal centre as the home tab's person button opens it. */
	private void openPersonHome(String mobile) {
		// Launches with no intent extras, so the screen has to work from the signed-in session
		// alone.
		signIn(mobile);
		launch(PersonHomeActivity.class, null);
	}

	private int visibility(int id) {
		// Looks the id up on `current` only, so it must belong to the screen now on top; an id
		// that is missing there gives null, and the call then throws NullPointerException.
		return current.findViewById(id).getVisibility();
	}

	@Test
	public void personalCentreShowsTheUserAndTheUnreadBadge() {
		signIn("13800000000");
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
	 * NATIVE graphics mode gives Robolectric real bitmap pixels, which the crop and the later
	 * ImageIO read of the uploaded file need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeTheProfilePhotoWithTheCamera() throws Exception {
		openPersonHome("13800000000");
		click(R.id.civHead);
		assertTrue(current instanceof EditPersonInfoActivity);
		click(R.id.rlHead);
		tapInPopup(R.id.btnTakePhoto);
		// The capture intent is checked before answerCamera replies to it, which shows the flow
		// went out to a camera app and not to the gallery.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outside.intent.getAction());
		answerCamera();

		String photo = ConfigInfo.getInstance().getUserPhoto();
		// The stored photo path is relative: a folder of eight digits and a numeric file name,
		// such as foodtime/12345678/42.jpg. The message argument shows the actual value when the
		// match fails.
		assertTrue(photo, photo.matches("foodtime/\\d{8}/\\d+\\.jpg"));
		// The uploaded file is fetched back over HTTP and decoded, so equal width and height show
		// that the square crop reached the server and not just the screen.
		try (InputStream in = new URL("http://m.appsite.example/image/" + photo).openStream()) {
			BufferedImage picture = ImageIO.read(in);
			assertEquals("the crop's square", picture.getWidth(), picture.getHeight());
		}
	}

	@Test
	public void ownRecipesAreListedAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llMenu);
		assertTrue(current instanceof PersonMenuActivity);
		// The add button is visible because this is the signed-in user's own recipe list; in
		// aUsersZoneAndItsRecipes, reached from someone else's zone, it is gone.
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

		// The two backs leave the detail screen and then the list, returning to the personal
		// centre. Reopening the list rebuilds it, so the single row shows the deletion was stored.
		back();
		back();
		click(R.id.llMenu);
		assertEquals(1, rows(list(R.id.lvPersonMenu)));
	}

	@Test
	public void followsUnfollowAndFollowBack() {
		signIn("13800000000");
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

		// The first row's action toggles the follow. The row stays in the list with its label
		// switched to 关注, so the same row can follow back at once.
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
	public void collectedRecipesOpenAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llCollect);
		assertTrue(current instanceof UserCollectActivity);
		// The recipe tab's list is found inside its fragment by the fragment's tag, because both
		// collection tabs use the same list id, lv_circle_manage_list.
		ListView dishes = inFragment("FRAGMENT_FLAG_USER_COLLECT_DISH", R.id.lv_circle_manage_list);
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
		// Going back and reopening the collection rebuilds the fragment, so the single row left
		// proves the backend kept the deletion.
		back();
		click(R.id.llCollect);
		assertEquals(1, rows(inFragment("FRAGMENT_FLAG_USER_COLLECT_DISH", R.id.lv_circle_manage_list)));
	}

	@Test
	public void collectedGoodsGoToTheCartOpenAndOneIsDeleted() {
		openPersonHome("13800000000");
		click(R.id.llCollect);
		// rb_goods switches to the goods tab, whose fragment has its own tag but the same list id.
		click(R.id.rb_goods);
		ListView goods = inFragment("FRAGMENT_FLAG_USER_COLLECT_GOODS", R.id.lv_circle_manage_list);
		assertEquals(2, rows(goods));
		assertEquals("黄油 200g", text(row(goods, 0), R.id.tv_name));
		assertEquals("￥39.9", text(row(goods, 1), R.id.tv_price));

		tap(row(goods, 0), R.id.iv_shopping_cart);
		assertEquals("添加到购物车成功", toast());
		tap(row(goods, 1), R.id.ll_dish_detail);
		assertTrue(current instanceof WebActivity);
		assertTrue(current.getIntent().getStringExtra("url").matches(".*/foodtime/jsp/market/detail\\.jsp\\?goodsId=\\d+"));
		back();

		// tv_del_goods turns on delete mode: its label becomes 取消 and the rows show their delete
		// icons.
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
	public void aUsersZoneAndItsRecipes() {
		signIn("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", WANG));
		assertEquals("老王的地盘", text(R.id.tv_title));
		assertEquals("这家伙很懒，什么也没留下...", text(R.id.tv_say_content));
		assertEquals("宫保鸡丁", text(R.id.tv_dish_name));
		// Another user's zone shows the circle button but hides the sale button and the modify
		// link; the modify link is what the own-zone test clicks.
		assertEquals(View.VISIBLE, visibility(R.id.ib_circle));
		assertEquals(View.GONE, visibility(R.id.ib_sale));
		assertEquals(View.GONE, visibility(R.id.tv_modify_domain));

		click(R.id.rl_user_dish);
		assertTrue(current instanceof PersonMenuActivity);
		// Reached from someone else's zone, the recipe list hides both the add button and each
		// row's delete icon.
		assertEquals(View.GONE, visibility(R.id.ibAdd));
		ListView menu = list(R.id.lvPersonMenu);
		assertEquals(2, rows(menu));
		assertEquals("宫保鸡丁", text(row(menu, 0), R.id.tv_name));
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.iv_del).getVisibility());
	}

	@Test
	public void followAndUnfollowFromAZone() {
		signIn("13800000000");
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", MING));
		CheckBox focus = current.findViewById(R.id.cb_focus);
		assertEquals("关注", text(focus));

		click(R.id.cb_focus);
		assertEquals("关注成功", toast());
		assertEquals("取消", text(focus));
		// Relaunching builds a new screen, so a checked box proves the follow was stored. `focus`
		// is looked up again because the old reference belongs to the previous screen.
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", MING));
		focus = current.findViewById(R.id.cb_focus);
		assertTrue(focus.isChecked());

		click(R.id.cb_focus);
		assertEquals("取消关注成功", toast());
		assertEquals("关注", text(focus));
	}

	@Test
	public void editTheOwnZoneWithAPictureFromTheGallery() throws Exception {
		openPersonHome("13800000000");
		click(R.id.llDomain);
		assertEquals("美食达人的地盘", text(R.id.tv_title));
		click(R.id.tv_modify_domain);
		assertTrue(current instanceof EditUserDomainActivity);
		assertEquals("爱做饭，也爱吃饭", text(R.id.et_desc));

		// the mood box has the focus, as the device gives it to the first text box
		current.findViewById(R.id.et_desc).requestFocus();
		focus(R.id.et_desc);
		type(R.id.et_desc, "周末烤蛋糕");
		click(R.id.iv_bg);
		tapInPopup(R.id.btnSeletPhoto);
		assertEquals(Intent.ACTION_PICK, outside.intent.getAction());
		answerGallery();
		// The background delete button is visible, which shows the picked picture was taken as the
		// background before submit.
		assertEquals(View.VISIBLE, visibility(R.id.ib_del_bg));
		click(R.id.btnSubmit);

		assertEquals("修改成功", toast());
		assertTrue(current instanceof UserDomainActivity);
		assertEquals("周末烤蛋糕", text(R.id.tv_say_content));
		assertTrue(ConfigInfo.getInstance().getUserBg().startsWith("foodtime/"));
	}

	@Test
	public void wealthHistoryGoesBackWindowByWindow() {
		openPersonHome("13800000000");
		click(R.id.llWealth);
		assertTrue(current instanceof WealthActivity);
		assertEquals("人民刀", text(R.id.tvTitle));
		ListView days = list(R.id.lvDateItem);
		// the last 20 days: a meal shown an hour ago (2) and two recipes 10 days ago (5 + 5)
		assertEquals(12, total(days));

		// loadMore pulls in the previous 20-day window. The total rises from 12 to 22, so that
		// window holds 10.
		loadMore(days);
		// the 20 days before: the registration reward
		assertEquals(22, total(days));
		// The last row is the oldest loaded day, and its total is the 10 that the registration
		// reward adds.
		assertEquals("合计：10刀", text(row(days, rows(days) - 1), R.id.tvTotalScore));

		// A third window has no entries, so the screen reports this with a toast instead of adding
		// rows.
		loadMore(days);
		assertEquals(current.getString(R.string.no_more_data), toast());
	}

	private static int total(ListView days) {
		int sum = 0;
		for (int i = 0; i < rows(days); i++) {
			// Strips every non-digit from a row's total label before parsing, so 合计：10刀 counts as
			// 10.
			sum += Integer.parseInt(text(row(days, i), R.id.tvTotalScore).replaceAll("\\D", ""));
		}
		return sum;
	}

	@Test
	public void wealthExplanationSavesItsPicture() {
		// With this number, the same wealth button that opens WealthActivity for 13800000000 lands
		// on WealthTipsActivity, so where the button leads depends on the user.
		openPersonHome("13800000002");
		click(R.id.llWealth);
		assertTrue(current instanceof WealthTipsActivity);
		click(R.id.ivImage);
		tapInPopup(R.id.btnSavePic);
		assertEquals("图片保存到" + WealthTipsActivity.PIC_PATH + "zxing.jpg", toast());
		assertTrue(new File(WealthTipsActivity.PIC_PATH, "zxing.jpg").length() > 0);
	}

	@Test
	public void aSuggestionIsSentAndTheResultShows() {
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
	public void resultPageShowsTheMessageAndCloses() {
		openPersonHome("13800000002");
		// as the interaction detail opens it after a sign-up
		current.startActivity(new Intent(current, MsgResultActivity.class).putExtra("msg", "报名成功"));
		// settle() lets the newly started screen come up and become `current` before it is
		// checked.
		settle();
		assertTrue(current instanceof MsgResultActivity);
		assertEquals("消息", text(R.id.tvTitle));
		assertEquals("报名成功", text(R.id.tvInfo));
		// Opened with a msg extra, the page shows 消息 as its title and hides both the back button
		// and the rlMsg block.
		assertEquals(View.GONE, visibility(R.id.ibBack));
		assertEquals(View.GONE, visibility(R.id.rlMsg));
		click(R.id.ibClose);
		assertTrue(current instanceof PersonHomeActivity);
	}

	@Test
	public void ordersAddressesAndCartOpenTheirWebPages() {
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
