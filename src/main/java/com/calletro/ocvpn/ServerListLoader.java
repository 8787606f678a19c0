/*
 * Builds a shared list of VPN servers and hands it to a callback. It gets the list either by
 * scraping an HTML host table from a mirror page or by parsing a gzip-compressed CSV list, fetched
 * over the network or read from a local cache. start stores the activity, callback and data
 * directory in static fields, then runs MirrorTask or ListLoadTask, and a failing MirrorTask falls
 * back to a new ListLoadTask. Both tasks fill the static serverItems list off the main thread, and
 * on success sortAndDeliver shuffles or sorts it before calling the callback. The CSV path writes
 * each server's config file at once, while the mirror path leaves addresses null until a
 * background ConfigDownloadThread downloads and writes the configs.
 */
package com.calletro.ocvpn;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * All state here is static and shared by every task and thread, so start must run before any task:
 * the tasks read dataDir, activity and callback from these fields.
 */
public class ServerListLoader {

    // vpngate mirror protocol
    static ConfigDownloadThread downloadThread;
    /**
     * Walks its snapshot of servers in order, downloads each config through fetchConfig, writes it
     * as mir_<name>.ovpn in the cache directory and puts that file name in the server's address.
     * The snapshot holds the same VpnServer objects as serverItems, so the new addresses show up
     * there too; servers whose fetch fails keep a null address.
     */
    public static class ConfigDownloadThread extends Thread {
        /**
         * Set by fetchMirrors before a new load and checked only before each server, so a download
         * already under way still finishes and writes its file.
         */
        public volatile boolean stopped = false;
        // taken when the thread is made, before the list is sorted, shuffled or cleared again
        final List<VpnServer> items = new ArrayList<VpnServer>(serverItems);

        @Override
        public void run() {
            String config;
            for (int i=0; i < items.size(); i++) {
                if (stopped) {
                    break;
                }

                VpnServer item;
                synchronized (serverItems) {
                    item = items.get(i);
                }

                // fetchConfig resolves against currentMirrorUrl as it is at this moment, so it
                // uses whichever mirror fetchHosts picked last; a null result leaves the item
                // untouched.
                config = fetchConfig(item);

                StringBuilder sb = new StringBuilder();
                if (config != null) {
                    sb.delete(0, sb.length());
                    sb.append("mir_").append(item.name).append(".ovpn");

                    // dataDir ends with a slash and cacheDirName is joined to it by plain
                    // concatenation, giving the per-server config directory.
                    File dir = new File(ServerListLoader.dataDir + cacheDirName);
                    File f = new File(dir, sb.toString());
                    // The name comes from scraped page text, so a name whose path segments climb
                    // above the cache directory is skipped, and that item keeps a null address.
                    if (!isInsideDir(dir, f)) {
                        continue;
                    }
                    try {
                        // FileUtils.write creates any missing parent directories and writes with
                        // the default charset.
                        FileUtils.write(f, config);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // address holds only the file name relative to the cache directory, not a full
                    // path; loadList follows the same convention.
                    item.address = sb.toString();
                }
            }
        }
    }

    /**
     * Scrapes the server list from mirror pages on a background thread and, on success, starts a
     * ConfigDownloadThread. Every failure hands over to a new ListLoadTask and reports false, so
     * this task's own delivery does nothing and only the fallback task delivers.
     */
    public static class MirrorTask extends AsyncTask<URL, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(URL... params) {
            return fetchMirrors(params);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Boolean result) {
            deliver(result);
        }

        /**
         * Runs on the main thread because AsyncTask calls onPostExecute there; sortAndDeliver
         * ignores false or null.
         */
        protected void deliver(Boolean result) {
            Log.d("Ocvpn", "MirrorConnTask onPostExecute finish");
            sortAndDeliver(result);
        }

