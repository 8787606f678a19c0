/*
 * Starts an OpenVPN client session. The config comes either from a cached file, whose path is
 * built from ServerListLoader's data and cache directory names plus the server address, or from a
 * ConfigLoadTask that fetches it in the background. connectWithConfig reads an optional login and
 * password from args, replaces the previous shutdown hook and then runs the session. The fields
 * vpnClient, shutdownHook and loadTask are shared by connect, cancel and the hook, so cancel only
 * affects the most recent task and client.
 */
package com.calletro.ocvpn;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class VpnConfigLauncher {

    /**
     * The stream is opened here and closed by readStream, even if reading fails.
     */
    public static String readFile(String path) throws IOException {
        return readStream(new FileInputStream(path));
    }

    private static String readStream(InputStream stream) throws IOException {
        try {
            // InputStreamReader with no charset decodes the bytes in the platform default charset.
            Reader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            // The loop copies up to 4096 chars at a time and stops once read returns -1 at end of
            // stream.
            for (int size; (size = reader.read(buffer, 0, buffer.length)) > 0; )
                builder.append(buffer, 0, size);
            return builder.toString();
        } finally {
            stream.close();
        }
    }

    public void cancel() {
        // cancel(true) may interrupt the task's thread if it is already running.
        if (loadTask != null) loadTask.cancel(true);
        if (vpnClient != null) vpnClient.stop();
    }

    public void connect(OpenVpnService vpnService, MainActivity activity, String[] args, VpnServer server) throws IOException, OpenVpnClient.ConfigException, OpenVpnClient.ClientException {
        if (args.length >= 0) {
            if (server.address != null)
                connectWithConfig(vpnService, activity, args, readFile(ServerListLoader.dataDir + ServerListLoader.cacheDirName + server.address));
            else {
                // Along this path, connection exceptions are only printed inside the task and
                // never reach the caller.
                loadTask = new ConfigLoadTask(vpnService, activity, args, server);
                loadTask.execute("");
            }
        }
    }

    OpenVpnClient vpnClient;
    Thread shutdownHook;

    public void connectWithConfig(OpenVpnService vpnService, MainActivity activity, String[] args, String clientConfig) throws IOException, OpenVpnClient.ConfigException, OpenVpnClient.ClientException {
        if (args.length >= 0) {
            // Login, password
            String login = "", password = "";
            // args[0] is not used here; with fewer than three elements, both login and password
            // stay empty.
            if (args.length >= 3) {
                login = args[1];
                password = args[2];
            }

            // Run OpenVPN client
            vpnClient = new OpenVpnClient(vpnService, activity, clientConfig, login, password);

            // Shutdown hook, one per launcher: it stops the current session and waits for its thread
            // to leave the engine.
            if (shutdownHook != null) Runtime.getRuntime().removeShutdownHook(shutdownHook);
            // The hook reads the vpnClient field when it runs, so it stops whichever client was
            // assigned last.
            Runtime.getRuntime().addShutdownHook(shutdownHook = new Thread() {
                public void run() {
                    vpnClient.stop();
                    try {
                        vpnClient.sessionThread.join();
                    } catch (InterruptedException e) {

                    }
                }
            });

            // Both calls run on the caller's thread, which is the AsyncTask's background thread
            // when reached through ConfigLoadTask.
            vpnClient.connect();
            vpnClient.runSession();
        } else {
            System.err.println("OpenVPN Java client");
            System.err.println("Usage: java Client <client.ovpn> [username] [password]");
            System.exit(2);
        }
    }

    ConfigLoadTask loadTask;

    class ConfigLoadTask extends AsyncTask<String, Object, Boolean> {
        VpnServer profile;
        OpenVpnService service;
        String[] args;
        MainActivity activity;

        public ConfigLoadTask(OpenVpnService service, MainActivity activity, String[] args, VpnServer profile) {
            this.profile = profile;
            this.service = service;
            this.args = args;
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return connectInBackground(params);
        }

        protected Boolean connectInBackground(String... params) {

            // If fetchConfig returns null, no connection is attempted.
            String clientConfig = ServerListLoader.fetchConfig(profile);
            if (clientConfig != null) {
                try {
                    connectWithConfig(service, activity, args, clientConfig);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OpenVpnClient.ConfigException e) {
                    e.printStackTrace();
                } catch (OpenVpnClient.ClientException e) {
                    e.printStackTrace();
                }
            }
            // Returns true whether or not the connection succeeded or an exception was caught.
            return true;
        }
    }
}
