package unnamed;

import io.reactivex.rxjava3.annotations.Nullable;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 代表一个可以代表一个Throwable的易失的引用。
 * this class is a wrap class of AtomicReference.
 * */
final class AtomicThrowable extends AtomicReference<Throwable> {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 3949248817947090603L;

    /**
     * Attempts to add the new Throwable to this container.
     *
     * @param e the Throwable instance to add
     * @return the result of the helper call
     */
    public boolean addThrowable(Throwable e) {
        // The merging rules live in ExceptionHelper; this only passes itself as the holder.
        return ExceptionHelper.addThrowable(this, e);
    }

    /**
     * Terminates this container.
     *
     * @return the contained Throwable
     */
    @Nullable
    public Throwable terminate() {
        // Returns the Throwable held when it was terminated, which may be null.
        return ExceptionHelper.terminate(this);
    }

}
