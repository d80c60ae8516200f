/*
 * Loads and shows one rewarded video ad at a time through the Google Mobile Ads SDK. It forwards
 * every load, show, click, close and reward event to a single RewardVideoCallBack. Each call to
 * loadRewardVideoAd builds fresh listeners bound to the given activity and callback, then starts
 * the load. A successful load stores the ad, which showRewardVideoAd then plays. The stored ad
 * also serves as the readiness flag, and the listeners keep the cycle going by reloading on their
 * own after a load failure, a failed show or a close.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardManager {
    private RewardedAd rewardedAd;
    private OnUserEarnedRewardListener mUserEarnedRewardListener;
    private FullScreenContentCallback mRewardVideoAdInteractionListener;
    private RewardedAdLoadCallback mRewardVideoListener;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile AdmobRewardManager mInstance = null;
    private static final String TAG = "\ud83c\udf50\u89c6\u9891";


    // Callbacks for rewarded video ad events
    public interface RewardVideoCallBack {
        void onRewardVideoAdLoadSuc(); //video load suc
        void onRewardVideoAdArrived();  // video arrived & reward
        void onRewardVideoAdLoadFailed();
        void onRewardVideoAdShow();
        void onRewardVideoAdError();
        void onRewardVideoAdClick();
        void onRewardVideoAdClose();
    }

    /**
     * Checks once without the lock and again inside it, so two threads racing on the first call
     * still create only one instance.
     */
    public static AdmobRewardManager getInstance() {
        if(mInstance == null) {
            synchronized (AdmobRewardManager.class) {
                if(mInstance == null) {
                    mInstance = new AdmobRewardManager();
                }
            }
        }
        return mInstance;
    }

    private AdmobRewardManager() {
    }

    /**
     * Each call replaces all three listeners, so events from this load go to the callback given
     * here. The automatic reloads pass the same activity and callback back in, which keeps that
     * pair for the rest of the cycle.
     */
    public void loadRewardVideoAd(Activity activity, RewardVideoCallBack rewardVideoCallBack) {
        AdRequest adRequest = new AdRequest.Builder().build();
        initListeners(activity, rewardVideoCallBack);
        RewardedAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, mRewardVideoListener);

    }

    /**
     * Does nothing when no ad is loaded, so callers should check isVideoReady first. The reward is
     * reported through the earned-reward listener, apart from the full-screen events.
     */
    public void showRewardVideoAd(Activity ctx) {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.show(ctx, mUserEarnedRewardListener);
    }

    /**
     * True from onAdLoaded until the ad is dismissed or fails to show, because both of those
     * handlers clear the reference.
     */
    public boolean isVideoReady() {
        return rewardedAd != null;
    }

    public void onDestroy() {
    }

    private void initListeners(final Activity activity, final RewardVideoCallBack rewardVideoCallBack) {

        mRewardVideoListener = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "reward load fail: "  + ", errMsg: " + loadAdError.toString());
                rewardVideoCallBack.onRewardVideoAdLoadFailed();
                // Clearing the ad keeps isVideoReady false until the retry. new Handler()
                // schedules that retry 20 seconds later, on the looper of the thread running this
                // callback.
                rewardedAd = null;
                // reload after delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardVideoAd(activity, rewardVideoCallBack);
                    }
                }, 20 * 1000);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                Log.i(TAG, "reward load success");
                rewardVideoCallBack.onRewardVideoAdLoadSuc();

                rewardedAd = ad;
                // The content callback must be attached here, before show, or the dismiss and
                // show-failure events and the reloads they start would never arrive.
                rewardedAd.setFullScreenContentCallback(mRewardVideoAdInteractionListener);

            }
        };

        mRewardVideoAdInteractionListener = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Log.i(TAG, "reward click");
                rewardVideoCallBack.onRewardVideoAdClick();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the ad reference to null to indicate that the user has dismissed
                // the full-screen ad content.
                rewardedAd = null;
                Log.i(TAG, "reward close");
                rewardVideoCallBack.onRewardVideoAdClose();
                // A dismissed ad cannot be shown again, so a new one is requested after one second
                // to have the next video ready.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardVideoAd(activity, rewardVideoCallBack);
                    }
                }, 1 * 1000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Set the ad reference to null so you don't show the ad a second time.
                rewardedAd = null;
                Log.i(TAG, "reward onVideoError");
                rewardVideoCallBack.onRewardVideoAdError();
                // Same one-second reload as after a close, so a failed show does not leave the
                // manager without an ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardVideoAd(activity, rewardVideoCallBack);
                    }
                }, 1 * 1000);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.i(TAG, "reward show");
                rewardVideoCallBack.onRewardVideoAdShow();
            }
        };

        // This listener is the only path to onRewardVideoAdArrived; it is passed to show, not
        // attached to the ad like the full-screen callback.
        mUserEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.i(TAG, "reward arrived");
                rewardVideoCallBack.onRewardVideoAdArrived();
            }
        };
    }
}
