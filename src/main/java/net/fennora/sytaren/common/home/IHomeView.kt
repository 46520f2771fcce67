package net.fennora.sytaren.common.home

/**
 * An entry of the phone home: its type, and the string it is recorded under (an app's package).
 */
interface IHomeView {
    fun getIHomeType(): IHomeType

    fun getRecordedString(): String?

    fun getItemView(): android.view.View

    fun reArrangeFinish()
}
