package com.dravera.ex.index.alert

import com.ice.work.lib.base.IViewBase

/**
 * 价格预警
 */
interface IPriceAlertManagerView : IViewBase {
}
