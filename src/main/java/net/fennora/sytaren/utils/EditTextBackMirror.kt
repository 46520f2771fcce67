/*
 * Wraps an EditText as a BackMirrorEditListener, so that its text, id, filters, length limit,
 * input type and hint can be read, and edited content can be written back. A write cuts the
 * content to the EditText's length filter, restores the requested selection when it fits inside
 * the new text and otherwise puts the cursor at the end. It then passes the content to the
 * callback.
 */
package net.fennora.sytaren.utils

import android.text.InputFilter
import android.widget.EditText
import net.fennora.sytaren.common.inter.BackMirrorEditListener
import net.fennora.sytaren.utils.BacKMirrorTools.EditFinishCallBack

internal class EditTextBackMirror(
    private var editText: EditText,
    text: String?,
    inputType: Int,
    callBack: EditFinishCallBack?
) :
    BackMirrorEditListener {
    private var callBack: EditFinishCallBack? = callBack

    /**
     * Returns the max of the first LengthFilter in array order, skipping null entries. When the
     * array is null or holds no LengthFilter, it returns defaultLength.
     */
    fun findMaxLength(filters: Array<InputFilter>?, defaultLength: Int): Int {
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
        return editText.text.toString()
    }

    override fun getViewId(): Int {
        return editText.id
    }

    override fun getFilters(): Array<InputFilter> {
        return editText.filters
    }

    /**
     * A result of -1 means no LengthFilter is set.
     */
    override fun getMaxLen(): Int {
        return findMaxLength(editText.filters, -1)
    }

    override fun getMinLen(): Int {
        return editText.minWidth
    }

    override fun getInputType(): Int {
        return editText.inputType
    }

    override fun getHint(): String {
        return editText.hint?.toString() ?: ""
    }

    override fun setFocus(focusable: Boolean) {
        editText.isFocusableInTouchMode = focusable
    }

    override fun onEditContentChange(editContent: String, selectionStart: Int, selectionEnd: Int) {
        // The content length is the default, so without a LengthFilter nothing is cut. The clamp
        // keeps subSequence inside the content: a max of 10 with "abc" gives 3, and a max of 2
        // with "abcd" gives "ab".
        var maxLen = findMaxLength(editText.filters, editContent.length)
        if (maxLen >= editContent.length) {
            maxLen = editContent.length
        }
        val text = editContent.subSequence(0, maxLen)
        editText.setText(text)
        val editLength = editText.text.length
        // The selection must fit the text as it now stands. For example, a selection of 5..5 after
        // cutting to "ab" fails the check, so the cursor goes to the end at 2.
        val selectorMax = kotlin.math.min(editLength, maxLen)
        if (selectionStart >= 0 && selectionStart <= selectorMax && selectionEnd >= 0 && selectionEnd <= selectorMax) {
            editText.setSelection(selectionStart, selectionEnd)
        } else {
            editText.setSelection(editText.text.toString().length)
        }
        // The callback gets the full incoming content, not the cut text.
        callBack?.onTextChanged(editContent)
    }

}
