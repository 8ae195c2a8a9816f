/*
 * Builds Person objects for two slots and moves their fields to and from preferences, with one
 * entry per field keyed by field name plus person number; person 1's surname, for example, is
 * stored under "textFieldSurname1". save writes every field as a string through PreferenceUtils,
 * and setPersonFromSaveData reads them back with the same keys. Because int fields are stored as
 * decimal text, they parse back on load. isValidate checks only the field names listed in the
 * person, and the two name helpers turn stored sex and blood codes into display labels.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

public class PersonUtils {

	// Person factory
	public static Person build(int personNo) {
		Person person = new Person(personNo);
		if (personNo == 0) {
			person.setField(AppConst.PERSON_FIELD_1);
			person.setKanjiFlg(true); // 漢字入力方式
		} else if (personNo == 1) {
			person.setField(AppConst.PERSON_FIELD_2);
			person.setKanjiFlg(true); // 漢字入力方式
		}
		
		return person;
	}
	
	public static void setPersonFromSaveData(Context context, Person person) {
		
		// The person number is the suffix of every key read below, so it must match the number
		// save used for that person.
		String personStr = String.valueOf(person.getPersonNo());

		Functions.debuglog("setPersonFromSaveData","Person:"+personStr);
		
		String value = "";
		// set data
		if (PreferenceUtils.getString(context,"textFieldSurname"+personStr).equals("")) {
			Functions.debuglog("setPersonFromSaveData","Person0");
			person.Person0(); // デフォルト
		}
		else {
			value = PreferenceUtils.getString(context,"textFieldSurname"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) person.setSurname(value);
			value = PreferenceUtils.getString(context,"textFieldGivenname"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) person.setGivenname(value);

			value = PreferenceUtils.getString(context,"textFieldSurnameKana"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) person.setSurnameKana(value);
			value = PreferenceUtils.getString(context,"textFieldGivennameKana"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) person.setGivennameKana(value);

			// An empty stored birthday or birthtime falls back to the Person default instead of
			// being set as an empty string.
			value = PreferenceUtils.getString(context,"textFieldBirthday"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) {
				if (value.equals("")) value = Person.defaultBirthday;
				person.setBirthday(value);
			}

			value = PreferenceUtils.getString(context,"textFieldBirthtime"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) {
				if (value.equals("")) value = Person.defaultBirthtime;
				person.setBirthtime(value);
			}

			// save stores prefecture codes through String.valueOf, so parseInt turns them back
			// into ints. An empty value is first replaced by the default place written as text.
			value = PreferenceUtils.getString(context,"textFieldBornPref"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) {
				if (value.equals("")) value = String.valueOf(Person.defaultBornPlace);
				person.setBornPref(Integer.parseInt(value));
			}

			value = PreferenceUtils.getString(context,"textFieldNowPref"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) {
				if (value.equals("")) value = String.valueOf(Person.defaultNowPlace);
				person.setNowPref(Integer.parseInt(value));
			}

			// Value Text
			value = PreferenceUtils.getString(context,"textFieldSex"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			// Sex and blood stay strings, so only the empty case is touched: it is replaced by the
			// default, converted with String.valueOf.
			if (value != null) {
				if (value.equals("")) value = String.valueOf(Person.defaultSex);
				person.setSex(value);
			}

			value = PreferenceUtils.getString(context,"textFieldBlood"+personStr);
			Functions.debuglog("setPersonFromSaveData",value);
			if (value != null) {
				if (value.equals("")) value = String.valueOf(Person.defaultBlood);
				person.setBlood(value);
			}

		}
		
		return;
	}
	
	public static boolean save(Context context, Person person) {
		
		// result is never set to false, so the method returns true whatever the preference writes
		// do.
		boolean result = true;

		String value = "";
		String personStr = String.valueOf(person.getPersonNo());

		// surname
		value = person.getSurname();
		if (value != null) 
			PreferenceUtils.saveString(context,"textFieldSurname"+personStr, value);
		value = person.getGivenname();
		if (value != null) 
			PreferenceUtils.saveString(context,"textFieldGivenname"+personStr, value);


		value = person.getSurnameKana();
		if (value != null) 
			PreferenceUtils.saveString(context,"textFieldSurnameKana"+personStr, value);
		value = person.getGivennameKana();
		if (value != null) 
			PreferenceUtils.saveString(context,"textFieldGivennameKana"+personStr, value);


		value = person.getBirthday();
		if (value != null) PreferenceUtils.saveString(context,"textFieldBirthday"+personStr, value);
		value = person.getBirthtime();
		if (value != null) PreferenceUtils.saveString(context,"textFieldBirthtime"+personStr, value);

		// Prefectures are ints, so they are always written, as decimal text that
		// setPersonFromSaveData parses back.
		value = String.valueOf(person.getBornPref());
		PreferenceUtils.saveString(context,"textFieldBornPref"+personStr, value);
		value = String.valueOf(person.getNowPref());
		PreferenceUtils.saveString(context,"textFieldNowPref"+personStr, value);

		// Sex and blood are written without a null check.
		value = person.getSex();
		PreferenceUtils.saveString(context,"textFieldSex"+personStr, value);
		value = person.getBlood();
		PreferenceUtils.saveString(context,"textFieldBlood"+personStr, value);
		
		Functions.debuglog("PersonUtils","SAVE textFieldSurname"+personStr+":"+person.getSurname());
		Functions.debuglog("PersonUtils","SAVE textFieldGivenname"+personStr+":"+person.getGivenname());
		Functions.debuglog("PersonUtils","SAVE textFieldSurnameKana"+personStr+":"+person.getSurnameKana());
		Functions.debuglog("PersonUtils","SAVE textFieldGivennameKana"+personStr+":"+person.getGivennameKana());
		Functions.debuglog("PersonUtils","SAVE textFieldBirthday"+personStr+":"+person.getBirthday());
		Functions.debuglog("PersonUtils","SAVE textFieldBirthtime"+personStr+":"+person.getBirthtime());
		Functions.debuglog("PersonUtils","SAVE textFieldBornPref"+personStr+":"+person.getBornPref());
		Functions.debuglog("PersonUtils","SAVE textFieldNowPref"+personStr+":"+person.getNowPref());
		Functions.debuglog("PersonUtils","SAVE textFieldSex"+personStr+":"+person.getSex());
		Functions.debuglog("PersonUtils","SAVE textFieldBlood"+personStr+":"+person.getBlood());
		
		
		return result;
	}

	
	/**
	 * Walks the person's field names in order and returns false at the first failed check. Names
	 * with empty branches, and names that match no branch, pass. Any exception thrown inside, such
	 * as from a null sex, is caught and also gives false. For example, a sex of "x" matches
	 * neither "m" nor "f", so the method returns false.
	 */
	public static boolean isValidate(Person person) {

		boolean result = false;

		try {
			for (String field : person.getField()) {
				if (field.equals("surname")) {
					if (person.getSurname() == null || person.getSurname().length() == 0) {
						Functions.debuglog("PersonUtils","validate surname error");
						return result;
					}
					// Besides being non-empty, the surname must pass Functions.isZenkaku; the
					// given name below gets the same two checks.
					if (Functions.isZenkaku(person.getSurname()) == false) {
						Functions.debuglog("PersonUtils","validate surname isZenkaku error");
						return result;
					}
				} else if (field.equals("givenname")) {
					if (person.getGivenname() == null || person.getGivenname().length() == 0) {
						Functions.debuglog("PersonUtils","validate givenname error");
						return result;
					}
					if (Functions.isZenkaku(person.getGivenname()) == false) {
						Functions.debuglog("PersonUtils","validate givenname isZenkaku error");
						return result;
					}
				} else if (field.equals("surnameKana")) {
				} else if (field.equals("givennameKana")) {
				} else if (field.equals("birthday")) {
					// The birthday string is judged only by Functions.checkDate.
					if (Functions.checkDate(person.getBirthday()) == false) {
						Functions.debuglog("PersonUtils","validate birthday error");
						return result;
					}
				} else if (field.equals("birthtime")) {
				} else if (field.equals("birthpref")) {
				} else if (field.equals("nowpref")) {
				} else if (field.equals("sex")) {
					if (person.getSex().equals("m") == false &&
							person.getSex().equals("f") == false) {
						Functions.debuglog("PersonUtils","validate sex error");
						return result;
					}
				} else if (field.equals("blood")) {
				}
			}
			result = true;
		} catch (Exception e) {
		}

		return result;
	}
	
	public static String getSexName(String sex) {
		// Any value other than "m" yields the female label, and a null argument throws.
		return (sex.equals("m")) ? "男性" : "女性" ;
	}

	public static String getBloodName(String blood) {
		// Codes "0" to "4" map to labels; any other code returns the empty string.
		String bloodName = "";
		if (blood.equals("0")) bloodName = "不明";
		else if (blood.equals("1")) bloodName = "Ａ型";
		else if (blood.equals("2")) bloodName = "Ｂ型";
		else if (blood.equals("3")) bloodName = "Ｏ型";
		else if (blood.equals("4")) bloodName = "ＡＢ型";
		return bloodName;
	}
	
}
