/*
 * Presenter for the alert manager view, adding nothing to its base.
 */
package com.dravera.ex.index.alert

import com.ice.work.lib.base.BasePresenter

class PriceAlertManagerPresenter : BasePresenter<IPriceAlertManagerView>()
