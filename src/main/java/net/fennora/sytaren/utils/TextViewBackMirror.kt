/*
 * Wraps a TextView as a BackMirrorEditListener. It reads the text, id, filters, input type and a
 * max length taken from the first LengthFilter, while the min length is fixed at 0 and the hint is
 * null. A write replaces the text as a whole, with no cutting, no selection handling and no
 * callback, unlike EditTextBackMirror.
 */
package net.fennora.sytaren.utils

import android.text.InputFilter
import android.widget.TextView
import net.fennora.sytaren.common.inter.BackMirrorEditListener
import net.fennora.sytaren.utils.BacKMirrorTools.EditFinishCallBack

internal class TextViewBackMirror(private var textView: TextView, text: String?, callBack: EditFinishCallBack?) : BackMirrorEditListener {
    private var callBack: EditFinishCallBack? = callBack

    private fun findMaxLength(filters: Array<InputFilter>?, defaultLength: Int): Int {
        filters?.filterNotNull()?.forEach {
            if (it is InputFilter.LengthFilter) {
                return it.max
            }
        }
        return defaultLength
    }

    override fun getCallBack(): EditFinishCallBack? {
        return callBack
    }

    override fun getText(): String {
        return textView.text.toString()
    }

    override fun getViewId(): Int {
        return textView.id
    }

    override fun getFilters(): Array<InputFilter> {
        return textView.filters
    }

    /**
     * A result of -1 means no LengthFilter is set.
     */
    override fun getMaxLen(): Int {
        return findMaxLength(textView.filters, -1)
    }

    override fun getMinLen(): Int {
        return 0
    }

    override fun getInputType(): Int {
        return textView.inputType
    }

    override fun getHint(): String? {
        return null
    }

    override fun setFocus(focusable: Boolean) {
        textView.isFocusableInTouchMode = focusable
    }

    /**
     * The selection arguments are ignored and the callback is never called here.
     */
    override fun onEditContentChange(editContent: String?, selectionStart: Int, selectionEnd: Int) {
        textView.text = editContent
    }

}
