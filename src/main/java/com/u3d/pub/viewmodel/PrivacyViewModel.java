/*
 * Supplies the privacy screen with two LiveData values: the privacy policy and user agreement URLs
 * as one pair, and a list of (name, description) pairs for permissions. Both values come from the
 * PubData singleton. When PubData has no permissions, fetchPermissions reads those the app's
 * manifest requests and stores them back into PubData. Each fetch publishes with setValue, so it
 * must run on the main thread.
 */
package com.u3d.pub.viewmodel;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.u3d.pub.PubData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 隐私页面数据：协议链接与权限说明
 */
public class PrivacyViewModel extends AndroidViewModel {

    /** 权限 -> (名称, 描述) */
    private static final Map<String, Pair<String, String>> PERMISSION_TEXTS = new HashMap<>();

    static {
        PERMISSION_TEXTS.put("android.permission.INTERNET",
                new Pair<>("网络权限", "用于连接网络，获取游戏内容、更新及在线服务。"));
        PERMISSION_TEXTS.put("android.permission.ACCESS_NETWORK_STATE",
                new Pair<>("网络状态", "用于判断网络连接状态，保证游戏正常联网。"));
        PERMISSION_TEXTS.put("android.permission.ACCESS_WIFI_STATE",
                new Pair<>("WLAN状态", "用于获取WLAN连接状态，优化联网体验。"));
        PERMISSION_TEXTS.put("android.permission.READ_PHONE_STATE",
                new Pair<>("设备信息", "用于读取设备标识，保障账号安全及统计分析。"));
        PERMISSION_TEXTS.put("android.permission.WRITE_EXTERNAL_STORAGE",
                new Pair<>("存储权限", "用于缓存游戏资源及保存游戏数据。"));
    }

    /**
     * First holds the privacy policy URL and second the user agreement URL, as fetchUrls sets
     * them.
     */
    private final MutableLiveData<Pair<String, String>> combinedUrls = new MutableLiveData<>();
    private final MutableLiveData<List<Pair<String, String>>> permissions = new MutableLiveData<>();

    public PrivacyViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Pair<String, String>> getCombinedUrls() {
        return combinedUrls;
    }

    public LiveData<List<Pair<String, String>>> getPermissions() {
        return permissions;
    }

    /**
     * 发布隐私政策与用户协议链接
     */
    public void fetchUrls() {
        PubData data = PubData.getInstance();
        combinedUrls.setValue(new Pair<>(data.getPrivacyPolicyUrl(), data.getUserAgreementUrl()));
    }

    /**
     * 发布权限列表；未设置时取应用清单中申请的权限
     */
    public void fetchPermissions() {
        PubData data = PubData.getInstance();
        // A null list and an empty list both trigger the manifest lookup.
        if (data.getPermissions() == null || data.getPermissions().isEmpty()) {
            Application app = getApplication();
            try {
                // requestedPermissions lists the manifest's uses-permission entries and is null
                // when the app requests none.
                data.setPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                // A failure is only logged, and the list below is then built from whatever PubData
                // holds.
                Log.e("U3D_PUB", "Failed to read requested permissions", e);
            }
        }
        List<Pair<String, String>> list = new ArrayList<>();
        if (data.getPermissions() != null) {
            for (String permission : data.getPermissions()) {
                Pair<String, String> text = PERMISSION_TEXTS.get(permission);
                // An unknown permission is named by the text after its last dot, so
                // android.permission.CAMERA shows as CAMERA; a name with no dot stays whole
                // because lastIndexOf gives -1. It also gets a generic description.
                list.add(text != null ? text : new Pair<>(
                        permission.substring(permission.lastIndexOf('.') + 1), "用于保证游戏正常运行。"));
            }
        }
        // A list is always published, empty when no permissions are known, so observers still
        // receive a value.
        permissions.setValue(list);
    }
}
