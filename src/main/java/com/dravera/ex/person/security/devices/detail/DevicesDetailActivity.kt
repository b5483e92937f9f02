/*
 * Shows the login records for one device platform taken from a DevicesData entry. open() puts the
 * platform in the intent, onCreate keeps it in devicePlatform, and the presenter named in
 * @CreatePresenter reads it back through devicePlatForm to filter its request. Rows are drawn by
 * DevicesDetailAdapter over the inherited listData.
 */
package com.dravera.ex.person.security.devices.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.person.security.devices.DevicesData
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(value = DevicesDetailPresenter::class)
class DevicesDetailActivity : BaseNewListActivity<IDevicesDetailView, DevicesDetailPresenter, DevicesItemData, DevicesDetailAdapter.ViewHolder, DevicesDetailAdapter>(), IDevicesDetailView {

    /**
     * Stays empty until onCreate copies the intent extra, and the presenter reads it through
     * devicePlatForm.
     */
    private var devicePlatform: String = ""

    companion object{
        val DEVICE_PLATFORM = "device_platform"
        fun open(activity: BaseNewListActivity<*, *, *, *, *>, data: DevicesData) {
            val intent = Intent(activity, DevicesDetailActivity::class.java)
            intent.putExtra(DEVICE_PLATFORM, data.platform)
            activity.goToActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val devicePlatform = intent.getStringExtra(DEVICE_PLATFORM)

        // A missing or empty extra closes the screen with an error toast and leaves devicePlatform
        // empty.
        if (TextUtils.isEmpty(devicePlatform)) {
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // The value cannot be null here because TextUtils.isEmpty rejected null above.
        this.devicePlatform = devicePlatform!!
    }


    override fun listActivityAdapter(): DevicesDetailAdapter {
        return DevicesDetailAdapter(this, listData, App.app.isLight)
    }

    override fun getTitleText(): String {
        return getString(R.string.key_personal_device_management)
    }

    override val devicePlatForm: String
        get() = devicePlatform

    override fun titleType(): NewBaseListActivity.TitleType {
        return NewBaseListActivity.TitleType.Third
    }
}
