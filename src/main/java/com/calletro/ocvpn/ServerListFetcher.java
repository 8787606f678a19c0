/*
 * Picks, in the background, the address that the server-list loader will use. A fixed remote text
 * file is downloaded, its spaces are stripped and it is split on semicolons. One entry is chosen
 * at random and stored in ServerListLoader.remoteListUrl only if it parses as a URL; any failure
 * leaves the previous value in place.
 */
package com.calletro.ocvpn;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class ServerListFetcher {

    /**
     * The result is always true whatever the fetch outcome; failures are only logged inside
     * fetchRemoteUrl.
     */
    private static class FetchTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            fetchRemoteUrl();
            return true;
        }
    }

    public static void refreshServerList() {
        try {
            // A fresh task is created on every call, because an AsyncTask instance can run only
            // once.
            new FetchTask().execute();
        } catch (Exception e) {
            Log.d("Ocvpn", "update remote server list FAILED");
        }
    }

    private static void fetchRemoteUrl() {

        HttpURLConnection conn = null;
        Log.d("Ocvpn", "update remote server list");
        URL listUrl = null;
        try {
            listUrl = new URL("http://remote-list.example/ocvpn_remote.txt");
        } catch (MalformedURLException e) {
            Log.d("Ocvpn", "FETCH_RT: MalformedURLException when construct remote srv list url");
            e.printStackTrace();
        }
        try {
            conn = (HttpURLConnection) listUrl.openConnection();
            // Allows 20 seconds to connect and 60 seconds between reads before the call fails with
            // a timeout.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(60 * 1000);
        } catch (IOException e) {
            Log.d("Ocvpn", "FETCH_RT: IOException when connect to get remote srv list");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Ocvpn", "FETCH_RT: Exception when connect to get remote srv list");
            e.printStackTrace();
            return;
        }
        try {
            InputStream serverListStream = conn.getInputStream();
            StringBuilder urlBuff = new StringBuilder();
            byte[] smallBuff = new byte[128];
            int len = 0;
            // Reads in 128-byte chunks until end of stream, decoding each chunk with the platform
            // default charset.
            while ((len = serverListStream.read(smallBuff)) != -1) {
                urlBuff.append(new String(smallBuff, 0, len));
            }
            serverListStream.close();

            String remoteUrls = urlBuff.toString().replace(" ", "");
            // For example, "a ; b;c;" becomes "a;b;c;" and then three entries, since split drops
            // trailing empty strings; nextInt(3) then picks index 0, 1 or 2.
            String[] urlArray = remoteUrls.split(";");
            if (urlArray == null || urlArray.length == 0) {
                return;
            }
            int rndIdx = new Random().nextInt(urlArray.length);
            String chosenUrl = urlArray[rndIdx];
            try {
                // The URL object is built only to check its syntax and is then discarded.
                new URL(chosenUrl);
            } catch (MalformedURLException e) {
                Log.d("Ocvpn", "FETCH_RT: MalformedURLException when check remote url");
                e.printStackTrace();
                return;
            }

            ServerListLoader.remoteListUrl = chosenUrl;

            Log.d("Ocvpn", "FETCH_RT: Remote url fetch SUCCESS");
        } catch (IOException e) {
            Log.d("Ocvpn", "FETCH_RT: IOException when read connect list conn result");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Ocvpn", "FETCH_RT: Exception when read connect to get list");
            e.printStackTrace();
        } finally {
            // Releases the connection on every path that reaches this block.
            conn.disconnect();
        }
    }
}
