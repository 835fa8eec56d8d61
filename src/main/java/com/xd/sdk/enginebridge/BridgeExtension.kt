package com.xd.sdk.enginebridge

object BridgeExtension {

    interface EngineFunction {
        fun callEngineFunction(
            functionName: String,
            params: String?,
            onceTime: Boolean,
            callback: IBridgeCallback?
        )
    }

    /**
     * The value 0 means no UE handler has been registered.
     */
    private var ueHandlerPtr: Long = 0
    private var unityHandler: EngineFunction? = null

    /**
     * Calls a function in the host engine (Unity or UE)
     *
     * @param functionName The name of the function to call
     * @param params Optional parameters for the function call
     * @param callback Optional callback to receive the result
     * @param onceTime Whether the callback should be valid only once
     */
    @JvmStatic
    fun callEngineFunction(
        functionName: String?,
        params: String?,
        onceTime: Boolean = false,
        callback: IBridgeCallback?
    ) {
        // A null or empty name is reported to the callback with code -1, and nothing is sent to
        // any engine.
        if (functionName.isNullOrEmpty()) {
            callback?.onResult(BridgeResult(-1, "null", "", "").toJson())
            return
        }

        when {
            // A registered Unity handler takes precedence over UE. That path bypasses
            // CallbackManager and leaves callback handling to the handler.
            unityHandler != null -> unityHandler?.callEngineFunction(functionName, params, onceTime, callback)
            ueHandlerPtr != 0L -> {
                // Only the callback ID crosses JNI, and invokeEngineCallback resolves it. A null
                // ID is passed as an empty string.
                val callbackId = CallbackManager.addCallback(callback, onceTime)
                callUEFunction(ueHandlerPtr, functionName, params ?: "", callbackId ?: "")
            }
            else -> callback?.onResult(BridgeResult(-1, "Engine function handler not available", "", "").toJson())
        }
    }

    @JvmStatic
    fun cancelEngineCallback(callback: String?) {
        CallbackManager.removeCallback(callback)
    }

    /**
     * Handles the result from the host engine
     *
     * @param callback The callback to receive the result
     * @param result The result to handle
     */
    private fun handleEngineResult(callback: IBridgeCallback?, result: String) {
        callback?.onResult(result)
    }

    /**
     * Completes a callback with the specified ID and result
     *
     * @param callbackId The ID of the callback to complete
     * @param result The result to deliver to the callback
     */
    @JvmStatic
    fun invokeEngineCallback(callbackId: String?, result: String) {
        BridgeLogger.info("Completing callback for ID: $callbackId")
        // Unknown IDs are only logged. Entries not marked onceTime stay until cancelEngineCallback
        // removes them.
        CallbackManager.getEntry(callbackId)?.let { entry ->
            handleEngineResult(entry.callback, result)
            if (entry.onceTime) {
                CallbackManager.removeCallback(callbackId)
            }
        } ?: BridgeLogger.warn("No callback found in CallbackManager for ID: $callbackId")
    }

    /**
     * Registers a Unity function handler
     */
    @JvmStatic
    fun registerEngineFunction(handler: EngineFunction) {
        BridgeLogger.info("Registering Unity engine function handler")
        // Registering replaces any earlier Unity handler.
        unityHandler = handler
    }

    /**
     * Registers a UE function handler pointer
     */
    @JvmStatic
    fun registerUEEngineFunction(ueHandlerPtr: Long) {
        BridgeLogger.info("Registering UE function handler with pointer: $ueHandlerPtr")
        // Registering replaces any earlier pointer, and passing 0 disables the UE path.
        this.ueHandlerPtr = ueHandlerPtr
    }

    /**
     * This is implemented natively, so its library must be loaded before the UE path runs.
     */
    private external fun callUEFunction(
        ptr: Long,
        functionName: String,
        params: String,
        callbackId: String
    )
}
