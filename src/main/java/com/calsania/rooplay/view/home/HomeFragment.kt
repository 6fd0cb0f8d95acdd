/*
 * Runs the home screen: a three-page ViewPager2 with a matching row of tab views, a search
 * overlay, and a queue of modal dialogs, all driven by HomeViewModel LiveData. Tab clicks and page
 * selection both call viewModel.selectTab, and the currentTab observer then moves the pager and
 * updates which tab is highlighted. Dialogs are shown one at a time: keys are queued in the view
 * model, each pendingDialog value is turned into a dialog by showDialogForKey, and the dialogs'
 * close callbacks ask for the next one. Game results come from the activity-scoped GameViewModel,
 * and the play dialog's fragment result navigates to the game screen.
 */
package com.calsania.rooplay.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calsania.lucy.client.RooplayOnlineManager
import com.calsania.lucy.client.rpapp.RpAppCache
import com.calsania.lucy.client.rpuser.RpUserClient
import com.calsania.lucy.client.rpuser.dto.RpUserPlayAppEndResponse
import com.calsania.lucy.client.rpuser.dto.RpUserProfileDto
import com.calsania.rooplay.dialog.ManufacturerLockedDialog
import com.calsania.rooplay.challenge.ui.ChallengeDialog
import com.calsania.rooplay.newapp.dialog.NewAppDialogFragment
import com.calsania.rooplay.play.dialog.PlayDialogFragment
import com.calsania.rooplay.category.dialog.CategoryDialog as ProgressDialog
import com.calsania.rooplay.reward.dialog.ChallengeCompleteDialog
import com.calsania.rooplay.subscribe.SubscribeDialogFragment
import com.calsania.rooplay.welcome.WelcomeDialogFragment
import com.calsania.rooplay.core.AppContainer
import com.calsania.rooplay.util.avatarImage
import com.calsania.rooplay.view.game.GameViewModel
import com.calsania.rooplay.view.home.widget.SearchView
import com.calsania.rooplay.view.home.widget.tab.TabItem
import com.calsania.rooplay.view.home.widget.tab.TabViewHolder
import com.calsania.rooplayfree.R
import app.core.ui.AppSession
import lib.core.ui.ViewUtils

class HomeFragment : Fragment() {
    private lateinit var fabSearch: FloatingActionButton
    private lateinit var adapter: HomePagerAdapter
    private lateinit var backButtonCallback: OnBackPressedCallback
    private lateinit var pager: ViewPager2
    private lateinit var viewModel: HomeViewModel
    private var searchActive: Boolean = false
    private lateinit var gameViewModel: GameViewModel
    private lateinit var viewSearch: SearchView

    /**
     * Order must match the tab views created in onCreateView (play, profile, admin), because
     * populateTabs binds tabViews[index] to tabs[index]; index 1 is the tab whose icons
     * updateAvatar replaces.
     */
    private val tabs =
        listOf(
            TabItem("Play", true, R.drawable.icon_play_selected, R.drawable.icon_play_normal, R.drawable.tab_combined_background),
            TabItem("Me", false, R.drawable.icon_avatar_guest, R.drawable.icon_avatar_guest, R.drawable.tab_profile_background),
            TabItem("Parents", false, R.drawable.icon_admin_selected, R.drawable.icon_admin_normal, R.drawable.tab_admin_background),
        )

    private val session: AppSession = AppContainer.get().appSession
    private val onlineManager: RooplayOnlineManager
    private val userClient: RpUserClient
    private val appCache: RpAppCache

    /**
     * Filled with three holders in onCreateView and emptied in onDestroyView, so a recreated view
     * starts again at indexes 0 to 2 instead of appending after stale holders.
     */
    private val tabViews: ArrayList<TabViewHolder>

    init {
        onlineManager = AppContainer.get().onlineManager
        userClient = AppContainer.get().onlineManager.rpUser
        appCache = AppContainer.get().onlineManager.rpApp.cache
        tabViews = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, so it is set up once per fragment instance. The bundle from the
        // play dialog is passed on unchanged as the game destination's arguments.
        setFragmentResultListener("PlayDialog") { _, data ->
            findNavController().navigate(R.id.action_fragmentHome_to_fragmentGame, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        view.also {
            fabSearch = it.findViewById(R.id.fab_search)
            ViewUtils.initFab(fabSearch)
            fabSearch.setOnClickListener { openSearch() }

            viewSearch = SearchView(it.findViewById(R.id.view_search))
            // The lambda reads viewModel only when a query changes, so it is fine that viewModel
            // is assigned later in this method.
            viewSearch.setOnQueryChanged { search -> viewModel.search(search) }
            viewSearch.hide()
            viewSearch.setOnCloseListener { viewModel.setSearchActive(false) }
        }

        adapter = HomePagerAdapter(this)
        pager = view.findViewById<ViewPager2>(R.id.pager_home).also {
            it.adapter = adapter
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    viewModel.selectTab(position)
                }
            })
        }

        listOf(view.findViewById<View>(R.id.tab_play), view.findViewById(R.id.tab_profile), view.findViewById(R.id.tab_admin)).forEach {
            tabViews.add(TabViewHolder(it))
        }

        // The click lambdas bound here also read viewModel only when invoked, which is why binding
        // before viewModel is assigned works.
        populateTabs()

