/*
 * All observers share one pending flag. setValue raises it, and each wrapped observer clears it
 * with compareAndSet before forwarding. The first wrapper to run takes the value and the rest skip
 * it.
 */
package lib.arch.android.lifecycle.livedata.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that hands each value to an observer once: an observer registered again later, for
 * example after its view is recreated, does not receive the value a second time. With several
 * observers only one of them receives each value.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    /**
     * Null is a value like any other, so events that carry nothing set null.
     */
    override fun setValue(value: T?) {
        // The flag is raised before the base class dispatches, so observers called during
        // super.setValue see it.
        pending.set(true)
        super.setValue(value)
    }
}
