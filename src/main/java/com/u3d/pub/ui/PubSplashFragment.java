/*
 * Shows a splash screen on its own, then hands off to the game. Once the view exists, it reads the
 * age rating and text from the app's manifest meta-data, sets the matching age icon and text, and
 * posts the game start two seconds later. The pending start is dropped if the view is destroyed
 * first.
 */
package com.u3d.pub.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.u3d.pub.R;
import com.u3d.pub.util.SpanUtils;

public class PubSplashFragment extends Fragment {

    public static final String FRAG_TAG = "PubSplashFragment";

    /** Posts the delayed game start; what is still pending goes when the view is destroyed. */
    private final android.os.Handler handler = new android.os.Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These defaults apply when the manifest has no meta-data or lacks either key.
        int ageLimit = 12;
        String privacyContent = "";
        // A failed lookup of the app's own package is rethrown unchecked, so the splash never
        // posts the launch.
        try {
            Bundle bundle = getActivity().getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            getActivity().getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData;
            // A null bundle keeps the defaults of 12 and "".
            if (bundle != null) {
                ageLimit = bundle.getInt("age_limit_value", 12);
                privacyContent = bundle.getString("privacy_content", "");
            }

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        ImageView cadpaIv = view.findViewById(R.id.ic_splash_age);
        // An empty privacyContent gives an empty text view.
        SpanUtils.with(view.findViewById(R.id.privacy_content))
                .append(privacyContent).create();

        // Other values, such as 10, match no case and leave the layout's default age image in
        // place.
        switch (ageLimit) {
            case 8:
                cadpaIv.setImageResource(R.drawable.ic_age_8);
                break;
            case 12:
                cadpaIv.setImageResource(R.drawable.ic_age_12);
                break;
            case 16:
                cadpaIv.setImageResource(R.drawable.ic_age_16);
                break;
            case 18:
                cadpaIv.setImageResource(R.drawable.ic_age_18);
                break;
        }

        // 延迟2秒后启动 Godot
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after 2000 ms unless onDestroyView has cleared the
                // handler.
                launchGodotActivity();
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    private void launchGodotActivity() {
        try {
            Intent intent = new Intent();
            // The game activity is started by class name as the root of a new, cleared task, and
            // the splash activity then finishes; a failed start is only logged, and the splash
            // stays on screen.
            intent.setClassName(getActivity().getPackageName(), "com.godot.game.GodotApp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            android.util.Log.e("U3D_PUB", "Failed to launch Godot activity", e);
        }
    }
}
