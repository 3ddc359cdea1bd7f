// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.helper

import android.content.Context
import android.os.Handler
import android.os.Looper

object Ui {
    private val main = Handler(Looper.getMainLooper())

    fun Toast(context: Context, text: String) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
    }

    /** Runs block on the main thread. */
    fun r(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    fun showUiToast(context: Context, text: String?) = r { Toast(context, text ?: "") }
}
