/*
 * Shared helpers for the profile tests, built on AppTest's waitUntil and click. Each wait
 * condition calls settle() first, so every check runs after a further second of main-looper time,
 * letting pager scrolls and RecyclerView layouts finish.
 */
package com.calsania.rooplay.view.profile

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calsania.rooplay.testing.AppTest
import com.calsania.rooplayfree.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the main looper's clock run on, so pager scrolls and layouts finish. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** The view of the parent's child fragment of type T, once it is shown. */
inline fun <reified T : Fragment> AppTest.child(parent: Fragment): View {
    // Requires a resumed fragment, not only an added one, so the returned view is laid out and
    // receives clicks.
    waitUntil("${T::class.simpleName}") { settle(); parent.childFragmentManager.fragments.any { it is T && it.isResumed } }
    return parent.childFragmentManager.fragments.first { it is T }.requireView()
}

/** The row at position of the list, once the list has laid it out. */
fun AppTest.row(root: View, recycler: Int, position: Int): View {
    val list = root.findViewById<RecyclerView>(recycler)
    // A row only gets a view holder once the list has laid it out, which may take a few looper
    // seconds after a scroll.
    waitUntil("row $position") { settle(); list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps Switch profile on the Me tab and answers its question: confirm or cancel. */
fun AppTest.switchProfile(home: Fragment, confirm: Boolean = true) {
    click(home.requireView(), R.id.tab_profile)
    click(child<com.calsania.rooplay.view.home.HomeProfileFragment>(home), R.id.button_signout)
    // The confirm question is added to home's child fragment manager and is usable only once it
    // has a view.
    waitUntil("confirm dialog") { (home.childFragmentManager.findFragmentByTag("dialog-confirm") as DialogFragment?)?.view != null }
    click((home.childFragmentManager.findFragmentByTag("dialog-confirm") as DialogFragment).requireView(),
        if (confirm) R.id.button_confirm else R.id.button_cancel)
}
