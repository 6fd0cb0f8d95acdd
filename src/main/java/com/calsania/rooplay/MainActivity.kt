/*
 * A single activity that hosts the navigation graph in a NavHostFragment filling its content area.
 */
package com.calsania.rooplay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.calsania.rooplayfree.R

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host itself, and adding another would
        // stack a duplicate.
        if (savedInstanceState != null) return
        val host = NavHostFragment.create(R.xml.nav_graph)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host)
            .commitNow()
    }
}
