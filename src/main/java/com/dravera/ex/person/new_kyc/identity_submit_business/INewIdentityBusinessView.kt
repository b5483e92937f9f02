/*
 * Marker view for the business identity form, adding no members beyond ISelectView.
 */
package com.dravera.ex.person.new_kyc.identity_submit_business

import com.dravera.ex.base.select_country.ISelectView

interface INewIdentityBusinessView : ISelectView
