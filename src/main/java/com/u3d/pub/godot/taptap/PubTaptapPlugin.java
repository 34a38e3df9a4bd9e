/*
 * Bridges Godot script calls to the TapTap SDK for initialization, login, logout and user lookup,
 * and keeps login and real-name compliance state on the plugin instance. initializeTapTap must run
 * first: it builds the SDK options from the stored region, starts the SDK and registers the
 * compliance callback, which is the only code that sets isCompliance to true. login posts a scoped
 * login to the UI thread. On success in the CN region it starts compliance with the account's
 * union ID, and a cancel schedules another attempt three seconds later. isLoggedIn, getCurrentUser
 * and getOpenId gate their answers on the init flag, an existing account and, for CN,
 * isCompliance, while logout clears pending retries and that flag.
 */
package com.u3d.pub.godot.taptap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * TapTap SDK Godot 插件
 */
public class PubTaptapPlugin extends GodotPlugin {
    /**
     * TAG labels every log line, while PLUGIN_NAME is what getPluginName reports to Godot.
     */
    private static final String TAG = "PubTaptapPlugin";
    private static final String PLUGIN_NAME = "PubTaptapPlugin";
    
    /**
     * Taken from Godot once in the constructor and used as the context for SDK init, login,
     * compliance startup and every toast.
     */
    private Activity activity;
    /**
     * Set only after TapTapSdk.init returns without throwing; login, logout and the lookup methods
     * refuse to act while it is false.
     */
    private boolean isInitialized = false;
    private String clientId;
    private String clientToken;
    /**
     * Read into TapTapSdkOptions only inside initializeTapTap, so calling setRegion after
     * initialization leaves the SDK configuration as it was and changes only this class's own CN
     * checks (compliance startup and lookup gating).
     */
    private int region = 0; // 0: CN, 1: GLOBAL
    /**
     * Becomes true only on compliance code 500, and false on every other code and after
     * TapTapCompliance.exit returns normally; the CN-region checks in isLoggedIn, getCurrentUser
     * and getOpenId read it.
     */
    private boolean isCompliance = false; // 合规认证状态标记
    /**
     * Bound to the main looper so delayed login retries run on the UI thread; logout removes all
     * of its pending posts.
     */
    private Handler loginRetryHandler = new Handler(Looper.getMainLooper());
    
    public PubTaptapPlugin(Godot godot) {
        super(godot);
        this.activity = godot.getActivity();
        Log.d(TAG, "PubTaptapPlugin initialized");
    }
    
    /**
     * 初始化TapTap SDK
     * @param clientId TapTap开发者中心的Client ID
     * @param clientToken TapTap开发者中心的Client Token
     * @return 初始化是否成功
     */
    @UsedByGodot
    public boolean initializeTapTap(String clientId, String clientToken) {
        // An exception from SDK setup is logged, shown as a long toast on the UI thread, and
        // reported to the caller as false.
        try {
            Log.d(TAG, "Initializing TapTap SDK with clientId: " + clientId);
            
            // 保存客户端信息
            this.clientId = clientId;
            this.clientToken = clientToken;
            
            // 创建 TapTap SDK 配置: TapTapSdkOptions(clientId, clientToken, region)
            // region: 0表示CN, 1表示GLOBAL
            TapTapSdkOptions options = new TapTapSdkOptions(
                    clientId,
                    clientToken,
                    region
            );
            
            // 启用日志输出
            options.setEnableLog(true);
            
            // 配置合规选项
            TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(
                    false,
                    false
            );
            
            // 初始化 TapTap SDK
            TapTapSdk.init(activity.getApplication(), options, complianceOptions);
            
            // Set before the compliance callback is registered; from here on, login and the
            // lookups stop refusing.
            isInitialized = true;
            Log.d(TAG, "TapTap SDK initialized successfully");
            
            // 注册合规回调，确保合规状态正确
            TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
                // Maps each compliance result code onto isCompliance: only 500 yields true, while
                // 1000, 1001, 1030, 1050, 1200 and any unlisted code yield false, each with its
                // own log line.
                @Override
                public void onComplianceResult(int code, Map<String, ?> param) {
                    // 回调code：
                    // 500 - LOGIN_SUCCESS（认证成功）
                    // 1030 - PERIOD_RESTRICT（处于宵禁时段）
                    // 1050 - DURATION_LIMIT（达到时长限制）
                    // 1001 - SWITCH_ACCOUNT（切换账号）
                    // 只有500才表示验证通过
                    switch (code) {
                        // Only this branch lets CN-region lookups return account data.
                        case 500: // LOGIN_SUCCESS
                            Log.d(TAG, "合规认证成功: LOGIN_SUCCESS");
                            isCompliance = true;
                            break;
                        case 1000: // EXITED
                            Log.d(TAG, "合规认证: 用户已退出(EXITED)");
                            isCompliance = false;
                            break;
                        case 1001: // SWITCH_ACCOUNT
                            Log.d(TAG, "合规认证: 切换账号(SWITCH_ACCOUNT)");
                            isCompliance = false;
                            break;
                        case 1030: // PERIOD_RESTRICT
                            Log.d(TAG, "合规认证: 处于宵禁时段(PERIOD_RESTRICT)");
                            isCompliance = false;
                            break;
                        case 1050: // DURATION_LIMIT
                            Log.d(TAG, "合规认证: 达到时长限制(DURATION_LIMIT)");
                            isCompliance = false;
                            break;
                        case 1200: // INVALID_CLIENT_OR_NETWORK_ERROR
                            Log.d(TAG, "合规认证: 客户端无效或网络错误(INVALID_CLIENT_OR_NETWORK_ERROR)");
                            isCompliance = false;
                            break;
                        // An unlisted code is handled like a failure, so a code not named here
                        // clears compliance instead of granting it.
                        default:
                            Log.d(TAG, "合规认证: 未知code=" + code);
                            isCompliance = false;
                            break;
                    }
                }
            });
            
