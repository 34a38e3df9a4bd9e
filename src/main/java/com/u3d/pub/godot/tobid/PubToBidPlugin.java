/*
 * Connects Godot scripts to the WindMill ad SDK: an init call, load/check/show for rewarded and
 * interstitial ads, and show/hide for a bottom banner. Each ad kind keeps one SDK object in a
 * field. For rewarded and interstitial ads that object is built on the first load and set to null
 * when the ad closes, so the next load builds a new one. Only init and rewarded-ad results reach
 * Godot, as Dictionary payloads on the two signals declared in getPluginSignals; interstitial and
 * banner events are only logged. The expected order is tobidInit, then load, then an isReady
 * check, then show, but the load methods do not check isToBidInitialized.
 */
package com.u3d.pub.godot.tobid;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * ToBidSDK Godot 插件
 */
public class PubToBidPlugin extends GodotPlugin {

    /**
     * Tag shared by every log line in this class, so one logcat filter shows the whole plugin.
     */
    private static final String TAG = "PubToBidPlugin";
    
    // SDK 初始化状态
    private boolean isToBidInitialized = false;
    
    // 激励广告相关
    private WMRewardAd mRewardAd = null;
    /**
     * Set true by the load-success callback and false by the load-error and close callbacks; the
     * ready checks ask the SDK object instead.
     */
    private boolean isRewardAdLoaded = false;
    /**
     * Written only when a new rewarded ad object is built, and read by the play_start, play_end,
     * clicked, rewarded and closed events to fill placement_id.
     */
    private String rewardPlacementId = "";
    private String rewardUserId = "";
    
    // 插屏广告相关
    private WMInterstitialAd mInterstitialAd = null;
    private boolean isInterstitialAdLoaded = false;
    private String interstitialPlacementId = "";
    private String interstitialUserId = "";
    
    // 横幅广告相关
    private WMBannerView mBannerView = null;
    private boolean isBannerAdLoaded = false;
    private String bannerPlacementId = "";
    private String bannerUserId = "";
    
    /**
     * Captured once at construction; every ad object, show call and UI-thread post below uses this
     * same activity.
     */
    private Activity activity;

    public PubToBidPlugin(Godot godot) {
        super(godot);
        activity = getActivity();
    }

    @Override
    public String getPluginName() {
        // Godot finds the plugin under this name, which BuildConfig sets to PubToBidPlugin, so
        // scripts must look up that exact string.
        return BuildConfig.GODOT_PLUGIN_NAME;
    }

    /**
     * 定义插件信号
     * @return Set<SignalInfo> - 信号信息集合
     */
    @Override
    public Set<SignalInfo> getPluginSignals() {
        // Starts from the parent's set so signals declared there are kept; a signal must be
        // declared here before emitSignal can use it.
        Set<SignalInfo> signals = new HashSet<>(super.getPluginSignals());
        
        // init_callback 信号：用于回调初始化相关事件
        // 参数类型：Dictionary
        // Dictionary 包含字段：event (String), message (String), code (Integer, 可选)
        signals.add(new SignalInfo("init_callback", Dictionary.class));
        
        // rewarded_ad_callback 信号：用于回调激励广告相关事件
        // 参数类型：Dictionary
        // Dictionary 包含字段：event (String), placement_id (String), message (String), 
        // error_code (Integer, 可选), error_message (String, 可选), is_reward (Boolean, 可选)
        signals.add(new SignalInfo("rewarded_ad_callback", Dictionary.class));
        
        // Only two signals are declared, so interstitial and banner events have no way to reach
        // Godot.
        return signals;
    }

    /**
    * 示例方法：这是一个简单的 hello world 方法
    * 使用 @UsedByGodot 注解标记，使该方法可以从 Godot 端调用
    * @return String
    */
    @UsedByGodot
    public String helloWorld() {
        // Fixed-reply method that does not touch the SDK, useful to check that Godot can reach the
        // Java side at all.
        Log.d(TAG, "Hello World");
        return "iam from java, hello world";
    }

