/*
 * Builds and wires the main screen. init sets the layout, loads banners, binds the status line,
 * and links a ViewPager to action bar tabs so that swiping and tab taps keep each other in step.
 * The pages are a server list, a VIP page where points buy one-day options, and a purchase page
 * that exists only when useBaidu is false. The activity, action bar, fragments, server adapter and
 * inventory sit in static fields, so the nested static fragments and the static helpers reach the
 * current screen through them, and init must run before any of them is used. Point totals and
 * spend results come back as VipHandler messages, which update VipData, the switches and the
 * points label.
 */
package com.calletro.ocvpn;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsChangeListener;
import com.inapp.billing.iab.util.Inventory;
import com.inapp.billing.iab.util.SkuDetails;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.todddavies.components.progressbar.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for every tab it adds, so one onTabSelected maps tabs to pager pages and
 * shows or hides the connection banner, the stats and the ad views.
 */
public class MainViewBuilder implements ActionBar.TabListener {

    /**
     * Static so the nested static fragments and the static show helpers can reach it; each init
     * call overwrites it with the newest activity's objects.
     */
    static ActionBar actionBar;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    static MainActivity activity;
    static ServerAdapter serverAdapter;
    static ServerListFragment serverFragment;
    static VipFragment vipFragment;
    static BuyFragment buyFragment;
    /**
     * Billing inventory stored by setInventory; BuyFragment reads it when it first becomes
     * visible, and asks the purchase manager to query the SKUs while it is still null.
     */
    static Inventory inventory;
    /**
     * On/off label inside the VIP button, written by VipFragment, so init has to find it before
     * that fragment refreshes its state.
     */
    static TextView vipStatsText;
    View bannerConnView;
    View connectStatsView;

