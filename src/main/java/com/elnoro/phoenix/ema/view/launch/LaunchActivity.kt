package com.elnoro.phoenix.ema.view.launch

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.kansascity.extratime.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The launcher: loads the sections, then opens Home and finishes; without any config it shows the error with a
 * retry. Home and the story screens start it again when the app has no sections.
 */
class LaunchActivity : AppCompatActivity() {

    private val launchViewModel: LaunchViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        findViewById<View>(R.id.launchRetryButton).setOnClickListener { loadSections() }
        launchViewModel.sectionsLoaded.observe(this, Observer { loaded ->
            if (loaded) {
                HomeActivity.startHomeActivity(this, onBoard = false, clearTask = false, firstLaunchPostOnBoard = false)
                finish()
            } else {
                findViewById<View>(R.id.launchProgressBar).visibility = View.GONE
                findViewById<View>(R.id.launchErrorView).visibility = View.VISIBLE
            }
        })
        loadSections()
    }

    private fun loadSections() {
        findViewById<View>(R.id.launchErrorView).visibility = View.GONE
        findViewById<View>(R.id.launchProgressBar).visibility = View.VISIBLE
        launchViewModel.loadSections()
    }
}
