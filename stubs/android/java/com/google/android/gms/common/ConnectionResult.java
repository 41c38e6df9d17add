/*
 * Stand-in for Google Play services' ConnectionResult (device services): the reason a client failed
 * to connect. The stand-in client always connects, so it is never handed one.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
