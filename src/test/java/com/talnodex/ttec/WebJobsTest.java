/*
 * Runs whole user jobs that cross between native screens and web pages: updating the app, sharing,
 * shopping in the market, orders, refunds, welfare pages, seller and collected goods pages, and
 * the cart. Each test signs in when the job needs it, launches a screen and drives it with clicks,
 * typing and links passed to follow. It checks toasts, backend counters, intents sent out of the
 * app and the URL the current web view loaded last, read through loaded. The helpers at the end
 * prepare the package manager for the update download, tap rows and share targets by their text,
 * and add refund photos by answering the camera or gallery.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.MealDetailsActivity;
import com.talnodex.ttec.activity.RefoundReasonActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleBenefitsDetailActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.BasketActivity;
import com.talnodex.ttec.activity.person.PersonHomeActivity;
import com.talnodex.ttec.activity.person.UserCollectActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.wxapi.WXEntryActivity;

public class WebJobsTest extends AppTestBase {

	/**
	 * Shop page base; the order, refund and seller URLs are built from it so the assertions match
	 * what the screens load.
	 */
	private static final String SHOP = "http://m.shop.example/foodtime/";

	@Test
	public void updateTheApp() {
		backend.release("1.2.0", false, "1.2.0：更快更稳");
		// This must run before launch so that the downloaded archive already reads as this app
		// signed with the same key when the app checks it.
		deviceTakesTheDownloadForThisApp();
		launch(MainActivity.class, null);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本1.2.0", text(tips.findViewById(R.id.tvTitle)));
		assertEquals("1.2.0：更快更稳", text(tips.findViewById(R.id.tvContent)));

		// In this test btnGiveUp is the button that starts the download; a progress dialog
		// follows.
		tips.findViewById(R.id.btnGiveUp).performClick();
		settle();
		Dialog download = ShadowDialog.getLatestDialog();
		ProgressBar bar = download.findViewById(R.id.progressBar);
		// The bar's maximum is the downloaded file's size in bytes, as the length check below
		// shows. Full progress means the whole file arrived.
		assertTrue(bar.getMax() > 1024);
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("开始安装", toast());
		// Installing is handed out of the app as a view intent with the package archive type,
		// pointing at the downloaded file.
		assertEquals(Intent.ACTION_VIEW, outside.intent.getAction());
		assertEquals("application/vnd.android.package-archive", outside.intent.getType());
		assertEquals(bar.getMax(), new File(outside.intent.getData().getPath()).length());
		// After handing off the install, the app finishes its main screen.
		assertTrue(current.isFinishing());
	}

	@Test
	public void shareARecipeAndAMeal() {
		signIn();
		launch(MainActivity.class, null);
		ListView recipes = current.findViewById(R.id.lv_dish);
		recipes.performItemClick(recipes.getChildAt(0), 0, 0);
		settle();
		// The recipe's id comes from the opened screen's dishesId extra. Shares count per
		// category, with 1 for recipes here and 2 for meals below.
		long recipe = current.getIntent().getLongExtra("dishesId", 0);
		click(R.id.ibShare);
		tapOnShareBoard("微信");
		assertEquals("分享成功", toast());
		assertEquals(1, backend.shareCount(1, recipe));

		back();
		ListView meals = current.findViewById(R.id.lv_food);
		// The second meal row is tapped, so its detail screen's id extra is the object counted
		// below.
		meals.performItemClick(meals.getChildAt(1), 1, 1);
		settle();
		assertTrue(current instanceof MealDetailsActivity);
		long meal = current.getIntent().getLongExtra("id", 0);
		click(R.id.tvShare);
		tapOnShareBoard("朋友圈");
		assertEquals("分享成功", toast());
		assertEquals(1, backend.shareCount(2, meal));
	}

	@Test
	public void shopInTheMarketTab() {
		launch(MainActivity.class, null);
		click(R.id.rb_market);
		WebView web = current.findViewById(R.id.webView);
		assertEquals("http://m.market.example/foodtime/jsp/market/index.jsp", shadowOf(web).getLastLoadedUrl());
		// Search pages in the market are left to the web view and need no session.
		assertFalse(follow(web, "http://m.market.example/foodtime/jsp/market/search.jsp?name=黄油"));

		String detail = "http://m.market.example/foodtime/jsp/market/detail.jsp?goodsId=1";
		// A goods detail page needs a session, so the link is taken and opens the login screen.
		assertTrue(follow(web, detail));
		assertTrue(current instanceof LoginActivity);
		logIn("13800000000", "123456");
		assertTrue(current instanceof MainActivity);
		// Logging in reloads the market page exactly once. After that the same detail link is left
		// to the web view.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertFalse(follow(web, detail));
	}

	@Test
	public void showMyOrdersAndGoBackToTheMarket() {
		signIn();
		launch(MainActivity.class, null);
		click(R.id.ib_person);
		assertTrue(current instanceof PersonHomeActivity);
		click(R.id.tvOrders);
		WebView web = current.findViewById(R.id.webView);
		assertEquals(SHOP + "toview/order", loaded());

		// This native link returns to MainActivity with the market tab checked instead of opening
		// a new screen.
		assertTrue(follow(web, "native://backMarketIndex"));
		assertTrue(current instanceof MainActivity);
		assertTrue(((RadioButton) current.findViewById(R.id.rb_market)).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void applyForARefund() throws IOException {
		signIn();
		launch(WebActivity.class, new Intent().putExtra("url", SHOP + "toview/order"));
		WebView web = current.findViewById(R.id.webView);
		// The order JSON feeds the refund screen. price and freight are shown with a currency
		// sign, and notifyUrl is loaded once the refund is submitted.
		String order = "{\"price\":39.9,\"freight\":6.0,\"orderId\":7001,\"id\":1,\"notifyUrl\":\"" + SHOP
				+ "toview/order?refund=7001\"}";
		follow(web, "native://refundBack:" + order);
		assertTrue(current instanceof RefoundReasonActivity);
		assertEquals("￥39.9", text(R.id.tvPrice));
		assertEquals("￥6.0", text(R.id.tvFreight));

		// Submitting checks the reason first and the description second, so each missing field
		// shows its own toast in that order.
		click(R.id.btn_submit);
		assertEquals("请选择退款原因", toast());
		click(R.id.rl_refound_type);
		ListView reasons = (ListView) popup().findViewById(R.id.lv_single_choice);
		assertEquals(5, reasons.getAdapter().getCount());
		// Reasons are picked by position; 1 is the second of the five.
		reasons.performItemClick(null, 1, 1);
		assertEquals("商品质量问题", text(R.id.tv_refound_type));
		click(R.id.btn_submit);
		assertEquals("请输入文字描述", toast());
		type(R.id.et_desc, "蛋壳碎了好几个");

		addPhoto(R.id.btnTakePhoto);
		addPhoto(R.id.btnSeletPhoto);
		// The photo grid always ends with an add cell, so two photos give three cells.
		assertEquals(2 + 1, ((GridView) current.findViewById(R.id.gv_images)).getAdapter().getCount());
		click(R.id.btn_submit);
		assertEquals("提交成功", toast());
		assertTrue(current instanceof WebActivity);
		assertEquals(SHOP + "toview/order?refund=7001", shadowOf(web).getLastLoadedUrl());

		// The same order again is refused by the backend, and the screen stays open for the user.
		follow(web, "native://refundBack:" + order);
		click(R.id.rl_refound_type);
		((ListView) popup().findViewById(R.id.lv_single_choice)).performItemClick(null, 0, 0);
		type(R.id.et_desc, "再退一次");
		click(R.id.btn_submit);
		assertEquals("该订单已申请过退款", toast());
		assertTrue(current instanceof RefoundReasonActivity);
	}

	@Test
	public void weChatCallbackCloses() {
		// The callback screen closes on its own right after launch.
		launch(WXEntryActivity.class, null);
		assertTrue(current.isFinishing());
	}

	@Test
	public void takePartInAWelfare() {
		// signIn takes an account here; the circle named below must be in that account's list, or
		// tapRow fails.
		signIn("13800000002");
		launch(MainActivity.class, null);
		click(R.id.rb_circle);
		tapRow((ListView) current.findViewById(R.id.lv_my_circle), "家常菜研究所");
		assertTrue(current instanceof CircleHomeActivity);
		// The circle id and the activity id both end up in the welfare page URLs checked below.
		long circle = ((Circle) current.getIntent().getSerializableExtra("circle")).getId();
		click(R.id.ll_welfare_content);
		assertTrue(current instanceof CircleBenefitsDetailActivity);
		long activity = current.getIntent().getLongExtra("objectId", 0);

		click(R.id.llWelfare);
		String page = loaded();
		assertTrue(page, page.startsWith("http://m.foodapp.example/foodtime/jsp/market/welfareDetail.jsp?welfareId="));
		// The detail page URL ends with isGroupMaster=0; the join (balance) page carries the same
		// ids without it.
		assertTrue(page, page.endsWith("&activityId=" + activity + "&groupId=" + circle + "&isGroupMaster=0"));
		back();
		click(R.id.btnJoin);
		page = loaded();
		assertTrue(page, page.startsWith("http://m.foodshop.example/foodtime/toview/balance?type=3&welfareId="));
		assertTrue(page, page.endsWith("&activityId=" + activity + "&groupId=" + circle));
	}

	@Test
	public void sellerShopAndCollectedGoodsPages() {
		signIn();
		// The id must be a long, because a long read of an int extra returns the default.
		launch(UserDomainActivity.class, new Intent().putExtra("domainId", 2L));
		assertEquals("阿香的地盘", text(R.id.tv_title));
		click(R.id.ib_sale);
		assertEquals(SHOP + "jsp/market/sellerIndex.jsp?userId=2", loaded());

		launch(UserCollectActivity.class, null);
		click(R.id.rb_goods);
		// The goods list lives in the fragment found by that tag, not in the activity's own views.
		ListView goods = inFragment("FRAGMENT_FLAG_USER_COLLECT_GOODS", R.id.lv_circle_manage_list);
		// Rows 1 and 2 open different goods, so both URLs share the detail prefix but differ.
		goods.getChildAt(1).findViewById(R.id.ll_dish_detail).performClick();
		settle();
		String first = loaded();
		back();
		goods.getChildAt(2).findViewById(R.id.ll_dish_detail).performClick();
		settle();
		String detail = "http://m.market.example/foodtime/jsp/market/detail.jsp?goodsId=";
		assertTrue(first, first.startsWith(detail));
		assertTrue(loaded().startsWith(detail));
		assertFalse(first.equals(loaded()));
	}

	@Test
	public void basketPageCarriesTheSession() {
		signIn();
		launch(BasketActivity.class, null);
		String cart = "http://m.appsite.example/foodtime/toview/shoppingCart";
		assertEquals(cart, loaded());
		// The cart page gets the session through a cookie, set for that URL before loading.
		assertEquals("sessionId=" + ConfigInfo.getInstance().getSessionId(), CookieManager.getInstance().getCookie(cart));
	}

	/** The page the web view of the current screen was told to load last. */
	private String loaded() {
		return shadowOf((WebView) current.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The package manager of the device reads the downloaded file as this app, signed with the installed app's key. */
	private void deviceTakesTheDownloadForThisApp() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String name = RuntimeEnvironment.getApplication().getPackageName();
		// The same Signature is given to the installed package and to the archive, so the two
		// compare equal.
		Signature key = new Signature("3082010a0282010100c0ffee");
		shadowOf(pm).getInternalMutablePackageInfo(name).signatures = new Signature[] { key };
		PackageInfo archive = new PackageInfo();
		archive.packageName = name;
		archive.signatures = new Signature[] { key };
		// The archive info is registered for the path the app saves its download to, under
		// external storage.
		shadowOf(pm).setPackageArchiveInfo(Environment.getExternalStorageDirectory() + "/FTC/app/foodtime.apk", archive);
	}

	private void tapRow(ListView list, String text) {
		// Only the children on screen are searched, and the child index is passed as position and
		// id, which matches the adapter position only while the list starts at row 0.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), i, i);
				settle();
				return;
			}
		}
		// No visible row holds the text, so the test fails naming it.
		throw new AssertionError("no row " + text);
	}

	private void tapOnShareBoard(String target) {
		// The share board is a popup, and its targets are found by their label.
		withText(popup(), target).performClick();
		settle();
	}

	/** Adds a photo to the refund from the camera or the gallery (the photo menu's button), answering as it would. */
	private void addPhoto(int source) throws IOException {
		GridView photos = current.findViewById(R.id.gv_images);
		// The last cell is the add cell; it opens the photo menu.
		int at = photos.getAdapter().getCount() - 1;
		photos.getAdapter().getView(at, null, photos).findViewById(R.id.ivImage).performClick();
		tapInPopup(source);
		// The answer has to match the source chosen: the camera for take-photo, the gallery for
		// everything else.
		if (source == R.id.btnTakePhoto) {
			answerCamera();
		} else {
			answerGallery();
		}
	}
}
