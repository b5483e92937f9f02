/*
 * Maps each supported app language to the codes other parts of the app need: the Android locale
 * language, the customer-service language, the OneSignal language, the backend's integer code and
 * a display string resource. The companion lookups turn a backend integer, a language string or a
 * device Locale into an entry, and each falls back to En when nothing matches.
 * getZendeskLanguageUrl combines the current app language with a FunType's support list to choose
 * the language written into a help-page URL.
 */
package com.dravera.ex.tools.utils

import com.dravera.ex.App
import com.dravera.ex.R
import java.util.Locale

/**
 * Each lookup compares only one of these fields, and the first matching when branch wins, so a
 * value must stay unique within its own field.
 */
enum class LanguageType(
    val languageType: String,            //android系统语言
    val zendeskLanguage: String,         //客服语言
    val oneSignalLanguageType: String,   //onesignal里接受的语言类型
    val languageCountry: String,         //国家
    val languageValue: String,           //国际码
    val languageInteger: Int,            //后台定义的国际代码
    val lanRes: Int,
    val isShow: Boolean,
) {

    En("en", "en-us", "en", "", "en", 840, R.string.english_lau, true),
    Tw("zh", "zh-hk", "zh-Hant", "TW", "zh-hant", 158, R.string.chinese_fanti, isShow = true),
    Ko("ko", "ko", "ko", "", "ko", 410, R.string.ko_lau, false),
    Pt("pt", "pt-pt", "pt", "", "pt-PT", 978, R.string.portuguese_lau, isShow = true),
    Ru("ru", "ru", "ru", "", "ru", 643, R.string.russian_lau, isShow = true),
    Tr("tr", "tr", "tr", "", "tr", 949, R.string.turkish_lau, isShow = true),
    Ar("ar", "", "ar", "", "ar", 10008, R.string.arabic_lau, false),
    Fa("fa", "fr-fr", "fr", "", "fa", 10009, R.string.farsi_lau, false),
    Ja("ja", "ja-jp", "ja", "", "ja", 10010, R.string.japanese_lau, isShow = true),
    Es("es", "es-es", "es", "", "es-es", 10011, R.string.español_lau, isShow = true),
    De("de", "", "de", "", "de", 10012, R.string.deutsch_lau, true),
    It("it", "", "it", "", "it", 10013, R.string.italian_lau, true),
    Vi("vi", "vi-vn", "vi", "", "vi-VN", 10014, R.string.vietnamese_lau, true),
    Uk("uk", "", "uk", "", "uk", 980, R.string.ukrainian_lau, true),
    Id("in", "", "id", "", "id", 360, R.string.indonesian_lau, true),
    Fi("fi", "", "fi", "", "fil", 608, R.string.filipino_lau, true);

    /**
     * 各功能页面支持的语言列表
     */
    enum class FunType(val supportLanguageList: MutableList<LanguageType>) {
        /**
         * Each list is one shared MutableList held by its enum constant, so adding or removing an
         * entry at runtime changes the list for every later getZendeskLanguageUrl call.
         */
        NewAnnouncement(
            mutableListOf(
                En,
                Es,
                Fa,
                Ja,
                Ko,
                Pt,
                Ru,
                Tr,
                Tw,
            )
        ),
        TermsOfService(mutableListOf(En, Ko, Ja, Tw, Tr, Fa, Ru, Vi)),
        PrivacyPolicy(
            mutableListOf(
                En,
                Tw,
                Ko,
                Pt,
                Ru,
                Tr,
                Fa,
                Ja,
                Es,
                Vi,
            )
        ),
        KYCTutorial(mutableListOf(En, Tr, Ko, Ja));
    }

    companion object {

        /**
         * En has no branch of its own and is reached through the else, like any unknown code: 840
         * and 0 both give En, while 10014 gives Vi.
         */
        fun getLanguageType(value: Int): LanguageType {
            return when (value) {
                Tw.languageInteger -> Tw

                Ko.languageInteger -> Ko

                Pt.languageInteger -> Pt

                Ru.languageInteger -> Ru

                Tr.languageInteger -> Tr

                Ar.languageInteger -> Ar

                Fa.languageInteger -> Fa

                Ja.languageInteger -> Ja

                Es.languageInteger -> Es

                De.languageInteger -> De

                It.languageInteger -> It

                Vi.languageInteger -> Vi

                Uk.languageInteger -> Uk

                Id.languageInteger -> Id

                Fi.languageInteger -> Fi

                else -> En
            }
        }

        /**
         * The match is exact and case-sensitive, so "pt-PT" gives Pt but "pt" or "PT-PT" give En;
         * likewise "es-es" gives Es while "es" gives En.
         */
        fun getLanguageType(value: String): LanguageType {
            return when (value) {
                Tw.languageValue -> Tw

                Ko.languageValue -> Ko

                Pt.languageValue -> Pt

                Ru.languageValue -> Ru

                Tr.languageValue -> Tr

                Ar.languageValue -> Ar

                Fa.languageValue -> Fa

                Ja.languageValue -> Ja

                Es.languageValue -> Es

                De.languageValue -> De

                It.languageValue -> It

                Vi.languageValue -> Vi

                Uk.languageValue -> Uk

                Id.languageValue -> Id

                Fi.languageValue -> Fi

                else -> En
            }
        }

        // 转换为PictureSelector使用的语言代码，未适配的语言默认为2
        fun toPictureSelectorLanguage(localLanguageType: LanguageType): Int {
            // Entries without a branch here (En, Tr, It, Uk, Id, Fi) all get 2.
            return when (localLanguageType) {
                Tw -> 1
                Ko -> 3
                Pt -> 9
                Ru -> 11
                Ar -> 10
                Fa -> 5
                Ja -> 6
                Es -> 8
                De -> 4
                Vi -> 7

                else -> 2
            }
        }

        /**
         * 当前语言不在该功能支持的语言列表中，或对应的zendesk语言为空时，使用英文
         */
        fun getZendeskLanguageUrl(funType: FunType, url: String): String {
            // With the app set to De and TermsOfService, De is not in the list, so En is used and
            // "language" becomes "en-us"; with Vi and PrivacyPolicy it becomes "vi-vn".
            val curLanguageUrl = App.getApp().getLanguageType()
            val requestLanguageType =
                if (funType.supportLanguageList.contains(curLanguageUrl)) curLanguageUrl else En
            val requestLanguage =
                if (requestLanguageType.zendeskLanguage.isEmpty())
                    En.zendeskLanguage
                else
                    requestLanguageType.zendeskLanguage
            // String.replace swaps every occurrence of the literal text "language" anywhere in the
            // URL, so the template must contain that word only where the code belongs.
            return url.replace("language", requestLanguage)
        }


        fun getLanguageByLocale(locale: Locale): LanguageType {
            // Only locale.language is compared, so any Chinese locale maps to Tw whatever its
            // country or script.
            return when (locale.language) {
                Tw.languageType -> Tw
                Ko.languageType -> Ko
                Pt.languageType -> Pt
                Ru.languageType -> Ru
                Tr.languageType -> Tr
                Ar.languageType -> Ar
                Fa.languageType -> Fa
                Ja.languageType -> Ja
                Es.languageType -> Es
                De.languageType -> De
                It.languageType -> It
                Vi.languageType -> Vi
                Uk.languageType -> Uk
                Id.languageType -> Id
                // Id accepts both "in" (its languageType) and "id", since Java's Locale may report
                // Indonesian under either code.
                Id.languageValue -> Id
                Fi.languageType -> Fi
                "fil" -> Fi //兼容手机菲律宾系统返回的 "fil"
                else -> En
            }
        }
    }

    fun currentIsZH(): Boolean {
        return this == Tw
    }
}
