/*
 * Hosts a navigation graph whose first fragment is chosen by the launch intent. Back presses walk
 * the fragment back stack before the activity itself closes.
 */
package com.bratalia.music.ui.activity

import androidx.navigation.findNavController
import com.bratalia.music.R
import com.bratalia.music.base.BaseActivity

class EmptyActivity : BaseActivity() {

    override fun layout() = R.layout.activity_empty

    override fun initialization() {
        // Only a "type" of exactly 1 starts at nameVideoFragment; 0, a missing extra or any other
        // number starts at uploadPhotoFragment.
        if (intent.getIntExtra("type" , 0) == 1){
            findNavController(R.id.homeTab).apply {
                val graph = navInflater.inflate(R.navigation.mobile_navigation)
                graph.setStartDestination(R.id.nameVideoFragment)
                this.graph = graph
            }
        }else{
            findNavController(R.id.homeTab).apply {
                val graph = navInflater.inflate(R.navigation.mobile_navigation)
                graph.setStartDestination(R.id.uploadPhotoFragment)
                this.graph = graph
            }
        }
    }

    override fun onBackPressed() {
        val popped = findNavController(R.id.homeTab).popBackStack()
        // popBackStack returns false once the start destination is the only entry left, so the
        // activity closes then.
        if (!popped) {
            finish()
        }
    }
}
