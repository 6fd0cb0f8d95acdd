/*
 * Base RecyclerView adapter that repeats one model across a chosen number of rows, with subclasses
 * supplying createHolder and bindHolder. setItem stores the model and the count together and then
 * redraws; for example, setItem(m, 3) gives three rows, each bound to m.
 */
package app.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

// Binds one model to every row; the row count is set together with the model.
abstract class SingleItemAdapter<TModel, TView : RecyclerView.ViewHolder>(
    private val inflater: LayoutInflater,
    private val layoutRes: Int
) : RecyclerView.Adapter<TView>() {

    private var item: TModel? = null
    private var rowCount: Int = 0

    fun setItem(item: TModel, rowCount: Int) {
        this.item = item
        this.rowCount = rowCount
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rowCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TView {
        val view: View = inflater.inflate(layoutRes, parent, false)
        return createHolder(view)
    }

    abstract fun createHolder(view: View): TView

    override fun onBindViewHolder(holder: TView, position: Int) {
        // A null item, whether because setItem has not run yet or because a nullable TModel was
        // set to null, leaves the holder unbound.
        item?.run {
            bindHolder(holder, this)
        }
    }

    abstract fun bindHolder(holder: TView, model: TModel)

}
