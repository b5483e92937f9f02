/*
 * Requests the user's limit data with a GET call and passes the parsed result to the attached
 * IHomeFunView. A loading indicator is shown while the call runs, and failures are shown as a
 * toast. Every view call uses a safe call, so callbacks arriving after the view has detached are
 * dropped.
 */
package unnamed

import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable

class HomeFunServicePresenter : BasePresenter<IHomeFunView>() {

    /**
     * Loading is switched on before the request and off only in onComplete; the caller keeps the
     * returned Disposable to dispose of the request.
     */
    fun requestUserLimit(): Disposable {
        view?.showLoading(true)
        return HttpProxy.createBuilder()
            .setUrl(Constants.URL_USER_LIMIT)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.run {
                        // Gson maps the response body string onto UserLimit before the view
                        // receives it.
                        onUserLimitCallback(Gson().fromJson(t, UserLimit::class.java))
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()!!
    }
}
