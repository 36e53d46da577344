/*
 * Hosts the app's five pages in a ViewPager2 kept in step with a bottom navigation bar, and asks
 * for fine location when it has not been granted. The adapter builds each page by position, and
 * navIds ties positions to menu items, so two listeners can mirror a choice both ways: a tapped
 * item moves the pager, and a page reached by swiping marks its item. Menu titles are read from
 * Strings once, at creation, so they show whatever language was set before the activity started.
 */
package com.jalnobex.catairquality

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jalnobex.catairquality.databinding.ActivityMainBinding
import com.jalnobex.catairquality.i18n.Strings
import com.jalnobex.catairquality.ui.HistoryFragment
import com.jalnobex.catairquality.ui.InfoFragment
import com.jalnobex.catairquality.ui.LiveFragment
import com.jalnobex.catairquality.ui.LiveGraphFragment
import com.jalnobex.catairquality.ui.SettingsFragment

/** The five tabs in a ViewPager2, chosen by the bottom navigation or by swiping. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    /** Menu items in page order, with the translation keys of their titles. */
    private val navIds = listOf(R.id.nav_live, R.id.nav_live_graph, R.id.nav_history, R.id.nav_settings, R.id.nav_info)
    /**
     * Must keep the same length and order as navIds, because titles are matched to items by index.
     */
    private val titleKeys = listOf("live", "graph", "history", "settings", "info")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = navIds.size

            // Positions follow navIds order; every position past 3 falls to the info page.
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> LiveFragment()
                1 -> LiveGraphFragment()
                2 -> HistoryFragment()
                3 -> SettingsFragment()
                else -> InfoFragment()
            }
        }
        // Titles are set here and not from the menu resource, so they use the current translation.
        navIds.forEachIndexed { i, id -> binding.bottomNav.menu.findItem(id).title = Strings.t(titleKeys[i]) }
        // Smooth scrolling is off, so a tap jumps straight to the page without passing through the
        // ones between.
        binding.bottomNav.setOnItemSelectedListener { item ->
            binding.viewPager.setCurrentItem(navIds.indexOf(item.itemId), false)
            // Returning true lets the tapped item show as selected.
            true
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Keeps the bar in step when the page changes by swiping rather than by tapping.
                binding.bottomNav.selectedItemId = navIds[position]
            }
        })

        // Location tagging needs fine location; SensorRepository requests updates only with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Runs on each onCreate while the permission is missing, so a recreated activity asks
            // again after a denial.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
        }
    }

    private companion object {
        const val REQUEST_LOCATION = 1
    }
}
