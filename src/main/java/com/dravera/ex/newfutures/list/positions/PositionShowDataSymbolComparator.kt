/*
 * Puts positions in curSymbol before all others, because false sorts before true.
 */
package com.dravera.ex.newfutures.list.positions

class PositionShowDataSymbolComparator(private val curSymbol: String) : Comparator<PositionShowData> {
    override fun compare(o1: PositionShowData, o2: PositionShowData): Int {
        return compareValues(o1.originData.symbol != curSymbol, o2.originData.symbol != curSymbol)
    }

}
