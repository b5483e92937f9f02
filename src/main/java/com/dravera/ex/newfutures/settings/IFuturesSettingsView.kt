/*
 * View contract for the futures settings screen; it adds no members.
 */
package com.dravera.ex.newfutures.settings

import com.ice.work.lib.base.IViewBase

interface IFuturesSettingsView : IViewBase{
}
