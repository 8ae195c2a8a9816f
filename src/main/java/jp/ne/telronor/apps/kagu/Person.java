/*
 * Holds one person's profile in memory: a person number fixed at construction, a field list for
 * validation, a kanji flag, names and kana, birth date and time, place codes, sex and a blood
 * code. The constructor runs Person0, so a new instance already carries default values instead of
 * nulls. Person0 can be called again to reset a profile to those defaults. Everything else is a
 * plain getter or setter with no checks.
 */
package jp.ne.telronor.apps.kagu;

/**
 * One person's profile. Birthday is "yyyyMMdd", birth time "HHmm" ("99" = unknown), sex "m"/"f",
 * blood a code ("9" = not set). The field list names the fields that PersonUtils.isValidate checks.
 */
public class Person {
	/**
	 * These are public constants, and they are the values that Person0 writes back into a profile.
	 */
	public static final String defaultBirthday = "19800101";
	public static final String defaultBirthtime = "9999";
	public static final int defaultBornPlace = 99;
	public static final int defaultNowPlace = 99;
	public static final String defaultSex = "f";
	public static final String defaultBlood = "9";

	/**
	 * mPersonNo is set only in the constructor and has no setter.
	 */
	private int mPersonNo;
	/**
	 * mField stays null until setField is called. Person0 leaves it unchanged, and it also leaves
	 * mKanjiFlg and mPersonNo unchanged.
	 */
	private String[] mField;
	private boolean mKanjiFlg;
	private String mSurname;
	private String mGivenname;
	private String mSurnameKana;
	private String mGivennameKana;
	private String mBirthday;
	private String mBirthtime;
	private int mBornPref;
	private int mNowPref;
	private String mSex;
	private String mBlood;

	/**
	 * The person number is kept as given, and Person0 then fills every profile value with its
	 * default.
	 */
	public Person(int personNo) {
		mPersonNo = personNo;
		Person0();
	}

	/** Resets the profile values to the defaults. */
	public void Person0() {
		// Names reset to empty strings, not null, so callers can use string methods on them
		// straight after construction or a reset.
		mSurname = "";
		mGivenname = "";
		mSurnameKana = "";
		mGivennameKana = "";
		// Birthday, time, places, sex and blood all go back to the public defaults above.
		mBirthday = defaultBirthday;
		mBirthtime = defaultBirthtime;
		mBornPref = defaultBornPlace;
		mNowPref = defaultNowPlace;
		mSex = defaultSex;
		mBlood = defaultBlood;
	}

	public int getPersonNo() { return mPersonNo; }
	public String[] getField() { return mField; }
	public void setField(String[] field) { mField = field; }
	public void setKanjiFlg(boolean kanjiFlg) { mKanjiFlg = kanjiFlg; }
	public String getSurname() { return mSurname; }
	public void setSurname(String surname) { mSurname = surname; }
	public String getGivenname() { return mGivenname; }
	public void setGivenname(String givenname) { mGivenname = givenname; }
	public String getSurnameKana() { return mSurnameKana; }
	public void setSurnameKana(String surnameKana) { mSurnameKana = surnameKana; }
	public String getGivennameKana() { return mGivennameKana; }
	public void setGivennameKana(String givennameKana) { mGivennameKana = givennameKana; }
	public String getBirthday() { return mBirthday; }
	public void setBirthday(String birthday) { mBirthday = birthday; }
	public String getBirthtime() { return mBirthtime; }
	public void setBirthtime(String birthtime) { mBirthtime = birthtime; }
	public int getBornPref() { return mBornPref; }
	public void setBornPref(int bornPref) { mBornPref = bornPref; }
	public int getNowPref() { return mNowPref; }
	public void setNowPref(int nowPref) { mNowPref = nowPref; }
	public String getSex() { return mSex; }
	public void setSex(String sex) { mSex = sex; }
	public String getBlood() { return mBlood; }
	public void setBlood(String blood) { mBlood = blood; }
	/** The blood code as sent to the server. */
	public String getBloodPostCD() { return mBlood; }
}
