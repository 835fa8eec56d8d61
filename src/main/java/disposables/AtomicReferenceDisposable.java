/*
 * Holds a resource in an atomic reference and passes it to release exactly once when disposed. A
 * null reference is what marks the disposed state.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;

import helpers.ObjectHelper;

abstract class AtomicReferenceDisposable<T> extends AtomicReference<T> implements Disposable{

    AtomicReferenceDisposable(T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    @Override
    public final void dispose() {
        if (get() != null) {
            // getAndSet lets only one of several racing callers obtain the non-null value and call
            // release.
            T o = getAndSet(null);
            if (o != null) {
                release(o);
            }
        }
    }

    protected abstract void release(T o);

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
