/*
 * Builds the login screen's list of account suggestions, where each row shows a full suggested
 * account with the typed part picked out in its own colour. Both colours are chosen once, from the
 * light flag, when the adapter is built. Tapping the highlighted span, the text view or the whole
 * row calls the base class's itemClickListener with the row's data and position. The base adapter
 * inflates item_account_recommend and hands each RecommendAccount to setItemData.
 */
package com.dravera.ex.index.login

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/**
 * @Description RecommendAccountAdapter
 */
class AccountRecommendAdapter(context: Context, accountRecommendLight: Boolean, list: List<AccountRecommendAdapter.RecommendAccount>) :
	BaseRecyclerViewAdapter<AccountRecommendAdapter.RecommendAccount, AccountRecommendAdapter.ViewHolder>(context, list, accountRecommendLight) {

	/**
	 * Colour of the typed part: light grey when the light flag is set, deep grey otherwise.
	 */
	private val inputTextColor = ContextCompat.getColor(
		context,
		if (accountRecommendLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
	/**
	 * Colour of the rest of the suggestion, taken from the theme's text colour pair.
	 */
	private val totalTextColor =
		ContextCompat.getColor(context, if (accountRecommendLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

	override fun setItemLayout(viewType: Int): Int {
		return R.layout.item_account_recommend
	}

	/**
	 * Sets the whole text colour first; the flag list then gives only the typed part its own
	 * colour and click callback.
	 */
	override fun setItemData(holder: ViewHolder, data: RecommendAccount, position: Int) {
		holder.tvAccount.setTextColor(totalTextColor)
		val blueTexts: MutableList<BlueTextFlag> = ArrayList()
		blueTexts.add(BlueTextFlag(data.inputContent, inputTextColor, object : BlueTextUtil.OnBlueTextClickListener {
			override fun onClick() {
				itemClickListener?.onItemClick(data, position)
			}
		}))
		// Passes the typed part as the single flag, together with the full suggestion text, so the
		// shared utility can style that part inside it.
		BlueTextUtil.getInstance().setTextViewColors(holder.tvAccount, blueTexts, data.totalContent)
		// The same callback is set on the text view and on the row, so a tap anywhere in the item
		// reports the same data and position.
		holder.tvAccount.setOnClickListener { itemClickListener?.onItemClick(data, position) }
		holder.itemView.setOnClickListener { itemClickListener?.onItemClick(data, position) }
	}

	override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
		return ViewHolder(view)
	}

	/**
	 * RecommendAccount
	 *
	 * @property inputContent the typed part, highlighted in the suggestion
	 * @property totalContent the full suggested account
	 */
	data class RecommendAccount(
		val inputContent: String,
		val totalContent: String,
	)

	/**
	 * ViewHolder
	 */
	class ViewHolder(view: View) : BaseViewHolder(view) {
		/**
		 * The only view the rows bind; it is looked up once per holder.
		 */
		val tvAccount: TextView = view.findViewById(R.id.tv_account)
	}

}
