// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One layoutId view per item of mDataset, filled by bind. */
class LazyCardViewAdapter<T>(private val layoutId: Int, private val bind: (View, T) -> Unit) :
    RecyclerView.Adapter<LazyCardViewAdapter.Holder>() {
    val mDataset = ArrayList<T>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.itemView, mDataset[position])

    override fun getItemCount() = mDataset.size
}
