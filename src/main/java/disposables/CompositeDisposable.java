/*
 * Groups Disposables so they can be disposed together. Members live in an OpenHashSet that is
 * created lazily and guarded by the instance lock. The volatile disposed flag is checked outside
 * the lock as a fast path and checked again inside it. clear and dispose both detach the set under
 * the lock and then dispose its members outside it. After dispose, any later add disposes its
 * argument immediately.
 */
package disposables;

import java.util.ArrayList;
import java.util.List;

import exceptions.CompositeException;
import exceptions.Exceptions;
import helpers.ObjectHelper;
import internaldisposables.DisposableContainer;
import util.ExceptionHelper;
import util.OpenHashSet;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * This is null before the first add and after clear or dispose.
     */
    OpenHashSet<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        disposables = set;
                    }

                    set.add(d);

                    return true;
                }
            }
        }
        // Reached only once the container is disposed; the item is disposed here rather than kept,
        // and false is returned.
        d.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        if (delete(d)) {
            // Unlike delete, remove also disposes the item it took out.
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set != null && set.remove(d)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            set = disposables;
            disposables = null;
        }

        // Members are disposed outside the lock, and clear leaves the container open for new adds.
        disposeAll(set);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Object o : set.keys()) {
            // instanceof is false for null, so any null slots in keys() are skipped.
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // Failures that throwIfFatal lets through are collected so the loop still
                    // reaches the remaining members.
                    if (errors == null) {
                        errors = new ArrayList<Throwable>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single failure is rethrown through wrapOrThrow. With three failing members, for
            // example, one CompositeException holding all three errors is thrown.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    public int size() {
        if (disposed) {
            // A disposed container always reports a size of 0.
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            OpenHashSet<Disposable> set = disposables;
            return set != null ? set.size() : 0;
        }
    }
}
