/*
 * Adds nothing to RecyclerView.ViewHolder and serves as the adapter's holder bound.
 */
package com.dravera.ex.base.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