    /**
     * ToBidSDK 初始化方法
     * @param appId String - 应用 ID
     */
    @UsedByGodot
    public void tobidInit(String appId) {
        Log.d(TAG, "ToBid SDK 初始化: appId=" + appId);

        // 初始化 ToBid SDK
        WindMillAd sharedAds = WindMillAd.sharedAds();
        // Adult and personalized-ad flags are set on unconditionally, before startWithAppId, so
        // the SDK starts with them in place.
        sharedAds.setAdult(true);
        sharedAds.setPersonalizedAdvertisingOn(true);
        // Follows BuildConfig.DEBUG, which is false in this release build, so SDK debug output
        // stays off.
        sharedAds.setDebugEnable(BuildConfig.DEBUG);
        // Startup is asynchronous: tobidInit returns before either callback runs, so Godot should
        // wait for init_callback before loading ads.
        sharedAds.startWithAppId(activity, appId, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "ToBid SDK 初始化成功");
                // The only place the flag becomes true; isToBidInitialized() reports whatever the
                // latest callback set.
                isToBidInitialized = true;
                
                // 回调成功事件
                Dictionary data = new Dictionary();
                data.put("event", "init_success");
                data.put("message", "ToBid SDK 初始化成功");
                // Success payload holds event "init_success" and message, with no code key.
                emitSignal("init_callback", data);
            }

