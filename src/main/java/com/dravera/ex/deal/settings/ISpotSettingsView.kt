/*
 * Marker view type for the spot settings screen, declaring no members.
 */
package com.dravera.ex.deal.settings

import com.ice.work.lib.base.IViewBase

interface ISpotSettingsView : IViewBase
