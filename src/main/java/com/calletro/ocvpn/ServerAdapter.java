/*
 * Supplies a list view with VPN servers and tracks which one the user picked. Every added server
 * gets its row built at once and stored in itemViews, which stays index-aligned with the adapter's
 * own items, so getView just returns the prebuilt row. A click or selectNext moves the highlight
 * to that row, restores the previous one and reports the chosen server to the activity, which must
 * be set through setActivity first.
 */
package com.calletro.ocvpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener {
    /**
     * Maps lower-case country codes to flag drawables, keeping only codes that have a drawable
     * named "flag_" plus the code; locales sharing a country just overwrite the same entry.
     */
    final Map<String, Integer> flagIds = new HashMap<String, Integer>();
    private MainActivity activity;

    View selectedView;
    final List<View> itemViews = new ArrayList<View>();
    int selectedIndex;
    /**
     * Counts rows built since the last clear and supplies the one-based label, so the third server
     * added shows "# 3".
     */
    int itemCount;
    LayoutInflater inflater;

    public ServerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);

        for (Locale locale : Locale.getAvailableLocales()) {
            String langCode = locale.getCountry().toLowerCase(Locale.getDefault());
            int resId = getContext().getResources().getIdentifier("flag_" + langCode, "drawable", context.getApplicationInfo().packageName);
            if (resId != 0) flagIds.put(langCode, resId);
        }
    }

    private int flagResId(String langCode) {
        final Integer resId = flagIds.get(langCode);

        // Codes with no flag, including null, fall back to the flag_eu drawable.
        return (resId != null ? resId : R.drawable.flag_eu);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each position already owns its inflated row; position
        // must be below itemViews.size().
        return itemViews.get(position);
    }

    @Override
    public void addAll(Object[] servers) {
        addServers((VpnServer[]) servers);
    }

    @Override
    public void add(Object vpnServer) {
        addServer((VpnServer) vpnServer);
    }

    public void addServer(VpnServer server) {
        super.add(server);
        addItemView(server);
    }

    private void addItemView(VpnServer server) {
        View itemView = inflater.inflate(R.layout.ovpn_server_item_layout, null);

        ImageView flagView = (ImageView) itemView.findViewById(R.id.imageView1);
        flagView.setImageResource(flagResId(server.countryCode));
        TextView fqdnView = (TextView) itemView.findViewById(R.id.textView1);
        fqdnView.setText(server.name);
        TextView numberView = (TextView) itemView.findViewById(R.id.serverNumber);
        numberView.setText("# " + (itemCount + 1));

        TextView countryView = (TextView) itemView.findViewById(R.id.countryView);
        countryView.setText(countryName(server));

        itemViews.add(itemView);
        itemCount++;
    }

    private String countryName(VpnServer server) {
        String name = "";
        Locale locale;
        try {
            // The Locale constructor throws NullPointerException for a null country code, which
            // yields an empty name here; getDisplayCountry reads only the country part.
            locale = new Locale("unknown", server.countryCode);
        } catch (Exception e) {
            return name;
        }
        if (locale != null) name = locale.getDisplayCountry();
        return name;
    }

    @Override
    public void addAll(Collection collection) {
        // Items go to the base adapter first and rows are built in the same order, which keeps
        // both lists aligned.
        super.addAll(collection);
        for (VpnServer vpnServer : (Collection<VpnServer>) collection) {
            addItemView(vpnServer);
        }
    }

    public void addServers(VpnServer... servers) {
        super.addAll(servers);
        for (VpnServer vpnServer : servers) {
            addItemView(vpnServer);
        }
    }

    @Override
    public void clear() {
        // Both lists and the row counter are reset together, so numbering restarts at "# 1".
        super.clear();
        itemViews.clear();
        itemCount = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        updateSelection();

        activity.setSelectedServer((VpnServer) getItem(position));
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    private void updateSelection() {
        if (selectedView != null) {
            // The previously highlighted row gets the normal card background and its number text
            // recoloured.
            selectedView.setBackgroundResource(R.drawable.card_bg_play);
            ((TextView) selectedView.findViewById(R.id.serverNumber)).setTextColor(0xFF33B5E5);
        }

        selectedView = itemViews.get(selectedIndex);
        selectedView.setBackgroundResource(R.drawable.btn_green_customized);
        ((TextView) selectedView.findViewById(R.id.serverNumber)).setTextColor(2130968590);
    }

    public int selectNext() {
        selectedIndex++;
        // Wraps to the first row: with three rows at index 2, the increment gives 3, which resets
        // to 0.
        if (selectedIndex >= itemViews.size()) {
            selectedIndex = 0;
        }
        updateSelection();

        activity.setSelectedServer((VpnServer) getItem(selectedIndex));
        return selectedIndex;
    }
}
