/*
 * Builds a Flowable that lazily creates one cached client on the first subscription. If k()
 * returns false, it starts w() with a callback and emits the client once setup reports code 0;
 * otherwise it emits the client at once. A nonzero setup code becomes an XDGError carrying the
 * code and message, while a service disconnect completes the emitter. Each flowable passes through
 * the configured FlowableTransformer, by default RepeatConnectionTransformer. The billingClient
 * field is shared by every flowable this factory creates, so whatever the first subscription
 * builds is reused for the factory's lifetime.
 */
package com.xd.intl.payment.wallet.flow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.D_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.y_2;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.u_2;

public class BillingClientFactory {

    private final Context context;
    /**
     * Applied through compose to every flowable from createBillingFlowable; the one-argument
     * constructor supplies RepeatConnectionTransformer.
     */
    private final FlowableTransformer<h_2, h_2> transformer;
    /**
     * Assigned only while still null and never reset in this class, so later subscriptions and
     * later createBillingFlowable calls reuse the same instance.
     */
    private h_2 billingClient;

    public BillingClientFactory(@NonNull Context context) {
        this(context, new RepeatConnectionTransformer());
    }

    public BillingClientFactory(@NonNull Context context, @NonNull FlowableTransformer<h_2, h_2> transformer) {
        this.context = context;
        this.transformer = transformer;
    }

    /**
     * The listener reaches the builder only when billingClient is still null, so on later calls it
     * is not attached to anything. connectionStateListener is invoked from both setup callbacks
     * and must be non-null once w() runs.
     */
    public Flowable<h_2> createBillingFlowable(
            final D_2 listener,
            final GoogleBillingPayImpl.IBillingServiceConnectionStateListener connectionStateListener) {
        // LATEST keeps only the newest undelivered item when downstream has not requested more,
        // which loses nothing here because every emission is the same billingClient instance.
        return Flowable.create(new FlowableOnSubscribe<h_2>() {
            @Override
            public void subscribe(final FlowableEmitter<h_2> emitter) throws Exception {
                // Creating the client inside subscribe means nothing is built until the first
                // subscriber arrives; resubscriptions triggered by repeat() skip this block.
                if (billingClient == null) {
                    final y_2 params =
                            y_2.c()
                                    .b()
                                    .a();
                    billingClient = h_2.m(context)
                            .e(params)
                            .g(listener)
                            .a();
                }
                // In the else branch the client is emitted and the emitter is left open, so that
                // branch produces no completion and therefore no repeat.
                if (!billingClient.k()) {
                    XDLogger.i("BillingClient start connection");
                    billingClient.w(new j_2() {

                        @Override
                        public void onBillingSetupFinished(@NonNull n_2 billingResult) {
                            // The state listener is told about every setup result, even after the
                            // subscriber has cancelled.
                            connectionStateListener.onBillingSetupFinished();
                            int responseCode = billingResult.b();
                            if (!emitter.isCancelled()) {
                                // 0 is the OK response code
                                if (responseCode == 0) {
                                    XDLogger.i("BillingClient onBillingSetupFinished connect success");
                                    emitter.onNext(billingClient);
                                } else {
                                    XDLogger.e("BillingClient onBillingSetupFinished connect failed, responseCode: "
                                            + responseCode + ", debugMessage: " + billingResult.a());
                                    // Reported as an error rather than a completion, so the
                                    // default transformer's repeat() does not retry it.
                                    emitter.onError(new XDGError(billingResult.b(), billingResult.a()));
                                }
                            } else {
                                // If the subscriber cancelled while setup was running, nothing is
                                // emitted, and e() is called on the client when k() returns true.
                                if (billingClient.k()) {
                                    billingClient.e();
                                }
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            XDLogger.i("BillingClient onBillingServiceDisconnected() called.");
                            connectionStateListener.onBillingServiceDisconnected();
                            if (!emitter.isCancelled()) {
                                // The default transformer's repeat() reacts to this completion by
                                // resubscribing, which runs subscribe again with the cached client
                                // and checks k() anew.
                                emitter.onComplete();
                            }
                        }
                    });
                } else {
                    XDLogger.i("BillingClient is ready");
                    emitter.onNext(billingClient);
                }
            }
        }, BackpressureStrategy.LATEST)
                .compose(transformer);
    }

    /**
     * share() gives concurrent subscribers one upstream subscription. repeat() resubscribes only
     * after onComplete, which the disconnect callback emits, so a disconnect starts a new
     * connection attempt. An error from a nonzero setup code is not repeated and ends the stream.
     * replay(1).refCount() re-sends the latest emitted value to late subscribers and connects on the
     * first subscriber.
     */
    private static class RepeatConnectionTransformer<T> implements FlowableTransformer<T, T> {

        @Override
        public u_2<T> apply(Flowable<T> upstream) {
            return upstream
                    .share()
                    .repeat()
                    .replay(1)
                    .refCount();
        }
    }
}
