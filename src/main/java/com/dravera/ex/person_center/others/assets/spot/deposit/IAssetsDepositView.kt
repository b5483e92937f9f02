/*
 * Deposit screen's view contract, adding nothing to the spot base view.
 */
package com.dravera.ex.person_center.others.assets.spot.deposit

import com.dravera.ex.person_center.others.assets.spot.IAssetsSpotBaseView

interface IAssetsDepositView : IAssetsSpotBaseView
