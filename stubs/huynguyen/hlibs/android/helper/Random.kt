// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android.helper

import java.security.SecureRandom

object Random {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    fun getRandomString(length: Int): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
