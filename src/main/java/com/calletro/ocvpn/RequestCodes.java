package com.calletro.ocvpn;

/**
 * Message and request codes 121–125 and VIP option codes 1220–1222 never overlap.
 */
public class RequestCodes
{
	public static int pointsTotal = 121;
	public static int pointsSpent = 122;
	public static int autoSortStatus = 123;
	public static int purchaseRequest = 124;
	public static int nextBanner = 125;
	public static int autoReconnectOption = 1220;
	public static int autoChangeServerOption = 1221;
	public static int autoSortOption = 1222;
}
