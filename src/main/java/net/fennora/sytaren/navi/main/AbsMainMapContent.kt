package net.fennora.sytaren.navi.main

import android.content.Context
import android.view.View
import net.fennora.sytaren.navi.presenter.NaviDataManager
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback
import net.fennora.sytaren.theme.OnThemeChangedListener

/**
 * A content shown on the home's map area: its view is built by onCreateView and set up by
 * onViewCreate, which also has it hear the navigation's changes (the settings among them); the
 * host shows, hides, resumes, pauses and destroys it.
 */
abstract class AbsMainMapContent(val context: Context) : NavigationDataCallback, OnThemeChangedListener {

    abstract fun onCreateView(): View

    open fun onViewCreate(rootView: View) {
        NaviDataManager.get().registerDataCallback(this)
    }

    abstract fun onDisplay()

    abstract fun onHidden()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onPhonePause()

    abstract fun onDestroy()
}
