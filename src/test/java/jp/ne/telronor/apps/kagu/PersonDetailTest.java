/*
 * Checks the person-detail screen opened from a result. A preview of a one-person menu shows a
 * price on each section and cuts the soul text short with "......". A bought two-person reading
 * shows the full text with its --CUT-- markers removed, a second person's image and no price.
 * Result intents come from ReadingTest.reading, and texts are read with ResultViewTest.text.
 */
package jp.ne.telronor.apps.kagu;

import static jp.ne.telronor.apps.kagu.ResultViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class PersonDetailTest extends AppTestBase {

	@Test
	public void detailButtonOpensOneOrTwoPersonDetailWithPricesInPreview() throws Exception {
		saveProfiles();
		ResultView preview = launch(ResultView.class, ReadingTest.reading("kagu001"));
		preview.findViewById(R.id.btn_person_detail).performClick();
		Intent in = next(preview);
		assertEquals(ResultPersonDetailView.class.getName(), in.getComponent().getClassName());
		ResultPersonDetailView one = launch(ResultPersonDetailView.class, in);
		assertEquals("あなたについて", text(one, R.id.header));
		for (int id : new int[] {R.id.text_price1, R.id.text_price2, R.id.text_price3}) assertEquals("価格480円", text(one, id));
		String soul = text(one, R.id.msg_soul);
		// The preview text ends in six dots and stops before a phrase that the full text contains.
		assertTrue(soul, soul.endsWith("......") && !soul.contains("その力を信じることで"));

		// Setting menu_preview_flg to "false" opens the reading as bought rather than as a
		// preview.
		Intent bought = ReadingTest.reading("kagu011").putExtra("menu_preview_flg", "false");
		ResultView full = launch(ResultView.class, bought);
		full.findViewById(R.id.btn_person_detail).performClick();
		ResultPersonDetailView two = launch(ResultPersonDetailView.class, next(full));
		assertEquals("あなたとあの人について", text(two, R.id.header));
		// The full soul text is person1's COM_TEXT_1 from the same result JSON, with every --CUT--
		// marker removed.
		String expected = UranaiAPI.convertFromJson(bought.getStringExtra("menu_result_data")).get("person1").get("COM_TEXT_1");
		assertEquals(expected.replace("--CUT--", ""), text(two, R.id.msg_soul));
		assertNotNull(two.findViewById(R.id.img_person2_soul));
		assertFalse(text(two, R.id.text_price1).startsWith("価格"));
	}
}
