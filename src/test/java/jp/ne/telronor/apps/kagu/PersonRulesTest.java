/*
 * Covers two things in PersonUtils. First, the validation that accepts or refuses a person's
 * names, sex and birthday. Second, the save and load round trip of all ten person fields through
 * preferences whose keys end in the person number. Each validation fault is applied to a fresh
 * valid person, so only one rule is broken at a time. Loading falls back to fixed defaults when
 * the saved surname is empty, and a saved empty field also falls back to its own default.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

/** PersonUtils: validation and the save/load round trip. */
public class PersonRulesTest extends AppTestBase {

	/**
	 * Builds a person that passes validation; every fault case starts from a new one.
	 */
	private static Person valid() {
		Person p = PersonUtils.build(0);
		p.setSurname("山田");
		p.setGivenname("花子");
		p.setBirthday("19850315");
		p.setSex("f");
		return p;
	}

	/**
	 * Joins all ten fields with commas, turning the prefectures into strings, so a whole person
	 * compares as one string.
	 */
	private static String all(Person p) {
		return String.join(",", p.getSurname(), p.getGivenname(), p.getSurnameKana(), p.getGivennameKana(), p.getBirthday(),
				p.getBirthtime(), "" + p.getBornPref(), "" + p.getNowPref(), p.getSex(), p.getBlood());
	}

	/**
	 * Builds person number no and fills it from the values saved under that number.
	 */
	private Person load(int no) {
		Person p = PersonUtils.build(no);
		PersonUtils.setPersonFromSaveData(context, p);
		return p;
	}

	@Test
	public void validationRefusesEmptyHalfWidthBadSexAndBadBirthday() {
		assertTrue(PersonUtils.isValidate(valid()));
		// Full-width Latin letters, hiragana and sex "m" are all accepted.
		Person wide = valid();
		wide.setSurname("ＹＡＭＡＤＡ");
		wide.setGivenname("はなこ");
		wide.setSex("m");
		assertTrue(PersonUtils.isValidate(wide));

		// Refused cases are empty or null names, half-width Latin or katakana, a space or yen sign
		// in a name, any sex but lowercase f or m, and a birthday that is not eight digits. Also
		// refused are an impossible day such as the 30th of February, non-digits and a null field.
		List<Consumer<Person>> faults = List.of(p -> p.setSurname(""), p -> p.setGivenname(""), p -> p.setSurname(null),
				p -> p.setSurname("Yamada"), p -> p.setGivenname("ﾊﾅｺ"), p -> p.setGivenname("花 子"), p -> p.setSurname("山田\u00a5"),
				p -> p.setSex("x"), p -> p.setSex("M"), p -> p.setSex(null),
				p -> p.setBirthday("1985031"), p -> p.setBirthday("198503150"), p -> p.setBirthday(null),
				p -> p.setBirthday("19850230"), p -> p.setBirthday("1985ab15"), p -> p.setField(null));
		for (int i = 0; i < faults.size(); i++) {
			Person p = valid();
			faults.get(i).accept(p);
			// The message holds the index of the failing case.
			assertFalse("fault " + i, PersonUtils.isValidate(p));
		}
	}

	@Test
	public void saveAndLoadRoundTripUnderThePersonNumber() {
		Person p = PersonUtils.build(1);
		p.setSurname("佐藤");
		p.setGivenname("太郎");
		p.setSurnameKana("さとう");
		p.setGivennameKana("たろう");
		p.setBirthday("19830704");
		p.setBirthtime("0905");
		p.setBornPref(13);
		p.setNowPref(27);
		p.setSex("m");
		p.setBlood("2");
		PersonUtils.save(context, p);
		// Keys are "textField", the field name and the person number, with prefectures saved as
		// strings.
		assertEquals("佐藤", PreferenceUtils.getString(context, "textFieldSurname1"));
		assertEquals("13", PreferenceUtils.getString(context, "textFieldBornPref1"));
		assertEquals(all(p), all(load(1)));
		// These are the values a person with nothing saved loads with.
		String defaults = ",,,,19800101,9999,99,99,f,9";
		assertEquals(defaults, all(load(0)));

		// without a saved surname nothing else is read
		PreferenceUtils.saveString(context, "textFieldSurname1", "");
		assertEquals(defaults, all(load(1)));
		// empty saved values fall back to the defaults
		PreferenceUtils.saveString(context, "textFieldSurname1", "佐藤");
		for (String key : new String[] {"Birthday", "Birthtime", "BornPref", "NowPref", "Sex", "Blood"}) {
			PreferenceUtils.saveString(context, "textField" + key + "1", "");
		}
		// The names are still read, and each emptied field takes its own default.
		assertEquals("佐藤,太郎,さとう,たろう,19800101,9999,99,99,f,9", all(load(1)));
	}
}
