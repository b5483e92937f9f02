/*
 * Common view contract for futures list screens, adding nothing beyond IViewBase.
 */
package com.dravera.ex.newfutures.list.base

import com.ice.work.lib.base.IViewBase

interface IBaseFuturesListView : IViewBase
