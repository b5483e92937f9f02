/*
 * Adds no members to IViewBase and only names a separate view type.
 */
package com.dravera.ex.index

import com.ice.work.lib.base.IViewBase

interface IQrView : IViewBase
