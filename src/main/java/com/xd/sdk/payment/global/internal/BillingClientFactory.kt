package com.xd.sdk.payment.global.internal

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.payment.global.model.BillingException
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

/**
 * BillingClient 实例工厂 — 创建 [Flowable] 封装 BillingClient 的连接生命周期。
 *
 * **连接生命周期**：
 * - 订阅时获取（首次则创建）BillingClient，未就绪时调用 [BillingClient.startConnection]。
 * - 已就绪或连接成功 → onNext(client) 发射 BillingClient 实例。
 * - 连接断开 → onComplete，经 [transformer] 处理（默认 [RepeatConnectionTransformer] 重复连接，可自定义）。
 * - PurchasesUpdatedListener 在 BillingClient.Builder.setListener() 时注册，仅在首次创建时注册一次。
 *
 * @property context 用于创建 BillingClient 的 [android.content.Context]
 * @property purchasesUpdatedListener Google Play Billing 的购买回调监听器
 * @property transformer 应用于连接流的转换（默认重复连接）
 */
class BillingClientFactory @JvmOverloads constructor(
    private val context: Context,
    private val purchasesUpdatedListener: PurchasesUpdatedListener,
    private val transformer: FlowableTransformer<BillingClient, BillingClient> = RepeatConnectionTransformer()
) {

    /**
     * 惰性创建并缓存 BillingClient 实例。首次创建时注册 PurchasesUpdatedListener。
     */
    private fun getOrCreateClient(): BillingClient {
        // Cached so every subscription and reconnect reuses one client, and the
        // PurchasesUpdatedListener is registered only once per factory.
        var client = billingClient
        if (client == null) {
            client = BillingClient.newBuilder(context)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .enableAutoServiceReconnection()
                .setListener(purchasesUpdatedListener)
                .build()
            billingClient = client
        }
        return client
    }

    private var billingClient: BillingClient? = null

    /**
     * 创建 Flowable 流：每次订阅触发一次 BillingClient 连接。
     *
     * - onNext 仅在 client 已就绪，或 BillingResponseCode.OK 且 emitter 未取消时调用。
     * - 服务断开时若 emitter 未取消则 onComplete；连接失败通过 onError(BillingException) 上报。
     * - emitter 取消后若连接已就绪则 endConnection。
     */
    fun createBillingFlowable(): Flowable<BillingClient> {
        // Runs once per subscription. LATEST keeps only the newest client if downstream is slow.
        val source = Flowable.create<BillingClient>({ emitter ->
            val client = getOrCreateClient()

            // 已处于 READY 状态，直接复用
            if (client.isReady) {
                XDLogger.i("BillingClientFactory: client is ready")
                emitter.onNext(client)
            } else {
                XDLogger.i("BillingClient start connection")
                client.startConnection(object : BillingClientStateListener {

                    override fun onBillingSetupFinished(result: BillingResult) {
                        // Setup can finish after every subscriber has left. Ending the connection
                        // then stops the client staying bound with no one using it.
                        if (emitter.isCancelled) {
                            // 已无订阅者：关闭连接，不再发射
                            if (client.isReady) {
                                XDLogger.i("BillingClientFactory: no observers, end connection")
                                client.endConnection()
                            }
                            return
                        }

                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            XDLogger.i("BillingClient onBillingSetupFinished connect success")
                            emitter.onNext(client)
                        } else {
                            XDLogger.e(
                                "BillingClient onBillingSetupFinished connect failed, responseCode: " +
                                        "${result.responseCode}, debugMessage: ${result.debugMessage}"
                            )
                            // onError ends the stream. The default repeat() resubscribes only on
                            // completion, so a failed setup reaches subscribers instead of
                            // retrying.
                            emitter.onError(BillingException.from(result))
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        XDLogger.i("BillingClient onBillingServiceDisconnected() called.")
                        // Completion ends this round. With the default transformer, repeat()
                        // resubscribes, which starts a new connection unless the client is already
                        // ready.
                        if (!emitter.isCancelled) {
                            emitter.onComplete()
                        }
                    }
                })
            }
        }, BackpressureStrategy.LATEST)

        return source.compose(transformer)
    }

    /**
     * 默认重连策略：连接流完成（服务断开）后重复订阅以重新连接，并在订阅者间共享最近的连接结果。
     */
    private class RepeatConnectionTransformer<T> : FlowableTransformer<T, T> {
        /**
         * share() gives concurrent subscribers one upstream connection attempt. repeat()
         * reconnects after a disconnect. replay(1) hands late subscribers the latest client
         * emitted. refCount() cancels upstream once the last subscriber leaves.
         */
        override fun apply(upstream: Flowable<T>): Publisher<T> {
            return upstream
                .share()
                .repeat()
                .replay(1)
                .refCount()
        }
    }
}
