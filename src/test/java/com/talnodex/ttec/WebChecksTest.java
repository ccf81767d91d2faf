/*
 * Checks the update prompt raised when MainActivity starts, and how WebActivity's page treats the
 * links it is asked to follow. Update tests publish a release on backend before launch, then
 * inspect the latest dialog, the toast and whether anything was sent out of the app through
 * outside. Link tests load a page and call follow, which returns whether the app took the link
 * itself (true) or left it to the web view (false). After that they check the screen, the extras
 * or the outgoing intent. The page helper launches the activity and first confirms that the URL
 * was loaded.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.talnodex.ttec.activity.HomeSearchActivity;
import com.talnodex.ttec.activity.LoginActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.WebActivity;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.activity.person.UserDomainActivity;
import com.talnodex.ttec.custom.view.DownloadTipsDialog;

public class WebChecksTest extends AppTestBase {

	/**
	 * Any page WebActivity loads will do; the tests only need a loaded web view to send links
	 * through.
	 */
	private static final String PAGE = "http://m.shop.example/foodtime/toview/order";

	@Test
	public void forcedUpdateDeclinedClosesTheApp() {
		// A forced release makes the prompt impossible to cancel, so declining it closes the
		// activity.
		backend.release("2.0.0", true, "必须更新");
		launch(MainActivity.class, null);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(tips).isCancelable());
		tips.findViewById(R.id.btnCancel).performClick();
		assertTrue(current.isFinishing());
	}

	@Test
	public void optionalUpdateDeclinedKeepsTheApp() {
		backend.release("1.1.3", false, "小修小补");
		launch(MainActivity.class, null);
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(tips).isCancelable());
		tips.findViewById(R.id.btnCancel).performClick();
		settle();
		assertFalse(tips.isShowing());
		assertFalse(current.isFinishing());
		// The declined prompt is still the latest dialog, so declining opens no other dialog.
		assertSame(tips, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theNewestVersionIsOfferedNoUpdate() {
		// With no release published, the app offers nothing: a dialog may show, but not the
		// download prompt.
		launch(MainActivity.class, null);
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadTipsDialog);
	}

	@Test
	public void anUpdateNotSignedLikeTheAppIsNotInstalled() {
		// Nothing here sets up the package manager to read the download as this app, so the
		// install is refused with a failure toast and no install intent.
		backend.release("1.2.0", false, "");
		launch(MainActivity.class, null);
		confirm();
		assertEquals("下载失败", toast());
		assertNull(outside);
		assertFalse(current.isFinishing());
	}

	@Test
	public void anUpdateReplacedBeforeItsDownloadReportsTheFailure() {
		backend.release("1.2.0", false, "");
		launch(MainActivity.class, null);
		// Publishing a newer release after the prompt appeared leaves the offered download
		// unavailable, which ends in the same failure.
		backend.release("1.2.1", false, "");
		confirm();
		assertEquals("下载失败", toast());
		assertNull(outside);
	}

	@Test
	public void pageLinksOpenTheCircleAndTheUser() {
		signIn();
		WebView web = page(PAGE);
		// The native link's number becomes the groupId extra of the circle screen.
		assertTrue(follow(web, "native://circleHome:5"));
		assertTrue(current instanceof CircleHomeActivity);
		assertEquals(5, current.getIntent().getLongExtra("groupId", 0));
		// Returning to the page first makes the next link open from the web screen again.
		back();
		assertTrue(follow(web, "native://domain:2"));
		assertTrue(current instanceof UserDomainActivity);
		assertEquals(2, current.getIntent().getLongExtra("domainId", 0));
	}

	@Test
	public void pageLinksDialAndClose() {
		WebView web = page(PAGE);
		// A tel link is taken and handed out of the app as a dial intent carrying the same data.
		assertTrue(follow(web, "tel:4008001234"));
		assertEquals(Intent.ACTION_DIAL, outside.intent.getAction());
		assertEquals("tel:4008001234", outside.intent.getDataString());
		// Ordinary page URLs are left to the web view; a tel link appearing inside a query string
		// does not turn the URL into a dial link.
		assertFalse(follow(web, "http://m.shop.example/foodtime/jsp/market/index.jsp"));
		assertFalse(follow(web, "http://m.shop.example/foodtime/jsp/market/search.jsp?name=tel:4008001234"));
		assertFalse(current.isFinishing());
		// about:close finishes the web screen instead of loading anything.
		follow(web, "about:close");
		assertTrue(current.isFinishing());
	}

	@Test
	public void goodsPageSharesTheGoods() {
		signIn();
		launch(MainActivity.class, null);
		click(R.id.iv_search);
		assertTrue(current instanceof HomeSearchActivity);
		click(R.id.tv_type);
		tapInPopup(R.id.tv_type_goods);
		search(R.id.et_search, "黄油");
		ListView found = list(R.id.lv_circle_list);
		found.performItemClick(found.getChildAt(1), 1, 1);
		settle();
		WebView web = current.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The id is everything after the eight characters of goodsId=, so the loaded URL must end
		// with the id.
		long goods = Long.parseLong(url.substring(url.indexOf("goodsId=") + 8));

		assertTrue(follow(web, "native://share:{\"title\":\"黄油 200g\",\"description\":\"烘焙好黄油\",\"link\":\"" + url
				+ "\",\"imageUrl\":\"\",\"category\":3,\"objectId\":" + goods + "}"));
		withText(popup(), "QQ空间").performClick();
		settle();
		assertEquals("分享成功", toast());
		assertEquals(1, backend.shareCount(3, goods));
	}

	@Test
	public void pageMessagesThroughTheBridgeAreHandledAsLinks() throws Exception {
		signIn();
		WebView web = page(PAGE);
		// The page reaches native code through the JavaScript object registered as NativeBridge.
		// send is called by reflection, as a page would call it, with a link and a callback name.
		Object bridge = shadowOf(web).getJavascriptInterface("NativeBridge");
		Method send = bridge.getClass().getMethod("send", String.class, String.class);
		send.setAccessible(true);
		send.invoke(bridge, "http://m.shop.example/foodtime/jsp/market/index.jsp", "onSent");
		settle();
		// The answer comes back by evaluating the callback with "false" when the link was left to
		// the web view.
		assertEquals("onSent(\"false\")", shadowOf(web).getLastEvaluatedJavascript());
		send.invoke(bridge, "native://domain:2", "onSent");
		settle();
		assertTrue(current instanceof UserDomainActivity);
		assertEquals("onSent(\"true\")", shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void marketOpensNativeLinksOnlyAfterLogin() {
		launch(MainActivity.class, null);
		click(R.id.rb_market);
		WebView web = current.findViewById(R.id.webView);
		// In the market tab a native link needs a session, so the first attempt opens the login
		// screen instead.
		assertTrue(follow(web, "native://domain:2"));
		assertTrue(current instanceof LoginActivity);
		logIn("13800000000", "123456");
		assertTrue(current instanceof MainActivity);

		assertTrue(follow(web, "native://domain:2"));
		assertTrue(current instanceof UserDomainActivity);
		back();
		// Here about:close is taken but does not finish the screen; the web view goes back to the
		// market index page.
		assertTrue(follow(web, "about:close"));
		assertEquals("http://m.market.example/foodtime/jsp/market/index.jsp", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Asserting the loaded URL before returning makes every link test fail early if the page never
	 * started loading.
	 */
	private WebView page(String url) {
		launch(WebActivity.class, new Intent().putExtra("url", url));
		WebView web = current.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		return web;
	}
}
