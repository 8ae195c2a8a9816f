/*
 * Pins down the rules of the static helpers by calling them directly and checking only their
 * return values, with no screen involved. It covers parsing JSON into a two-level string map,
 * checking six-digit times, building price text, stripping tags, building store redirect links and
 * deciding which menus count as free. Each test stands alone, so they can run in any order.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

public class FunctionsRulesTest extends AppTestBase {

	@Test
	public void convertFromJsonRefusesBadJsonAndReadsAnObjectOfObjects() throws Exception {
		// Each input must throw JSONException, and fail(bad) trips if the call returns instead.
		// This includes a top-level object whose member is a number rather than a nested object.
		for (String bad : new String[] {null, "", "not json", "{\"control\":1}"}) {
			try {
				UranaiAPI.convertFromJson(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
		// The nested number 3 comes back as the string "3", so inner values are turned into
		// strings whatever their JSON type.
		Map<String, Map<String, String>> json = UranaiAPI.convertFromJson("{\"control\":{\"error\":\"0\"},\"body1\":{\"LAYOUT_TYPE\":3,\"VALUE\":\"YES\"}}");
		assertEquals(2, json.size());
		assertEquals("0", json.get("control").get("error"));
		assertEquals("3", json.get("body1").get("LAYOUT_TYPE"));
		assertEquals("YES", json.get("body1").get("VALUE"));
		assertTrue(json.get("body1") instanceof Serializable);
	}

	@Test
	public void checkTimeTakesSixDigitsWith99AsUnknown() {
		// The input must be exactly six digits. A pair of 99 passes as unknown, as in 129999. Hour
		// 24 fails, and so does minute or second 60, as in 126000 and 120060.
		assertTrue(Functions.checkTime("235959"));
		assertTrue(Functions.checkTime("000000"));
		assertTrue(Functions.checkTime("999999"));
		assertTrue(Functions.checkTime("129999"));
		assertFalse(Functions.checkTime(null));
		assertFalse(Functions.checkTime("2359"));
		assertFalse(Functions.checkTime("240000"));
		assertFalse(Functions.checkTime("126000"));
		assertFalse(Functions.checkTime("120060"));
	}

	@Test
	public void priceTagsAndStoreLinks() {
		// Zero gives the free label, and any other amount gives the price text with 円.
		assertEquals("無料", Functions.getPriceText(0));
		assertEquals("価格480円", Functions.getPriceText(480));
		// Every br spelling, whether lower or upper case, self-closing or spaced, becomes CRLF.
		// Bold tags are dropped and their text is kept, and null gives an empty string.
		assertEquals("一行目\r\n二行目\r\n三行目\r\n四行目強調", Functions.tagRePlace("一行目<br>二行目<BR/>三行目<br />四行目<b>強</b><B>調</B>"));
		assertEquals("", Functions.tagRePlace(null));
		// A package id builds the redirect with this app as from_appid and the tag appended. A URL
		// or null in its place gives an empty string.
		assertEquals("http://portal-api.example/api/storeRedirect.html?ua_kind=android&from_appid=jp.ne.telronor.apps.kagu"
				+ "&to_appid=com.example.partnerapp&tag=gentei&ver=1", Functions.getStoreRedirectUrl("com.example.partnerapp", "gentei"));
		assertEquals("", Functions.getStoreRedirectUrl("http://example.com/app", "gentei"));
		assertEquals("", Functions.getStoreRedirectUrl(null, "gentei"));
	}

	@Test
	public void freeMenusAreTheFreeCategoriesAndTheFreeSeries() {
		// Each row holds the menu id, the category id and the expected result. Categories 0, 14,
		// 100, 200 and 300 and the free08/108 entry are free, while categories 1 and 6 are not.
		Object[][] cases = {{"kagu000", 0, true}, {"kagu014", 14, true}, {"kagu100", 100, true}, {"kagu200", 200, true},
				{"kagu300", 300, true}, {"free08", 108, true}, {"kagu001", 1, false}, {"kagu006", 6, false}};
		for (Object[] c : cases) {
			TableMenu menu = new TableMenu();
			menu.setMenuId((String) c[0]);
			menu.setCategoryId((Integer) c[1]);
			// The menu id is the assertion message, so a failure names its case.
			assertEquals(c[0] + "", c[2], Functions.isFree(menu));
		}
	}
}
