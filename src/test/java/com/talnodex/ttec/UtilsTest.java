/*
 * Checks the helpers that the screen tests rest on: the signed login body, mobile number matching,
 * the month-start and wealth-window times, filling beans from JSON, reading a reply in its
 * declared charset, and compressing a photo for upload. Each test calls a helper directly with
 * inputs it builds; only the charset test opens a real local HTTP server.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import cn.talnodex.fowlbreed.network.HttpResponse;
import cn.talnodex.fowlbreed.network.withlogin.impl.JSONObjResolver;

import com.norrero.imageutil.PhotoCompressUtil;
import com.sun.net.httpserver.HttpServer;
import com.talnodex.ttec.custom.model.LoginVo;
import com.talnodex.ttec.model.DishesDetail;
import com.talnodex.ttec.model.WealthItem;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.JSONUtil;

/** The rules in CommonUtils, JSONUtil, PhotoCompressUtil and the reply reader that the jobs rest on. */
public class UtilsTest extends AppTestBase {

	@Test
	public void signedBodyCarriesTheStoredSession() throws Exception {
		// The session id is saved first and is not passed to LoginVo, so toJsonObject has to read
		// it from ConfigInfo when it builds the body.
		ConfigInfo.getInstance().saveSessionId("s-42");

		JSONObject body = new LoginVo("13800000000", "123456", "http://m.service.example/foodtime/user/login")
				.toJsonObject();

		assertEquals("s-42", body.getString("sessionId"));
		assertEquals("13800000000", body.getString("mobile"));
		assertEquals("123456", body.getString("passWord"));
	}

	@Test
	public void onlyMainlandMobileNumbersMatch() {
		assertTrue(CommonUtils.phoneNumMatcher("13912345678"));
		// The second number differs from the first only in its second digit, 2 instead of 3, and
		// that is enough to fail the match.
		assertFalse(CommonUtils.phoneNumMatcher("12912345678"));
	}

	@Test
	public void monthStartIsMidnightOfItsFirstDay() {
		// The last second of a month's last day still maps back to midnight of that month's first
		// day, in the default time zone.
		long march = CommonUtils.getStartMouthByDate(new GregorianCalendar(2024, Calendar.MARCH, 31, 23, 59, 59).getTime());

		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis(), march);
	}

	@Test
	public void wealthWindowEndsAtTheComingMidnightAndSpansTwentyDays() {
		long now = System.currentTimeMillis();
		long end = CommonUtils.getEndTime();

		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(end);
		// No calendar field is negative, so a zero sum means the end time falls exactly on a
		// midnight.
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) + at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		// One millisecond before the end is still today, so the end is the coming midnight and not
		// a later one.
		at.setTimeInMillis(end - 1);
		assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// Twenty days are 20 × 24 × 3600 × 1000 = 1,728,000,000 milliseconds.
		assertEquals(20L * 24 * 3600 * 1000, CommonUtils.getInterval(20));
	}

	@Test
	public void jsonFillsTypedFieldsAlsoOfSuperclassesAndNestedLists() throws Exception {
		JSONObject day = new JSONObject("{\"timeStr\":\"2024-03-01\",\"wealthList\":"
				+ "[{\"motion\":3,\"motionDollar\":\"5\",\"motionName\":\"发布菜谱\",\"timeStr\":\"10:00\",\"other\":1}]}");
		// The extra key other has no matching field and must not stop the fill. motionDollar
		// arrives as the string "5" and comes out as the Integer 5.
		List<WealthItem> items = JSONUtil.toBeans(day.getJSONArray("wealthList"), WealthItem.class);
		assertEquals(1, items.size());
		assertEquals(Integer.valueOf(3), items.get(0).getMotion());
		assertEquals(Integer.valueOf(5), items.get(0).getMotionDollar());
		assertEquals("发布菜谱", items.get(0).getMotionName());

		DishesDetail detail = JSONUtil.toBean(new JSONObject(
				"{\"id\":7,\"title\":\"番茄炒蛋\",\"favour\":1,\"tips\":null,\"majorIngrList\":[]}"), DishesDetail.class);
		assertEquals(7L, detail.getId());
		assertEquals("番茄炒蛋", detail.getTitle());
		assertEquals(1, detail.getFavour());
		assertNull(detail.getTips());
		// an id beyond 2^53 sent as a string keeps every digit
		assertEquals(9007199254740993L, JSONUtil.toBean(new JSONObject("{\"id\":\"9007199254740993\"}"), DishesDetail.class).getId());
	}

	@Test
	public void aReplyIsReadInTheCharsetThatItsContentTypeNames() throws Throwable {
		// Port 0 lets the system pick a free port, which is read back from getAddress() to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is encoded in GBK and the header names GBK. The Chinese text therefore
			// comes back intact only if the resolver decodes with the charset the header names,
			// not with a fixed one such as UTF-8.
			byte[] body = "{\"desc\":\"番茄炒蛋\"}".getBytes("GBK");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=GBK");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			HttpResponse reply = new HttpResponse((HttpURLConnection) url.openConnection(Proxy.NO_PROXY));
			JSONObject json = (JSONObject) new JSONObjResolver().handleResponse(null, reply,
					RuntimeEnvironment.getApplication(), JSONObject.class);
			assertEquals("番茄炒蛋", json.getString("desc"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * NATIVE graphics mode gives real bitmap encoding and decoding, so the JPEG written here and
	 * the bytes returned are real images.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadBytesAreAJpegWithinTheMaximumSize() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "photo.jpg");
		Bitmap big = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			big.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}

		// The 900×600 source comes back 200 wide with its aspect ratio kept: 600 × 200 / 900 =
		// 133.3, which truncates to 133.
		byte[] bytes = PhotoCompressUtil.getBitmapUploadBytes(app, Uri.fromFile(photo), app.getContentResolver(), 200, 90);

		// 0xFF 0xD8 is the JPEG start-of-image marker, so the returned bytes are JPEG-encoded.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		assertEquals(200, bounds.outWidth);
		assertEquals(133, bounds.outHeight);
	}
}
