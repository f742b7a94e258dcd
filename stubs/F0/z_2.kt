// Stands in for the Flutter engine's key-event responder.
package F0

class z_2(private val onResponse: (Boolean) -> Unit) {
    fun a(handled: Boolean) = onResponse(handled)
}
