/*
 * Gives every item the same margins: the RecyclerView adds these offsets around each item view.
 */
package com.zalsaro.zalsaro.app.weight.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [leftRight] px on each side of an item and [topBottom] px below it. */
class SpaceItemDecoration(private val leftRight: Int, private val topBottom: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // There is no top offset, so two items sit topBottom px apart, not twice that; (8, 4)
        // gives 8 px on the left and right and 4 px below.
        outRect.set(leftRight, 0, leftRight, topBottom)
    }
}
