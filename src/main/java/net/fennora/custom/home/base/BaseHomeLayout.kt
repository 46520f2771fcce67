package net.fennora.custom.home.base

import android.content.Context
import android.widget.FrameLayout

/**
 * A home layout that CustomHomeViewFactory creates by its HomeLayout key, through the public
 * Context constructor.
 */
abstract class BaseHomeLayout(context: Context) : FrameLayout(context)
