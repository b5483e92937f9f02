/*
 * View callbacks for enabling the switch and reporting whether the method is open.
 */
package com.dravera.ex.person.security.bind.detail

import com.ice.work.lib.base.IViewBase

interface IBindDetailView : IViewBase {
    fun switchEnable(enable:Boolean)

    fun currentIsOpen(open:Boolean)
}