            @Override
            public void onInitFailed(int errorCode, String error) {
                Log.e(TAG, "ToBid SDK 初始化失败: " + errorCode + ", " + error);
                isToBidInitialized = false;
                
                // 回调失败事件
                Dictionary data = new Dictionary();
                data.put("event", "init_failed");
                // The code key is present only on failure, so Godot should read it only when event
                // is "init_failed".
                data.put("code", errorCode);
                data.put("message", error);
                emitSignal("init_callback", data);
            }
        });

        // The permission request follows the start call at once, without waiting for init success
        // or failure.
        WindMillAd.requestPermission(activity);
    }

    /**
     * 加载插屏广告
     * @param placementId String - 广告位 ID
     * @param userId String - 用户 ID
     */
    @UsedByGodot
    public void loadInterstitialAd(String placementId, String userId) {
        Log.d(TAG, "加载插屏广告: placementId=" + placementId + ", userId=" + userId);
        
        // These fields are updated on every call, but the request below uses the arguments only
        // when a new ad object is built. For example, load("a","u") and then load("b","u") before
        // a close still reloads placement "a".
        this.interstitialPlacementId = placementId;
        this.interstitialUserId = userId;
        
        // Building the object once per show cycle stops repeated load calls from stacking
        // listeners; a close sets it back to null.
        if (mInterstitialAd == null) {
            WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(placementId, userId, null);
            mInterstitialAd = new WMInterstitialAd(activity, adRequest);
            
            mInterstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoadSuccess(String placementId) {
                    Log.d(TAG, "插屏广告加载成功: " + placementId);
                    // Load results are only logged and flagged here; Godot must poll
                    // isInterstitialAdReady to learn the outcome.
                    isInterstitialAdLoaded = true;
                }

                @Override
                public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                    Log.e(TAG, "插屏广告加载失败: " + error.toString());
                    isInterstitialAdLoaded = false;
                }

                @Override
                public void onInterstitialAdPlayStart(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告开始播放");
                }

                @Override
                public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告播放结束");
                }

                @Override
                public void onInterstitialAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告被点击");
                }

                @Override
                public void onInterstitialAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "插屏广告关闭");
                    isInterstitialAdLoaded = false;
                    // Dropping the object makes isInterstitialAdReady return false, and the next
                    // loadInterstitialAd builds a fresh request with its latest arguments.
                    mInterstitialAd = null;
                }

                @Override
                public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                    Log.e(TAG, "插屏广告播放失败: " + error.toString());
                }
            });
        }
        
        // Runs for a new object and for a reused one alike; the outcome arrives later through the
        // listener.
        mInterstitialAd.loadAd();
    }

    /**
     * 检查插屏广告是否准备好
     * @return boolean - 是否准备好
     */
    @UsedByGodot
    public boolean isInterstitialAdReady() {
        if (mInterstitialAd != null) {
            // Readiness comes from the SDK object; a null object, before the first load or after a
            // close, answers false.
            return mInterstitialAd.isReady();
        }
        return false;
    }

    /**
     * 展示插屏广告
     */
    @UsedByGodot
    public void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            Log.d(TAG, "展示插屏广告");
            // Shown only when ready; otherwise the call just logs and Godot gets no signal, so it
            // should check readiness first.
            mInterstitialAd.show(activity, null);
        } else {
            Log.d(TAG, "插屏广告未准备好，无法展示");
        }
    }

    /**
     * 加载激励广告
     * @param placementId String - 广告位 ID
     * @param userId String - 用户 ID
     */
    @UsedByGodot
    public void loadRewardedAd(String placementId, String userId) {
        Log.d(TAG, "加载激励广告: placementId=" + placementId + ", userId=" + userId);
        
        // An existing ad object is reused, so a repeat call only reloads it. The placement and
        // user passed in reach a request, and the events, only when the object is built here: on
        // the first call, or after a close has cleared mRewardAd.
        if (mRewardAd == null) {
            this.rewardPlacementId = placementId;
            this.rewardUserId = userId;
            WMRewardAdRequest adRequest = new WMRewardAdRequest(placementId, userId, null);
            mRewardAd = new WMRewardAd(activity, adRequest);
            
            mRewardAd.setRewardedAdListener(new WMRewardAdListener() {
                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    // Listener callbacks build a fresh Dictionary for each event and emit it on
                    // rewarded_ad_callback, with an event key that tells them apart.
                    Log.d(TAG, "激励广告加载成功: " + placementId);
                    isRewardAdLoaded = true;
                    
                    // 回调加载成功事件
                    Dictionary data = new Dictionary();
                    data.put("event", "load_success");
                    // load_success and load_failed report the placement id that the SDK passes to
                    // the callback, not the stored field.
                    data.put("placement_id", placementId);
                    data.put("message", "激励广告加载成功");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdLoadError(WindMillError error, String placementId) {
                    Log.e(TAG, "激励广告加载失败: " + error.toString());
                    isRewardAdLoaded = false;
                    
                    // 回调加载失败事件
                    Dictionary data = new Dictionary();
                    data.put("event", "load_failed");
                    data.put("placement_id", placementId);
                    // error_code and error_message appear only in load_failed and play_error
                    // payloads.
                    data.put("error_code", error.getErrorCode());
                    data.put("error_message", error.getMessage());
                    data.put("message", "激励广告加载失败");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdPlayStart(AdInfo adInfo) {
                    Log.d(TAG, "激励广告开始播放");
                    
                    // 回调播放开始事件
                    Dictionary data = new Dictionary();
                    data.put("event", "play_start");
                    // This reports the placement that the ad object was built with, not an id
                    // from the SDK. The same field is read by the play_end, clicked, rewarded and
                    // closed events.
                    data.put("placement_id", rewardPlacementId);
                    data.put("message", "激励广告开始播放");
                    // The network and bidding fields are added only when the SDK supplies AdInfo,
                    // so Godot must treat each of them as optional in play_start.
                    if (adInfo != null) {
                        data.put("network_id", adInfo.getNetworkId());
                        data.put("network_name", adInfo.getNetworkName());
                        data.put("e_cpm", adInfo.geteCPM());
                        data.put("currency", adInfo.getCurrency());
                        data.put("network_placement_id", adInfo.getNetworkPlacementId());
                        data.put("group_id", adInfo.getGroupId());
                        data.put("load_id", adInfo.getLoadId());
                        data.put("user_id", adInfo.getUserId());
                        data.put("ad_type", adInfo.getAdType());
                        data.put("scene", adInfo.getScene());
                        data.put("is_header_bidding", adInfo.isHeaderBidding());
                        data.put("load_priority", adInfo.getLoadPriority());
                        data.put("play_priority", adInfo.getPlayPriority());
                        data.put("ab_flag", adInfo.getAbFlag());
                    }
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdPlayEnd(AdInfo adInfo) {
                    Log.d(TAG, "激励广告播放结束");
                    
                    // 回调播放结束事件
                    Dictionary data = new Dictionary();
                    data.put("event", "play_end");
                    data.put("placement_id", rewardPlacementId);
                    data.put("message", "激励广告播放结束");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "激励广告被点击");
                    
                    // 回调点击事件
                    Dictionary data = new Dictionary();
                    data.put("event", "clicked");
                    data.put("placement_id", rewardPlacementId);
                    data.put("message", "激励广告被点击");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoRewarded(AdInfo adInfo, WMRewardInfo reward) {
                    // reward is used without a null check, so this callback relies on the SDK
                    // always passing a reward object.
                    Log.d(TAG, "激励广告获得奖励: " + reward.isReward());
                    
                    // 回调奖励事件
                    Dictionary data = new Dictionary();
                    data.put("event", "rewarded");
                    data.put("placement_id", rewardPlacementId);
                    // is_reward carries the SDK's own verdict, so Godot should grant the reward
                    // only when it is true and not on the event alone.
                    data.put("is_reward", reward.isReward());
                    data.put("message", "激励广告获得奖励");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "激励广告关闭");
                    isRewardAdLoaded = false;
                    // Clearing the object lets the next loadRewardedAd build a new one with its
                    // own arguments. rewardPlacementId is left as is, so the closed event below
                    // still names the placement that just closed.
                    mRewardAd = null;
                    
                    // 回调关闭事件
                    Dictionary data = new Dictionary();
                    data.put("event", "closed");
                    data.put("placement_id", rewardPlacementId);
                    data.put("message", "激励广告关闭");
                    emitSignal("rewarded_ad_callback", data);
                }

                @Override
                public void onVideoAdPlayError(WindMillError error, String placementId) {
                    Log.e(TAG, "激励广告播放失败: " + error.toString());
                    
                    // 回调播放失败事件
                    Dictionary data = new Dictionary();
                    data.put("event", "play_error");
                    // Like the load events, play_error uses the placement id given by the SDK.
                    data.put("placement_id", placementId);
                    data.put("error_code", error.getErrorCode());
                    data.put("error_message", error.getMessage());
                    data.put("message", "激励广告播放失败");
                    emitSignal("rewarded_ad_callback", data);
                }
            });
        }
        
        // Starts a load whether the object was just built or reused; results come back as
        // load_success or load_failed signals.
        mRewardAd.loadAd();
    }

    /**
     * 检查激励广告是否准备好
     * @return boolean - 是否准备好
     */
    @UsedByGodot
    public boolean isRewardedAdReady() {
        if (mRewardAd != null) {
            // A null object, before the first load or after a close, answers false without asking
            // the SDK.
            return mRewardAd.isReady();
        }
        return false;
    }

    /**
     * 展示激励广告
     */
    @UsedByGodot
    public void showRewardedAd() {
        if (mRewardAd != null && mRewardAd.isReady()) {
            Log.d(TAG, "展示激励广告");
            // When not ready the call only logs and emits nothing, so Godot should call
            // isRewardedAdReady first.
            mRewardAd.show(activity, null);
        } else {
            Log.d(TAG, "激励广告未准备好，无法展示");
        }
    }

    /**
     * 展示横幅广告
     * @param placementId String - 广告位 ID
     * @param userId String - 用户 ID
     * @param adWidth int - 广告宽度
     * @param adHeight int - 广告高度
     */
    @UsedByGodot
    public void showBannerAd(String placementId, String userId, int adWidth, int adHeight) {
        Log.d(TAG, "展示横幅广告: placementId=" + placementId + ", userId=" + userId + 
               ", width=" + adWidth + ", height=" + adHeight);
        
        // Stored on each call, while the request built below takes the arguments directly.
        this.bannerPlacementId = placementId;
        this.bannerUserId = userId;
        
        // Godot calls this from its own thread: the banner view is built, loaded and put on the
        // screen on the UI thread.
        activity.runOnUiThread(() -> {
            // 如果已有横幅广告视图，先销毁
            if (mBannerView != null) {
                // Only one banner is kept: a second showBannerAd call removes the first from the
                // screen before building its replacement.
                destroyBannerView();
                mBannerView = null;
            }
        
            // 创建新的横幅广告视图
            mBannerView = new WMBannerView(activity);
            // Lets the SDK animate when the banner content changes.
            mBannerView.setAutoAnimation(true);
        
            mBannerView.setAdListener(new WMBannerAdListener() {
                @Override
                public void onAdLoadSuccess(String placementId) {
                    Log.d(TAG, "横幅广告加载成功: " + placementId);
                    // Banner load results are only logged and flagged; nothing is emitted to
                    // Godot.
                    isBannerAdLoaded = true;
                }

                @Override
                public void onAdLoadError(WindMillError error, String placementId) {
                    Log.e(TAG, "横幅广告加载失败: " + error.toString());
                    isBannerAdLoaded = false;
                }

                @Override
                public void onAdShown(AdInfo adInfo) {
                    Log.d(TAG, "横幅广告展示");
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "横幅广告被点击");
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "横幅广告关闭");
                    isBannerAdLoaded = false;
                    // The null check skips cleanup when hideBannerAd or a newer showBannerAd has
                    // already removed the view.
                    if (mBannerView != null) {
                        destroyBannerView();
                        mBannerView = null;
                    }
                }

                @Override
                public void onAdAutoRefreshed(AdInfo adInfo) {
                    Log.d(TAG, "横幅广告自动刷新成功");
                }

                @Override
                public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                    Log.e(TAG, "横幅广告自动刷新失败: " + error.toString());
                }
            });
        
            // 准备广告请求参数
            Map<String, Object> options = new HashMap<>();
            // The same width and height go into the request options and, below, into the layout
            // params, so the SDK is asked for the size it is laid out at. For example, 320 and 50
            // give a 320×50 pixel view centered at the bottom.
            options.put("ad_width", adWidth);
            options.put("ad_height", adHeight);
        
            WMBannerAdRequest bannerAdRequest = new WMBannerAdRequest(placementId, userId, options);
            // The load starts before the view is attached; the view goes on screen at once and
            // fills when the ad arrives.
            mBannerView.loadAd(bannerAdRequest);
        
            // 把横幅广告按指定尺寸添加到界面底部
            activity.addContentView(mBannerView,
                    new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        });
    }

    /**
     * 销毁横幅广告并将其从界面移除
     */
    private void destroyBannerView() {
        // Called on the UI thread only: from showBannerAd, hideBannerAd and the close callback.
        mBannerView.destroy();
        // A view that was never attached has a null parent, which fails the instanceof test, so
        // only a detached view is destroyed without a removal.
        if (mBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
    }

    /**
     * 隐藏横幅广告
     */
    @UsedByGodot
    public void hideBannerAd() {
        // Logged on the calling thread before the removal is posted.
        Log.d(TAG, "隐藏横幅广告");
        // Like showBannerAd, this runs on the UI thread, after a banner that is still being shown.
        activity.runOnUiThread(() -> {
            if (mBannerView != null) {
                destroyBannerView();
                mBannerView = null;
                // With no banner present the posted task does nothing, so extra hide calls are
                // harmless.
                isBannerAdLoaded = false;
            }
        });
    }

    /**
     * 检查 SDK 是否已初始化
     * @return boolean - 是否已初始化
     */
    @UsedByGodot
    public boolean isToBidInitialized() {
        // False until init succeeds and false again after a failure callback; it reflects only the
        // latest init result.
        return isToBidInitialized;
    }
}
