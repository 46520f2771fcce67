/*
 * Shows a layout of four voice instruction tags and keeps their text color in step with the theme.
 * onCreate looks up the four TextViews from the inflated root, and onThemeChanged recolors them.
 */
package net.fennora.sytaren.system.layer

import android.view.View
import android.widget.TextView
import net.fennora.sytaren.common.base.mirror.BaseLayer
import net.fennora.sytaren.system.R
import net.fennora.sytaren.theme.Theme

/**
 * voice fast instruct
 */
class FastInstructForBluetoothVoiceLayer : BaseLayer() {

    @JvmField
    var tvCommonTag1: TextView? = null
    @JvmField
    var tvCommonTag2: TextView? = null
    @JvmField
    var tvCommonTag3: TextView? = null
    @JvmField
    var tvCommonTag4: TextView? = null

    override fun TAG(): String {
        return "SpeechFastInstructLayer"
    }

    override fun getLayoutId(): Int {
        return R.layout.layer_fast_instruct_for_bluetooth
    }

    /**
     * The ?. calls make a theme change that arrives before onCreate a no-op. All four tags take
     * the same color resource.
     */
    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        tvCommonTag1?.setTextColor(theme.color(R.color.c_t1))
        tvCommonTag2?.setTextColor(theme.color(R.color.c_t1))
        tvCommonTag3?.setTextColor(theme.color(R.color.c_t1))
        tvCommonTag4?.setTextColor(theme.color(R.color.c_t1))
    }

    override fun onCreate(root: View) {
        super.onCreate(root)
        tvCommonTag1 = root.findViewById(R.id.tv_common_tag1)
        tvCommonTag2 = root.findViewById(R.id.tv_common_tag2)
        tvCommonTag3 = root.findViewById(R.id.tv_common_tag3)
        tvCommonTag4 = root.findViewById(R.id.tv_common_tag4)
    }
}
