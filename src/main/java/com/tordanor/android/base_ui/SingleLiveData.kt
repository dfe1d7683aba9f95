package com.tordanor.android.base_ui

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.collection.ArraySet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData which delivers each set value once to every observer registered at that moment.
 * A value set while there are no observers is delivered to the next observer added with observe.
 */
class SingleLiveData<T> : MediatorLiveData<T>() {

    private val observers = ArraySet<ObserverWrapper<in T>>()
    private var globalPending = false

    @SuppressLint("RestrictedApi")
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper<T>(observer)
        // Only observe inherits a value set with no observers. observeForever wrappers start with
        // nothing pending.
        wrapper.pending = globalPending
        globalPending = false
        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @SuppressLint("RestrictedApi")
    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        val wrapper = ObserverWrapper<T>(observer)
        observers.add(wrapper)
        super.observeForever(wrapper)
    }

    @SuppressLint("RestrictedApi")
    override fun removeObserver(observer: Observer<in T>) {
        // Accepts either a wrapper or the original observer. The loop finds the wrapper by its
        // wrapped observer.
        if (observer is ObserverWrapper<*> && observers.remove(observer as ObserverWrapper<in T>)) {
            super.removeObserver(observer)
            return
        }
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {
                iterator.remove()
                super.removeObserver(wrapper)
                break
            }
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        if (observers.isEmpty()) {
            // Stays true until the next observer is added with observe, which receives the value,
            // or the next setValue with observers present.
            globalPending = true
        } else {
            globalPending = false
            for (wrapper in observers) {
                wrapper.newValue()
            }
        }
        super.setValue(t)
    }

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        override fun onChanged(value: T) {
            // The flag is cleared on delivery, so a lifecycle restart re-dispatching the same
            // value is dropped.
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }

        fun newValue() {
            pending = true
        }
    }
}
