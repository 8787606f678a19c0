/*
 * Rotates banner ads among several ad networks and shows full-screen ads for the activity it is
 * built with. The constructor picks the enabled networks from activity.useBaidu. loadBanners then
 * creates each enabled network's views, fills the base weights and hides every container. Each
 * refresh copies the base weights and draws one network at random in proportion to its weight,
 * removing it from the draw. The network's success callback shows its container, and its failure
 * callback draws again from what is left. Lifecycle calls pause and resume the SDKs and a
 * 40-second timer that asks the activity for the next banner.
 */
package com.calletro.ocvpn;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.appoffers.OffersManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BannerManager
{
	public com.google.android.gms.ads.AdView admobView;
	public boolean pendingReload;
	/**
	 * Each container is looked up in loadBanners only when its network is enabled and stays null
	 * otherwise, which is why every later access sits behind the matching enabled flag.
	 */
	LinearLayout
	admobContainer, inmobiContainer, startAppContainer,
	tapjoyContainer, baiduContainer;

	boolean admobEnabled = false;
	boolean inmobiEnabled = false;
	boolean startAppEnabled = false;
	boolean vungleEnabled = false;
	boolean tapjoyEnabled = false;
	boolean baiduEnabled = false;
	
	MainActivity activity;

	com.google.android.gms.ads.InterstitialAd admobInterstitial;

	InterstitialAd baiduInterstitial;
	private AdView adView;
	
	/**
	 * Registers itself on the activity so the activity can reach it; no view is touched here, so
	 * loadBanners must run before any method that uses an ad view.
	 */
	public BannerManager(MainActivity activity)
	{
		this.activity = activity;
		activity.bannerManager = this;
		String country = Locale.getDefault().getCountry().toLowerCase(); 
		if (country.equals("cn") || country.equals("zh_cn"))
		{
			//chinese...
			admobEnabled = true;
		} else
		{
			inmobiEnabled = true;
		}
		
		admobEnabled = false;
		inmobiEnabled = false;
		startAppEnabled = false;
		vungleEnabled = false;
		baiduEnabled = false;
		tapjoyEnabled = false;
		
		{
			// The flags kept come from this branch alone: the Baidu setup enables AdMob, StartApp
			// and Baidu, the other enables every network except Baidu.
			if (activity.useBaidu)
			{
				admobEnabled = true;
				inmobiEnabled = false;
				startAppEnabled = true;
				vungleEnabled = false;
				tapjoyEnabled = false;
				baiduEnabled = true;
			}
			else 
			{
				admobEnabled = true;
				inmobiEnabled = true;
				startAppEnabled = true;
				vungleEnabled = true;
				tapjoyEnabled = true;
				baiduEnabled = false;
			}
		}
	}

	/**
	 * Must run once, after the layout holding R.id.bender is set and before onResume, onPause or
	 * showNetwork, since those dereference the views and SDK objects created here.
	 */
	public void loadBanners()
	{
		LinearLayout view = (LinearLayout) activity.findViewById(R.id.bender);
		activity.adLayout = view;

		if (admobEnabled)
		{
			admobContainer = (LinearLayout) view.findViewById(R.id.admobBanner);

			admobView = new com.google.android.gms.ads.AdView(activity);
			// RemoteConfig.loadRemoteConfig must have run before this, or every id read here is
			// null.
			admobView.setAdUnitId(RemoteConfig.admobUnitId);
			admobView.setAdSize(AdSize.SMART_BANNER);
			admobView.setAdListener(new AdMobListener());
			admobContainer.addView(admobView);
			

			admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
			admobInterstitial.setAdUnitId(RemoteConfig.admobUnitId);
			admobInterstitial.setAdListener(new AdMobCloseListener());

			// The interstitial starts loading at once so a later canShowAdmob call can find it
			// ready.
			loadAdmobRequest();
		}

		if (inmobiEnabled)
		{
			inmobiContainer = (LinearLayout) view.findViewById(R.id.inmobiBanner);

			// InMobi
			InMobi.initialize(activity, RemoteConfig.inmobiAppId);
			
			// Unlike the other banners, the InMobi banner is a view already in the layout, found
			// on the activity rather than created, and sized by getBannerSize.
			inmobiBanner = (IMBanner) activity.findViewById(R.id.bannerView);
			inmobiBanner.setAppId(RemoteConfig.inmobiAppId);
			inmobiBanner.setAdSize(getBannerSize(activity));
			
			inmobiBanner.setIMBannerListener(new InMobiBannerListener());
		}
		
		if (startAppEnabled)
		{
			startAppContainer = (LinearLayout) view.findViewById(R.id.startappBanner);
			
			StartAppAd.init(activity, RemoteConfig.startAppId, RemoteConfig.startAppSecret);
			startAppAd = new StartAppAd(activity);
		}
		
		if (vungleEnabled)
		{
	 	}
		
		if (tapjoyEnabled)
		{
			tapjoyContainer = (LinearLayout) view.findViewById(R.id.tapjoyBanner);
			
			// Connection is asynchronous; until it succeeds getTapjoyConnectInstance may return
			// null, which the pause, resume and draw code check before use.
			TapjoyConnect.requestTapjoyConnect(activity,
					RemoteConfig.tapjoyAppId,
					RemoteConfig.tapjoySecret,
					new Hashtable<String, Object>(),
					new TapjoyConnectNotifier()
					{
						
						@Override
						public void connectSuccess()
						{
							activity.viewBuilder.vipFragment.loadPoints();
						}
						
						@Override
						public void connectFail()
						{
							
						}
					});
		}
		
		if (baiduEnabled)
		{
			OffersManager.setAppSid(RemoteConfig.baiduAppKey);
			OffersManager.setAppSec(RemoteConfig.baiduAppKey);
			
			AdView.setAppSid(activity, RemoteConfig.baiduAppKey);
			AdView.setAppSec(activity, RemoteConfig.baiduAppKey);
			
			baiduContainer = (LinearLayout) view.findViewById(R.id.baiduBender);
			adView = new AdView(activity);
			// The Baidu banner is attached once here, so when the draw later picks BAIDU it only
			// has to make this container visible.
			baiduContainer.addView(adView);
			
		    baiduInterstitial = new InterstitialAd(activity);
		    baiduInterstitial.setListener(new BaiduInterstitialListener());
		    baiduInterstitial.loadAd();
		}

		// Weights are relative: with AdMob 500 and InMobi 20, AdMob wins 500 draws in 520 and
		// zero-weight networks never win; on the Baidu setup Baidu wins 100 in 110.
		if (activity.useBaidu)
		{
			// baidu takes priority over admob
			baseWeights.put(AdNetwork.BAIDU, 100);
			baseWeights.put(AdNetwork.ADMOB, 10);
		} else
		{
			baseWeights.put(AdNetwork.ADMOB, 500);
			baseWeights.put(AdNetwork.INMOBI, 20);
			baseWeights.put(AdNetwork.START_APP, 0);
			baseWeights.put(AdNetwork.TAPJOY, 0);
		}

		showNetwork(AdNetwork.NULL);
	}

	/**
	 * Returns the size code of the largest banner whose dp width and height, scaled to pixels by
	 * screen density, fit the screen; the list runs largest first, so the first fit wins.
	 */
	public static Integer getBannerSize(Activity mActivity)
	{
		Display mDisplay = ((WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);

		double mDensity = mDisplayMetrics.density;
		double mWidth = mDisplayMetrics.widthPixels;
		double mHeight = mDisplayMetrics.heightPixels;

		int[][] bannerList = { { 11, 728, 90 },
				{ 12, 468, 60 },
				{ 15, 320, 50 } };

		for (int i = 0; i < bannerList.length; i++)
		{
			// Example: density 2.0 on a 1080 x 1920 screen rejects 728 (1456 px) but accepts 468 x
			// 60 (936 x 120 px), returning 12.
			if (bannerList[i][1] * mDensity <= mWidth
					&& bannerList[i][2] * mDensity <= mHeight)
				return bannerList[i][0];
		}

		// Reached only when even 320 x 50 does not fit; the smallest size is returned anyway.
		return 15;
		// 11 is 728x90, 12 is 468x60, 15 is 320x50
	}

	private IMBanner inmobiBanner;

	private StartAppAd startAppAd;

	private View tapjoyView;

	/**
	 * Milliseconds of the last full-screen attempt on the non-Baidu path, keeping such attempts at
	 * least 30 seconds apart.
	 */
	private long lastFullScreenTime;

	public void loadNextBanner()
	{
		// nextInt(10) never exceeds 15, so the common banner is always loaded
		if (random.nextInt(10) > 15)
		{
			loadTapjoyDisplayAd();
		} else
		{
			loadCommonBanner();
		}
	}
	
	private enum AdNetwork
	{
		ADMOB, START_APP, TAPJOY, INMOBI, VUNGLE, NULL, BAIDU
	}
	/**
	 * Set when any network shows a banner; while true, failure callbacks stop drawing. Each
	 * loadCommonBanner resets it.
	 */
	private boolean adLoaded;
	final Map<AdNetwork, Integer> baseWeights = new HashMap<AdNetwork, Integer>();
	final Map<AdNetwork, Integer> defaultWeights = new HashMap<BannerManager.AdNetwork, Integer>();
	
	/**
	 * Working copy for one refresh: a network is removed when drawn, so one refresh tries each
	 * network at most once.
	 */
	Map<AdNetwork, Integer> activeWeights = new HashMap<AdNetwork, Integer>();
	Map<AdNetwork, Integer> spareWeights = new HashMap<AdNetwork, Integer>();
	
	Random random = new Random();
	
	/**
	 * Guards the copy-and-draw step against a nested call while it runs; it clears when
	 * loadWeightedBanner returns, not when an ad arrives.
	 */
	boolean loadingCommon = false;
	private void loadCommonBanner()
	{
		Log.d("Ocvpn", "BENDER: start show common banner");
		// Cleared before the guard, so a new refresh draws again even if the previous one had
		// shown an ad.
		adLoaded = false;
		
		if(loadingCommon)
			return;
		loadingCommon = true;
		
		//prepare the active weight...
		activeWeights.clear();
		for(Map.Entry<AdNetwork, Integer> entry : baseWeights.entrySet())
		{
			activeWeights.put(entry.getKey(), entry.getValue());
		}
		
		//and reduce all that disabled...
		if(!inmobiEnabled)
			activeWeights.remove(AdNetwork.INMOBI);
		if(!tapjoyEnabled)
			activeWeights.remove(AdNetwork.TAPJOY);
		if(!admobEnabled)
			activeWeights.remove(AdNetwork.ADMOB);
		if(!startAppEnabled)
			activeWeights.remove(AdNetwork.START_APP);
		if(!baiduEnabled)
			activeWeights.remove(AdNetwork.BAIDU);
		
		// Starts the chain; each failure callback continues it from the reduced activeWeights.
		loadWeightedBanner();
		loadingCommon = false;
	}
	
	/**
	 * Click and dismissal both call reloadInterstitial, which acts only on the first of them after
	 * each showInterstitial.
	 */
	public class BaiduInterstitialListener implements InterstitialAdListener
	{

		@Override
		public void onAdReady() 
		{
			Log.d("Ocvpn", "BENDER: BAIDU InterstitialAdListener: onAdReady");
		}

		// 广告展示失败的回调
		@Override
		public void onAdFailed(String reason) 
		{
			Log.d("Ocvpn", "BENDER: BAIDU InterstitialAdListener: onAdFailed");
		}

		// 广告展示并获得展示的回调
		@Override
		public void onAdPresent() 
		{
			Log.d("Ocvpn", "BENDER: BAIDU InterstitialAdListener: onAdPresent");
		}

		// 广告点击的回调
		@Override
		public void onAdClick(InterstitialAd ad) 
		{
			Log.d("Ocvpn", "BENDER: BAIDU InterstitialAdListener: onAdClick");
			reloadInterstitial();
		}

		@Override
		public void onAdDismissed()
		{
			Log.d("Ocvpn", "BENDER: BAIDU InterstitialAdListener: onAdDismissed");
			reloadInterstitial();
		}
	}
	
	/**
	 * Hides the container of every enabled network and shows only the one matching pointer; NULL
	 * or a disabled network leaves all hidden.
	 */
	private void showNetwork(AdNetwork pointer)
	{
		if(admobEnabled)
		{
			admobContainer.setVisibility(View.GONE);
			if(pointer == AdNetwork.ADMOB)
			{
				admobContainer.setVisibility(View.VISIBLE);
			}
		}
		
		if(inmobiEnabled)
		{
			inmobiContainer.setVisibility(View.GONE);
			if(pointer == AdNetwork.INMOBI)
			{
				inmobiContainer.setVisibility(View.VISIBLE);
			}
		}

		if(tapjoyEnabled)
		{
			tapjoyContainer.setVisibility(View.GONE);
			if(pointer == AdNetwork.TAPJOY)
			{
				tapjoyContainer.setVisibility(View.VISIBLE);
			}
		}
		
		if(startAppEnabled)
		{
			startAppContainer.setVisibility(View.GONE);
			if(pointer == AdNetwork.START_APP)
			{
				startAppContainer.setVisibility(View.VISIBLE);
			}
		}
		
		if(baiduEnabled)
		{
			baiduContainer.setVisibility(View.GONE);
			if(pointer == AdNetwork.BAIDU)
			{
				baiduContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Success shows the AdMob container; failure moves the draw on to the next network left in
	 * activeWeights.
	 */
	class AdMobListener extends AdListener
	{
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			adLoaded = true;
			showNetwork(AdNetwork.ADMOB);
		}

		@Override
		public void onAdFailedToLoad(int resultCode)
		{
			super.onAdFailedToLoad(resultCode);
			loadWeightedBanner();
		}
	}

	class InMobiBannerListener implements IMBannerListener
	{
		@Override
		public void onBannerInteraction(IMBanner banner,
				Map<String, String> params)
		{
		}

		@Override
		public void onBannerRequestSucceeded(IMBanner banner)
		{
			adLoaded = true;
			showNetwork(AdNetwork.INMOBI);
		}

		@Override
		public void onBannerRequestFailed(IMBanner banner,
				IMErrorCode errorCode)
		{
			loadWeightedBanner();
		}

		@Override
		public void onDismissBannerScreen(IMBanner banner)
		{
		}

		@Override
		public void onLeaveApplication(IMBanner banner)
		{
		}

		@Override
		public void onShowBannerScreen(IMBanner banner)
		{
		}
	}

	class TapjoyDisplayListener implements TapjoyDisplayAdNotifier
	{
		@Override
		public void getDisplayAdResponse(View view)
		{
			setTapjoyView(view);
			adLoaded = true;
			showNetwork(AdNetwork.TAPJOY);
		}
		@Override
		public void getDisplayAdResponseFailed(String error)
		{
			loadWeightedBanner();
		}
	}
	
	/**
	 * Draws one network with probability proportional to its weight, removes it and starts its
	 * load; that network's callback then marks the ad loaded or calls this again. Does nothing
	 * once an ad is loaded or no candidates remain, and only logs when every remaining weight is
	 * zero.
	 */
	private void loadWeightedBanner()
	{
		if(adLoaded)
			return;
		if(activeWeights.isEmpty())
		{
			return;
		}
		// Null weights count as zero here and in the cumulative walk below, so both sums agree.
		int totalWeight = 0;
		for(Integer value : activeWeights.values())
		{
			if(value == null)
				value = 0;
			totalWeight += value;
		}
		
		if(totalWeight != 0)
		{
			// Example: ADMOB 500 and INMOBI 20 give totalWeight 520; if the walk meets ADMOB
			// first, lucky 0 to 499 picks it and 500 to 519 picks INMOBI. HashMap order varies but
			// the odds do not.
			int lucky = random.nextInt(totalWeight);
			AdNetwork network = null;
			Integer sum = 0;
			for(Map.Entry<AdNetwork, Integer> entry : activeWeights.entrySet())
			{
				Integer value = entry.getValue();
				if(value == null)
					value = 0;
				sum = sum + value;
				// The strict comparison means a zero-weight entry never raises sum and so is never
				// picked.
				if(lucky < sum)
				{
					network = entry.getKey();
					break;
				}
			}
			if(network != null)
			{
					// Removing before loading makes a failure callback try a different network and
					// bounds the chain by the number of candidates.
					activeWeights.remove(network);
				{
					
				switch (network) 
				{
				case ADMOB:
					Log.d("Ocvpn", "BENDER: to load common banner: ADMOB");
					AdRequest adRequest = new AdRequest.Builder().build();
					admobView.loadAd(adRequest);
					break;
				case INMOBI:
					Log.d("Ocvpn", "BENDER: to load common banner: INMOBI");
						inmobiBanner.loadBanner();
					break;
				// No request is made: the banner was attached in loadBanners, so it is shown and
				// counted as loaded at once.
				case BAIDU:
					Log.d("Ocvpn", "BENDER: to load common banner: BAIDU");
					adLoaded = true;
					showNetwork(AdNetwork.BAIDU);
					break;
				case TAPJOY:
					Log.d("Ocvpn", "BENDER: to load common banner: TAPJOY");
					if(TapjoyConnect.getTapjoyConnectInstance() != null)
					{
						if(random.nextBoolean())
							TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(activity, new TapjoyDisplayListener());
						else
							loadTapjoyDisplayAd();
					}
					break;
				case START_APP:
					Log.d("Ocvpn", "BENDER: to load common banner: START_APP");
					startAppAd.loadAd(StartAppAd.AdMode.OVERLAY, 
							new StartAppEventListener());
					break;
				default:
					break;
				}
				}
			}
		}
		else
			Log.d("Ocvpn", "no common props found");
	}
	
	/**
	 * Requests a Tapjoy display ad tied to RemoteConfig.tapjoyCurrencyId; success fills and shows
	 * the Tapjoy container, failure continues the draw.
	 */
	private void loadTapjoyDisplayAd()
	{
		{
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAdWithCurrencyID(activity, RemoteConfig.tapjoyCurrencyId, new TapjoyDisplayAdNotifier()
			{
				@Override
				public void getDisplayAdResponseFailed(String error)
				{
					loadWeightedBanner();
				}
				
				@Override
				public void getDisplayAdResponse(View view)
				{
					setTapjoyView(view);
					showNetwork(AdNetwork.TAPJOY);
					adLoaded = true;
				}
			});
		}
	}
	
	public void setTapjoyView(View view)
	{
		tapjoyContainer.removeAllViews();
		tapjoyContainer.addView(view);
		
		tapjoyView = view;
	}
	
	/**
	 * Reloads the AdMob interstitial after each close so the next canShowAdmob call can find one
	 * loaded.
	 */
	class AdMobCloseListener extends AdListener
	{
		@Override
		public void onAdClosed()
		{
			loadAdmobRequest();
		}
	}
	
	class StartAppEventListener implements AdEventListener
	{
		@Override
		public void onReceiveAd(Ad ad)
		{
			ad.show();
			adLoaded = true;
			showNetwork(AdNetwork.START_APP);
		}
		
		@Override
		public void onFailedToReceiveAd(Ad ad)
		{
			loadWeightedBanner();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(admobEnabled)
			admobView.setAdSize(AdSize.SMART_BANNER);
	}

	/**
	 * Runs once per showInterstitial, because it clears pendingReload: it sends the activity's
	 * move-to-back message and preloads the next Baidu interstitial.
	 */
	private void reloadInterstitial()
	{
		if(pendingReload)
		{
			activity.sendMoveToBackMessage();
			baiduInterstitial.loadAd();
			pendingReload = false;
		}
	}
	
	/**
	 * Pauses AdMob and Tapjoy, turns off Tapjoy display auto-refresh and stops the refresh timer;
	 * always returns false.
	 */
	public boolean onPause()
	{
		if(admobEnabled)
			admobView.pause();
		if(startAppEnabled)
		{
			
		}
		if(vungleEnabled)
		{
		
		}
		if(tapjoyEnabled)
		{
			if(TapjoyConnect.getTapjoyConnectInstance() != null)
			{					
				TapjoyConnect.getTapjoyConnectInstance().appPause();
				TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
			}
		}
		cancelRefreshTimer();
		return false;
	}

	/**
	 * Mirrors onPause, then starts a fresh timer and loads a banner at once instead of waiting 40
	 * seconds.
	 */
	public void onResume()
	{
		if(admobEnabled)
			admobView.resume();
		if(startAppEnabled)
		{
			startAppAd.onResume();
		}
		if(vungleEnabled)
		{
			
		}
		if(tapjoyEnabled)
		{
			if(TapjoyConnect.getTapjoyConnectInstance() != null)
			{
				TapjoyConnect.getTapjoyConnectInstance().appResume();
				TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
			}
		}
		
		startRefreshTimer();
		loadNextBanner();
	}

	public void onDestroy()
	{
		if(admobEnabled)
			admobView.destroy();
		cancelRefreshTimer();
	}

	/**
	 * Shows the StartApp ad loaded earlier, then loads the next one so a later call has one ready.
	 */
	public void showStartAppAd()
	{
		startAppAd.showAd(new AdDisplayListener()
		{
			@Override
			public void adHidden(Ad ad)
			{
				
			}
			
			@Override
			public void adDisplayed(Ad ad)
			{
			}
			
			@Override
			public void adClicked(Ad ad)
			{
				
			}
		});
		
		startAppAd.loadAd();
	}
	
	/**
	 * Returns false only when a ready Baidu interstitial was shown. On the non-Baidu path nothing
	 * is shown while the VIP period lasts, and attempts under 30 seconds apart are skipped.
	 */
	public boolean showInterstitial()
	{
		boolean startChallenge = true;
		
		pendingReload = true;
		if (activity.useBaidu)
		{
			if(baiduInterstitial.isAdReady())
			{
				baiduInterstitial.showAd(activity);
				startChallenge = false;
			}
			else
			{
				baiduInterstitial.loadAd();
			}
		} 
		else
		{
			if(VipData.buyExpire <= System.currentTimeMillis())
			{	
				if (System.currentTimeMillis() - lastFullScreenTime < 30 * 1000)
				{
					
				}
				else
				{
					lastFullScreenTime = System.currentTimeMillis();
					// ran is 0 to 99, so with StartApp enabled 95 draws in 100 show a StartApp ad.
					int ran = random.nextInt(100);

					if (ran < 95 && startAppEnabled)
					{
						showStartAppAd();
					}
					else if (!vungleEnabled)
					{
						if (ran > 300 && ran < 40 && tapjoyEnabled)
						{
								TapjoyConnect.getTapjoyConnectInstance()
					    			.getFullScreenAdWithCurrencyID(RemoteConfig.tapjoyCurrencyId, new TapjoyFullScreenAdNotifier()
							{
								
								@Override
								public void getFullScreenAdResponseFailed(int error)
								{
									
								}
								
								@Override
								public void getFullScreenAdResponse()
								{
									TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
								}
							});
						}
						if (ran > 400 && ran < 100 && admobEnabled)
						{

							AdRequest request = new AdRequest.Builder().build();
							admobInterstitial.loadAd(request);
							admobInterstitial.show();
						}
					}
				}
			}
		}
		return startChallenge;
	}
    
    /**
     * A cancelled Timer cannot schedule again, which is why startRefreshTimer builds a new one.
     */
    private void cancelRefreshTimer()
    {
    	refreshTimer.cancel();
		refreshTimer.purge();
    }

	Timer refreshTimer = new Timer(true);
	
	/**
	 * Each call replaces refreshTimer; cancel the old one first, as onPause does, or it keeps
	 * firing.
	 */
	public void startRefreshTimer()
	{
		refreshTimer = new Timer();
		// First run after 40 s, then every 40 s; the task runs on the timer's thread, not the UI
		// thread, and only asks the activity for the next banner.
		refreshTimer.schedule(new TimerTask()
		{
			
			@Override
			public void run()
			{
				activity.requestNextBanner();
			}
		}, 40000, 40000);
	}
	
	public void showOffers()
	{	
		if (activity.useBaidu)
			OffersManager.showOffers(activity);
		else
		{
			if(TapjoyConnect.getTapjoyConnectInstance() != null)
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}

	/**
	 * Returns false only when the VIP period has expired and no AdMob interstitial is loaded,
	 * starting a load; a loaded one is shown, and VIP users always get true.
	 */
	public boolean canShowAdmob()
	{
		boolean continueActivity = true;
		if(VipData.buyExpire <= System.currentTimeMillis())
		{
			if(admobInterstitial.isLoaded())
			{
				admobInterstitial.show();
				
			}
			else
			{
				loadAdmobRequest();
				continueActivity = false;
			}
		}
		return continueActivity;
	}

	/**
	 * Needs admobInterstitial, so AdMob must be enabled and loadBanners must have run.
	 */
	public void loadAdmobRequest()
	{
		AdRequest request = new AdRequest.Builder().build();
		admobInterstitial.loadAd(request);
	}
}
