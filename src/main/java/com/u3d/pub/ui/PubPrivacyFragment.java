/*
 * Shows the consent screen that must be accepted before the game starts. It reads the age rating
 * and splash text from the app's manifest meta-data, and it fills the policy links and permission
 * list from the LiveData of a PrivacyViewModel. Agreeing saves consent in the "u3dPub"
 * preferences. A PubActivity in plugin mode then gets RESULT_OK; otherwise a splash is shown and
 * the game activity starts. Disagreeing returns RESULT_CANCELED in plugin mode, or just finishes
 * the activity.
 */
package com.u3d.pub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.u3d.pub.PubActivity;
import com.u3d.pub.PubData;
import com.u3d.pub.R;
import com.u3d.pub.constant.Constants;
import com.u3d.pub.util.SpanUtils;
import com.u3d.pub.viewmodel.PrivacyViewModel;

import java.util.Map;

/**
 * 隐私政策页面
 */
public class PubPrivacyFragment extends Fragment {

    public static final String FRAG_TAG = "PubPrivacyFragment";

    private ImageView cadpaIv;
    private TextView privacyTv;
    private TextView permissionRightTv;
    
    /**
     * Overwritten from the "age_limit_value" meta-data in initView and used by setAgeImageIcon to
     * pick the rating icon; 12 stays when the manifest has no meta-data.
     */
    private int ageLimit = 12;

    /**
     * Filled from the "privacy_content" meta-data; it stays "" when the manifest has no meta-data
     * or no such key.
     */
    private String privacyContent = "";

    private TextView permissionTv;

    private Map<String, Pair<String, String>> permissionMap;

    private View rootView;

    /**
     * Kept after initView so showSplash can read the meta-data again without a second package
     * lookup; it is null until initView has run.
     */
    private ApplicationInfo appInfo;

    private PrivacyViewModel viewModel;

    /** Posts the delayed game start; what is still pending goes when the view is destroyed. */
    private final android.os.Handler handler = new android.os.Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化用户协议和隐私政策URL
        PubData.getInstance().setPrivacyPolicyUrl("https://store.example/legal/pub-term");
        PubData.getInstance().setUserAgreementUrl("https://store.example/legal/pub-term-user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        
        // 通过ViewModel获取链接和权限数据
        viewModel.fetchUrls();
        viewModel.fetchPermissions();
        
        // 初始化界面
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null token clears every pending callback and message on this handler, so a queued
        // game start cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView(View view) {

        // 初始化年龄组件
        cadpaIv = view.findViewById(R.id.cadpa_iv);

        try {
            // GET_META_DATA is needed or metaData would not be filled in; a NameNotFoundException
            // for the app's own package is rethrown unchecked and aborts view setup.
            appInfo = getActivity().getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            getActivity().getPackageName(),
                            PackageManager.GET_META_DATA
                    );
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        if (appInfo != null && appInfo.metaData != null) {
            Bundle bundle = appInfo.metaData;
            ageLimit = bundle.getInt("age_limit_value", 12);
            privacyContent = bundle.getString("privacy_content", "");
        }

        setAgeImageIcon(cadpaIv);

        privacyTv = view.findViewById(R.id.privacy_tv);
        
        // 观察LiveData获取最新数据
        viewModel.getCombinedUrls().observe(getViewLifecycleOwner(), urls -> {
            if (urls != null) {
                setExternalLinks(urls.first, urls.second);
            }
        });

        permissionTv = view.findViewById(R.id.permission_tv);
        // Orientation picks the list layout: portrait scrolls a single column, while landscape
        // looks up a second TextView that setPermissions uses as a right-hand column.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 开启权限列表的滚动
            permissionTv.setMovementMethod(new ScrollingMovementMethod());
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            permissionRightTv = view.findViewById(R.id.permission_right_tv);
        }
        
        // 观察LiveData获取最新数据
        viewModel.getPermissions().observe(getViewLifecycleOwner(), this::setPermissions);

        // 同意
        Button agreeButton = view.findViewById(R.id.agree_bt);
        agreeButton.setOnClickListener((v) -> {
            // Agree acts once: a second tap would add another splash and start the game again.
            v.setEnabled(false);
            handleAgreeClick();
        });

