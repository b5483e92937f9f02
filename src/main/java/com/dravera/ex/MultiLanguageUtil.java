/*
 * Keeps the app language as an integer in Hawk under "language_new_local", maps it to a
 * LanguageType and Locale, and applies it. setConfiguration sets the default locale, updates
 * application resources and copies the type to App; attachBaseContext returns a context wrapped
 * with the same locale. updateLanguage saves first and applies only after a successful save.
 * Callers need Hawk initialised and App.getApp() set.
 */
package com.dravera.ex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.dravera.ex.tools.utils.LanguageType;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;

import java.util.Locale;

public class MultiLanguageUtil {
    private static MultiLanguageUtil instance = null;

    /**
     * Lazy singleton; the second null check inside the lock stops two threads from each creating
     * an instance.
     */
    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            synchronized (MultiLanguageUtil.class) {
                if (instance == null) {
                    instance = new MultiLanguageUtil();
                }
            }
        }
        return instance;
    }

    private MultiLanguageUtil() {}

    /**
     * 获得程序当前语言环境对象
     */
    public Locale getLanguageLocale(Context context) {
        LanguageType languageType = getLanguageTypeLocale(context);
        // Built from the type's language and country codes, so it follows whatever integer is
        // stored in Hawk.
        return new Locale(languageType.getLanguageType(), languageType.getLanguageCountry());
    }

    public LanguageType getLanguageTypeLocale(Context context) {
        int languageInteger =
                Hawk.get("language_new_local", Integer.valueOf(LanguageType.En.getLanguageInteger())).intValue();
        return LanguageType.Companion.getLanguageType(languageInteger);
    }

    private String getLanguage(Locale locale) {
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * 更改应用语言并保存到偏好设置
     * 
     * @param context
     * @param language
     */
    public boolean updateLanguage(Context context, LanguageType language) {
        // A failed save returns false and changes nothing: no OneSignal update, no new
        // configuration.
        if (Hawk.put("language_new_local", language.getLanguageInteger())) {
            // The OneSignal language follows the app only when no user is logged in.
            if (App.getApp().getUserInfo() == null) {
                OneSignal.setLanguage(language.getOneSignalLanguageType());
            }
            setConfiguration(context);
            return true;
        } else {
            return false;
        }

    }

    public static Context attachBaseContext(Context context) {

        return updateResources(context);
    }

    public void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Locale locale = getLanguageLocale(applicationContext);
        Locale.setDefault(locale);

        Configuration configuration = applicationContext.getResources().getConfiguration();
        Resources resources = applicationContext.getResources();

        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
        //updateConfiguration,新版本系统不推介使用这个方法，但是配置相关的，我们旧方法兼容。
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Reads the type back from Hawk rather than taking it as a parameter, so App always
        // matches the stored value.
        App.getApp().setLanguageType(getLanguageTypeLocale(context));
    }

    /**
     * Sets the process default LocaleList and returns a new context carrying the locale; callers
     * must use the returned context, since the one passed in is not switched.
     */
    private static Context updateResources(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getInstance().getLanguageLocale(context);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);

    }
}
