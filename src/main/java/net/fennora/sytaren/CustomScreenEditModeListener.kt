/*
 * Keeps two global boolean flags, edit mode and change state, each with its own list of callbacks.
 * Assigning either flag calls every registered callback with the new value and only then stores
 * it. Callbacks are only ever removed all at once.
 */
package net.fennora.sytaren

object CustomScreenEditModeListener {

    var modeListenerList:MutableList<((customScreenEditMode:Boolean)->Unit)> = mutableListOf()

    var changeListenerList:MutableList<((state:Boolean)->Unit)> = mutableListOf()

    var isEdit:Boolean = false
    set(value) {
        // Listeners run before the backing field is assigned, so reading isEdit inside a listener
        // still returns the previous value; a listener added twice is called twice.
        modeListenerList.forEach {
            listener->listener.invoke(value)
        }
        field = value
    }
    var changeState:Boolean = false
    set(value) {
        changeListenerList.forEach {
            listener->listener.invoke(value)
        }
        field = value
    }

    fun registerModeChangeListener(changeListener:(state:Boolean)->Unit){
        changeListenerList.add(changeListener)
    }

    fun registerModeListener(modeListener:(customScreenEditMode:Boolean)->Unit){
        modeListenerList.add(modeListener)
    }

    fun unRegisterAllChangeModeListener(){
        changeListenerList.clear()
    }

    fun unRegisterAllModeListener(){
        modeListenerList.clear()
    }

}
