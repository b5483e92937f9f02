/*
 * A dialog for choosing the recipient account type: UID, email or phone. It reuses the
 * icon-and-text rows and theme handling of NormalMethodBottomDialog and adds only a title and its
 * three items.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import android.os.Bundle

import com.dravera.ex.R
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SelectUserAccountTypeDialog(
    private val selfContext: Context,
    isLightTheme: Boolean,
    accountSelectType: BaseCustomSelectBottomDialog.SelectListener<UserAccountType>
): NormalMethodBottomDialog<UserAccountType>(selfContext,isLightTheme,accountSelectType)
{

    override fun getTitleStr(): String {
        return selfContext.getString(R.string.key_assets_select_recipient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The items are added after super.onCreate, in the order Uid, Email, Phone, so the list is
        // filled when the dialog is created rather than when it is constructed.
        addAllList(arrayListOf(UserAccountType.Uid,UserAccountType.Email,UserAccountType.Phone))
    }
}
