/*
 * Builds Disposables: either a shared empty instance, or a RunnableDisposable wrapping a Runnable,
 * which must not be null.
 */
package disposables;

import helpers.ObjectHelper;
import internaldisposables.EmptyDisposable;

public final class Disposables {

    public static Disposable empty() {
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable create(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
