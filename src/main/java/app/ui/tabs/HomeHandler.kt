package app.ui.tabs

import android.os.Handler
import android.os.Looper
import android.os.Message

// resets the tap counter once no further tap follows in time
class HomeHandler(private val fragment: HomeFragment, looper: Looper) : Handler(looper) {
    /**
     * Any message zeros the count; what and payload are not read.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        fragment.tapCount = 0
    }
}
