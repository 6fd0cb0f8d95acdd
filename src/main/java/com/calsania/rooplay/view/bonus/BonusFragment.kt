/*
 * Shows the user's bonus stars in a wrapping list and lets them drag one onto one of four category
 * targets to redeem it there. onCreateView builds the header, registers the targets, sets up the
 * list, observes the view model's LiveData and then triggers the loads. A drag starts in
 * startStarDrag, which hides the dragged star and passes its StarView as the drag's local state.
 * Each target's listener, handleDrag, forwards the events to that target and, on a drop, asks the
 * view model to redeem the star. The busy flag mirrors the view model's busy state and blocks new
 * drags while a redeem is in flight.
 */
package com.calsania.rooplay.view.bonus

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpuser.dto.RpUserBonusStarRedeemResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.ui.header.ToolbarHeader
import com.calsania.rooplay.util.AlertHelper
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.toAvatarSetId
import com.calsania.rooplay.view.bonus.ui.DragShadow
import com.calsania.rooplay.view.bonus.ui.StarTarget
import com.calsania.rooplay.view.bonus.ui.star.StarAdapter
import com.calsania.rooplay.view.bonus.ui.star.StarItem
import com.calsania.rooplay.view.bonus.ui.star.StarView
import com.calsania.rooplayfree.R
import lib.core.ui.setVisible

class BonusFragment : Fragment() {

    /**
     * Resolves the avatar image resource for the drag shadow.
     */
    private val session = AppContainer.get().appSession
    private lateinit var header: ToolbarHeader
    private lateinit var progress: ProgressBar

    private lateinit var viewModel: BonusViewModel

    /**
     * Targets are created again on each onCreateView, so both collections are cleared in
     * onDestroyView; otherwise a recreated view would add duplicates.
     */
    private val stars = mutableListOf<StarTarget>()
    /**
     * Maps a category id to its target so progress updates can find the right view.
     */
    private val starsByCategory = mutableMapOf<String, StarTarget>()

    private lateinit var starRecycler: RecyclerView
    private lateinit var starAdapter: StarAdapter

    /**
     * Copied from the view model's busy LiveData; read synchronously when a drag starts.
     */
    private var busy = false

    /**
     * The adapter and targets must exist before the observers that use them are registered.
     * resetBusy runs before the loads because the view model can outlive the view and may still
     * hold busy = true.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {        return inflater.inflate(R.layout.fragment_bonus, container, false).apply {

        header = ToolbarHeader(findViewById(R.id.toolbar)).apply {
            setTitle("Bonus Stars!")
            root.setOnClickListener { requireActivity().onBackPressed() }
        }

        progress = findViewById(R.id.progress_claiming)

        // These ids are the same four category ids that BonusViewModel.loadCategoryProgress
        // requests.
        addStarTarget(findViewById(R.id.star_target_0), "1")
        addStarTarget(findViewById(R.id.star_target_1), "2")
        addStarTarget(findViewById(R.id.star_target_2), "3")
        addStarTarget(findViewById(R.id.star_target_3), "4")

        stars.forEach {
            it.view.setOnDragListener { _, event -> handleDrag(it, event) }
        }

        starRecycler = findViewById(R.id.layout_star)

        setupStarList(inflater)

        viewModel = ViewModelProvider(this@BonusFragment).get(BonusViewModel::class.java)

        viewModel.getBonusStars().observe(viewLifecycleOwner, Observer {
            // The view model expands each star by quantity, so a star with quantity 3 becomes
            // three draggable items.
            val items = it.map { StarItem(it.starId) }
            starAdapter.setItems(items)
        })

        viewModel.getCategoryProgress().observe(viewLifecycleOwner, Observer {
            it.forEach {
                // Progress for a category with no registered target is skipped by the safe call.
                starsByCategory[it.categoryId]?.setProgress(it.categoryId, CategoryBinder.progressOf(it), it.level)
            }
        })

        viewModel.getRedeemResult().observe(viewLifecycleOwner, Observer<RpUserBonusStarRedeemResponse> { })

        viewModel.getErrors().observe(viewLifecycleOwner, Observer {
            AlertHelper.showAlert(this@BonusFragment, "Info", it.description)
        })

        viewModel.getBusy().observe(viewLifecycleOwner, Observer {
            busy = it
            progress.setVisible(it)
        })

        viewModel.resetBusy()
        viewModel.loadCategoryProgress()
        viewModel.loadBonusStars()

    }}

    override fun onDestroyView() {
        // The fragment instance outlives its view, so the targets holding old views are dropped
        // here.
        stars.clear()
        starsByCategory.clear()
        super.onDestroyView()
    }

    private fun addStarTarget(view: View, categoryId: String) {
        StarTarget(view).apply {
            stars += this
            starsByCategory += categoryId to this
        }
    }

    private fun setupStarList(inflater: LayoutInflater) {
        // Items flow left to right in rows and wrap to a new row when the width is full.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        layoutManager.setJustifyContent(JustifyContent.FLEX_START)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.setAlignItems(AlignItems.CENTER)

        // startStarDrag is passed as the callback the adapter invokes with a star's view and its
        // item.
        starAdapter = StarAdapter(inflater, this::startStarDrag)
        starRecycler.layoutManager = layoutManager
        starRecycler.adapter = starAdapter
    }

    private fun startStarDrag(starView: StarView, starItem: StarItem) {
        // No new drag may start while a redeem request is still running.
        if (busy) {
            return
        }
        val view = starView.itemView
        val item = ClipData.Item("FIXME starId ?")
        val data = ClipData("TAG", arrayOf("text/plain"), item)

        val avatarImage = session.getResourceId(starItem.starId.toAvatarSetId())

        val shadow = DragShadow(avatarImage, 600)

        // startDragAndDrop exists from API 24; older devices use the deprecated startDrag. In both
        // cases starView becomes the local state read back in handleDrag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(data, shadow, starView, View.DRAG_FLAG_OPAQUE)
        } else {
            view.startDrag(data, shadow, starView, 0)
        }

        // The star is hidden in the list for the whole drag; handleDrag shows it again if the drag
        // ends without being accepted.
        starView.setStarVisible(false)
    }

    private fun handleDrag(starTarget: StarTarget, event: DragEvent): Boolean {
        // The cast assumes every drag reaching the targets was started by startStarDrag.
        val starView = event.localState as StarView

        // Every action is passed to the target before the switch.
        starTarget.setAction(event.action)

        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
            }
            DragEvent.ACTION_DRAG_ENTERED -> {
            }
            DragEvent.ACTION_DRAG_EXITED -> {
            }
            DragEvent.ACTION_DROP -> {
                // The view model ignores this call if a redeem is already in progress.
                viewModel.redeemStar(starTarget.id, starView.starId)
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                // Because this handler returns true on a drop, result is true after a drop on a
                // target. The star then stays hidden until the redeem handlers reload the star
                // list.
                if (!event.result) {
                    starView.setStarVisible(true)
                }
            }
        }

        // Returning true, including for ACTION_DRAG_STARTED, keeps this target receiving the rest
        // of the drag's events.
        return true
    }

}
