// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.java

/** A one-value callback. */
fun interface A<T> {
    fun a(value: T)
}
