package com.windmill.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.UUID;

/**
 * Stand-in for the ToBid ad SDK's banner view. A loaded banner shows a plain placeholder with a
 * close button; destroy() ends it. Callbacks come on the main thread after the call returns.
 */
public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;
    private boolean autoAnimation;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the ToBid SDK, which loads a real banner, this stub shows a placeholder and never
     * calls onAdShown, onAdAutoRefreshed or onAdAutoRefreshFail.
     */
    public void loadAd(WMBannerAdRequest request) {
        WindMillError error = request.loadError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdLoadError(error, request.getPlacementId());
                return;
            }
            AdInfo adInfo = new AdInfo(request, UUID.randomUUID().toString());
            setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
            addView(label("AD " + request.getPlacementId(), v -> listener.onAdClicked(adInfo)),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(label("×", v -> listener.onAdClosed(adInfo)),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            listener.onAdLoadSuccess(request.getPlacementId());
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    private TextView label(String text, OnClickListener onClick) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        view.setOnClickListener(onClick);
        return view;
    }
}
