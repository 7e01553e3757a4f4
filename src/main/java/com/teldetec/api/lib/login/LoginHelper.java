/*
 * Drives password login, third-party login, SMS-code sending, registration and password change for
 * Android activities. Each flow first validates EditText input with StringMatcher chains, then
 * posts a JSON request through the environment from getUserSession(). Successful login and
 * registration responses both go through onLoginSuccess, which stores the session, copies the
 * response fields into the CacheManager and sets the guide flag before handing off to
 * onLoginFinished. Third-party login and registration share pendingParams: when the server answers
 * 316 for an unregistered platform account, its token parameters stay there for the next register
 * call. Server error codes end in onError, which swaps known codes for fixed messages.
 */
package com.teldetec.api.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.galleno.android.lib.sharesdk.ShareManager;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.util.NetworkErrorMessages;
import com.teldetec.api.lib.core.CacheManager;
import com.xiaomi.mipush.sdk.d;

import java.util.HashMap;
import java.util.Locale;

import lib.android.entity.enums.RequestState;
import lib.android.model.EditTextChecker;
import lib.android.model.SimpleCountDown;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;
import lib.common.util.StringUtil;

/**
 * Subclasses supply the session, the login and register activity classes and what happens after a
 * login succeeds; the helper itself is the error callback for password login.
 */
public abstract class LoginHelper implements ErrorListener {

    /**
     * Shared-preferences key for the guide flag; enterIfLoggedIn reads it with a default of true,
     * so an unwritten flag counts as required.
     */
    private static final String GUIDE_PREF_KEY = "com.teldetec.api.lib.model.login.guide";

    /**
     * Both matchers come from overridable factory methods during superclass field initialisation,
     * so an override that reads fields of the subclass sees them still unassigned.
     */
    protected StringMatcher accountMatcher = createMobileMatcher();
    protected StringMatcher passwordMatcher = createPasswordMatcher();
    /**
     * Six-digit SMS code rule used by register and changePassword; a violation shows the error
     * through the session's info handler.
     */
    protected StringMatcher smsCodeMatcher = new StringMatcher().regularExpression("\\d{6}", false, new StringMatcher.OnViolationListener() {
        @Override
        public void onViolate() {
            getUserSession().getInfoHandler().showError("验证码必须为6位数字");
        }
    });
    /**
     * Countdown created after the latest successful SMS request; each new send replaces it, and
     * only stopCountDown stops it from outside.
     */
    protected SimpleCountDown countDown;
    /**
     * Third-party login parameters (type, token, platform uid, device id, optional unionid) kept
     * after authorization so register can extend them; only a successful registration clears them.
     */
    protected JSONObject pendingParams;

    /**
     * When no account has been saved, the field is left untouched.
     */
    public void fillAccount(Activity activity, EditText targetView) {
        if (getUserSession().isLogined()) {
            activity.finish();
        } else {
            String account = getUserSession().getAccount();
            if (account != null) {
                targetView.setText(account);
                targetView.setSelection(account.length());
            }
        }
    }

    /**
     * Nothing is sent unless the account and password both pass their matchers; server errors
     * reach this class's onError through setErrorCallback.
     */
    public void login(final Activity activity, EditText account, final EditText password, RequestLiveListener requestLiveListener) {
        if (Singletons.get(EditTextChecker.class).check(account, accountMatcher).check(password, passwordMatcher).isPass()) {
            final String username = account.getText().toString();
            // The username is saved before the request, so fillAccount can prefill it even when
            // this login fails.
            getUserSession().saveAccount(username);
            AsyncResponseHandler handler = new AsyncResponseHandler() {
                @Override
                protected void handleBusinessData(Object obj) {
                    try {
                        onLoginSuccess(obj, activity);
                    } catch (CheckedNullPointerException ce) {
                        getUserSession().getInfoHandler().handleException(ce);
                    }
                }
            };
            handler.setErrorCallback(this);
            // Password login uses type 1, the same default register uses when no third-party
            // parameters are pending.
            getUserSession().getEnvironment().new TextRequest()
                    .append("user/login", new JSONObject().put("type", 1).put("username", username).put("password",
                            encryptPassword(password.getText().toString())).put("device_id", getDeviceId(activity)),
                            handler)
                    .send(requestLiveListener);
        }
    }

