/*
 * Finds the monthly and yearly buttons in the wrapped layout. Taps report nothing until bind is
 * called, and calling bind again replaces both listeners with the new product ids.
 */
package com.calsania.rooplay.widget.subscribe

import android.view.View
import com.calsania.rooplayfree.R

/**
 * Wraps the two subscription options of a layout (R.id.view_subscribe), monthly and yearly.
 */
class SubscribeOptionsView(private val view: View) {

    private val buttonMonthly: View = view.findViewById(R.id.button_subscribe_monthly)
    private val buttonYearly: View = view.findViewById(R.id.button_subscribe_yearly)

    /**
     * Ties each option to its product id; a tap reports that option's product id to onSelected.
     */
    fun bind(productIdMonthly: String, productIdYearly: String, onSelected: (productId: String) -> Unit) {
        buttonMonthly.setOnClickListener { onSelected(productIdMonthly) }
        buttonYearly.setOnClickListener { onSelected(productIdYearly) }
    }
}
