/*
 * Shows a full-screen dialog of per-category progress cells in a wrapping, centred Flexbox grid.
 * onCreateView inflates the layout and wires the outer area, the inner panel and both buttons. It
 * then attaches the recycler and adapter in setupCategoryList, and only after that creates the
 * view model, asks it to load and observes its LiveData. The lateinit categoryAdapter is therefore
 * set before any list reaches the observer. Every cancel-like action goes through notifyCancelled,
 * so the callback alone decides when the dialog closes.
 */
package com.calsania.rooplay.category.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import lib.core.ui.ViewUtils
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.category.dialog.adapter.CategoryAdapter
import com.calsania.rooplayfree.R

/**
 * Back, a tap outside the panel, continue and cancel all report through onCancelClicked. This
 * class never dismisses itself, so the callback has to. A dialog the system recreates gets no
 * callback, and the default one only dismisses it.
 */
class CategoryDialog(private val onCancelClicked: (CategoryDialog) -> Unit = { it.dismiss() }) : DialogFragment() {
    private lateinit var viewModel: CategoryDialogViewModel
    private lateinit var categoryAdapter: CategoryAdapter

    private lateinit var categoryRecycler: RecyclerView
    private lateinit var continueButton: Button
    private lateinit var cancelButton: ImageButton

    // Public, so code holding the dialog can trigger the same callback path as the back key and
    // buttons.
    fun notifyCancelled() {
        onCancelClicked(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run in onCreate, before onCreateDialog, because the theme read there returns the
        // style set here.
        setStyle(STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The anonymous Dialog replaces the default back handling, which would cancel and dismiss,
        // with a call to the callback.
        return object : Dialog(requireContext(), theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                notifyCancelled()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        // The inflated root spans the screen, so a tap that lands on it outside the panel counts
        // as a cancel.
        view.setOnClickListener { notifyCancelled() }

        // swallow clicks inside the dialog so they don't reach the root's listener
        val dialogLayout = view.findViewById<View>(R.id.layout_dialog)
        dialogLayout.setOnClickListener { }

        categoryRecycler = view.findViewById(R.id.recycler_category)

        // Must follow the recycler lookup above, since it sets the layout manager and adapter on
        // categoryRecycler.
        setupCategoryList(inflater)

        continueButton = view.findViewById(R.id.button_continue)
        ViewUtils.setupButton(continueButton)
        continueButton.setOnClickListener {
            notifyCancelled()
        }

        cancelButton = view.findViewById(R.id.button_cancel)
        ViewUtils.setupIconButton(cancelButton)

        ViewUtils.setupButton(cancelButton)
        cancelButton.setOnClickListener {
            notifyCancelled()
        }

        // The view model is scoped to the fragment, so it outlives a view rebuild, yet
        // loadCategories runs again on every onCreateView.
        viewModel = ViewModelProvider(this).get(CategoryDialogViewModel::class.java)

        // load data into view model
        viewModel.loadCategories()

        // Binding to viewLifecycleOwner drops the observer when the view is destroyed, so rebuilt
        // views don't stack observers.
        viewModel.getCategories().observe(viewLifecycleOwner, Observer { items ->
            // update recycler view's content
            categoryAdapter.setModels(items)
        })

        return view
    }

    private fun setupCategoryList(inflater: LayoutInflater) {
        // configure grid of categories
        val layoutManager = FlexboxLayoutManager(context)

        // Cells flow left to right and wrap onto new rows; each row is centred horizontally and
        // its cells are centred vertically.
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setJustifyContent(JustifyContent.CENTER)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.CENTER)

        categoryAdapter = CategoryAdapter(inflater)
        categoryRecycler.layoutManager = layoutManager
        categoryRecycler.adapter = categoryAdapter
    }
}
