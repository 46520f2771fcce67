package net.fennora.custom.home.utils

/**
 * Told by IconManage after each change of its icon list: the changed position (NOTIFY_ALL for the
 * whole list) and the new size.
 */
fun interface OnIconsChangeListener {
    fun onIconsChange(position: Int, size: Int)
}
