/*
 * Presenter for QrCodeActivity, adding nothing to BasePresenter.
 */
package com.dravera.ex.index

import com.ice.work.lib.base.BasePresenter

class QrPresenter : BasePresenter<IQrView>() {

}
