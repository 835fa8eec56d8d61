/*
 * Stands in for XDGPaymentUE's native callbacks: each of the four payment results is recorded in
 * EngineCallbacks under its method name and callback id. The success flag is always the first
 * value and the result object the second.
 */
package gamehost;

import com.xd.XDGPaymentUE;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of XDGPaymentUE's native callbacks: what the SDK sends back is recorded in
 * {@link EngineCallbacks}.
 */
@Implements(XDGPaymentUE.class)
public class ShadowXDGPaymentUE {

    @Implementation
    protected static void onPayWithParamsCompleted(boolean isSuccess, Object resultObject, int callbackId) {
        // PayCNHost.answer finds this entry by the id PayCNHost.pay passed to payWithParams. It
        // returns it as [isSuccess, resultObject].
        EngineCallbacks.record("onPayWithParamsCompleted", callbackId, isSuccess, resultObject);
    }

    @Implementation
    protected static void onQueryWithProductIdsCompleted(boolean isSuccess, Object resultObject, int callbackId) {
        EngineCallbacks.record("onQueryWithProductIdsCompleted", callbackId, isSuccess, resultObject);
    }

    @Implementation
    protected static void onQueryRestoredPurchasesCompleted(boolean isSuccess, Object resultObject, int callbackId) {
        EngineCallbacks.record("onQueryRestoredPurchasesCompleted", callbackId, isSuccess, resultObject);
    }

    /**
     * Recorded under its own name, so a test waiting for this result ignores payment or query
     * results that share the id.
     */
    @Implementation
    protected static void onHandlePendingPurchaseCompleted(boolean isSuccess, Object resultObject, int callbackId) {
        EngineCallbacks.record("onHandlePendingPurchaseCompleted", callbackId, isSuccess, resultObject);
    }
}
