/*
 * View contract that receives the invite code and link for a referral.
 */
package com.dravera.ex.person_center.others.share

import com.ice.work.lib.base.IViewBase

interface IReferralCodeView : IViewBase {

    fun referralInfo(inviteCode: String, url: String)
}
