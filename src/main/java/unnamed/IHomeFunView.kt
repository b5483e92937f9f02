/*
 * Lets the view receive the parsed user limit on top of IViewBase.
 */
package unnamed

import com.dravera.ex.data.limit.UserLimit
import com.ice.work.lib.base.IViewBase

interface IHomeFunView : IViewBase {
    fun onUserLimitCallback(limit: UserLimit)
}
