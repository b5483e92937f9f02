/*
 * Marker view contract for asset transfer screens, adding nothing to IAssetsBaseView.
 */
package com.dravera.ex.person_center.others.assets.transfer

import com.dravera.ex.person_center.others.assets.IAssetsBaseView

interface IAssetsTransferView : IAssetsBaseView {
}
