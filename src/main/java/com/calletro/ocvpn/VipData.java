/*
 * Keeps the user's points and paid-feature expiry times in static fields and persists them as a
 * Base64-wrapped JSON file on external storage. load reads the file back and then asks a remote
 * service for the device's purchase expiry, adopting and saving it only if it is later than the
 * local one. The add*Days setters change memory only, while buyDays saves at once; save and load
 * never write or read the *Active flags.
 */
package com.calletro.ocvpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VipData {
    public static int points;
    public static boolean autoReconnectActive;
    public static long autoReconnectExpire;
    public static boolean autoChangeServerActive;
    public static long autoChangeServerExpire;
    public static boolean autoSortActive;
    public static long autoSortExpire;
    public static long buyExpire;

    /**
     * Set for the duration of save and load and cleared in their finally blocks; both methods are
     * synchronized, so they never overlap.
     */
    static private boolean saving = false;

    public static synchronized boolean save() {
        saving = true;
        File vipFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ocvpn/myVip.dat");
        Environment.getExternalStorageState();
        vipFile.getParentFile().mkdirs();
        try {
            // Plain JSON is written first, then read back below and replaced by its Base64 form,
            // so the file briefly holds unencoded content.
            FileWriter fw = new FileWriter(vipFile);
            JsonWriter jw = new JsonWriter(fw);
            jw.beginObject();
            {
                jw.name("points").value(points);

                jw.name("vipAutoReconnectExpire").value(autoReconnectExpire);
                jw.name("vipAutoChangeServerExpire").value(autoChangeServerExpire);
                jw.name("vipAutoSortExpire").value(autoSortExpire);

                jw.name("vipBuyExpire").value(buyExpire);
            }
            jw.endObject();
            // Closing the JsonWriter also closes the FileWriter, flushing the JSON before it is
            // read back.
            jw.close();

            // The stored file holds the JSON in Base64
            FileUtils.writeByteArrayToFile(vipFile, Base64.encode(FileUtils.readFileToByteArray(vipFile), Base64.DEFAULT));
            fw.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            saving = false;
        }
    }

    public static synchronized boolean load(Context context) {
        File vipFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ocvpn/myVip.dat");
        // A missing or unreadable file leaves all fields untouched and returns false without
        // contacting the server.
        if (!vipFile.exists() || !vipFile.canRead()) return false;
        saving = true;

        try {
            byte[] fileContent = FileUtils.readFileToByteArray(vipFile);
            byte[] decoded = Base64.decode(fileContent, Base64.DEFAULT);

            ByteArrayInputStream ins = new ByteArrayInputStream(decoded);
            JsonReader jr = new JsonReader(new InputStreamReader(ins));

            jr.beginObject();
            {
                while (jr.hasNext()) {
                    String name = jr.nextName();
                    // Each key sets only its own field, so keys absent from the file keep their
                    // current values.
                    if (name.equals("points")) {
                        points = jr.nextInt();
                    } else if (name.equals("vipAutoReconnectExpire")) {
                        autoReconnectExpire = jr.nextLong();
                    } else if (name.equals("vipAutoChangeServerExpire")) {
                        autoChangeServerExpire = jr.nextLong();
                    } else if (name.equals("vipAutoSortExpire")) {
                        autoSortExpire = jr.nextLong();
                    } else if (name.equals("vipBuyExpire")) {
                        buyExpire = jr.nextLong();
                    }
                }
            }
            jr.endObject();
            jr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            saving = false;
        }
        // The remote check starts only after a successful local load; its answer arrives
        // asynchronously and may later raise buyExpire.
        checkRemoteExpire(context);
        return true;
    }

    private static void checkRemoteExpire(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(5, 1000);
        client.setTimeout(40);
        RequestParams params = new RequestParams();

        params.put("androidId", getAndroidId(context));
        client.get("http://vip-api.example/ocvpnmaster/ocvpnexpire", params,
                new AioJsonHandler(new AioJsonHandler.SuccessListener() {
                    @Override
                    public void onSuccess2(JSONObject jsonObject) {
                        try {
                            long expire = jsonObject.getLong("expire");
                            // The remote value can only extend the purchase, never shorten it: a
                            // local expiry of day 10 with a remote day 12 adopts day 12 and saves,
                            // while a remote day 8 is ignored.
                            if (expire > buyExpire) {
                                buyExpire = expire;
                                VipData.save();
                            }
                            Log.d("UserData", "remote expire is " + new Date(expire));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    public static void setPoints(int points) {
        VipData.points = points;
    }


    public static void addAutoReconnectDays(int days) {
        // The long cast avoids int overflow: 30 days is 2,592,000,000 ms, above the int maximum of
        // 2,147,483,647. The new expiry counts from now, replaces any earlier one and is not
        // saved.
        autoReconnectExpire = System.currentTimeMillis() + (long) days * 24 * 3600 * 1000;
        autoReconnectActive = true;
    }

    public static void addAutoChangeServerDays(int days) {
        autoChangeServerExpire = System.currentTimeMillis() + (long) days * 24 * 3600 * 1000;
        autoChangeServerActive = true;
    }

    public static void addAutoSortDays(int days) {
        autoSortExpire = System.currentTimeMillis() + (long) days * 24 * 3600 * 1000;
        autoSortActive = true;
    }

    public static void buyDays(int days) {
        // Extends from the later of now and the current expiry, so buying 5 days with 2 left ends
        // 7 days from now, while an expired purchase restarts from now.
        buyExpire = Math.max(System.currentTimeMillis(), buyExpire) + (long) days * 24 * 3600 * 1000;
        Log.d("Ocvpn", "VIP: buy days " + days + ", valid to " + new Date(buyExpire));
        save();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("app", 0);
    }

    public static String getAndroidId(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("androidId", null);
        // The id is computed once and cached in the private "app" preferences, so later calls
        // return the stored value.
        if (uid == null) {
            TelephonyManager telephonyManager       = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager tm = telephonyManager;
            String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + tm.getDeviceId();
            // Hashes ANDROID_ID concatenated with the telephony device id using MD5 and keeps the
            // first 16 hex characters, which is 64 bits.
            uid = new String(Hex.encodeHex(DigestUtils.md5(androidId))).substring(0, 16);

            prefs.edit().putString("androidId", uid).commit();
        }
        return uid;
    }
}
