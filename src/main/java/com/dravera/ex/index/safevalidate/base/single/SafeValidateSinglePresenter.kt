package com.dravera.ex.index.safevalidate.base.single

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.SafeValidateBasePresenter
import io.reactivex.observers.DisposableObserver

/**
 * Single ExVerify Encapsulate Presenter Class for ISafeValidateSingleView
 */
abstract class SafeValidateSinglePresenter<V : ISafeValidateSingleView> : SafeValidateBasePresenter<V>() {
    /**
     * Keeps only the newest countdown observer, so cleanInterval disposes just that one.
     */
    private var singleIntervalObserver: DisposableObserver<Long>? = null

    /**
     * The Single model processes the timing tasks sent to replace the previous DisposableObserver
     */
    override fun loadInterval(type: SecurityType): DisposableObserver<Long> {
        singleIntervalObserver = super.loadInterval(type)
        return singleIntervalObserver!!
    }

    /**
     * Returns false when there is no active network or its capabilities can't be read.
     */
    fun isVpnConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    // type : Verify method
    fun startVerification(currentLocalMethod: SecurityType, code: String) {
        val verifyInfo = HashMap<String, String>()
        // When a subclass returns false from autoAddCode, the map stays empty and the subclass
        // builds its own keys from currentLocalMethod and code.
        if (autoAddCode()) {
            when (currentLocalMethod) {
                // The single flow uses the keys sms_code, email_code and two_step_code, unlike the
                // *_verifycode keys of the multiple flow.
                SecurityType.PHONE -> verifyInfo["sms_code"] = code
                SecurityType.EMAIL -> verifyInfo["email_code"] = code
                SecurityType.GOOGLE ->  verifyInfo["two_step_code"] = code
            }
        }
        distributionVerify(verifyInfo, currentLocalMethod, code)
    }

    /**
     * distribute user-used verification methods, and subclasses implement different network requests
     */
    abstract fun distributionVerify(
        map: HashMap<String, String>,
        currentLocalMethod: SecurityType,
        code: String
    )

    /**
     * Automatically add the verification information according to the verification method type, subclasses can override
     */
    open fun autoAddCode(): Boolean {
        return true
    }

    /**
     * Consume rotation processing
     */
    fun cleanInterval() {
        // Only disposes; the reference is kept, so calling this again calls dispose on the same
        // observer.
        if (singleIntervalObserver != null) {
            singleIntervalObserver!!.dispose()
        }
    }

    //Incorrect verification code
    protected fun isCodeError(code: Int): Boolean {
       // Callers use a true result to treat the reply as a wrong code rather than a general
       // failure.
       return code == 10002 || code == 10016 || code == 10017
                || code == 10018 || code == 10030 || code == 10031
                || code == 11000 || code == 11003 || code == 11004
                || code == 11018 || code == 11019 || code == 11020
    }
}
