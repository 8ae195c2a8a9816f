/*
 * Holds shared constants, plus one mutable version string that other code assigns at run time.
 */
package jp.ne.telronor.apps.kagu;

public class AppConst {
	// Read from the package on first start (MainView).
	public static String APP_VERSION = "";
	// Billing public key: none is held here.
	public static final String PUBLIC_KEY = "";

	// Fields checked for person 0 and person 1.
	public static final String[] PERSON_FIELD_1 = {"surname", "givenname", "birthday", "sex"};
	/**
	 * This array holds the same four keys as PERSON_FIELD_1, so both persons are described alike.
	 */
	public static final String[] PERSON_FIELD_2 = {"surname", "givenname", "birthday", "sex"};
}
