/*
 * Test screen that only inflates activity_test; the nested adapter is not attached to any list in
 * this file. TestAdapter2 shows each string of a fixed list in a row inflated from item_test, and
 * logs a message when a row is tapped.
 */
package com.dravera.ex.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.elvishew.xlog.XLog

class TestActivity3 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
    }
    /**
     * Holds the list as it is given; item count and binding both read it by position, so it has to
     * match what the RecyclerView was last told.
     */
    class TestAdapter2(val testContext: Context, val testList:List<String>) : RecyclerView.Adapter<TestAdapter2.ViewHolder>() {

        class ViewHolder(view: View) : BaseViewHolder(view) {
            /**
             * Nullable lookup, so if item_test lacks tv_test_show, binding leaves the row's text
             * unset.
             */
            val tvShow = view.findViewById<TextView?>(R.id.tv_test_show)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
          // attachToRoot is false, so RecyclerView adds the row itself while parent still supplies
          // the layout params.
          val view = LayoutInflater.from(testContext).inflate(R.layout.item_test,parent,false)
            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A new listener is set on every bind and replaces the one left from the holder's
            // previous row.
            holder.itemView.setOnClickListener {
                XLog.d("onLayoutCreatedTestActivity2---onBindViewHolder")
            }
            holder.tvShow?.text = testList[position]
        }
        override fun getItemCount(): Int =testList.size
    }

}
