/*
 * Supplies the presenter named in DisableConfirmActivity's @CreatePresenter and adds nothing to
 * the base presenter.
 */
package com.dravera.ex.person.security.manage.confirm.disable

import com.dravera.ex.person.security.manage.confirm.base.IManageAccountConfirmView
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmPresenter

class DisableConfirmPresenter : ManageAccountConfirmPresenter<IManageAccountConfirmView>(){

}
