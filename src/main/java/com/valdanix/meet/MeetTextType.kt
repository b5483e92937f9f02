/*
 * Pairs font weights with Inter asset paths and numeric type codes. getTypeByValue turns a code
 * back into an entry and returns None for any code that does not match.
 */
package com.valdanix.meet

enum class MeetTextType(val fontPath: String,val typeValue: Int,val fontWeight: Int) {
    None("",-1,-1),
    Regular("fonts/Inter-Regular.ttf",1,400),
    Medium("fonts/Inter-Medium.ttf",2,500),
    Semi("fonts/Inter-SemiBold.ttf",3,600),
    Bold("fonts/Inter-Bold.ttf",4,700),
    Bold2("fonts/Inter-Black.ttf",6,900);

    companion object INSTANCE{
        fun getTypeByValue(target: Int): MeetTextType {
            return when(target){
                Regular.typeValue ->    Regular
                Medium.typeValue ->     Medium
                Semi.typeValue ->       Semi
                Bold.typeValue ->       Bold
                // Code 5 has no entry, so it returns None, and so does -1.
                Bold2.typeValue ->      Bold2
                else -> None
            }
        }
    }
}
