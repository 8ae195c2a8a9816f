// Stand-in for the Play services exception of that name; Play services can't be had here.
package com.google.android.gms.common;

/**
 * Has no errorCode field, unlike the Play services class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
