/*
 * Defines the bridge's failure types as RuntimeException subclasses, so callers need not declare
 * them. Each of the four nested classes passes a fixed base message through appendExpandMessage,
 * which appends caller-supplied detail only when that detail is non-empty.
 */
package com.xd.sdk.enginebridge

/**
 * The private constructor lets only the classes nested here extend it.
 */
abstract class BridgeException private constructor(message: String?) : RuntimeException(message) {

    companion object {
        private fun appendExpandMessage(
            message: String,
            expandMessage: String
        ): String {
            // For example, expandMessage "id=3" yields the base text plus ", expandMessage:id=3",
            // while an empty string leaves the base text unchanged.
            return message + if (expandMessage.isNotEmpty()) {
                ", expandMessage:$expandMessage"
            } else {
                ""
            }
        }
    }

    /**
     * @param expandMessage 扩展信息
     *
     */
    class ServiceError(expandMessage: String = "") : BridgeException(
        appendExpandMessage(
            "Service异常，检查Service是否注册或者符合规则",
            expandMessage
        )
    )

    /**
     * @param expandMessage 扩展信息
     *
     */
    class ParseError(expandMessage: String = "") : BridgeException(
        appendExpandMessage(
            "json解析错误，检查Command是否符合规则",
            expandMessage
        )
    )

    /**
     * @param expandMessage 扩展信息
     *
     */
    class ArgsError(expandMessage: String = "") : BridgeException(
        appendExpandMessage(
            "参数匹配错误或者执行方法错误，检查参数以及桥接方法执行是否正确",
            expandMessage
        )
    )

    /**
     * @param expandMessage 扩展信息
     *
     */
    class MethodError(expandMessage: String = "") : BridgeException(
        appendExpandMessage(
            "Method异常，检查Method命名是否正确",
            expandMessage
        )
    )
}
