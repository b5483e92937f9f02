/*
 * Builds the list body for the unify bottom sheet and keeps both the list data and the current
 * selection. The body inflates a vertical RecyclerView whose adapter receives the dialog's own
 * unifyListData, so addAllList and clean only change that list and then notify the adapter. A row
 * tap stores the item as the selection when supportSelectStatus allows, tells the listener, and
 * dismisses the sheet. Subclasses supply the row layout, the holder and the binding through the
 * three abstract methods.
 */
package com.dravera.ex.widget.dialog.bottom.unify.select.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.unify.base.UnifyBottomSheetDialog

abstract class BaseUnifySelectBottomDialog<T, VH : BaseViewHolder>(
    private val baseUnifySelectContext: Context,
    private val baseUnifySelectedListener: BaseUnifySelectListener<T>,
) : UnifyBottomSheetDialog(baseUnifySelectContext) {

    private var selectData: T? = null

    /**
     * Null until the body is inflated, so list changes made before that update unifyListData
     * without any notify call.
     */
    private var unifySelectAdapter: BaseUnifySelectAdapter<T, VH>? = null

    val unifyListData = mutableListOf<T>()

    override fun getUnifyCancelBottomView(): View {
        val inflater = LayoutInflater.from(baseUnifySelectContext)
        val view = inflater.inflate(R.layout.dialog_bootm_select_unify_base, null)
        val rvSelect = view.findViewById<RecyclerView>(R.id.rv_select)
        rvSelect?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val context = context
        val unifyListData = unifyListData
        val defaultDialogTheme = getDefaultDialogTheme()
        val listener = object : BaseUnifySelectAdapter.OnItemListener<T, VH> {
            override fun onItemClick(data: T, pos: Int) {
                if (supportSelectStatus()) {
                    selectData = data
                }
                baseUnifySelectedListener.onItemSelected(data, pos)
                dismiss()
            }

            override fun getLayoutId(): Int {
                return baseUnifySelectItemLayout()
            }

            override fun setItemData(holder: VH, data: T, position: Int) {
                // Selection is decided by equality, not by position, so two equal items are both
                // marked selected.
                baseUnifySelectItemData(
                    holder,
                    data,
                    data == selectData,
                    position
                )
            }

            override fun setViewHolder(view: View): VH {
                return baseUnifySelectViewHolder(view)
            }

        }
        unifySelectAdapter = BaseUnifySelectAdapter(
            context,
            unifyListData,
            defaultDialogTheme,
            listener
        )
        rvSelect?.adapter = unifySelectAdapter
        return view
    }

    /**
     * Refreshes every row after showing so the rows pick up the latest selection and colors.
     */
    override fun show() {
        super.show()
        unifySelectAdapter?.notifyDataSetChanged()
    }

    open fun supportSelectStatus(): Boolean {
        return true
    }

    fun clean() {
        unifyListData.clear()
        unifySelectAdapter?.notifyDataSetChanged()
    }

    fun addAllList(list: List<T>) {
        clean()
        unifyListData.addAll(list)
        unifySelectAdapter?.notifyDataSetChanged()
    }

    fun notifyShowList(){
        if (isShowing){
            unifySelectAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sets the highlighted item without a tap. The list is redrawn right away only if the sheet is
     * showing; otherwise it is redrawn on the next show.
     */
    fun changePreviewSelect(select:T){
        selectData = select
        notifyShowList()
    }

    abstract fun baseUnifySelectItemLayout(): Int

    abstract fun baseUnifySelectViewHolder(view: View): VH

    abstract fun baseUnifySelectItemData(holder: VH, data: T, selected: Boolean, position: Int)

    interface BaseUnifySelectListener<DT> {
        fun onItemSelected(data: DT, pos: Int)
    }
}
