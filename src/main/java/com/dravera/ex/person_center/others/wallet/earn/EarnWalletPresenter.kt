/*
 * Presenter that loads a user's earn wallet data over HTTP and passes the results to an
 * IEarnWalletView. refresh starts two independent requests. The coin list goes through the
 * inherited list logic, which this class configures with the URL, GET method, sort parameter and
 * parse type overrides below. The product list is fetched and grouped by this class itself. Each
 * list request keeps its Disposable so a repeated call disposes the previous one first. The
 * overview and recommendation requests are separate public methods, and failures reach the view
 * only while it is attached.
 */
package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.IBaseEarnData
import com.dravera.ex.index.earn.MyEarnData
import com.dravera.ex.index.earn.MyEarnDataByCoin
import com.dravera.ex.index.earn.TempProductMyEarnByProduct
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EarnWalletPresenter : SpotBaseListPresenter<IBaseEarnData,IEarnWalletView>() {

    /**
     * Both requests start together and neither waits for the other, so the view may receive the
     * product list before or after the coin list.
     */
    override fun refresh() {
        //按币种
        requestEarnListByCoin()
        //按产品
        requestEarnListByProduct()
    }

    /**
     * Handle of the latest coin-list request; it is null until the first call to requestListData.
     */
    private var myEarnRequest: Disposable? = null

    /**
     *  商品总览
     */
    fun sendOverViewRequest() {
        HttpProxy.createBuilder()
                .setUrl(Constants.URL_EARN_OVERVIEW)
                .setCallback(object : ApiCallback {
                    override fun onNext(s: String) {
                        // With no view present the body is ignored and never parsed.
                        getView()?.apply {
                            val myEarnDate = Gson().fromJson<MyEarnOverViewData>(s, MyEarnOverViewData::class.java)
                            onEarnOverViewData(myEarnDate)
                        }
                    }

                    override fun onFailed(msg: String) {
                        if (isViewAttached) {
                            // The isViewAttached check is what makes the non-null assertion on
                            // getView() hold.
                            getView()!!.onFailure(msg)
                        }
                    }
                })
                .setMthod(HttpMethod.GET).build().executeIt()

    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getOtherParams(): MutableMap<String, String> {
        // toMutableMap builds a new map, so adding the sort key leaves the base parameters
        // untouched; with no view or no chosen coin sort, no sortTypeLetter is sent.
        return super.getOtherParams().toMutableMap().also { params ->
            getView()?.apply {
                getSortByCoin()?.let { //按币种
                    params["sortTypeLetter"] = it.getSortType()
                }
            }
        }
    }

    override fun getRequestUrl(): String {
        return Constants.URL_MY_EARN_BASE_COIN
    }

    override fun parseType(): Type {
        // Coin-list pages are read as MyEarnDataByCoin, a narrower type than the presenter's
        // IBaseEarnData item type.
        return object : TypeToken<BaseListData<MyEarnDataByCoin>>() {}.type
    }

    /**
     * 推荐
     */
    fun requestRecommend() {
        HttpProxy.createBuilder().setMthod(HttpMethod.GET).setUrl(Constants.URL_EARN_POPULAR)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // The body is expected to be a bare JSON array of earning items.
                        val dataStore = Gson().fromJson<MutableList<EarningsData.EarningItem>>(t, object : TypeToken<MutableList<EarningsData.EarningItem>>() {}.type)
                        getView()?.onRecommend(dataStore)
                    }

                    override fun onFailed(msg: String) {
                        if (isViewAttached) {
                            getView()!!.onFailure(msg)
                        }
                    }

                    // Only this request hides the loading indicator when it completes.
                    override fun onComplete() {
                        getView()?.showLoading(false)
                        getView()?.onRequestComplete()
                    }
                }).build().executeIt()

    }

    // cancel the previous coin list request before starting a new one
    override fun requestListData(): Disposable? {
        myEarnRequest?.dispose()
        // also stores the new handle without changing what is returned to the caller.
        return super.requestListData().also { myEarnRequest = it }
    }

    //---------------------------------------------
    //request base coin list
    fun requestEarnListByCoin() {
        // This calls the inherited refresh, because this class's override would call back into
        // this method forever and also restart the product request.
        super.refresh()
    }

    //-----------------------------------------------
    //request base product list
    private var myEarnRequestByProduct: Disposable? = null
    private fun requestEarnListByProduct() {
        myEarnRequestByProduct?.dispose()
        // The product sort is fixed to ascending amount here and does not come from the view.
        val map = LinkedHashMap<String, String>()
        //产品按收益排序
        map["sortTypeAmount"] = "asc"

        //返回一个disposable对象
        myEarnRequestByProduct = HttpProxy.createBuilder()
                .setMthod(getRequestMethod())
                .setUrl(Constants.URL_MY_EARN_BASE_PRODUCT)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Parsing runs in an IO coroutine, so onFailure and myEarnByProduct below
                        // are invoked from a background thread.
                        GlobalScope.launch(Dispatchers.IO) {
                            val array = mutableListOf<TempProductMyEarnByProduct>()
                            array.clear()
                            //按产品分数组
                            val mapProductTotal = try {
                                // The body is expected to be a JSON object keyed by product type
                                // name, with each value a list of MyEarnData. A malformed body
                                // throws and becomes null, as does a literal null body, and either
                                // case reports "Error" and ends the coroutine.
                                Gson().fromJson<Map<String, List<MyEarnData>>?>(t, object : TypeToken<Map<String, List<MyEarnData>>>() {}.type)
                            } catch (e: Exception) {
                                null
                            } ?: run {
                                getView()?.onFailure("Error")
                                return@launch
                            }
                            mapProductTotal.keys.forEach {
                                // Names that getEarnTypeByName does not recognise are dropped, and
                                // each known one becomes an entry holding a copy of its items plus
                                // fixed false and 0.0 values.
                                EarnType.getEarnTypeByName(it)?.let { earnType ->
                                    array.add(TempProductMyEarnByProduct(earnType, (mapProductTotal[it]
                                            ?: mutableListOf()).toMutableList(), false, 0.0))
                                }
                            }
                            // If no key matched, the view receives an empty list.
                            getView()?.myEarnByProduct(array.toMutableList())
                        }

                    }

                    override fun onFailed(msg: String) {
                        if (isViewAttached) {
                            getView()!!.onFailure(msg)
                        }
                    }

                    override fun onComplete() {
                        // Unlike the recommendation request, completion here does not touch the
                        // loading indicator.
                        getView()?.onRequestComplete()
                    }
                })
                .build().executeIt()
    }


}
