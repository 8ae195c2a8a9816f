/*
 * Static holders for the device id and token, shared by the whole process; both stay null until
 * code such as UserUtils.setDeviceID sets them.
 */
package jp.ne.telronor.apps.kagu;

public class User {
	public static String device_id;
	public static String device_token;
}