    /**
     * Each caller catches CheckedNullPointerException and reports it, so when it is thrown here
     * onLoginFinished is skipped and the session may be left partly updated.
     */
    protected void onLoginSuccess(Object obj, Activity activity) throws CheckedNullPointerException {
        JSONObject o = (JSONObject)obj;
        // An is_first value of 1 requires the guide and any other value clears it; a missing key
        // requires it.
        if (o.has("is_first")) {
            setGuideRequired(o.optInt("is_first") == 1);
        } else {
            setGuideRequired(true);
        }
        getUserSession().updateSession(o.getString("session_id"), o.getString("u_id"));
        // Every key of the response, session_id and u_id included, is stored as a string; the
        // environment must be a CacheManager or the cast throws ClassCastException.
        for (String key : o.keySet()) {
            ((CacheManager)getUserSession().getEnvironment()).putInfo(key, o.getString(key));
        }
        onLoginFinished(activity);
    }

    /**
     * commit writes synchronously, so the flag is on disk before onLoginFinished moves to the next
     * screen.
     */
    private void setGuideRequired (boolean required) {
        getUserSession().getSharedPreferences().edit().putBoolean(GUIDE_PREF_KEY, required).commit();
    }

    /**
     * Digests the text through StringUtil.encrypt with "utf-8" and "md5"; on any exception the
     * error is reported and null is returned, and callers put the result into their requests
     * unchecked.
     */
    protected String encryptPassword(String origin) {
        try {
            return StringUtil.encrypt(origin, "utf-8", "md5");
        } catch (Exception ce) {
            getUserSession().getInfoHandler().handleException(ce);
        }
        return null;
    }

    /**
     * Authorization goes through ShareManager for the named platform; only after onAuthComplete is
     * user/login posted, with the caller's type instead of 1.
     */
    public void thirdPartyLogin(final Activity activity, final String platformName, final int type, final RequestLiveListener requestLiveListener) {
        ShareManager.getInstance().authorize(ShareSDK.getPlatform(platformName), new ShareManager.AuthCallback() {
            @Override
            public void onAuthCancel() {
                getUserSession().getInfoHandler().showMessage(platformName + "登录失败");
            }

            @Override
            public void onAuthComplete(Platform platform, HashMap<String, Object> hashMap) {
                getUserSession().getInfoHandler().debug(getClass(),
                        String.format("on %s login success: %s", platform.getName(), hashMap));
                // pendingParams is assigned before the request so it is still set if the server
                // answers 316 and the user is sent to registration.
                pendingParams = new JSONObject().put("type", type)
                        .put("o_token", platform.getDb().getToken())
                        .put("o_uid", platform.getDb().getUserId())
                        .put("device_id", getDeviceId(activity));
                // unionid is only forwarded when the platform returned it in its user data.
                if (hashMap.containsKey("unionid")) {
                    pendingParams.put("o_unionid", hashMap.get("unionid"));
                }
                getUserSession().getEnvironment().new TextRequest()
                        .append("user/login", pendingParams, new AsyncResponseHandler() {
                            @Override
                            protected void handleBusinessData(Object obj) {
                                try {
                                    onLoginSuccess(obj, activity);
                                } catch (CheckedNullPointerException ce) {
                                    getUserSession().getInfoHandler().handleException(ce);
                                }
                            }

                            // Code 316 opens the register activity without showing an error; if
                            // getRegisterActivity returns null, the shared onError shows the
                            // mapped message instead.
                            @Override
                            public void onError(int code, String message) {
                                // 316: the third-party account is not registered yet, open registration if available
                                if (code == 316) {
                                    Class<? extends Activity> cls = getRegisterActivity();
                                    if (cls != null) {
                                        activity.startActivity(new Intent(activity, cls));
                                        return;
                                    }
                                }
                                LoginHelper.this.onError(code, message);
                            }
                        }).send(requestLiveListener);
            }
        });
    }

    /**
     * The brand is lowercased with Locale.ROOT, so "Xiaomi" and "XIAOMI" both take the d.j branch;
     * every other brand sends the JPush registration ID.
     */
    protected String getDeviceId(Activity activity) {
        return "xiaomi".equals(Build.BRAND.toLowerCase(Locale.ROOT))?
                d.j(activity) : JPushInterface.getRegistrationID(activity);
    }

