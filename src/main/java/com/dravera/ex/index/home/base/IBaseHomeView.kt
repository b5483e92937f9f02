/*
 * View contract for home list fragments; it adds nothing to IViewBase.
 */
package com.dravera.ex.index.home.base

import com.ice.work.lib.base.IViewBase

interface IBaseHomeView : IViewBase
