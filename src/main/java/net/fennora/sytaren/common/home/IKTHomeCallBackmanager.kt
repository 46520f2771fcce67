package net.fennora.sytaren.common.home

/**
 * Holds the phone home's callback, so settings pages can ask it to refresh the user icon.
 */
class IKTHomeCallBackmanager {
    var ikthOmeCallBack: IKTHOmeCallBack? = null

    interface IKTHOmeCallBack {
        fun refreshHomeUserIcon()
    }

    companion object {
        @JvmStatic
        val instance: IKTHomeCallBackmanager by lazy { IKTHomeCallBackmanager() }
    }
}
