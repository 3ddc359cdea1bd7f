/*
 * Inflates the main layout and looks up each of its named views once, so the main screen reads
 * them as properties instead of searching the view tree each time.
 */
package com.zalroria.antigoo.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zalroria.antigoo.R

/** The views of res/layout/activity_main.xml, as view binding would give them. */
class ActivityMainBinding private constructor(val root: CoordinatorLayout) {
    /**
     * Same object as root, under a second name.
     */
    val layoutMain: CoordinatorLayout = root
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val appBar: BottomAppBar = root.findViewById(R.id.appBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val btnFab: ExtendedFloatingActionButton = root.findViewById(R.id.btnFab)
    val inAppHeapup: MaterialCardView = root.findViewById(R.id.inAppHeapup)
    val inAppHeapupTitle: TextView = root.findViewById(R.id.inAppHeapupTitle)
    val inAppHeapupData: TextView = root.findViewById(R.id.inAppHeapupData)
    val inAppHeapupImage: ImageView = root.findViewById(R.id.inAppHeapupImage)

    companion object {
        // Inflated with no parent, so the caller must set root as the content view; the cast fails
        // if the layout's top view is not a CoordinatorLayout, and a missing id fails while the
        // binding is built.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as CoordinatorLayout)
    }
}
