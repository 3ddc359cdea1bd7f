// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.systems

import android.os.Build

object Systems {
    fun isOS10() = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
}
