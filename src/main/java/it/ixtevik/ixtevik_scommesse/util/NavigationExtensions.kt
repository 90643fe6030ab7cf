/*
 * Hosts are tagged "bottomNavigation#" plus their index, so after recreation the fragment manager
 * hands back the same hosts instead of new ones. The returned LiveData carries the NavController
 * of the tab shown, set at setup and on every selection. Setup ends by passing the launching
 * intent to every host as a possible deep link.
 */
package it.ixtevik.ixtevik_scommesse.util

import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * One NavHostFragment a graph, all in [containerId]: the selected tab's host is attached and made
 * primary, the others are detached, so each tab keeps its own back stack. The menu items' ids are
 * the graphs' ids. Selecting the current tab again pops it to its start.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    val graphIdToTag = mutableMapOf<Int, String>()
    // The graph id of the first host, used when the selected item matches no graph.
    var firstGraphId = 0

    navGraphIds.forEachIndexed { index, navGraphId ->
        val tag = "bottomNavigation#$index"
        val host = obtainNavHostFragment(fragmentManager, tag, navGraphId, containerId)
        // The key is the inflated graph's id, since that is what the menu items carry.
        val graphId = host.navController.graph.id
        if (index == 0) firstGraphId = graphId
        graphIdToTag[graphId] = tag
        if (selectedItemId == graphId) {
            selectedNavController.value = host.navController
            // commitNow applies the change before the next host is handled and before the
            // listeners below look the hosts up.
            fragmentManager.beginTransaction().attach(host).setPrimaryNavigationFragment(host).commitNow()
        } else {
            fragmentManager.beginTransaction().detach(host).commitNow()
        }
    }

    setOnNavigationItemSelectedListener { item ->
        if (fragmentManager.isStateSaved) return@setOnNavigationItemSelectedListener false
        val selected = fragmentManager.findFragmentByTag(graphIdToTag[item.itemId]) as NavHostFragment
        val transaction = fragmentManager.beginTransaction()
        // Every host other than the chosen one is detached in the same transaction. Detached hosts
        // stay in the fragment manager with their back stacks.
        graphIdToTag.values.map { fragmentManager.findFragmentByTag(it)!! }
            .filter { it != selected }
            .forEach { transaction.detach(it) }
        // commit, not commitNow, so the switch runs later on the main thread. Allowing reordering
        // lets the detaches and the attach run as one operation.
        transaction.attach(selected).setPrimaryNavigationFragment(selected).setReorderingAllowed(true).commit()
        selectedNavController.value = selected.navController
        true
    }

    setOnNavigationItemReselectedListener { item ->
        val navController = (fragmentManager.findFragmentByTag(graphIdToTag[item.itemId]) as NavHostFragment).navController
        // Pops back to the graph's start destination and keeps it, since inclusive is false.
        navController.popBackStack(navController.graph.startDestination, false)
    }

    // A fresh view has no selected item (0), and a restored one may name an item with no graph.
    // Either way the first tab is selected, which runs the selection listener above.
    if (selectedItemId == 0 || selectedItemId !in graphIdToTag) selectedItemId = firstGraphId
    // Each host's NavController receives the intent; a host whose graph holds the deep link
    // navigates to it.
    navGraphIds.forEachIndexed { index, _ ->
        (fragmentManager.findFragmentByTag("bottomNavigation#$index") as NavHostFragment)
            .navController.handleDeepLink(intent)
    }
    return selectedNavController
}

private fun obtainNavHostFragment(fragmentManager: FragmentManager, tag: String, navGraphId: Int, containerId: Int): NavHostFragment {
    (fragmentManager.findFragmentByTag(tag) as NavHostFragment?)?.let { return it }
    val host = NavHostFragment.create(navGraphId)
    // Added detached, so that only the selected tab's host gets a view (and sets the container's NavController).
    fragmentManager.beginTransaction().add(containerId, host, tag).detach(host).commitNow()
    return host
}