    /**
     * Replaces the activity's content view first, because every findViewById that follows looks in
     * the new layout and would return null before setContentView.
     */
    public void init(final MainActivity activity0) {
        Log.d("Ocvpn", "MAINBUILDER: start");
        activity = activity0;
        activity.setContentView(R.layout.sample_main);
        bannerConnView = activity.findViewById(R.id.bannerConn);
        connectStatsView = activity.findViewById(R.id.connectStats);

        BannerManager bannerManager = new BannerManager(activity0);
        bannerManager.loadBanners();

        // Fills the activity's progress fields so that other code using them gets the views from
        // this layout.
        activity.progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        activity.progressWheel = (ProgressWheel) activity.findViewById(R.id.progressWheel);
        activity.progressWheel.b();
        // Binds StatusDisplay to the connectStats text view, the same view that onTabSelected
        // shows and hides.
        StatusDisplay.init(activity);

        actionBar = activity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pagerAdapter = new PagerAdapter(activity.getSupportFragmentManager());

        pager = (ViewPager) activity.findViewById(R.id.pager);
        // A limit of 3 keeps up to three pages on each side of the current one, so with two or
        // three pages every page stays alive while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);

        // A swipe moves the tab selection, and selecting a tab calls onTabSelected, which moves
        // the pager, so the two stay in step.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // One action bar tab per pager page.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Adding the first tab can select it at once and call onTabSelected, so pager,
            // bannerConnView and connectStatsView must already be set before this loop.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }

        // Tapping the VIP button selects tab 1, the VIP options page.
        RelativeLayout vipButton = (RelativeLayout) activity.findViewById(R.id.vipButton);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVipTab();
            }
        });

        vipStatsText = (TextView) vipButton.findViewById(R.id.vipStatsText);
        ImageButton rateButton = (ImageButton) activity.findViewById(R.id.rateButton);
        // RateDialog is itself the click listener, so a tap is handled entirely by that class.
        rateButton.setOnClickListener(new RateDialog(activity0));
        Log.d("Ocvpn", "MAINBUILDER: done");
    }

    /**
     * Tab 0 shows the connection banner and stats, and every other tab hides them. On those other
     * tabs, the ads are hidden on the purchase tab; anywhere else they are shown again only while
     * no VIP purchase is active, so a VIP user's hidden ads stay hidden. Example: buyExpire in the
     * past and the VIP tab selected make adLayout visible.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
        if (tab == actionBar.getTabAt(0)) {
            bannerConnView.setVisibility(View.VISIBLE);
            connectStatsView.setVisibility(View.VISIBLE);
        } else {
            bannerConnView.setVisibility(View.GONE);
            connectStatsView.setVisibility(View.GONE);
            // When useBaidu is set there are only two tabs, and the short-circuit means
            // getTabAt(2) is never asked for.
            if (!activity.useBaidu && tab == actionBar.getTabAt(2)) {
                activity.adLayout.setVisibility(View.GONE);
            } else if (VipData.buyExpire < System.currentTimeMillis()) {
                activity.adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Forwards to the registered server fragment, whose view must already exist, because
     * refreshServers uses the shared adapter and the refresh button made in onCreateView.
     */
    public void updateServers(Collection<? extends VpnServer> servers) {
        serverFragment.refreshServers(servers);
    }

    /**
     * Delegates to the server fragment, which moves the adapter's selection and scrolls the list
     * to it.
     */
    public void selectNextServer() {
        serverFragment.scrollToNextServer();
    }

    /**
     * Only stores the inventory and does not call loadItems; the purchase page fills its rows from
     * it the next time it becomes visible without having loaded them.
     */
    public void setInventory(Inventory inventory) {
        MainViewBuilder.inventory = inventory;
    }

    /**
     * Inner class, not static, because it reads activity.useBaidu and the string resources through
     * the outer builder.
     */
    public class PagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its manager holds no fragment for the
         * position. The static fields hand back the existing instance, so the adapter and the
         * static helpers refer to the same fragment. Positions outside 0 to 2 return null, and
         * getCount keeps requests within that range.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d("Ocvpn", "GETITEM: get getItem " + position);
            Fragment res = null;
            if (position == 0) {
                if (serverFragment == null) {
                    serverFragment = new ServerListFragment();
                }
                Log.d("Ocvpn", "Fragment get ServerListFragment");

                res = serverFragment;
            } else if (position == 1) {
                if (vipFragment == null) {
                    vipFragment = new VipFragment();
                }
                Log.d("Ocvpn", "Fragment get VipFragment");
                res = vipFragment;
            } else if (position == 2) {
                if (buyFragment == null) {
                    buyFragment = new BuyFragment();
                }
                Log.d("Ocvpn", "Fragment get BuyFragment");
                res = buyFragment;
            }
            return res;
        }

        @Override
        public int getCount() {
            // Two pages when useBaidu is set, which drops the purchase page; the tab loop in init
            // follows this count, so no tab 2 exists then.
            return activity.useBaidu ? 2 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position other than 0, 1 or 2.
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = activity.getString(R.string.servers);
                    break;
                case 1:
                    title = activity.getString(R.string.free_vip);
                    break;
                case 2:
                    title = activity.getString(R.string.advanced);
                    break;
            }
            return title;
        }
    }

    /**
     * Server list page. It builds its view once, caches it in rootView, and registers itself in
     * the static serverFragment field so outside calls reach it.
     */
    public static class ServerListFragment extends Fragment {

        View rootView;
        ListView serverListView;
        ServerRefresher serverRefresher;
        Button refreshButton;

        /**
         * The index comes from ServerAdapter.selectNext, and the list scrolls so that row comes
         * into view.
         */
        public void scrollToNextServer() {
            ListView serverListView = (ListView) rootView.findViewById(com.calletro.ocvpn.R.id.serverListView);
            int selectedIndex = serverAdapter.selectNext();
            Log.d("Ocvpn", "SERVER_LIST: select next " + selectedIndex);
            serverListView.smoothScrollToPosition(selectedIndex);
        }

        /**
         * Clearing before addAll leaves only the new servers in the list. It then re-enables the
         * refresh button that startServerRefresh disabled.
         */
        public void refreshServers(Collection<? extends VpnServer> vpnServers) {
            Log.d("Ocvpn", "refresh server list " + serverAdapter + ", " + this);
            serverAdapter.clear();
            serverAdapter.addAll(vpnServers);
            Log.d("Ocvpn", "checkkkk server list " + serverAdapter + ", " + this + " , " + refreshButton);
            refreshButton.setEnabled(true);
        }

        /**
         * The button is disabled before the refresh starts, so taps cannot start another refresh
         * until refreshServers turns it back on.
         */
        public void startServerRefresh() {
            refreshButton.setEnabled(false);
            serverRefresher.refresh();
            Log.d("Ocvpn", "refresh checkkkk server list " + serverAdapter + ", " + this + " , " + refreshButton);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Log.d("Ocvpn", "ServerListFragment onCreateView " + rootView);
            // Returns the view built earlier. onDestroyView() removes it from its old parent first, since a
            // view that still has a parent cannot be added to a new container.
            if (rootView != null) {
                return rootView;
            } else {
                Log.d("Ocvpn", "ServerListFragment onCreateView post " + rootView);

                // The row layout used by ServerAdapter for each server entry.
                int textViewResourceId = com.calletro.ocvpn.R.layout.ovpn_server_item_layout;
                View view = inflater.inflate(com.calletro.ocvpn.R.layout.server_list_layout, container, false);

                // The adapter lives in a static field, so building this view replaces the adapter
                // that scrollToNextServer and refreshServers work on.
                serverAdapter = new ServerAdapter(activity, textViewResourceId);
                serverAdapter.setActivity(activity);
                serverListView = (ListView) view.findViewById(com.calletro.ocvpn.R.id.serverListView);
                serverListView.setAdapter(serverAdapter);
                serverListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                // The adapter is also the click listener, so it handles row taps together with the
                // single choice mode set above.
                serverListView.setOnItemClickListener(serverAdapter);

                serverRefresher = new ServerRefresher(activity);
                refreshButton = (Button) view.findViewById(R.id.refreshButton);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startServerRefresh();
                    }
                });

                ImageButton serverOptionsButton = (ImageButton) view.findViewById(R.id.serverOptionsButton);
                serverOptionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openServerOptions();
                    }
                });

                // Makes this instance the one updateServers and selectNextServer reach, even if
                // PagerAdapter.getItem did not create it.
                serverFragment = this;
                // The saved preferences are copied into Defaults before the first refresh, so the
                // first server load uses them; they default to ordering by score on and local
                // server off.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                Defaults.orderByScore = preferences.getBoolean("orderByScore", true);
                Defaults.useLocalServer = preferences.getBoolean("useLocalServer", false);
                // Runs only when the view is first built, because later calls return the cached
                // rootView before reaching this line.
                startServerRefresh();

                rootView = view;
                return rootView;
            }
        }

        protected void openServerOptions() {
            Intent intent = new Intent(getActivity(), ServerPreferenceActivity.class);
            getActivity().startActivity(intent);
        }

        /**
         * When the server page becomes visible, the VIP button label is rebuilt from the VIP
         * flags. vipFragment may still be null if that page has not been created.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                if (vipFragment != null) {
                    vipFragment.updateVipText();
                }
            }
        }

        /**
         * Detaches the cached view from its container so that onCreateView can return it again.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if(rootView != null) {
                ViewGroup parent = (ViewGroup)rootView.getParent();
                if(parent != null) {
                    parent.removeView(rootView);
                }
            }
        }
    }

    /**
     * VIP options page with three switches, each tied to a one-day option costing 15 points, plus
     * a points counter and a purchase expiry banner.
     */
    public static class VipFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
        /**
         * Becomes true once a total is known, so loadPoints asks only until the first answer; on
         * the Tapjoy path it is set only inside the notifier's success callback, so a failed
         * request is asked again on the next resume.
         */
        boolean pointsLoaded = false;
        Switch optionSwitch1;
        Switch optionSwitch2;
        Switch optionSwitch3;
        LinearLayout optionsLayout;
        /**
         * Created in onCreateView only when useBaidu is false, and loadPoints uses it for the
         * Tapjoy points request.
         */
        TapjoyNotifier tapjoyNotifier;
        /**
         * Created in onCreateView on the UI thread; a Handler built with no looper argument uses
         * the current thread's Looper, so its messages update the views on that thread.
         */
        VipHandler handler;
        View expireView;
        TextView expireDescText;
        TextView expireDateText;
        /**
         * Formats the purchase expiry in the device locale, e.g. 2 as the day of month shows as
         * 02.
         */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        /**
         * Runs after onCreateView, so the switches, handler and notifier already exist when the
         * points and the VIP state are loaded.
         */
        @Override
        public void onResume() {
            super.onResume();
            loadPoints();
            refreshVipState(true);
        }

        /**
         * With useBaidu the total is read synchronously and posted at once. Otherwise Tapjoy
         * answers later through tapjoyNotifier. If no Tapjoy connection exists yet, nothing
         * happens and the next resume tries again.
         */
        public void loadPoints() {
            if (!pointsLoaded) {
                if (activity.useBaidu) {
                    postPoints(OffersManager.getPoints(activity));
                    pointsLoaded = true;
                } else if (TapjoyConnect.getTapjoyConnectInstance() != null) {
                    TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tapjoyNotifier);
                }
            }
        }

        /**
         * needsReload re-reads VipData from storage first. With an active purchase, every switch
         * is on, the expiry date is shown, the label reads on and the ads are hidden, and the
         * three option flags are left unchanged. Otherwise each switch and its flag follow that
         * option's own expiry. Example: autoReconnectExpire one hour ahead turns switch 1 and
         * autoReconnectActive on, and one in the past turns both off.
         */
        public void refreshVipState(boolean needsReload) {
            if (needsReload) {
                VipData.load(activity);
            }

            // Set to off first; the purchase branch or updateVipText then overwrites it.
            vipStatsText.setText(activity.getString(R.string.off));
            long now = System.currentTimeMillis();
            // The listeners are removed while the code sets the switches, so these setChecked
            // calls never reach onCheckedChanged and cannot start a points spend.
            detachListeners();
            if (VipData.buyExpire > now) {
                optionSwitch1.setChecked(true);
                optionSwitch2.setChecked(true);
                optionSwitch3.setChecked(true);
                expireDateText.setText(dateFormat.format(new Date(VipData.buyExpire)));
                expireView.setVisibility(View.VISIBLE);
                vipStatsText.setText(activity.getString(R.string.on));
                attachListeners();
                activity.adLayout.setVisibility(View.GONE);

            } else {
                expireView.setVisibility(View.GONE);
                optionSwitch1.setChecked(VipData.autoReconnectExpire > now);
                VipData.autoReconnectActive = VipData.autoReconnectExpire > now;
                optionSwitch2.setChecked(VipData.autoChangeServerExpire > now);
                VipData.autoChangeServerActive = VipData.autoChangeServerExpire > now;
                optionSwitch3.setChecked(VipData.autoSortExpire > now);
                VipData.autoSortActive = VipData.autoSortExpire > now;
                attachListeners();
                updateVipText();
            }
        }

        /**
         * Reads on when a purchase is active or any option flag is set. The flags are not checked
         * against their expiry here, so a flag stays counted until refreshVipState clears it.
         */
        public void updateVipText() {
            if (VipData.buyExpire > System.currentTimeMillis() || VipData.autoReconnectActive || VipData.autoChangeServerActive || VipData.autoSortActive) {
                vipStatsText.setText(activity.getString(R.string.on));
            } else {
                vipStatsText.setText(activity.getString(R.string.off));
            }
        }

        private void detachListeners() {
            optionSwitch1.setOnCheckedChangeListener(null);
            optionSwitch2.setOnCheckedChangeListener(null);
            optionSwitch3.setOnCheckedChangeListener(null);
        }

        private void attachListeners() {
            optionSwitch1.setOnCheckedChangeListener(this);
            optionSwitch2.setOnCheckedChangeListener(this);
            optionSwitch3.setOnCheckedChangeListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Returns the view built earlier; onDestroyView has already removed it from its old
            // parent.
            if (optionsLayout != null) {
                return optionsLayout;
            }
            optionsLayout = (LinearLayout) inflater.inflate(com.calletro.ocvpn.R.layout.vip_options_layout, container, false);
            // Rows are added in order 0, 1, 2, before the banner block, so the three options
            // appear above the expiry and button banner.
            addOptionRow(inflater, 0);
            addOptionRow(inflater, 1);
            addOptionRow(inflater, 2);
            LinearLayout banners = (LinearLayout) inflater.inflate(com.calletro.ocvpn.R.layout.vip_options_banner, container, false);
            expireView = banners.findViewById(R.id.vipExpireView);
            expireDescText = (TextView) banners.findViewById(R.id.vipExpireDesc);
            expireDateText = (TextView) banners.findViewById(R.id.vipExpireDate);
            Button getPtsButton = (Button) banners.findViewById(R.id.getFreePtsButton);
            Button buyVipButton = (Button) banners.findViewById(R.id.buyVipButton);
            optionsLayout.addView(banners);
            getPtsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVipPrompt();
                }
            });
            buyVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBuyTab();
                }
            });
            // The buy button is hidden when useBaidu is set, because that mode has no purchase tab
            // for showBuyTab to select.
            if (activity.useBaidu) {
                buyVipButton.setVisibility(View.GONE);
            }
            // Must exist before postPoints, which both point listeners below call.
            handler = new VipHandler(this);
            if (activity.useBaidu) {
                // The offers manager pushes every new total, and each one reaches the points label
                // through the handler.
                OffersManager.setPointsChangeListener(new PointsChangeListener() {
                    @Override
                    public void onPointsChanged(int i) {
                        Log.d("onPointsChanged", "total points is: " + i);
                        postPoints(i);
                    }
                });
            } else {
                tapjoyNotifier = new TapjoyNotifier() {
                    @Override
                    public void getUpdatePointsFailed(String s) {
                        Log.d("Ocvpn", "BenderTj: getUpdatePointsFailed " + s + " , ");
                    }

                    @Override
                    public void getUpdatePoints(String currencyName, int pointTotal) {
                        Log.d("Ocvpn", "BenderTj: getUpdatePoints " + currencyName + " , " + pointTotal);
                        postPoints(pointTotal);
                        pointsLoaded = true;
                    }
                };
            }
            return optionsLayout;
        }

        /**
         * Sends the total through the handler, so VipData and the label are updated on the
         * handler's thread whatever thread delivered the total.
         */
        public void postPoints(int pointsTotal) {
            Message msg = new Message();
            msg.arg1 = pointsTotal;
            msg.what = RequestCodes.pointsTotal;
            handler.sendMessage(msg);
        }

        /**
         * Appending an empty string turns the int points value into the label text.
         */
        public void updatePointsText() {
            Log.d("Ocvpn", "updatePtsNum");
            ((TextView) optionsLayout.findViewById(R.id.ptsNumNum)).setText(VipData.points + "");
        }

        /**
         * Index 0, 1 or 2 picks which switch field the row fills and its label. Every row shows a
         * price of 15, matching the 15 points onCheckedChanged spends. An index outside that range
         * adds a row without storing its switch.
         */
        private void addOptionRow(LayoutInflater inflater, int i) {
            RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(com.calletro.ocvpn.R.layout.vip_option_item, optionsLayout, false);
            TextView ptsText = (TextView) itemLayout.findViewById(com.calletro.ocvpn.R.id.ptsText);
            Switch switch0 = (Switch) itemLayout.findViewById(R.id.optionSwitch);
            switch0.setOnCheckedChangeListener(this);
            TextView optionText = (TextView) itemLayout.findViewById(R.id.optionText);
            if (i == 0) {
                optionSwitch1 = switch0;
                ptsText.setText("15");
                optionText.setText(activity.getString(R.string.vip_option_1));
            } else if (i == 1) {
                optionSwitch2 = switch0;
                ptsText.setText("15");
                optionText.setText(activity.getString(R.string.vip_option_2));
            } else if (i == 2) {
                optionSwitch3 = switch0;
                ptsText.setText("15");
                optionText.setText(activity.getString(R.string.vip_option_3));
            }
            optionsLayout.addView(itemLayout);
        }

        /**
         * Turning an option off is always free, and turning it on is free while its expiry is more
         * than 60000 ms (one minute) away. Otherwise turning on costs 15 points. With fewer
         * points, the offers open and the switch goes back off; with enough, spendPoints runs and
         * VipHandler adds a day on success. Example: autoSortExpire equal to now + 30000 fails the
         * free test, so switch 3 takes the paid path.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            long now = System.currentTimeMillis();
            Switch newSwitch = (Switch) compoundButton;

            // Toggle freely while the option stays paid for at least another minute; otherwise spend points.
            if (newSwitch.equals(optionSwitch1) && (!isChecked || now < VipData.autoReconnectExpire - 60000)) {
                VipData.autoReconnectActive = isChecked;
                // Sets the value the switch already has, so the switch does not call this listener
                // a second time.
                optionSwitch1.setChecked(isChecked);
                updateVipText();
            } else if (newSwitch.equals(optionSwitch2) && (!isChecked || now < VipData.autoChangeServerExpire - 60000)) {
                VipData.autoChangeServerActive = isChecked;
                optionSwitch2.setChecked(isChecked);
                updateVipText();
            } else if (newSwitch.equals(optionSwitch3) && (!isChecked || now < VipData.autoSortExpire - 60000)) {
                VipData.autoSortActive = isChecked;
                optionSwitch3.setChecked(isChecked);
                updateVipText();
            } else if (newSwitch.equals(optionSwitch1)) {
                if (VipData.points < 15) {
                    showVipPrompt();
                    // Setting it back off calls this method again with isChecked false, and that
                    // call takes the first branch and clears autoReconnectActive.
                    optionSwitch1.setChecked(false);
                } else {
                    // The switch stays on while the spend is pending. The option travels as
                    // RequestCodes.autoReconnectOption, which VipHandler turns into days.
                    spendPoints(15, RequestCodes.autoReconnectOption, handler);
                }
            } else if (newSwitch.equals(optionSwitch2)) {
                if (VipData.points < 15) {
                    showVipPrompt();
                    optionSwitch2.setChecked(false);
                } else {
                    // As for option 1, the switch stays on while the spend is pending.
                    spendPoints(15, RequestCodes.autoChangeServerOption, handler);
                }
            } else if (newSwitch.equals(optionSwitch3)) {
                if (VipData.points < 15) {
                    showVipPrompt();
                    optionSwitch3.setChecked(false);
                } else {
                    // As for option 1, the switch stays on while the spend is pending.
                    spendPoints(15, RequestCodes.autoSortOption, handler);
                }
            }
        }

        /**
         * Amounts below 10 do nothing. With useBaidu the points are taken off synchronously and,
         * on success, a pointsSpent message goes to this fragment's own handler with arg2 set to
         * -1, because that path gets no new total; the handler parameter is used only on the
         * Tapjoy path. On the Tapjoy path the spend is asynchronous, and SpendPointsCallback
         * reports the result.
         */
        public void spendPoints(int pointsNum, int option, VipHandler handler) {
            if (pointsNum >= 10) {
                if (activity.useBaidu) {
                    boolean result = OffersManager.subPoints(activity, pointsNum);
                    if (result) {
                        Message msg = new Message();
                        msg.arg1 = option;
                        msg.arg2 = -1;
                        msg.what = RequestCodes.pointsSpent;
                        this.handler.sendMessage(msg);
                    }
                } else {
                    TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointsNum, new SpendPointsCallback(option, handler));
                }
            }
        }

        /**
         * Carries the option code until Tapjoy answers. On success it posts pointsSpent with the
         * option as arg1 and the reported total as arg2, and on failure it only logs.
         */
        public static class SpendPointsCallback implements TapjoySpendPointsNotifier {

            /**
             * The option code that becomes arg1, so VipHandler knows which option gains a day.
             */
            int messageArg;
            VipHandler handler;

            public SpendPointsCallback(int messageArg0, VipHandler handler0) {
                messageArg = messageArg0;
                handler = handler0;
            }

            @Override
            public void getSpendPointsResponseFailed(String s) {
                Log.d("Ocvpn", "BENDERTJ: spend failed " + s);
            }

            @Override
            public void getSpendPointsResponse(String s, int i) {
                Log.d("Ocvpn", "BENDERTJ: spend success " + s + ", " + i);
                Message msg = new Message();
                msg.arg1 = messageArg;
                msg.arg2 = i;
                msg.what = RequestCodes.pointsSpent;
                handler.sendMessage(msg);
            }
        }

        /**
         * Detaches the cached options layout from its container so that onCreateView can return it
         * again.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if(optionsLayout != null) {
                ViewGroup parent = (ViewGroup)optionsLayout.getParent();
                if(parent != null) {
                    parent.removeView(optionsLayout);
                }
            }
        }

        /**
         * pointsTotal: arg1 is the new points total. pointsSpent: arg1 picks the option that
         * gains one day, and arg2 is the new total or -1.
         */
        public static class VipHandler extends Handler {

            VipFragment vipFragment;

            VipHandler(VipFragment vipFragment0) {
                vipFragment = vipFragment0;
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RequestCodes.pointsTotal) {
                    // The new total is saved at once, then shown in the points label.
                    VipData.setPoints(msg.arg1);
                    VipData.save();
                    vipFragment.updatePointsText();
                } else if (msg.what == RequestCodes.pointsSpent) {
                    if (msg.arg1 == RequestCodes.autoReconnectOption) {
                        VipData.addAutoReconnectDays(1);
                        // Puts the matching switch on after the day is added; the switch was left
                        // on when the spend started.
                        vipFragment.optionSwitch1.setChecked(true);
                    } else if (msg.arg1 == RequestCodes.autoChangeServerOption) {
                        VipData.addAutoChangeServerDays(1);
                        vipFragment.optionSwitch2.setChecked(true);
                    } else if (msg.arg1 == RequestCodes.autoSortOption) {
                        VipData.addAutoSortDays(1);
                        vipFragment.optionSwitch3.setChecked(true);
                    }
                    // -1 means the new points total is unknown (Baidu spend)
                    if (msg.arg2 != -1) {
                        VipData.setPoints(msg.arg2);
                    }
                    vipFragment.updatePointsText();
                    // Saves after both the day and the points total have changed, so they are
                    // written together.
                    VipData.save();
                }
            }
        }

    }

    /**
     * Purchase page with three fixed rows. They are filled from the billing inventory the first
     * time the page is visible and an inventory is available.
     */
    public static class BuyFragment extends Fragment {

        /**
         * Rows in display order; loadItems binds index 0 to the 7-day SKU, 1 to the 30-day SKU and
         * 2 to the one-year SKU.
         */
        List<BuyItemHolder> itemHolders = new ArrayList<BuyItemHolder>(3);
        /**
         * Set after the first loadItems with an inventory, so rows are bound only once.
         */
        private boolean itemsLoaded;
        LinearLayout buyLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            if (buyLayout != null) {
                return buyLayout;
            }
            buyLayout = (LinearLayout) inflater.inflate(R.layout.buy_layout, container, false);
            View item;
            BuyItemHolder itemHolder;
            // Exactly three rows, because loadItems reads holders 0 to 2.
            for (int i = 0; i < 3; i++) {
                item = inflater.inflate(R.layout.buy_item, buyLayout, false);
                itemHolder = new BuyItemHolder();
                itemHolder.itemLayout = (RelativeLayout) item;
                itemHolder.descText = (TextView) item.findViewById(R.id.buyItemDesc);
                itemHolder.buyButton = (Button) item.findViewById(R.id.buyItemButton);
                buyLayout.addView(item);
                itemHolders.add(itemHolder);
            }
            View banner = inflater.inflate(R.layout.buy_banner, buyLayout, false);
            buyLayout.addView(banner);


            return buyLayout;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if(buyLayout != null) {
                ViewGroup parent = (ViewGroup)buyLayout.getParent();
                if(parent != null) {
                    parent.removeView(buyLayout);
                }
            }
        }

        /**
         * Only the first visible hint before the items are loaded does anything. Without an
         * inventory it only starts the SKU query, and the rows stay empty until loadItems later
         * runs with an inventory.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && !itemsLoaded) {
                if (inventory != null) {
                    loadItems(inventory);
                } else {
                    activity.purchaseManager.queryVipSkus();
                }
            }
        }

        /**
         * A null inventory or an earlier load returns at once. itemsLoaded is set even when some
         * SKU has no details, so that row stays blank and is not bound again.
         */
        public void loadItems(Inventory inventory) {
            if (itemsLoaded || inventory == null) {
                return;
            }
            bindItem(inventory, itemHolders.get(0), "vip_all_7_days");
            bindItem(inventory, itemHolders.get(1), "vip_all_30_days");
            bindItem(inventory, itemHolders.get(2), "vip_all_1_year");

            itemsLoaded = true;
        }

        /**
         * The button text is the price, a space, then the title. The click listener is an inner
         * class of the activity's purchase manager, built for this SKU.
         */
        private void bindItem(Inventory inventory, BuyItemHolder itemHolder0, String sku) {
            SkuDetails details0 = inventory.getSkuDetails(sku);
            if (details0 == null) {
                Log.e("Ocvpn", "HERMES: hermes details can not be found " + sku);
                return;
            }
            itemHolder0.descText.setText(details0.getDescription());
            itemHolder0.buyButton.setText(details0.getPrice() + " " + details0.getTitle());
            itemHolder0.buyButton.setOnClickListener(activity.purchaseManager.new SkuClickListener(sku));
        }

        public static class BuyItemHolder {
            RelativeLayout itemLayout;
            TextView descText;
            Button buyButton;
        }
    }

    /**
     * Static, so it depends on the activity stored by init; it opens the offers shown by the
     * banner manager.
     */
    static public void showVipPrompt() {
        activity.bannerManager.showOffers();
    }

    /**
     * Selects tab 2, which exists only when useBaidu is false; the VIP page hides its buy button
     * in that mode.
     */
    static public void showBuyTab() {
        actionBar.selectTab(actionBar.getTabAt(2));
    }

    /**
     * Selecting the tab calls onTabSelected, which moves the pager to the VIP page.
     */
    public void showVipTab() {
        actionBar.selectTab(actionBar.getTabAt(1));
    }
}