    /**
     * The type is sent as the "type" of user/sms; type 1 also makes a valid phone number be
     * checked with user/check_phone when the field loses focus.
     */
    public void bindSmsCodeView(Context ctx, final TextView sender, final EditText phone, final int type) {
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && Singletons.get(EditTextChecker.class).check(phone, accountMatcher).isPass()) {
                    // A successful check does nothing; only its errors are shown, through onError.
                    if (type == 1) {
                        getUserSession().getEnvironment().new TextRequest()
                                .append("user/check_phone", new JSONObject().put("username", phone.getText().toString()), new AsyncResponseHandler() {
                                    @Override
                                    protected void handleBusinessData(Object obj) {
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        LoginHelper.this.onError(code, message);
                                    }
                                })
                                .send(null);
                    }
                }
            }
        });
        sender.setText("获取验证码");
        sender.setOnClickListener(new View.OnClickListener() {
            // Blocks a second request while one is in flight or a countdown is running; set on
            // Start, cleared on a request error, a server error or when the countdown finishes.
            private boolean requesting;

            @Override
            public void onClick(View v) {
                if (!requesting && Singletons.get(EditTextChecker.class).check(phone, accountMatcher).isPass()) {
                    getUserSession().getEnvironment().new TextRequest()
                            .append("user/sms", new JSONObject().put("username", phone.getText().toString()).put("type", type),
                                    new AsyncResponseHandler() {
                                        @Override
                                        protected void handleBusinessData(Object obj) {
                                            getUserSession().getInfoHandler().showMessage("验证码已发送");
                                            // Built with 60 and 1000; each onCounterChange value
                                            // is shown with 秒 appended, and onFinish re-enables
                                            // the button, restores its label and clears
                                            // requesting.
                                            countDown = new SimpleCountDown(60, 1000) {
                                                @Override
                                                protected void onFinish() {
                                                    requesting = false;
                                                    sender.setEnabled(true);
                                                    sender.setText("获取验证码");
                                                }

                                                @Override
                                                protected void onCounterChange(int div) {
                                                    sender.setText(String.format("%s秒", div));
                                                }
                                            };
                                        }

                                        // A server-level error restores the button at once so the
                                        // user can retry without waiting for a countdown.
                                        @Override
                                        public void onError(int code, String message) {
                                            requesting = false;
                                            sender.setEnabled(true);
                                            sender.setText("获取验证码");
                                            LoginHelper.this.onError(code, message);
                                        }
                                    })
                            .send(new AndroidRequestLiveListener() {
                                @Override
                                protected void onStateChange(RequestState requestState, Object obj) {
                                    switch (requestState) {
                                        // The button stays disabled from Start through a
                                        // successful response until the countdown's onFinish runs.
                                        case Start:
                                            requesting = true;
                                            sender.setEnabled(false);
                                            sender.setText("获取中……");
                                            break;
                                        // A network-level error restores the button like a server
                                        // error and shows a message derived from the error object.
                                        case Error:
                                            requesting = false;
                                            sender.setEnabled(true);
                                            sender.setText("获取验证码");
                                            getUserSession().getInfoHandler().showMessage(NetworkErrorMessages.getNetworkErrorMessage(obj));
                                            break;
                                        case NoConnection:
                                            getUserSession().getInfoHandler().showMessage(NetworkErrorMessages.getNetworkErrorMessage(null));
                                            break;
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Does nothing when no SMS code has been sent yet.
     */
    public void stopCountDown() {
        if (countDown != null) {
            countDown.stop();
        }
    }

    /**
     * Sends only when the account, SMS code and password all pass their matchers.
     */
    public void register(final Activity activity, EditText account, final EditText password, EditText sms, RequestLiveListener requestLiveListener) {
        if (Singletons.get(EditTextChecker.class).check(account, accountMatcher).check(sms, smsCodeMatcher)
                .check(password, passwordMatcher).isPass()) {
            // With parameters pending from a third-party login, registration extends them and
            // keeps their type, token and uid; otherwise it starts from type 1. The put calls
            // modify pendingParams itself, so a failed attempt leaves the username and password in
            // it until a retry overwrites them.
            JSONObject params = pendingParams == null? new JSONObject().put("type", 1) : pendingParams;
            getUserSession().getEnvironment().new TextRequest()
                    .append("user/register", params.put("username", account.getText().toString()).put("password",
                            encryptPassword(password.getText().toString())).put("sms", sms.getText().toString())
                            .put("device_id", getDeviceId(activity)), new AsyncResponseHandler() {
                        @Override
                        protected void handleBusinessData(Object obj) {
                            // Cleared first so later registrations do not reuse the platform
                            // token.
                            pendingParams = null;
                            try {
                                onLoginSuccess(obj, activity);
                            } catch (CheckedNullPointerException ce) {
                                getUserSession().getInfoHandler().handleException(ce);
                            }
                            // The activity is finished even when onLoginSuccess threw.
                            activity.finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            LoginHelper.this.onError(code, message);
                        }
                    })
                    .send(requestLiveListener);
        }
    }

    /**
     * Same three checks as register, but no device_id is sent and the session is not touched;
     * success only shows a message and closes the activity.
     */
    public void changePassword(final Activity activity, EditText account, EditText password, EditText sms, RequestLiveListener requestLiveListener) {
        if (Singletons.get(EditTextChecker.class).check(account, accountMatcher).check(sms, smsCodeMatcher)
                .check(password, passwordMatcher).isPass()) {
            getUserSession().getEnvironment().new TextRequest()
                    .append("user/change_password", new JSONObject().put("username", account.getText().toString())
                            .put("password", encryptPassword(password.getText().toString())).put("sms", sms.getText().toString()),
                            new AsyncResponseHandler() {
                                @Override
                                protected void handleBusinessData(Object obj) {
                                    getUserSession().getInfoHandler().showMessage("修改成功");
                                    activity.finish();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    LoginHelper.this.onError(code, message);
                                }
                            })
                    .send(requestLiveListener);
        }
    }

    /**
     * Returns false after opening the login activity, so the caller can stop what it was about to
     * do.
     */
    public boolean requireLogin(Activity activity) {
        if (!getUserSession().isLogined()) {
            activity.startActivity(new Intent(activity, getLoginActivity()));
            return false;
        }
        return true;
    }

    /**
     * Both conditions must hold: logged in and guide flag true. For example, after a login
     * response with is_first 0 the flag is false, so this returns false and opens nothing although
     * the user is logged in.
     */
    public boolean enterIfLoggedIn(Activity activity, Class<? extends Activity> activityClass) {
        if (getUserSession().isLogined() &&
                getUserSession().getSharedPreferences().getBoolean(GUIDE_PREF_KEY, true)) {
            activity.startActivity(new Intent(activity, activityClass));
            return true;
        }
        return false;
    }

    /**
     * Persists false, so later enterIfLoggedIn calls return false.
     */
    public void dismissGuide() {
        setGuideRequired(false);
    }

    protected StringMatcher createMobileMatcher() {
        return new StringMatcher().mobile(new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                getUserSession().getInfoHandler().showError("请输入正确的手机号");
            }
        });
    }

    /**
     * Three rules checked in this order: no Chinese characters, length 6 to 16, no whitespace;
     * each violation shows its own error.
     */
    protected StringMatcher createPasswordMatcher() {
        return new StringMatcher().chineseChars(false, true, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                getUserSession().getInfoHandler().showError("密码不能含有中文字符");
            }
        }).length(6, 16, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                getUserSession().getInfoHandler().showError("密码长度为6-16");
            }
        }).noWhitespace(false, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                getUserSession().getInfoHandler().showError("密码不能含有空格");
            }
        });
    }

    /**
     * Returning null turns off the redirect to registration on code 316.
     */
    protected abstract Class<? extends Activity> getRegisterActivity();
    protected abstract BaseAppSuite getUserSession();
    protected abstract void onLoginFinished(Activity activity);
    protected abstract Class<? extends Activity> getLoginActivity();

    /**
     * Codes 310 to 316 and 320 to 324 replace the server's message with fixed text; any other code
     * shows the server's message unchanged. For example, 322 shows the wrong username or password
     * text, while 500 shows whatever message the server sent.
     */
    @Override
    public void onError(int code, String message) {
        switch (code) {
            case 310:
                message = "手机号码格式错误";
                break;
            case 311:
                message = "该手机号码已注册过了";
                break;
            case 312:
                message = "验证码验证失败";
                break;
            case 313:
                message = "验证码已过期";
                break;
            case 314:
                message = "验证码获取少于60秒";
                break;
            case 315:
                message = "IM注册失败";
                break;
            case 316:
                message = "用户未注册";
                break;
            case 320:
                message = "用户不存在";
                break;
            case 321:
                message = "用户被禁止登录";
                break;
            case 322:
                message = "用户名或者密码错误";
                break;
            case 323:
                message = "该第三方账号已被其他用户绑定";
                break;
            case 324:
                message = "用户未绑定";
                break;
        }
        getUserSession().getInfoHandler().showError(message);
    }
}
