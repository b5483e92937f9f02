/*
 * Wraps a base ordering of position rows and breaks its ties by putting newer positions first.
 */
package com.dravera.ex.newfutures.list.positions

internal class CreateTimeDescendingComparator(private val base: Comparator<PositionShowData>) : Comparator<PositionShowData> {
    override fun compare(o1: PositionShowData, o2: PositionShowData): Int {
        //按照创建时间降序
        val compare = base.compare(o1, o2)
        return if (compare == 0) {
            // The arguments are swapped so that the later createTime sorts first.
            compareValues(o2.originData.createTime, o1.originData.createTime)
        } else {
            compare
        }
    }
}
