/*
 * Starts coroutines, or resumes existing continuations, through their dispatcher in cancellable
 * mode. Any throwable raised while doing so is delivered to a given continuation as a failure
 * result and then thrown again to the caller. startCoroutineCancellable builds an unintercepted
 * coroutine from a two-argument block, receiver and completion, intercepts it and resumes it with
 * Unit. resumeWithUnit does the same for an already existing continuation.
 * startCoroutineCancellableDefault applies default-argument masking before delegating.
 */
package app.coroutine;

import continuation.Continuation;

import dispatch.DispatchedKt;

import functions.Function1;
import functions.Function2;

import intrinsics.IntrinsicsKt;

import lang.Result;
import lang.ResultKt;
import lang.Unit;

public final class CoroutineLauncher {
    /**
     * The failure is first passed to the continuation and then thrown from inside the try. The
     * catch hands the same throwable to rethrow, which lets even a checked throwable leave this
     * method without a throws clause.
     */
    private static final void resumeWithException(Continuation<?> continuation, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(Result.constructorImpl(ResultKt.createFailure(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The dispatched continuation is target, but a failure while dispatching is reported to
     * continuation, which can be a different object.
     */
    public static final void resumeWithUnit(Continuation<? super Unit> target, Continuation<?> continuation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(target);
            Result.Companion companion = Result.Companion;
            // A null handler with mask 2 and a null marker selects the default-argument variant of
            // resumeCancellableWith.
            DispatchedKt.resumeCancellableWithDefault(intercepted, Result.constructorImpl(Unit.INSTANCE), (Function1) null, 2, (Object) null);
        } catch (Throwable exception) {
            resumeWithException(continuation, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> cancellationHandler) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedKt.resumeCancellableWith(intercepted, Result.constructorImpl(Unit.INSTANCE), cancellationHandler);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Bit 4 of mask means no handler was given, so the handler is replaced by null. For example,
     * mask 4 starts the coroutine with no cancellation handler, and mask 0 keeps the caller's one;
     * marker is ignored.
     */
    public static void startCoroutineCancellableDefault(Function2 block, Object receiver, Continuation completion, Function1 cancellationHandler, int mask, Object marker) {
        if ((mask & 4) != 0) {
            cancellationHandler = null;
        }

        startCoroutineCancellable(block, receiver, completion, cancellationHandler);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
