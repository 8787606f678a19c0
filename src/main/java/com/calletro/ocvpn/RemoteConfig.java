/*
 * Loads network ids and secrets from a bundled asset into static fields that BannerManager reads,
 * so loadRemoteConfig must run before loadBanners. The asset holds gzip-compressed Base64 text of
 * one flat JSON object whose short keys each map to one field. Keys absent from the object leave
 * their field unchanged.
 */
package com.calletro.ocvpn;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class RemoteConfig
{
	public static String admobUnitId;
	public static String baiduAppKey;
	public static String tapjoyAppId;
	public static String tapjoySecret;
	public static String tapjoyCurrencyId;
	public static String inmobiAppId;

	public static String startAppId;
	public static String startAppSecret;
	public static String fallbackBannerId;
	public static String primaryBannerId;
	
	public static void loadRemoteConfig(Context context)
	{
		String path = "";
		path += "u";
		path += "S";
		path +="B";
		try
		{
			// The asset name is built one character at a time; GzipReader unzips the stream to
			// text, which is then Base64-decoded into JSON.
			InputStream is = context.getAssets().open(path);
			String encoded = GzipReader.readGzipText(is);
			String jsData = new String(Base64.decode(encoded, Base64.DEFAULT));

			JsonReader reader = new JsonReader(new StringReader(jsData));
			reader.beginObject();
			while (reader.hasNext())
			{
				String key = reader.nextName();
				if (key.equals("a"))
					admobUnitId = reader.nextString();
				else if (key.equals("t"))
					tapjoyAppId = reader.nextString();
				else if (key.equals("i"))
					inmobiAppId = reader.nextString();
				else if (key.equals("g"))
				{
					primaryBannerId = reader.nextString();
				}
				else if (key.equals("g1"))
				{
					fallbackBannerId = reader.nextString();
				}
				else if (key.equals("t1"))
					tapjoySecret = reader.nextString();
				else if (key.equals("t2"))
					tapjoyCurrencyId = reader.nextString();
				else if (key.equals("s"))
					startAppId = reader.nextString();
				else if (key.equals("s1"))
					startAppSecret = reader.nextString();
				else if (key.equals("b"))
					baiduAppKey = reader.nextString();
			}
			reader.endObject();
			reader.close();

			// builds under another package name use the "g1" value
			if (!context.getApplicationInfo().packageName.contains("ocvpn"))
			{
				primaryBannerId = fallbackBannerId;
			}
		}
		catch (IOException e)
		{
			// A read or parse error is only logged; fields not yet set stay null and the
			// package-name swap is skipped.
			Log.d("Ocvpn", "ERROR: io when atig");
			e.printStackTrace();
		}
	}
}
