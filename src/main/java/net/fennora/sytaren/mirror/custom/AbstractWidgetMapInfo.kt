package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R

/**
 * A car home widget showing the navigation info block (v_block) of its layout; subclasses pick the
 * layout for the screen. The widget's lifecycle is handed on to the block.
 */
abstract class AbstractWidgetMapInfo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetThemeView(context, attrs, defStyleAttr) {

    lateinit var vBlock: SplitMapInfoDefaultPort

    override fun onCreate() {
        vBlock = findViewById(R.id.v_block)
    }

    override fun onResume() {
        super.onResume()
        vBlock.onResume()
    }

    override fun onPause() {
        super.onPause()
        vBlock.onPause()
    }

    override fun onDisplay() {
        super.onDisplay()
        vBlock.onDisplay()
    }

    override fun onHidden() {
        super.onHidden()
        vBlock.onHidden()
    }

    override fun onDestroy() {
        super.onDestroy()
        vBlock.onDestroy()
    }

    fun onPXCConnectStateChange(connected: Boolean) {
        vBlock.onPXCConnectStateChange(connected)
    }
}
