package com.calletro.ocvpn;

/**
 * Request codes 121–125 and error codes 1220–1222 never overlap.
 */
public class RequestCodes
{
	public static int requestPurchase = 121;
	public static int requestRestore = 122;
	public static int requestSubscribe = 123;
	public static int requestRefresh = 124;
	public static int requestOffers = 125;
	public static int errorNotFound = 1220;
	public static int errorRetry = 1221;
	public static int errorTimeout = 1222;
}
