package com.dravera.ex.person.security.fund

import com.dravera.ex.tools.bean.ValidateBean
import com.ice.work.lib.base.IViewBase

/**
 * FundPasswordActivity
 */
interface IFundPasswordView : IViewBase {
    /**
     * 加载需要的安全校验配置项
     *
     * @param validateBean 校验配置
     */
    fun onSecurityData(validateBean: ValidateBean)
}
