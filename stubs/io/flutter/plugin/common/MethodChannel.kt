// Stands in for the Flutter engine's method-channel types; a reply envelope is a list, or null for not implemented.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class MethodChannel {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}

class BasicMessageChannel {
    fun interface Reply<T> {
        fun reply(message: T)
    }
}

/** The result the engine hands in with a call: each answer sends one envelope to [reply]. */
class EnvelopeResult(private val reply: BasicMessageChannel.Reply<Any?>) : MethodChannel.Result {
    /**
     * Flutter encodes these answers into byte envelopes with its method codec; this stub passes
     * plain lists.
     */
    override fun success(result: Any?) = reply.reply(listOf(result))

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply.reply(listOf(errorCode, errorMessage, errorDetails))

    override fun notImplemented() = reply.reply(null)
}
