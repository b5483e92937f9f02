/*
 * View contract for fund screens; declares no members beyond IViewBase.
 */
package com.dravera.ex.deal.fund

import com.ice.work.lib.base.IViewBase

interface IFundFragmentView : IViewBase {

}
