/*
 * View contract for refresh fragments; it adds nothing to IViewBase.
 */
package com.dravera.ex.index.home.base

import com.ice.work.lib.base.IViewBase

interface IBaseRefresh : IViewBase
