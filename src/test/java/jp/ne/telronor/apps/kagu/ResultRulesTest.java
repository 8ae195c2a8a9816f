/*
 * Checks ResultLayoutUtils' formatting rules on fixed inputs. Dates of the forms y/m/d, y/m, m/d
 * and y are shown or masked according to how many slash parts they have. Values are masked by
 * their shape: YES and NO pass through, numbers get a percentage mask, and anything unrecognised
 * becomes MASKED. getValueLayout picks its layout by the same shapes, and an empty or null value
 * gives no layout.
 */
package jp.ne.telronor.apps.kagu;

import static jp.ne.telronor.apps.kagu.ResultLayoutUtils.displayDate;
import static jp.ne.telronor.apps.kagu.ResultLayoutUtils.getValueLayout;
import static jp.ne.telronor.apps.kagu.ResultLayoutUtils.maskDate;
import static jp.ne.telronor.apps.kagu.ResultLayoutUtils.maskValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

public class ResultRulesTest extends AppTestBase {
	/**
	 * Text shown in place of a value whose shape is not recognised.
	 */
	private static final String MASKED = "有料版では、重要な部分が\n明らかになります";

	@Test
	public void datesAreShownAndMaskedByTheirShape() {
		assertEquals("2031年6月14日頃", displayDate("2031/6/14"));
		assertEquals("2031年6月頃", displayDate("2031/6"));
		assertEquals("9月14日頃", displayDate("9/14"));
		assertEquals("2031年頃", displayDate("2031"));
		// Four parts match no form, so the string is returned unchanged.
		assertEquals("1/2/3/4", displayDate("1/2/3/4"));
		assertEquals("XXXX年XX月XX日頃", maskDate("2031/6/14"));
		assertEquals("XXXX年XX月頃", maskDate("2031/6"));
		assertEquals("XX月XX日頃", maskDate("9/14"));
		// A bare year is masked without the 頃 suffix, unlike its shown form.
		assertEquals("XXXX年", maskDate("2031"));
		assertEquals(MASKED, maskDate("abc"));
		assertEquals("YES", maskValue("YES"));
		assertEquals("NO", maskValue("NO"));
		assertEquals("XX%", maskValue("45"));
		assertEquals("XX月XX日頃", maskValue("9/14"));
		assertEquals(MASKED, maskValue("「自由」と「調和」の関係"));
		// Saturday is coloured blue, Sunday red and other days plain; getTimeText returns the
		// fifth part, or empty when there are only three parts.
		assertEquals("3/15<br>(<font color='#0000ff'>土</font>)", ResultLayoutUtils.getDayText("3/15/土"));
		assertEquals("3/16<br>(<font color='#ff0000'>日</font>)", ResultLayoutUtils.getDayText("3/16/日"));
		assertEquals("3/17<br>(月)", ResultLayoutUtils.getDayText("3/17/月"));
		assertEquals("12:00", ResultLayoutUtils.getTimeText("3/15/土/good/12:00"));
		assertEquals("", ResultLayoutUtils.getTimeText("3/15/土"));
	}

	@Test
	public void valueLayoutIsChosenByTheValueShape() {
		assertNotNull(getValueLayout(context, "YES").findViewById(R.id.image_yesorno));
		assertEquals("45%", ResultViewTest.text(getValueLayout(context, "45"), R.id.value));
		// Markup is stripped, so <b>abc</b> shows as abc.
		assertEquals("abc", ResultViewTest.text(getValueLayout(context, "<b>abc</b>"), R.id.value));
		assertEquals("「自由」と「調和」の関係", ResultViewTest.text(getValueLayout(context, "「自由」と「調和」の関係"), R.id.value));
		View monthDay = getValueLayout(context, "9/14");
		// A month-day value hides the year images, while a bare year hides the month images.
		assertEquals(View.GONE, monthDay.findViewById(R.id.img_year_1).getVisibility());
		assertEquals(View.VISIBLE, monthDay.findViewById(R.id.img_day_1).getVisibility());
		View year = getValueLayout(context, "2031");
		assertEquals(View.VISIBLE, year.findViewById(R.id.img_year_1).getVisibility());
		assertEquals(View.GONE, year.findViewById(R.id.img_month_1).getVisibility());
		assertNull(getValueLayout(context, ""));
		assertNull(getValueLayout(context, null));
	}
}