        // Starts enabled, but the searchActive observer sets isEnabled to the current search
        // state, so back presses are only taken here while search is open.
        backButtonCallback = object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.setSearchActive(false)
            }
        }

        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backButtonCallback)

        // Scoped to the fragment, not the view, so the dialog queue and startup state survive the
        // view being recreated, for example after returning from the game.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        viewModel.profile().observe(viewLifecycleOwner, { updateAvatar(it) })

        viewModel.currentTab().observe(viewLifecycleOwner, { tab ->
            pager.setCurrentItem(tab, true)
            tabViews.forEachIndexed { index, tabView ->
                tabView.setSelected(index == tab)
            }
        })

        viewModel.searchActive().observe(viewLifecycleOwner, {
            searchActive = it
            backButtonCallback.isEnabled = it

            // Reset runs on both opening and closing, so the search box always starts from a reset
            // state.
            viewSearch.reset()

            if (it) {
                viewSearch.show()
            } else {
                viewSearch.hide()
            }
        })

        viewModel.searchButtonVisible().observe(viewLifecycleOwner, { ViewUtils.setFabVisible(fabSearch, it) })
        viewModel.selectedApp().observe(viewLifecycleOwner, {
            // A locked app opens the subscribe offer instead of the play dialog. Otherwise the
            // play dialog gets the app's id, name, the source "HOME", url and aspect.
            if (onlineManager.IsAppLocked(it.id)) {
                showSubscribeDialog()
            } else {
                PlayDialogFragment.FACTORY.newInstance(it.id, it.name, "HOME", it.url, it.aspect)
                    .show(parentFragmentManager, "dialog-play")
            }
        })

        viewModel.pendingDialog().observe(viewLifecycleOwner, {
            showDialogForKey(it)
        })

        // Activity scope lets this fragment see the result that the game screen stores in the same
        // GameViewModel instance.
        gameViewModel = ViewModelProvider(requireActivity()).get(GameViewModel::class.java)

        gameViewModel.playAppEndResponse().observe(viewLifecycleOwner, {
            // Only a "Success" result that gained stars is shown; for example, starDelta 0 shows
            // nothing. The completion dialog is shown at once, and "progress" is queued so it
            // follows when that dialog calls showNextDialog.
            if (it.result == "Success" && it.starDelta > 0) {
                showAppDialog(it)

                viewModel.queueDialog("progress")
            }
        })

        // Queue order is manufacturerLocked (only on a locked device), welcome, challenge, then
        // progress unless it was already shown.
        if (!viewModel.startupDialogsShown()) {
            if (onlineManager.IsDeviceLocked()) {
                viewModel.queueDialog("manufacturerLocked")
            }
            viewModel.queueDialog("welcome")
            viewModel.queueDialog("challenge")

            if (!viewModel.isProgressShown()) {
                viewModel.queueDialog("progress")
            }
        }

        // Starts the dialog queue on every view creation, whether or not startup dialogs were
        // queued just above.
        viewModel.showNextDialog()

        // Swiping is turned off, so pages change only through selectTab from the tab views.
        pager.isUserInputEnabled = false

        return view
    }

    override fun onDestroyView() {
        tabViews.clear()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including on return from the game screen.
        viewModel.refresh()
    }

    private fun openSearch() {
        viewModel.setSearchActive(true)
    }

    private fun populateTabs() {
        tabs.forEachIndexed { index: Int, tab: TabItem ->
            tabViews[index].bind(tab.title(), tab.selectedIcon(), tab.normalIcon(), tab.background()) {
                viewModel.selectTab(index)
            }
        }
    }

    private fun showChallengeDialog() {
        ChallengeDialog {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-challenge")
    }

    private fun showManufacturerLockedDialog() {
        ManufacturerLockedDialog {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-manufacturer-locked")
    }

    private fun showNewAppsDialog() {
        // With no apps tagged "New" this returns without showing anything and without calling
        // showNextDialog.
        if (appCache.GetAppsByTagName("New").isEmpty()) return

        NewAppDialogFragment({ dialog, appId ->
            dialog.dismiss()

            // The chosen id is checked against the cache first; selectApp then reaches the
            // selectedApp observer, which opens the play or subscribe dialog. This path dismisses
            // without calling showNextDialog.
            if (appCache.GetAppById(appId) != null)  {
                viewModel.selectApp(appId)
            }
        }, {
            viewModel.showNextDialog()
            it.dismiss()
        }).show(parentFragmentManager, "dialog-new")
    }

    private fun showProgressDialog() {
        ProgressDialog {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-progress")
    }

    private fun showSubscribeDialog() {
        // On a locked device this returns with no dialog and without advancing the queue.
        if (onlineManager.IsDeviceLocked()) return

        SubscribeDialogFragment {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-subscribe")
    }

    private fun showWelcomeDialog() {
        WelcomeDialogFragment {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-welcome")
    }

    /**
     * A key not listed here is ignored, and the queue is not advanced.
     */
    private fun showDialogForKey(key: String) {
        when (key) {
            "challenge" -> showChallengeDialog()
            "manufacturerLocked" -> showManufacturerLockedDialog()
            "new" -> showNewAppsDialog()
            "progress" -> showProgressDialog()
            "subscribe" -> showSubscribeDialog()
            "welcome" -> showWelcomeDialog()
        }
    }

    private fun showAppDialog(response: RpUserPlayAppEndResponse) {
        ChallengeCompleteDialog(response) {
            viewModel.showNextDialog()
            it.dismiss()
        }.show(parentFragmentManager, "dialog-app")
    }

    private fun updateAvatar(profile: RpUserProfileDto) {
        // get the profile's avatar, falling back to the default one
        val current = userClient.GetAvatarById(profile.avatar) ?: userClient.avatarDefault

        // Both icons get the same avatar image, so the "Me" tab looks the same selected or not;
        // populateTabs then rebinds all tabs so the new icons appear.
        tabs[1].setSelectedIcon(session.getResourceId(current.avatarImage()))
        tabs[1].setNormalIcon(session.getResourceId(current.avatarImage()))

        populateTabs()
    }
}
