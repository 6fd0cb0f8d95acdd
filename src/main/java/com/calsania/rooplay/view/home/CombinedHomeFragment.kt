/*
 * Builds a home screen of three flexbox lists (categories, tags and apps), each fed by LiveData
 * from a CombinedHomeViewModel scoped to this fragment. Category and tag taps go back to that view
 * model as selections. App taps and the filter text pass through a HomeViewModel shared with the
 * parent fragment. Each emission replaces an adapter's models, and the app list also shows or
 * hides a no-games label. The recyclers are set up before the observers are attached, so every
 * observer finds its adapter already assigned.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.rooplay.home.apps.list.AppAdapter
import com.calsania.rooplay.home.apps.list.AppViewHolder
import com.calsania.rooplay.view.home.adapter.category.CategoryAdapter
import com.calsania.rooplay.view.home.adapter.tag.TagAdapter
import com.calsania.rooplayfree.R

class CombinedHomeFragment: Fragment() {

    /**
     * All views and adapters are lateinit and assigned only in onCreateView, so reading them
     * before it runs throws UninitializedPropertyAccessException.
     */
    private lateinit var appAdapter: AppAdapter
    private lateinit var appRecycler: RecyclerView
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var categoryRecycler: RecyclerView
    private lateinit var labelNoGamesFound: TextView
    private lateinit var tagAdapter: TagAdapter
    private lateinit var tagRecycler: RecyclerView

    /**
     * Lives in this fragment's ViewModelStore, so lists and selections survive when the view is
     * recreated.
     */
    private lateinit var viewModel: CombinedHomeViewModel
    /**
     * Taken from the parent fragment's store, so every child fragment of the same parent gets the
     * same instance.
     */
    private lateinit var homeViewModel: HomeViewModel

    // lifecycle events

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_combined, container, false)

        categoryRecycler = view.findViewById(R.id.recycler_category)
        // The setup methods read the recycler fields, so each findViewById must come first.
        setupCategoryRecycler(inflater)

        tagRecycler = view.findViewById(R.id.recycler_tag)
        setupTagRecycler(inflater)

        appRecycler = view.findViewById(R.id.recycler_app)
        setupAppRecycler(inflater)

        viewModel = ViewModelProvider(this).get(CombinedHomeViewModel::class.java)
        // Bound to viewLifecycleOwner, so the observers are removed when the view is destroyed and
        // never touch views from an old view instance.
        viewModel.categories.observe(viewLifecycleOwner, Observer { categoryAdapter.setModels(it) })
        viewModel.tags.observe(viewLifecycleOwner, Observer { tagAdapter.setModels(it) })

        /* *
         * show/hide the NoGamesFound message depending on the model value.
         * */
        viewModel.apps.observe(viewLifecycleOwner, Observer {
            appAdapter.setModels(it)
            // An empty list shows the label, and a list with one or more apps hides it with GONE,
            // which also frees its space.
            labelNoGamesFound.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })

        homeViewModel = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
        // Each change to the parent's filter text is forwarded to setFilter, which narrows what
        // the apps LiveData emits.
        homeViewModel.filterText.observe(viewLifecycleOwner, Observer { viewModel.setFilter(it) })

        homeViewModel.searchActive().observe(viewLifecycleOwner, Observer { })

        // Called after the observers are attached, so the loaded data reaches the adapters.
        viewModel.load()

        labelNoGamesFound = view.findViewById(R.id.label_no_games_found)

        return view
    }

    // private

    private fun setupAppRecycler(inflater: LayoutInflater) {
        // Row direction with wrapping and start justification lays the app items out as a grid
        // that fills left to right and breaks to a new row when width runs out.
        val layoutManager = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.FLEX_START)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        // The click handler reads homeViewModel only when an app is tapped, after onCreateView has
        // assigned it.
        appAdapter = AppAdapter(inflater) { appId -> homeViewModel.openApp(appId) }

        appRecycler.layoutManager = layoutManager
        appRecycler.adapter = appAdapter

        appRecycler.isNestedScrollingEnabled = true
        appRecycler.setRecyclerListener(AppRecycleListener)
    }

    /**
     * Stateless, so one instance serves every view; it casts each recycled holder to
     * AppViewHolder, and any other holder type in this list would throw ClassCastException.
     */
    private object AppRecycleListener: RecyclerView.RecyclerListener {
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as AppViewHolder).clearIcon()
        }
    }

    private fun setupCategoryRecycler(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.CENTER)
            // Column direction with wrapping stacks categories vertically and starts a new centred
            // column when height runs out.
            setFlexDirection(FlexDirection.COLUMN)
            setAlignItems(AlignItems.CENTER)
        }

        // Only the item's category is passed on, and the view model handles the selection.
        categoryAdapter = CategoryAdapter(inflater) { item -> viewModel.selectCategory(item.category) }

        categoryRecycler.layoutManager = layoutManager
        categoryRecycler.adapter = categoryAdapter
    }

    private fun setupTagRecycler(inflater: LayoutInflater) {
        val layoutManager = FlexboxLayoutManager(context).apply {
            setFlexWrap(FlexWrap.WRAP)
            setJustifyContent(JustifyContent.CENTER)
            setFlexDirection(FlexDirection.ROW)
            setAlignItems(AlignItems.CENTER)
        }

        // Tag taps are forwarded as item.tag to the fragment's own view model, like the category
        // taps.
        tagAdapter = TagAdapter(inflater) { item -> viewModel.selectTag(item.tag) }

        tagRecycler.layoutManager = layoutManager
        tagRecycler.adapter = tagAdapter
    }
}