        /**
         * Fills mirrorUrls only on first use, with a fixed first entry followed by each line of a
         * sites.txt addressed relative to remoteListUrl; later calls reuse the list as it stands.
         * It then stops any running config download, clears serverItems and scrapes hosts.
         */
        protected Boolean fetchMirrors(URL... params) {
            BufferedReader in;

            try {
                // Once the fixed entry is added the list is no longer empty, so sites.txt is read
                // at most once per process, even if that read throws.
                if (mirrorUrls.isEmpty()) {
                    mirrorUrls.add("http://www.vpngate.net/en/");

                    // get dynamic sites
                    String sitesUrl = remoteListUrl + "/../sites.txt";
                    URL url = new URL(sitesUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;

                    // read the sites.txt, one mirror url per line
                    try {
                        while ((inputLine = in.readLine()) != null) {
                            // Lines are added as they are, so a blank line becomes an entry that
                            // fails to parse as a URL in fetchHosts, which then moves on to the
                            // next mirror.
                            mirrorUrls.add(inputLine);
                        }
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                }

                // The old thread stops before its next server; it loops over its own snapshot, so
                // the clear below does not disturb it.
                if (downloadThread != null) {
                    downloadThread.stopped = true;
                }

                // load host list from mirrors
                serverItems.clear();
                boolean ok = fetchHosts();
                if (ok) {
                    // fetch real configuration
                    downloadThread = new ConfigDownloadThread();
                    downloadThread.start();
                } else {
                    fallBackToRemote();
                    return false;
                }
            } catch (MalformedURLException e) {
                // Every failure, including runtime errors from parsing, switches to the CSV
                // loader, and the false result makes this task's delivery a no-op.
                e.printStackTrace();
                fallBackToRemote();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                fallBackToRemote();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                fallBackToRemote();
                return false;
            }
            // true only means hosts were scraped; configs arrive later, so the delivered servers
            // have a null address until the thread writes their files.
            return true;
        }

        /**
         * Tries mirrors in list order until one page yields a parsed host table, and returns false
         * once every mirror has failed. Each try clears serverItems first, so a partial list from
         * a failed page is discarded.
         */
        private boolean fetchHosts() {
            Elements hosts;
            Element hostsTable;
            boolean ok = false;
            int idx = 0;
            int tryCount = 0;
            while (!ok) {
                // idx counts mirrors consumed, not tries. With two mirrors and a remembered URL
                // the tries are: the remembered URL, mirrorUrls[0], mirrorUrls[1]; after that idx
                // is 2 and the loop ends.
                if (idx >= mirrorUrls.size()) {
                    break;
                }
                // the first try reuses the last mirror if there is one, later tries move to the next
                if (tryCount != 0 || currentMirrorUrl == null) {
                    currentMirrorUrl = mirrorUrls.get(idx);
                    idx++;
                }

                tryCount++;
                Log.d("Ocvpn", "MIRROR FETCH TRY start idx: " + idx);
                try {
                    serverItems.clear();
                    // Jsoup fetches and parses the page with a 60-second timeout; HTTP and network
                    // errors surface as IOException and move on to the next mirror.
                    Document doc = Jsoup.parse(new URL(currentMirrorUrl), 60000);
                    hosts = doc.getElementsByAttributeValue("id", "vg_hosts_table_id");
                    hostsTable = null;
                    // Takes the first matching table with more than eight child nodes. If none
                    // qualifies, the last match is used; with no match at all hostsTable stays
                    // null, and the call below throws and fails this try.
                    for (int i = 0; i < hosts.size(); i++) {
                        hostsTable = hosts.get(i);
                        if (hostsTable.childNodeSize() > 8) {
                            break;
                        }
                    }

                    // header rows are skipped below
                    Element row;
                    Element link;
                    String header;
                    String mirrorConfigUrl;
                    // Cells are read by position: 0 flag, 1 host and IP spans, 3 score, 6 config
                    // link, 9 users. A row with fewer cells throws and aborts the whole mirror.
                    ListIterator<Element> rows = hostsTable.getElementsByTag("tr").listIterator();
                    while (rows.hasNext()) {
                        row = rows.next();
                        Elements links = row.child(6).getElementsByTag("a");    // openvpn column
                        if (links == null || links.isEmpty()) { // something wrong..
                            continue;
                        }
                        link = links.get(0);
                        mirrorConfigUrl = link.attr("href");
                        if (!row.child(0).className().contains("header")) { // header
                            String imgSrc = row.child(0).getElementsByTag("img").first().attr("src"); // flag
                            // The country code is the text between the last slash and the last
                            // dot, e.g. a src of flags/JP.png gives JP.
                            String country = imgSrc.substring(imgSrc.lastIndexOf("/") + 1, imgSrc.lastIndexOf("."));
                            String hostName, ip;
                            ip = "eu";  // used when no span is found
                            Elements nodes = row.child(1).getElementsByTag("span");    // host name, ip
                            // Keeps the first span whose text looks like a dotted IPv4 address; if
                            // none matches, ip ends up as the last span's text.
                            for (Element node : nodes) {
                                hostName = node.text();
                                ip = hostName;
                                if (hostName.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                                    break;
                                }
                            }
                            // Separators are stripped before parsing, e.g. "1,234.5 Mbps" becomes
                            // "12345 Mbps", and the part before the first space, 12345, is the
                            // score. Text without a space makes substring throw and fails this
                            // mirror.
                            header = row.child(3).getElementsByTag("b").first().text().replace(".", "").replace(",", "");
                            header = header.trim();
                            hostName = header.substring(0, header.indexOf(" "));
                            int score = Integer.valueOf(hostName);
                            // Jsoup joins the text of all spans in the cell with spaces, so more
                            // than one span makes Integer.valueOf throw.
                            header = row.child(9).getElementsByTag("span").text().replace(".", "").replace(",", ""); // users
                            header = header.trim(); // users
                            int users = Integer.valueOf(header);

                            VpnServer item = new VpnServer();
                            // load and users are the fields sortAndDeliver orders by, choosing
                            // between them through Defaults.orderByScore.
                            item.load = score;
                            item.countryCode = country.toLowerCase(Locale.getDefault());
                            item.name = ip;
                            item.users = users;
                            item.address = null;    // got address after fetch actual config
                            // fetchConfig resolves configUrl against currentMirrorUrl, so a
                            // relative href works.
                            item.configUrl = mirrorConfigUrl;

                            serverItems.add(item);
                        } // for -> header
                    }

                    // A table holding only header rows still counts as success, with an empty
                    // list.
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                    Log.d("Ocvpn", "MIRROR FETCH TRY ERROR: idx" + idx);
                    e.printStackTrace();
                } catch (Exception e) {
                    ok = false;
                    Log.d("Ocvpn", "MIRROR FETCH TRY ERROR: idx" + idx);
                    e.printStackTrace();
                }
            }
            return ok;
        }

        /**
         * Starts a fresh ListLoadTask, which honours the fromCache flag set by start and delivers
         * its own result.
         */
        public void fallBackToRemote() {
            Log.e("Ocvpn", "MIRROR ERROR: switch to remote backup now");
            new ListLoadTask().execute();
        }
    }

    // remote loader
    public static class ListLoadTask extends AsyncTask<URL, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(URL... params) {
            // Returns true once the CSV text parses, even if no row produced a server.
            return loadList(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliver(result);
        }

        protected void deliver(Boolean result) {
            sortAndDeliver(result);
        }

        /**
         * Returns the cached CSV text. When no cache file exists yet, it first unpacks the gzip
         * asset bundled with the app into that file. Returns null on any I/O error.
         */
        private String readCache() {
            String text = null;
            File cacheFile;
            try {
                cacheFile = new File(dataDir + cacheFileName);
                if (!cacheFile.exists()) {
                    Log.d("Ocvpn", "COPY cache from internal");
                    InputStream fis = activity.getAssets().open("asc.dat");
                    text = GzipReader.readGzipText(fis);
                    // Writing the unpacked text means later calls read the plain file instead of
                    // unpacking again.
                    FileUtils.write(cacheFile, text);
                }
                else {
                    text = FileUtils.readFileToString(cacheFile);
                }
            } catch (IOException e) {
                Log.d("Ocvpn", "IOException when fetch list cache");
                e.printStackTrace();
                text = null;
            }
            return text;
        }

        /**
         * Downloads the gzip-compressed list from remoteListUrl with a 20-second connect timeout
         * and a 60-second read timeout; failures while reading fall back to readCache.
         */
        private String fetchRemote() {
            Log.d("Ocvpn", "fetchRemote");
            URL url = null;
            try {
                url = new URL(remoteListUrl);
            } catch (MalformedURLException e1) {
                Log.d("Ocvpn", "MalformedURLException when construct remote srv list url");
                e1.printStackTrace();
            }
            String text = null;
            HttpURLConnection conn = null;
            try {
                // When skipConnect is set, conn stays null, the next call throws, and the generic
                // catch returns the cache instead.
                if (!skipConnect) {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(60000);
            } catch (IOException e1) {
                Log.d("Ocvpn", "IOException when connect to get list");
                e1.printStackTrace();
            } catch (Exception e) {
                Log.e("Ocvpn", "Exception when connect to get list");
                e.printStackTrace();
                return readCache();
            }

            try {
                text = GzipReader.readGzipText(conn.getInputStream());
            }catch (IOException e2) {
                Log.d("Ocvpn", "IOException when read serv list conn result");
                e2.printStackTrace();
                return readCache();
            } catch (Exception e) {
                Log.d("Ocvpn", "Exception when read serv list conn result");
                e.printStackTrace();
                return readCache();
            } finally {
                // Runs on every path, including the ones that return the cache.
                conn.disconnect();
            }
            return text;
        }

        /**
         * Gets CSV text from the cache or the network according to fromCache, skips records whose
         * first field starts with * or #, and for each server writes its config to <ip>.ovpn
         * before adding a VpnServer. After a network load, the raw text replaces the cache file.
         */
        protected Boolean loadList(URL... params) {
            String text = null;
            List<File> files = new ArrayList<File>();
            serverItems.clear();

            if (fromCache) {
                text = readCache();
            }
            else {
                text = fetchRemote();
            }
            CSVFormat csv = CSVFormat.DEFAULT;
            List<CSVRecord> rows = null;
            try {
                // A null text from a failed load makes parse throw, so the task returns false and
                // nothing is delivered.
                rows = CSVParser.parse(text, csv).getRecords();
            } catch (Exception e) {
                Log.d("Ocvpn", "Parse serv list error");
                e.printStackTrace();
                return false;
            }

            StringBuilder sb = new StringBuilder();
            int idx = 0;
            for (CSVRecord row : rows) {
                String id = row.get(0).trim();
                if (id.startsWith("*") || id.startsWith("#")) { // header or meta info
                    continue;
                }
                idx++;
                sb.delete(0, sb.length());
                VpnGateItem item = VpnGateItem.parseRow(row);
                sb.append(item.ip).append(".ovpn");
                File dir = new File(dataDir + cacheDirName);
                File f = new File(dir, sb.toString());
                if (!isInsideDir(dir, f)) {
                    continue;
                }

                // The config text carries two placeholder characters: @ becomes the CSV delimiter,
                // a comma for CSVFormat.DEFAULT, and $ becomes a newline, e.g. "a@b$c" turns into
                // "a,b", a newline, then "c".
                String config = item.configText.replace('@', csv.getDelimiter()).replace("$", "\n");
                try {
                    FileUtils.write(f, config);
                } catch (IOException e) {
                    Log.d("Ocvpn", "write serv list cfg file error");
                    e.printStackTrace();
                }

                files.add(f);

                VpnServer server = new VpnServer();
                server.name = item.ip;
                server.countryCode = item.countryShort;
                // speed goes into load and score into users, so the comparators in sortAndDeliver
                // see those values under these names.
                server.load = item.speed;
                server.users = item.score;
                server.address = sb.toString();

                serverItems.add(server);
            }

            try {
                // The cache is rewritten only after a network load that parsed, so text that fails
                // to parse never replaces it.
                if (!fromCache) {
                    FileUtils.write(new File(dataDir + cacheFileName), text);
                }
            } catch (IOException e) {
                Log.d("Ocvpn", "write serv list cache error");
                e.printStackTrace();
            }
            return true;
        }

    }

    /**
     * Defaults.useLocalServer chooses mirror scraping first, with the CSV list as fallback;
     * otherwise the CSV list is loaded directly.
     */
    static public void start(MainActivity activity, ServerRefresher callback, boolean fromCache) {
        ServerListLoader.callback = callback;
        ServerListLoader.fromCache = fromCache;
        Log.d("Ocvpn", "fromCache set to " + fromCache + ", " + ServerListLoader.fromCache);
        ServerListLoader.activity = activity;
        // The trailing slash lets cacheDirName and cacheFileName be appended by plain
        // concatenation.
        ServerListLoader.dataDir = ServerListLoader.activity.getFilesDir().getPath() + "/";

        if (Defaults.useLocalServer) {
            // try connect to mirror first
            new MirrorTask().execute();
        }
        else {
            new ListLoadTask().execute();
        }
    }

    // orders the loaded list (or shuffles it) and hands it to the callback
    public static void sortAndDeliver(Boolean result) {
        // Does nothing on false or null, so a failed load never reaches the callback.
        if (result != null && result) {
            long now = System.currentTimeMillis();
            // Shuffles unless a purchase or an active auto-sort period is still running. For
            // example, with buyExpire in the past, autoSortActive true and autoSortExpire in the
            // future, the condition is false, so the handler is notified and the list is sorted.
            if (VipData.buyExpire < now && (VipData.autoSortExpire < now || !VipData.autoSortActive)) {
                Log.d("Ocvpn", "ZOIBERG: feel bad to select breakfast");
                Collections.shuffle(serverItems);
            }
            else {
                Message msg = new Message();
                msg.what = RequestCodes.autoSortStatus;
                activity.handler.sendMessage(msg);
                if (Defaults.orderByScore) {
                    Collections.sort(serverItems, new VpnServer.LoadComparator());
                }
                else {
                    Collections.sort(serverItems, new VpnServer.UsersComparator());
                }
            }
            // The callback receives serverItems itself, so later loads clear and refill the same
            // list it holds.
            callback.onListLoaded(serverItems);
        }
    }

    /**
     * Compares canonical paths so that .. segments and symlinks are resolved; the appended
     * separator stops a sibling such as /d/cache2/x from matching /d/cache. Returns false when a
     * path cannot be resolved, which makes callers skip the file.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the per-server config directory and everything in it; the cached CSV sits in
     * cacheFileName's own directory and is kept.
     */
    public static void clearCache() {
        File fd = new File(dataDir + cacheDirName);

        if(fd.exists()){
            try {
                FileUtils.deleteDirectory(fd);
            } catch (IOException e) {
                Log.d("Ocvpn", "Clean serv list error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds one CSV record with every column as text, except score and speed, which parseRow
     * converts to ints.
     */
    public static class VpnGateItem {
        String hostName;
        String ip;
        int score;
        String ping;    // not integer, format?  not used.
        int speed;
        String countryLong;
        String countryShort;
        String numVpnSessions;
        String uptime;
        String totalUsers;
        String totalTraffic;
        String logType;
        String operator;    // not used
        String message; // not used
        String configText;

        @Override
        public String toString() {
            return "VPNGateItem [HostName=" + hostName + ", IP=" + ip
                    + ", Score=" + score + ", Ping=" + ping + ", Speed="
                    + speed + ", CountryLong=" + countryLong
                    + ", CountryShort=" + countryShort + ", NumVpnSessions="
                    + numVpnSessions + ", Uptime=" + uptime + ", TotalUsers="
                    + totalUsers + ", TotalTraffic=" + totalTraffic
                    + ", LogType=" + logType + ", Operator=" + operator
                    + ", Message=" + message + "]";
        }

        // parse a row to VPNGateItem
        static public VpnGateItem parseRow(CSVRecord row) {
            VpnGateItem item = new VpnGateItem();
            // "*vpn_servers,HostName,IP,Score,Ping,Speed,CountryLong,"
            // "CountryShort,NumVpnSessions,Uptime,TotalUsers,TotalTraffic,"
            // "LogType,Operator,Message,"
            // "OpenVPN_ConfigData_Base64"
            item.hostName = row.get(0);
            item.ip = row.get(1);
            // Thousands separators are dropped before parsing, e.g. "12,345" becomes 12345; empty
            // or other non-numeric text throws NumberFormatException to the caller.
            item.score = Integer.parseInt(row.get(2).replace(",", ""));
            item.ping = row.get(3);
            item.speed = Integer.parseInt(row.get(4).replace(",", ""));
            item.countryLong = row.get(5);
            item.countryShort = row.get(6).toLowerCase(Locale.getDefault());
            item.numVpnSessions = row.get(7);
            item.uptime = row.get(8);
            item.totalUsers = row.get(9);
            item.totalTraffic = row.get(10);
            item.logType = row.get(11);
            item.operator = row.get(12);
            item.message = row.get(13);
            // A record with fewer than 15 fields makes row.get throw.
            item.configText = row.get(14);
            return item;
        }
    }

    /**
     * Loads the server's detail page, found by resolving configUrl against currentMirrorUrl, and
     * downloads the first link in the contents cell whose href contains ovpn. Returns null when
     * the page, cell or link is missing or any request fails.
     */
    public static String fetchConfig(VpnServer item)  {
        String result = null;
        Document doc;
        try {
            // The timeout is 600000 ms, ten minutes, ten times the timeout used for the host list.
            doc = Jsoup.parse(new URL(new URL(currentMirrorUrl), item.configUrl), 600000);
            Element contents = doc.getElementById("vpngate_inner_contents_td");
            Elements links = contents.getElementsByTag("a");
            String linkHref;
            for (Element link : links) {
                linkHref = link.attr("href");
                // first link to an ovpn file
                if (linkHref != null && linkHref.contains("ovpn")) {
                    URL realUrl = new URL(new URL(currentMirrorUrl), linkHref);
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    try (InputStream fis = realUrl.openStream()) {
                        int len;
                        byte[] bys = new byte[32];
                        while ((len = fis.read(bys, 0, 32)) != -1) {
                            bo.write(bys, 0, len);
                        }
                    }

                    // Bytes are decoded as UTF-8 only after the whole download, so no character is
                    // split across 32-byte chunks.
                    result = new String(bo.toByteArray(), "UTF-8");
                    break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When true, fetchRemote never opens a connection and ends up returning the cache.
     */
    static boolean skipConnect = false;
    /**
     * Set by start; when true, loadList reads only the cache and never rewrites it.
     */
    private static boolean fromCache;
    /**
     * fetchMirrors also derives the sites.txt address from this value.
     */
    static String remoteListUrl = "http://lists.example/csv/iplist.csv";
    public static String dataDir;
    public static String cacheDirName = "vpngate/";
    /**
     * Relative to dataDir, like cacheDirName, but in a separate directory, so clearCache leaves it
     * in place.
     */
    public static String cacheFileName = "vpngate_csv/iplist.csv";
    public static String openVpnBinPath = "C:/Program Files/OpenVPN/bin/";
    static final StringBuilder buffer = new StringBuilder();

    static final String[] hostArray = null;

    static final Map<String, String> attributes = new HashMap<String, String>();
    static final List<VpnServer> serverItems = new ArrayList<VpnServer>();    // dynamic added using plain data, so need sync 4 multi thread.
    /**
     * Filled once by fetchMirrors and never cleared, so the mirror list lasts for the life of the
     * process.
     */
    final static  List<String> mirrorUrls = new ArrayList<String>();  // dynamic load using build-in list
    /**
     * Kept across loads: fetchHosts retries it first, and the download thread resolves links
     * against it, so a new fetchHosts run changes the base its pending downloads use.
     */
    public static String currentMirrorUrl = null;

    // called by main activity
    static MainActivity activity;
    /**
     * Set by start and called only from sortAndDeliver after a successful load.
     */
    private static ServerRefresher callback;
}
