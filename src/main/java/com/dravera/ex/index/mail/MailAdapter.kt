/*
 * Binds MailData items to mail rows, with an unread dot, a date, a link icon and a show more
 * toggle. Row colours and the link icon are fixed at construction from the theme flag. Each bind
 * resets every state it may change, because holders are reused. Line counts for the title and
 * content are estimated from the measured text width, and the toggle appears only when the text
 * would overflow. A tap flips data.more and redraws the row; the first expansion of an unread mail
 * also calls ShowMoreListener.
 */
package com.dravera.ex.index.mail

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.ShapeUtil
import java.util.Date
import kotlin.math.ceil

/**
 * @Description Mail adapter
 */
class MailAdapter(
    private val mailContext: Context,
    val listener: ShowMoreListener,
    mailList: List<MailData>,
    mailThemeIsLight: Boolean,
) : BaseRecyclerViewAdapter<MailData, MailAdapter.ViewHolder>(mailContext, mailList, mailThemeIsLight) {


    /**
     * Title colour, taken from the theme's text colour pair.
     */
    private val textColor: Int =
        ContextCompat.getColor(
            mailContext,
            if (mailThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
    /**
     * Colour of the date and content; in the light theme it is deep grey.
     */
    private val tipColor: Int =
        ContextCompat.getColor(
            mailContext,
            if (mailThemeIsLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )

    private val linkIcon: Int =
        if (mailThemeIsLight) R.mipmap.icon_link_light else R.mipmap.icon_link_dark

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_mail
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: MailData, position: Int) {
        // Hidden first so that a recycled holder from an unread row does not keep its dot.
        holder.vUnRead?.visibility = View.GONE
        if (!data.getIsRead()){
            holder.vUnRead?.visibility = View.VISIBLE
            ShapeUtil.getInstance().setFillViewHalfRadio(
                mailContext,
                holder.vUnRead,
                com.ice.work.lib.R.color.downs_main
            )
        }
        holder.tvTitle?.text = data.title
        holder.tvContent?.text = data.content
        // The time field is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        holder.tvDate?.text =
            DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
                Date(
                    data.time * 1000
                )
            )
        BgColorUtil.INSTANCE_2.setLineBgColor(holder.vLine)
        holder.tvTitle?.setTextColor(textColor)
        holder.tvDate?.setTextColor(tipColor)
        holder.tvContent?.setTextColor(tipColor)
        // Hidden by default; it shows only for a known jump type other than NO.
        holder.ivLinkType?.visibility = View.GONE
        if(data.getJumpType() != null && data.getJumpType() != MailJumpType.NO){
            holder.ivLinkType?.visibility = View.VISIBLE
            holder.ivLinkType?.setImageResource(linkIcon)
        }
        // Estimate how many lines content and title need in a 343dp wide text area
        val contentTextView = holder.tvContent
        val contentTextPaint = contentTextView?.paint
        // Width divided by width and rounded up: if 343dp is 686px, content measuring 1500px gives
        // ceil(2.19) = 3 lines. A missing view gives 0, which never shows the toggle.
        val contentLines =
            if (contentTextView != null && contentTextPaint != null)
                ceil(
                    contentTextPaint
                        .measureText(data.content)
                        .div(ScreenUtil.dpToPx(mailContext, 343f).toFloat())
                        .toDouble()
                )
                    .toInt()
            else 0

        val titleTextView = holder.tvTitle
        val titleTextPaint = titleTextView?.paint
        val titleLines =
            if (titleTextView != null && titleTextPaint != null)
                ceil(
                    titleTextPaint
                        .measureText(data.title)
                        .div(ScreenUtil.dpToPx(mailContext, 343f).toFloat())
                        .toDouble()
                )
                    .toInt()
            else 0
        // Collapsed limits are set on every bind and raised below only for expanded rows.
        holder.tvContent?.maxLines = 2
        holder.tvTitle?.maxLines = 1
        // Content of up to two lines and a title of one line fit collapsed, so the toggle is
        // hidden and its old listener is removed.
        if (contentLines <= 2 && titleLines <= 1) {
            holder.tvShowMore?.visibility = View.GONE
            holder.tvShowMore?.setOnClickListener(null)
        } else {
            holder.tvShowMore?.visibility = View.VISIBLE
            holder.tvShowMore?.setOnClickListener {
                // The listener is called only when an unread mail is about to expand, not when it
                // collapses.
                if (!data.getIsRead() && data.more != true) {
                    listener.onShowMore(data)
                }
                // A null more counts as collapsed, so the first tap expands.
                data.more = (data.more != true)
                // Rebinding this position applies the new line limits and the new toggle label.
                notifyItemChanged(position)
            }
            if(data.more == true){
                holder.tvContent?.maxLines = 8
                holder.tvTitle?.maxLines = 2
            }
            holder.tvShowMore?.text =
                mailContext.getString(if (data.more == true) R.string.key_home_intervSelect_Show_Less else R.string.key_home_search_show_more)
        }

    }


    /**
     * Told about the first expansion of an unread mail.
     */
    interface ShowMoreListener {
        fun onShowMore(data: MailData)
    }

    /**
     * Each view is looked up once per holder and may be null, which is why the bind uses safe
     * calls.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val vUnRead = view.findViewById<View>(R.id.v_un_read)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvDate = view.findViewById<TextView>(R.id.tv_date)
        val ivLinkType = view.findViewById<ImageView>(R.id.iv_link_type)
        val tvShowMore = view.findViewById<TextView>(R.id.tv_show_more)
        val vLine = view.findViewById<View>(R.id.v_line)
    }

}
