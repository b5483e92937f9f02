/*
 * Shows the note strings of the document-upload screen as a list, one row per string. The adapter
 * inflates item_kyc_uploaddoc_note for every row and puts the row's string into its tv_show view.
 * The list, context and theme flag are passed straight on to BaseRecyclerViewAdapter.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class NoteAdapter(val context: Context, val noteList: List<String>, noteThemeIsLight: Boolean) :
    BaseRecyclerViewAdapter<String, NoteAdapter.ViewHolder>(
        context,
        noteList,
        noteThemeIsLight
    ) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_kyc_uploaddoc_note
    }

    override fun setItemData(holder: ViewHolder, data: String, position: Int) {
        holder.tvShow?.text = data
    }

    override fun onSetViewHolder(
        view: View,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * The lookup gives null if the row layout has no tv_show view, and setItemData then skips
         * the row without error.
         */
        val tvShow: TextView? = view.findViewById(R.id.tv_show)
    }

}