            // True means the SDK accepted the configuration; compliance results arrive later
            // through the callback.
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize TapTap SDK", e);
            activity.runOnUiThread(() -> 
                Toast.makeText(activity, "TapTap SDK 初始化失败: " + e.getMessage(), Toast.LENGTH_LONG).show()
            );
            return false;
        }
    }
    
    /**
     * 设置区域
     * @param regionName "GLOBAL" 为全球区，其余为 CN
     */
    @UsedByGodot
    public void setRegion(String regionName) {
        // A null name leaves region unchanged, and any other name selects by a case-insensitive
        // match: "global" gives 1, "cn" gives 0.
        if (regionName != null) {
            if (regionName.equalsIgnoreCase("GLOBAL")) {
                region = 1;
                Log.d(TAG, "TapTap region set to GLOBAL");
            } else {
                region = 0;
                Log.d(TAG, "TapTap region set to CN");
            }
        }
    }
    
    /**
     * TapTap登录
     */
    @UsedByGodot
    public boolean login() {
        // The return value only reports that the login request was posted; the outcome arrives
        // later through the callbacks in performLogin.
        return performLogin(false);
    }
    
    /**
     * 执行登录操作
     * @param isRetry 是否是重试登录
     */
    private boolean performLogin(boolean isRetry) {
        // Without SDK init, no login is attempted; a short toast is posted to the UI thread and
        // false is returned.
        if (!isInitialized) {
            Log.e(TAG, "TapTap SDK not initialized");
            activity.runOnUiThread(() -> 
                Toast.makeText(activity, "请先初始化TapTap SDK", Toast.LENGTH_SHORT).show()
            );
            return false;
        }
        
        // isRetry only changes the log message; a retry follows the same path as the first call,
        // including the init check.
        try {
            Log.d(TAG, isRetry ? "Retrying TapTap login with scopes" : "Starting TapTap login with scopes");
            
            // 使用 loginWithScopes 方法，传入授权列表
            String[] scopes = new String[]{"basic_info"};
            
            // 使用 runOnUiThread 确保在 UI 线程中执行
            activity.runOnUiThread(() -> {
                // Only the basic_info scope is requested.
                TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount account) {
                        Log.d(TAG, "TapTap登录成功: " + account);
                        
                        // 如果是CN区域，启动合规模块进行实名认证
                        if (region == 0) {
                            // Only CN logins start compliance, keyed by the account's union ID,
                            // and its result then reaches the callback registered in
                            // initializeTapTap; GLOBAL logins skip it, which is why the lookups
                            // ignore isCompliance there.
                            Log.d(TAG, "启动合规模块");
                            
                            // 使用 Union ID 作为用户标识
                            String userId = account.getUnionId();
                            
                            // 启动合规认证
                            TapTapCompliance.startup(activity, userId);
                        }
                    }
                    
                    @Override
                    public void onFail(TapTapException exception) {
                        // A failure ends the attempt with a long toast and, unlike a cancel,
                        // schedules no retry.
                        Log.e(TAG, "TapTap登录失败: " + exception.getMessage());
                        Toast.makeText(activity, "TapTap登录失败: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    
                    @Override
                    public void onCancel() {
                        // Each cancel posts one new attempt 3000 ms later on the main-looper
                        // handler, so repeated cancels keep re-prompting until login succeeds,
                        // fails, or logout removes the pending post.
                        Log.d(TAG, "TapTap登录取消，3秒后将自动重试");
                        Toast.makeText(activity, "TapTap登录已取消，3秒后自动重试...", Toast.LENGTH_SHORT).show();
                        
                        // 3秒后自动重试登录
                        loginRetryHandler.postDelayed(() -> {
                            Log.d(TAG, "开始自动重试登录");
                            performLogin(true);
                        }, 3000); // 3000毫秒 = 3秒
                    }
                });
            });
            
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to start TapTap login", e);
            activity.runOnUiThread(() -> 
                Toast.makeText(activity, "启动登录失败: " + e.getMessage(), Toast.LENGTH_LONG).show()
            );
            return false;
        }
    }
    
    /**
     * TapTap登出
     */
    @UsedByGodot
    public boolean logout() {
        // Unlike login, no toast is shown when the SDK is uninitialized.
        if (!isInitialized) {
            Log.e(TAG, "TapTap SDK not initialized");
            return false;
        }
        
        // Pending retries are removed before logging out, so a cancel just before logout cannot
        // reopen the login prompt afterwards.
        try {
            Log.d(TAG, "Logging out from TapTap");
            
            // 取消自动重试登录
            loginRetryHandler.removeCallbacksAndMessages(null);
            
            // 退出登录
            TapTapLogin.logout();
            
            // 退出合规认证
            try {
                // Runs in its own try so a failure here is only logged and logout still returns
                // true; isCompliance is reset only when exit returns normally.
                TapTapCompliance.exit();
                // 重置合规状态
                isCompliance = false;
            } catch (Exception e) {
                Log.w(TAG, "TapTapCompliance.exit failed or not available: " + e.getMessage());
            }
            
            activity.runOnUiThread(() -> 
                Toast.makeText(activity, "已登出", Toast.LENGTH_SHORT).show()
            );
            
            Log.d(TAG, "Logout successful");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to logout", e);
            activity.runOnUiThread(() -> 
                Toast.makeText(activity, "登出失败: " + e.getMessage(), Toast.LENGTH_LONG).show()
            );
            return false;
        }
    }
    
    /**
     * 检查是否已登录
     * CN区域需登录成功且合规认证通过，其他区域只需登录成功
     */
    @UsedByGodot
    public boolean isLoggedIn() {
        if (!isInitialized) {
            return false;
        }
        
        try {
            // A missing account means not logged in, in either region. With an account, CN (region
            // 0) returns isCompliance and GLOBAL always returns true; e.g. CN with an account
            // whose last compliance code was 1030 gives false.
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount == null) {
                return false;
            }
            
            // 条件1: 判断 region 是否为 CN 地区（region == 0 为 CN，= 1 为 GLOBAL）
            boolean isCNRegion = (region == 0);
            
            // 条件2: 判断合规认证状态
            // 必须要是 500 LOGIN_SUCCESS 才是认证成功
            // 非CN区直接跳过合规认证验证
            boolean isComplianceValid = isCompliance || !isCNRegion;
            
            // 只有在CN区域时才需要两个条件都满足
            // 全球服只检查是否登录
            return isComplianceValid;
            
        } catch (Exception e) {
            // Errors from the account query are reported as not logged in.
            Log.e(TAG, "Error checking login status", e);
            return false;
        }
    }
    
    /**
     * 获取当前用户信息
     */
    @UsedByGodot
    public Dictionary getCurrentUser() {
        // Status is one of not_initialized, not_compliant, logged_in, not_logged_in or error; only
        // logged_in carries openId, unionId, name and avatar, and error adds the exception
        // message.
        Dictionary result = new Dictionary();
        
        if (!isInitialized) {
            result.put("status", "not_initialized");
            return result;
        }
        
        // 在CN区域且未合规认证时，不返回用户信息
        if (region == 0 && !isCompliance) {
            // This gate runs before the account query, so a CN caller without compliance gets
            // not_compliant even when an account exists.
            result.put("status", "not_compliant");
            return result;
        }
        
        try {
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount != null) {
                String openId = currentAccount.getOpenId();
                String unionId = currentAccount.getUnionId();
                String name = currentAccount.getName();
                String avatar = currentAccount.getAvatar();
                
                result.put("status", "logged_in");
                // Null account fields become empty strings, so Godot always receives string values
                // for these four keys.
                result.put("openId", openId != null ? openId : "");
                result.put("unionId", unionId != null ? unionId : "");
                result.put("name", name != null ? name : "");
                result.put("avatar", avatar != null ? avatar : "");
            } else {
                result.put("status", "not_logged_in");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting current user", e);
            result.put("status", "error");
            result.put("error", e.getMessage());
        }
        
        return result;
    }
    
    /**
     * 获取OpenID
     * 依赖合规认证状态，如果未合规认证则返回空字符串
     */
    @UsedByGodot
    public String getOpenId() {
        // Every refusal (uninitialized, CN without compliance, no account, null id, or an
        // exception) returns an empty string, so callers cannot tell these cases apart from the
        // return value.
        if (!isInitialized) {
            return "";
        }
        
        // 在CN区域且未合规认证时，不返回OpenID
        if (region == 0 && !isCompliance) {
            return "";
        }
        
        try {
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount != null) {
                String openId = currentAccount.getOpenId();
                return openId != null ? openId : "";
            }
            return "";
        } catch (Exception e) {
            Log.e(TAG, "Error getting openId", e);
            return "";
        }
    }
    
    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; nothing in this class handles activity results itself.
        super.onMainActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public String getPluginName() {
        // Godot exposes the plugin to scripts under this name, which equals
        // BuildConfig.GODOT_PLUGIN_NAME.
        return PLUGIN_NAME;
    }
    
    @UsedByGodot
    public boolean isInitialized() {
        // Reports only whether SDK init succeeded, not login or compliance status.
        return isInitialized;
    }
}
