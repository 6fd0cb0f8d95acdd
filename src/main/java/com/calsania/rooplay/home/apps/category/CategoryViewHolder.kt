/*
 * Holds one row's title label, looked up once at construction, and fills it with a TagItem's name
 * on each bind.
 */
package com.calsania.rooplay.home.apps.category

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calsania.rooplay.view.home.library.tag.TagItem
import com.calsania.rooplayfree.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView = view.findViewById<TextView>(R.id.label_title)

    fun bind(model: TagItem) {
        titleView.text = model.name
    }
}
