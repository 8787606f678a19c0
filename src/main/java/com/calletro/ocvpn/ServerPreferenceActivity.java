/*
 * Shows the server options screen: an OK button that acts as back, and a fragment with two pairs
 * of checkboxes, one for server source (remote or local) and one for sort order (line quality or
 * score). Clicking a box sets its partner to the opposite state and copies the local-server and
 * score choices into Defaults.
 */
package com.calletro.ocvpn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class ServerPreferenceActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_preferences_activity);

        Button okButton = (Button) findViewById(R.id.okButton);
        // OK behaves exactly like the back key and closes the screen.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
    }

    /**
     * Expects the server_options_dialog resource to define CheckBoxPreferences under the four keys
     * looked up below; a missing key leaves a null field, and registering its listener then
     * throws.
     */
    public static class ServerPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        CheckBoxPreference remoteServerPref,localServerPref;
        CheckBoxPreference lineQualityPref,scorePref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

                addPreferencesFromResource(R.xml.server_options_dialog);

                remoteServerPref = (CheckBoxPreference) findPreference("useRemoteServer");
                localServerPref = (CheckBoxPreference) findPreference("useLocalServer");

                remoteServerPref.setOnPreferenceClickListener(this);
                localServerPref.setOnPreferenceClickListener(this);

                lineQualityPref = (CheckBoxPreference) findPreference("orderByLineQuality");
                scorePref = (CheckBoxPreference) findPreference("orderByScore");

                lineQualityPref.setOnPreferenceClickListener(this);
                scorePref.setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // each pair of options is kept mutually exclusive
            if(preference.getKey().equals("useLocalServer")){
                // Example: a click that leaves useLocalServer checked unchecks useRemoteServer,
                // and one that leaves it unchecked checks useRemoteServer.
                remoteServerPref.setChecked(localServerPref.isChecked() ? false : true);
            } else if(preference.getKey().equals("useRemoteServer")){
                localServerPref.setChecked(remoteServerPref.isChecked() ? false : true);
            } else if(preference.getKey().equals("orderByScore")){
                lineQualityPref.setChecked(scorePref.isChecked() ? false : true);
            } else if(preference.getKey().equals("orderByLineQuality")){
                scorePref.setChecked(lineQualityPref.isChecked() ? false : true);
            }
            // Defaults mirrors both preferences of the same names, after the pair is adjusted.
            Defaults.orderByScore = scorePref.isChecked();
            Defaults.useLocalServer = localServerPref.isChecked();

            // Returning false leaves the click unconsumed, so normal preference handling
            // continues.
            return false;
        }

        @Override
        public void onPause() {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
            final SharedPreferences.Editor editor = prefs.edit();
            editor.commit();
            super.onPause();
        }
    }
}
