/*
 * Mail list view contract that also reports which mail type it shows.
 */
package com.dravera.ex.index.mail

import com.dravera.ex.base.list.ISpotBaseListView

/**
 * @Description mail View
 */
interface IMailView : ISpotBaseListView<MailData> {
    fun getMailType(): MailType
}
