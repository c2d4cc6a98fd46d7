/*
 * Keeps four lists of listeners (touch, lifecycle, focus checkers, state) and fans events out to
 * them. Each add method wraps the listener in a WeakReference, so a listener held nowhere else can
 * be garbage collected; dispatch then skips cleared entries but leaves them in the list until
 * clearAll. Exceptions from any listener are wrapped in RegistryException; @SneakyThrows lets the
 * lifecycle and state dispatchers throw it without declaring it.
 */
package app.keyboard;

import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 根据不同需求构造各类callback
 */
public class CallbackRegistry {

    /**
     * Raw list holding WeakReference<TouchListener>; the other three lists follow the same pattern
     * for their own type.
     */
    public final List touchListeners;

    public final List lifecycleListeners;

    public final List focusCheckers;

    public final List stateListeners;

    /**
     * Checked wrapper so callers get listener failures as one exception type, with the cause kept.
     */
    public static class RegistryException extends Exception {
        public  RegistryException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * 触碰回调
     */
    public interface TouchListener {

        /**
         *
         * @param focusing 是否检查焦点
         * @param event MotionEvent
         */
        void onTouch(Boolean focusing, MotionEvent event);
    }

    /**
     * 生命周期回调
     */
    public interface LifecycleListener {
        /**
         * 生命周期 onResume调用
         */
        void onResume();

        /**
         * 生命周期 onPause调用
         */
        void onPause();
    }

    /**
     * 焦点监听回调
     */
    public interface FocusChecker {
        /**
         * 检查焦点
         * @return 拥有焦点
         */
        boolean isFocused();
    }

    /**
     * 状态监听回调
     */
    public interface StateListener {
        /**
         * 状态改变
         */
        void onStateChanged(boolean inputState, androidx.core.graphics.Insets state, int errStateCode);
    }

    /**
     * 注册者
     */
    public interface ListenerRegistrar {

        /**
         * 注册状态监听
         * @param listener 状态监听
         */
        void addStateListener(StateListener listener);

        /**
         * 注册触碰监听
         * @param listener 触碰监听
         */
        void addTouchListener(TouchListener listener);

        /**
         * 注册生命周期监听
         * @param listener 生命周期回调
         */
        void addLifecycleListener(LifecycleListener listener);

        /**
         * 注册焦点检查
         * @param checker 焦点检查
         */
        void addFocusChecker(FocusChecker checker);
    }

    public CallbackRegistry() {
        touchListeners = new ArrayList();
        lifecycleListeners = new ArrayList();
        focusCheckers = new ArrayList();
        stateListeners = new ArrayList();
    }

    /**
     * 触碰回调
     * @param listener listener
     */
    public void addTouchListener(TouchListener listener) {
        // A listener passed only here, such as an anonymous class with no other reference, may be
        // collected and then silently not called.
        touchListeners.add(new WeakReference<TouchListener>(listener));
    }

    /**
     * 生命周期回调
     * @param listener listener
     */
    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(new WeakReference<LifecycleListener>(listener));
    }

    /**
     * 焦点检查回调
     * @param checker FocusChecker
     */
    public void addFocusChecker(FocusChecker checker) {
        focusCheckers.add(new WeakReference<FocusChecker>(checker));
    }

    /**
     * 状态监听回调
     * @param listener listener
     */
    public void addStateListener(StateListener listener) {
        stateListeners.add(new WeakReference<StateListener>(listener));
    }

    /**
     * 触碰回调
     * @param inputPreference inputPreference
     * @param event event
     * @throws RegistryException registry exception
     */
    public void dispatchTouch(Boolean inputPreference, MotionEvent event) throws RegistryException {
        try {
            Iterator iterator = touchListeners.iterator();
            // Listeners run in registration order; the first one that throws stops the rest.
            // Adding a listener from inside a callback makes the ArrayList iterator throw
            // ConcurrentModificationException, which is also wrapped.
            while(iterator.hasNext()) {
                WeakReference<TouchListener> reference = (WeakReference<TouchListener>)iterator.next();
                if(reference.get() != null) {
                    reference.get().onTouch(inputPreference, event);
                }
            }
        } catch (Exception exception) {
            throw new RegistryException(exception);
        }
    }

    /**
     * 生命周期 Resume回调
     */
    @SneakyThrows
    public void dispatchResume() {
        try {
            Iterator iterator = lifecycleListeners.iterator();
            while(iterator.hasNext()) {
                WeakReference<LifecycleListener> reference = (WeakReference<LifecycleListener>)iterator.next();
                if(reference.get() != null) {
                    reference.get().onResume();
                }
            }
        } catch (Exception exception) {
            throw new RegistryException(exception);
        }
    }

    /**
     * 生命周期 Pause回调
     */
    @SneakyThrows
    public void dispatchPause() {
        try {
            Iterator iterator = lifecycleListeners.iterator();
            while(iterator.hasNext()) {
                WeakReference<LifecycleListener> reference = (WeakReference<LifecycleListener>)iterator.next();
                if(reference.get() != null) {
                    reference.get().onPause();
                }
            }
        } catch (Exception exception) {
            throw new RegistryException(exception);
        }
    }

    /**
     * 状态改变回调
     */
    @SneakyThrows
    public void dispatchStateChanged(boolean inputState, androidx.core.graphics.Insets state, int errStateCode) {
        try {
            Iterator iterator = stateListeners.iterator();
            while(iterator.hasNext()) {
                WeakReference<StateListener> reference = (WeakReference<StateListener>)iterator.next();
                if(reference.get() != null) {
                    reference.get().onStateChanged(inputState, state, errStateCode);
                }
            }
        } catch (Exception exception) {
            throw new RegistryException(exception);
        }
    }


    /**
     * Returns true if any live checker reports focus; every live checker is still asked after a
     * true, and no live checkers gives false.
     */
    public boolean hasFocusedTarget() throws RegistryException {
        boolean focused = false;
        try {
            Iterator iterator = focusCheckers.iterator();
            while(iterator.hasNext()) {
                WeakReference<FocusChecker> reference = (WeakReference<FocusChecker>)iterator.next();
                if(reference.get() != null) {
                    if(reference.get().isFocused()) {
                        focused = true;
                    }
                }
            }
        } catch (Exception exception) {
            throw new RegistryException(exception);
        }
        return focused;
    }

    /**
     * Drops live references too, so listeners must register again afterwards.
     */
    public void clearAll() {
        touchListeners.clear();
        lifecycleListeners.clear();
        focusCheckers.clear();
        stateListeners.clear();
    }

    public static CallbackRegistry create() {
        return new CallbackRegistry();
    }
}
