/*
 * An empty marker interface, implemented by EarnProductSortDialog2.ProductSort.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

interface IEarnSort {
}
