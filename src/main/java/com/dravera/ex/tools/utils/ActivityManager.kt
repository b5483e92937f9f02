/*
 * Keeps a process-wide list of BaseActivity instances so callers can test for a screen or close
 * screens in bulk. Adding skips duplicates and removing skips absent entries, so each activity
 * appears at most once. finishAll walks the list and finishes each entry, sparing MainActivity
 * unless the caller asks for it too.
 */
package com.dravera.ex.tools.utils

import com.dravera.ex.base.BaseActivity
import com.elvishew.xlog.XLog

/**
 * @description Activity集合管理类
 */
object ActivityManager {

    /**
     * Plain ArrayList with no locking; an entry stays until removeActivity is called for it.
     */
    private val listActivity: MutableList<BaseActivity<*,*>> = ArrayList()

    fun removeActivity(activity: BaseActivity<*, *>) {
        if (listActivity.contains(activity)) {
            listActivity.remove(activity)
        }
    }
    fun addActivity(activity: BaseActivity<*, *>) {
        if (!listActivity.contains(activity)) {
            listActivity.add(activity)
        }
    }
    fun has(activity: BaseActivity<*, *>): Boolean {
        return listActivity.contains(activity)
    }

    /**
     * Matches the exact runtime class, so an activity whose class is a subclass of cls does not
     * count.
     */
    fun has(cls: Class<*>):Boolean{
        listActivity.forEach {
            if (it.javaClass == cls){
                return true
            }
        }
        return false
    }

    fun finishAll(consistMain:Boolean) {
        XLog.d("ActivityManager_finishAll,consistMain:$consistMain,list:$listActivity")
        listActivity.forEach {
            // MainActivity by name: App (and with it every screen) does not wait on MainActivity's
            // build, which reaches every part of the program.
            if (it.javaClass.name == "com.dravera.ex.index.MainActivity"){
                // When consistMain is true MainActivity is finished too; when false it is left
                // running.
                if (consistMain) it.finishIt()
            }else{
                it.finishIt()
            }
        }
    }
}
