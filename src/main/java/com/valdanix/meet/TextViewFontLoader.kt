/*
 * Caches one Typeface per MeetTextType weight in companion-level fields that are shared across the
 * process. loaderInit must run first with a Context and loads each Inter file from the app assets.
 * Before that, every lookup returns null. getTypeFaceByType then hands out the cached face and
 * treats None as Regular.
 */
package com.valdanix.meet

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface

class TextViewFontLoader {
    companion object INSTANCE {
        private var regularFont: Typeface? = null
        private var mediumFont: Typeface? = null
        private var semiFont: Typeface? = null
        private var boldFont: Typeface? = null
        private var blackFont: Typeface? = null

        fun getTypeFaceByType(type: MeetTextType):Typeface?{
            return when(type){
                MeetTextType.Regular -> regularFont
                MeetTextType.Medium -> mediumFont
                MeetTextType.Semi -> semiFont
                MeetTextType.Bold -> boldFont
                MeetTextType.Bold2 -> blackFont
                // None has an empty path, so it reuses the regular face instead of loading its
                // own.
                MeetTextType.None -> regularFont
            }
        }

        /**
         * Calling this again recreates all five faces and replaces the cached ones.
         */
        fun loaderInit(context: Context) {
            val assetManager : AssetManager = context.assets
            regularFont = Typeface.createFromAsset(assetManager, MeetTextType.Regular.fontPath)
            mediumFont = Typeface.createFromAsset(assetManager, MeetTextType.Medium.fontPath)
            semiFont = Typeface.createFromAsset(assetManager, MeetTextType.Semi.fontPath)
            boldFont = Typeface.createFromAsset(assetManager, MeetTextType.Bold.fontPath)
            blackFont = Typeface.createFromAsset(assetManager, MeetTextType.Bold2.fontPath)
        }
    }
}