        // 拒绝
        Button disagreeButton = view.findViewById(R.id.disagree_bt);
        disagreeButton.setOnClickListener((v) -> {
            handleDisagreeClick();
        });
    }

    /**
     * 用隐私政策和用户协议链接到相关内容
     *
     * @param privacyUrl   隐私政策url
     * @param userAgreementUrl  用户协议url
     */
    private void setExternalLinks(String privacyUrl, String userAgreementUrl) {
        // 隐私政策url及用户协议url不能为空
        if(TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(userAgreementUrl)) {
            // If either link is null or empty, the error is logged and privacyTv keeps its layout
            // text.
            Log.e("U3D_PUB", "Privacy Policy and User Agreement links cannot be empty");
            return;
        }
        
        // Builds one spanned text with the intro, the two link spans carrying their URLs, the
        // joining word and the closing sentence; create() applies it to privacyTv.
        SpanUtils.with(privacyTv).append("我们非常重视您的隐私及相关权益保护，严格遵守相关法律法规的要求保护您的个人信息。在您进入游戏前,请您仔细阅读并同意")
        .append("《隐私政策》").setUrl(privacyUrl)
        .append("及")
        .append("《用户协议》").setUrl(userAgreementUrl)
        .append("在取得您的同意后,我们可能会联网及获取以下信息：")
        .create();
    }
    
    /**
     * 设置权限信息到TextView
     *
     * @param permissions 权限列表，Pair<String, String> 键为权限名称，值为权限描述
     */
    private void setPermissions(java.util.List<Pair<String, String>> permissions) {
        // A null list leaves both permission views as they were.
        if (permissions == null) {
            return;
        }
        
        int color = getResources().getColor(R.color.dark_black);
        SpanUtils builderLeft = SpanUtils.with(permissionTv);
        SpanUtils builderRight = null;

        int orientation = getResources().getConfiguration().orientation;
        // The right builder exists only in landscape with the right-hand view found; in every
        // other case all entries go into the left view.
        if (permissionRightTv != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            builderRight = SpanUtils.with(permissionRightTv);
        }

        for (int i = 0; i < permissions.size(); i++) {
            // Odd indices go right when a right builder exists; for five permissions in landscape,
            // entries 0, 2 and 4 go left and 1 and 3 go right, while in portrait all five go left.
            SpanUtils builder = (i % 2 == 1 && builderRight != null) ? builderRight : builderLeft;
            // Each entry is a bold, bulleted name with a colon, then its description indented 16dp
            // with a 12-size font, then a blank line.
            builder.appendLine(permissions.get(i).first+"：")
                    .setBold()
                    .setBullet(color, Constants.DP_2, Constants.DP_10)
                    .setForegroundColor(color)
                    .setLeadingMargin(Constants.DP_2, 0)
                    .appendLine(permissions.get(i).second)
                    .setLeadingMargin(Constants.DP_16, Constants.DP_16)
                    .setFontSize(12, true)
                    .append("\n");
        }
        // The text only reaches the TextViews in create(); the right view is written only when it
        // was used.
        builderLeft.create();
        if (builderRight != null) {
            builderRight.create();
        }
    }
    
    /**
     * 处理同意按钮点击事件
     */
    private void handleAgreeClick() {
        // Consent is stored before the plugin-mode check, so it is saved whether the activity
        // returns a result or goes on to the splash.
        agreeToPrivacyPolicy();
        if (getActivity() instanceof PubActivity) {
            PubActivity pubActivity = (PubActivity) getActivity();
            // In plugin mode, the calling activity gets the result and no splash or game launch
            // happens here.
            if (pubActivity.isPluginMode()) {
                // 插件模式，返回RESULT_OK给调用者
                pubActivity.setResult(Activity.RESULT_OK);
                pubActivity.finish();
                return;
            }
        }
        showSplash();
    }
    
    /**
     * 处理拒绝按钮点击事件
     */
    private void handleDisagreeClick() {
        if (getActivity() instanceof PubActivity) {
            PubActivity pubActivity = (PubActivity) getActivity();
            if (pubActivity.isPluginMode()) {
                // 插件模式，返回RESULT_CANCELED给调用者
                pubActivity.setResult(Activity.RESULT_CANCELED);
                pubActivity.finish();
                return;
            }
        }
        // Outside plugin mode, declining closes the host activity without writing any consent
        // flag.
        requireActivity().finish();
    }

    private void agreeAndShowSplash() {
        agreeToPrivacyPolicy();
        showSplash();
    }

    private void agreeToPrivacyPolicy() {
        // apply() writes the "agreePrivacyPolicy" flag in the background, so the launch that
        // follows does not wait on disk.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("u3dPub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreePrivacyPolicy", true);
        editor.apply();
    }

    private void showIdentityVerificationDialog() {
        IdentityVerificationDialogFragment fragment = IdentityVerificationDialogFragment.create();
        fragment.show(requireActivity().getSupportFragmentManager(), "IdentityVerificationDialogFragment");
    }

    // 启动 Godot 游戏界面
    private void launchPlayerActivity() {
        try {
            Intent intent = new Intent();
            // The game activity is named by a class-name string in this package, and NEW_TASK with
            // CLEAR_TASK makes it the root of a fresh task; if the start throws, the error is
            // logged and the user stays on this screen.
            intent.setClassName(requireContext().getPackageName(), "com.godot.game.GodotApp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            requireActivity().finish();
        } catch (Exception e) {
            Log.e("U3D_PUB", "Failed to launch Godot activity", e);
        }
    }

    private void showSplash() {
        // The splash shows by default when the manifest has no meta-data or no "splash_flag_key".
        boolean splashFlag = true;
        // This local shadows the field of the same name; its value is what setText puts on the
        // splash text at the end, after the field's text was spanned in first.
        String privacyContent = "";
        if (appInfo != null && appInfo.metaData != null) {
            Bundle bundle = appInfo.metaData;
            splashFlag = bundle.getBoolean("splash_flag_key", true);
            privacyContent = bundle.getString("privacy_content");
        }

        if (splashFlag) {
            // 显示闪屏页
            View splashView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_splash, null);
            ImageView cadpaIv = splashView.findViewById(R.id.ic_splash_age);
            SpanUtils.with(splashView.findViewById(R.id.privacy_content))
                    .append(this.privacyContent).create();

            setAgeImageIcon(cadpaIv);

            ((TextView) splashView.findViewById(R.id.privacy_content)).setText(privacyContent);

            ((ViewGroup) rootView).addView(splashView);

            // 延迟2秒后启动 Godot
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread 2000 ms after posting, unless onDestroyView has
                    // cleared the handler first.
                    launchPlayerActivity();
                }
            }, 2000);
        } else {
            // 直接启动 Godot
            launchPlayerActivity();
        }
    }

    /**
     * 设置年龄分级图标
     *
     * @param cadpaIv 图片视图
     */
    private void setAgeImageIcon(ImageView cadpaIv) {
        // Only 8, 12, 16 and 18 have icons; any other value, such as 10, leaves the drawable from
        // the layout unchanged.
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
    }
}
