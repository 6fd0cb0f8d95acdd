/*
 * Shows the full-screen result dialog after a challenge play: a goal line, a row of stars for the
 * challenge's requirement, and up to two category rows built from the play result. onCreateView
 * inflates the layout, wires every close path to cancel() and creates both star and category lists
 * with their adapters. onStart, which the fragment lifecycle runs after onCreateView, then fills
 * those adapters from the user profile and the optional response. The cache, app and user objects
 * come from AppContainer when the fragment is constructed, so AppContainer must be ready before
 * this dialog is created.
 */
package com.calsania.rooplay.reward.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.CategoryBinder
import com.calsania.rooplay.util.categoryIcon
import com.calsania.rooplay.reward.dialog.category.CategoryAdapter
import com.calsania.rooplay.reward.dialog.category.RewardCategoryModel
import com.calsania.rooplay.stars.StarAdapter
import com.calsania.rooplayfree.R

import lib.core.ui.ViewUtils

/**
 * Every close path (back press, tap outside the body, the cancel and continue buttons) goes
 * through cancel(), which only runs the callback. Dismissing the dialog is left to that callback.
 * A dialog the system recreates gets neither the play result, so it shows no category rows, nor
 * the callback; the default one only dismisses it.
 */
class ChallengeCompleteDialog(
    private val _response: RpUserPlayAppEndResponse? = null,
    private val _onCancelClicked: ((ChallengeCompleteDialog) -> Unit) = { it.dismiss() }
) :
    DialogFragment() {
    private lateinit var _buttonCancel: ImageButton
    private lateinit var _goalText: TextView
    private lateinit var _categoryRecycler: RecyclerView
    private lateinit var _buttonContinue: Button
    private lateinit var _starRecycler: RecyclerView
    private lateinit var _categoryAdapter: CategoryAdapter
    private lateinit var _starAdapter: StarAdapter

    // These four initializers call AppContainer.get() during construction, including when the
    // system recreates the fragment.
    private val cache = AppContainer.get().onlineManager.rpApp.cache
    private val iconResolver = AppContainer.get().appSession
    private val rpApp = AppContainer.get().onlineManager.rpApp
    private val rpUser = AppContainer.get().onlineManager.rpUser

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The `theme` read here is the one set by setStyle in onCreate, which runs before
        // onCreateDialog. Overriding back press sends it through cancel() instead of letting the
        // Dialog dismiss itself.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@ChallengeCompleteDialog.cancel()
            }
        }
    }

    fun cancel() {
        _onCancelClicked.invoke(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the Dialog is built; STYLE_NO_TITLE drops the title area and
        // the style makes the window full screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StyleFullscreenDialog)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_app, container, false)
        // The root view fills the window, so a tap on it is a tap outside the dialog body.
        view.setOnClickListener { cancel() }

        // Clicks on the dialog body must not reach the outer view, which closes the dialog.
        val dialogLayout = view.findViewById<View>(R.id.layout_dialog)
        dialogLayout.setOnClickListener { }

        _buttonCancel = view.findViewById<ImageButton>(R.id.button_cancel)
        ViewUtils.applyStyle(_buttonCancel)
        ViewUtils.applyTouchFeedback(_buttonCancel)
        _buttonCancel.setOnClickListener{ cancel() }

        _buttonContinue = view.findViewById<Button>(R.id.button_continue)
        ViewUtils.applyStyle(_buttonContinue)
        ViewUtils.applyTouchFeedback(_buttonContinue)
        _buttonContinue.setOnClickListener { cancel() }

        _goalText = view.findViewById<TextView>(R.id.goal_text)

        _starRecycler = view.findViewById<RecyclerView>(R.id.recycler_star)
        _categoryRecycler = view.findViewById<RecyclerView>(R.id.category_list)


        // Both setup calls use the recycler fields found just above, and onStart relies on the
        // adapters they create.
        setupStarRecycler(inflater)
        setupCategoryRecycler(inflater)

        return view
    }

    override fun onStart() {
        super.onStart()

        // onStart runs each time the dialog becomes visible, so the goal and stars are rebuilt
        // from the current profile. If the required category id is not in the cache, the app's
        // default category is used.
        val challengeDef = rpUser.profile.challengeDef
        val category = cache.GetCategoryById(challengeDef.requirementCategoryId)
            ?: rpApp.categoryDefault
        val challengeInstance = rpUser.profile.challengeInstance
        val starRequired = challengeDef.requirementStarCount
        val starTotal = challengeInstance.starTotal

        _goalText.text = getString(R.string.label_star_goal, starRequired, category.name)

        val stars = ArrayList<Int>()
        // The loop draws one icon per required star, filled while i is at most starTotal. For
        // example, required 5 and total 3 give three filled and two outline stars. A total above
        // the requirement still gives only 5 icons, and a requirement of 0 or less gives an empty
        // list.
        for (i in 1..starRequired) {
            val icon = if (i <= starTotal) {
                R.drawable.icon_star_2_small
            } else {
                R.drawable.icon_star_gold_outline;
            }
            stars.add(icon)
        }
        _starAdapter.setModels(stars)

        // Without a response the delta is 0, and every category row gets the same delta.
        val starDelta = _response?.starDelta ?: 0
        // A null response or null progress list gives no rows, and entries whose category id is
        // not cached are dropped. Progress is the remainder over the full level span: a remainder
        // of 30 with 70 to go is passed as progressOf(30, 100).
        val modelList = _response?.categoryProgress.orEmpty().map { progress ->
            cache.GetCategoryById(progress.categoryId)?.let { category ->
                RewardCategoryModel(
                    id = progress.categoryId,
                    displayName = category.name,
                    progress = CategoryBinder.progressOf(
                        progress.xpRemainder,
                        progress.xpRemainder + progress.xpToNextLevel
                    ),
                    iconNormal = iconResolver.getResourceId(categoryIcon(category)),
                    starCount = starDelta
                )
            }
        }.filterNotNull()

        // Only the first two categories are shown.
        val entries = modelList.take(2)
        // take(2) is applied after the uncached categories are dropped, so those do not use up a
        // slot.
        _categoryAdapter.setModels(entries)
    }

    private fun setupCategoryRecycler(inflater: LayoutInflater) {
        // With ROW_REVERSE and FLEX_START, the first item sits at the far end of the row in a
        // left-to-right layout, and WRAP moves overflow onto a new line.
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW_REVERSE)
        layout.setAlignItems(AlignItems.CENTER)

        _categoryAdapter = CategoryAdapter(inflater)
        _categoryRecycler.layoutManager = layout
        _categoryRecycler.adapter = _categoryAdapter
    }

    // The star adapter's models are drawable resource ids, one per star.
    private fun setupStarRecycler(inflater: LayoutInflater) {
        val layout = FlexboxLayoutManager(context)
        layout.setFlexWrap(FlexWrap.WRAP)
        layout.setJustifyContent(JustifyContent.FLEX_START)
        layout.setFlexDirection(FlexDirection.ROW_REVERSE)
        layout.setAlignItems(AlignItems.CENTER)

        _starAdapter = StarAdapter(inflater)
        _starRecycler.layoutManager = layout
        _starRecycler.adapter = _starAdapter
    }

}
