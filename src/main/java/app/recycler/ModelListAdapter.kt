/*
 * Base RecyclerView adapter that inflates one layout for every row and maps each position to a
 * model. Subclasses supply createHolder and bindHolder. setModels replaces the whole list and
 * redraws every row, and clearModels leaves zero rows.
 */
package app.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ModelListAdapter<TModel, TView : RecyclerView.ViewHolder>(
    private val inflater: LayoutInflater,
    private val layoutRes: Int
) : RecyclerView.Adapter<TView>() {

    private var models: List<TModel?> = emptyList<TModel>()

    fun setModels(models: List<TModel?>): Unit {
        this.models = models
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = models.size

    fun clearModels(): Unit = setModels(emptyList<TModel>())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TView {
        val view: View = inflater.inflate(layoutRes, parent, false)
        return createHolder(view)
    }

    abstract fun createHolder(view: View): TView

    override fun onBindViewHolder(holder: TView, position: Int) {
        // Taking the position modulo the list size keeps it in range: position 7 with 5 models
        // binds model 2, and any position below the size maps to itself.
        bindHolder(holder, models.get(position % models.size) as TModel)
    }

    abstract fun bindHolder(holder: TView, model: TModel)

}
