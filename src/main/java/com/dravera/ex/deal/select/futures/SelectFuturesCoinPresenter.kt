/*
 * Presenter for the futures coin picker view, reusing SelectCoinPresenter unchanged.
 */
package com.dravera.ex.deal.select.futures

import com.dravera.ex.deal.select.base.SelectCoinPresenter

class SelectFuturesCoinPresenter : SelectCoinPresenter<ISelectFuturesView>()
