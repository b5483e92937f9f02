/*
 * Marker view type for the futures coin picker, with no members.
 */
package com.dravera.ex.deal.select.futures

import com.ice.work.lib.base.IViewBase

interface ISelectFuturesView : IViewBase
