/*
 * Adds no behavior to the shared confirmation presenter; it is the type named by the delete
 * activity's CreatePresenter annotation.
 */
package com.dravera.ex.person.security.manage.confirm.delete

import com.dravera.ex.person.security.manage.confirm.base.IManageAccountConfirmView
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmPresenter

class DeleteConfirmPresenter : ManageAccountConfirmPresenter<IManageAccountConfirmView>() {

}
