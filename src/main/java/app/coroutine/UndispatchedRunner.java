/*
 * Runs a suspending block directly on the calling thread instead of handing it to a dispatcher.
 * startCoroutineUndispatched invokes the block with a wrapped completion while the completion's
 * context is installed as the thread context. It then resumes that wrapper with the immediate
 * result or failure, unless the block suspended. startUndispatchedOrReturn invokes the block with
 * a cancellable continuation and offers any immediate result to tryResume. It returns either the
 * unboxed value or the suspension marker.
 */
package app.coroutine;

import completion.CompletedExceptionally;
import completion.ResumeTokens;

import continuation.Continuation;
import continuation.CoroutineContext;

import dispatch.CancellableContinuation;
import dispatch.ThreadContextKt;

import functions.Function2;

import intrinsics.IntrinsicsKt;

import lang.Result;
import lang.ResultKt;

import support.SafeContinuationKt;

import types.TypeIntrinsics;

public final class UndispatchedRunner {
    public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Continuation safeCompletion = SafeContinuationKt.wrapContinuation(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The previous thread-context value is kept so the finally block can restore it, even
            // when the block throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, safeCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            // A throw from the block completes the wrapper with a failure, and the early return
            // keeps it from being resumed a second time below.
            Result.Companion companion = Result.Companion;
            safeCompletion.resumeWith(Result.constructorImpl(ResultKt.createFailure(e)));
            return;
        }
        // COROUTINE_SUSPENDED means the block will resume safeCompletion itself later, so resuming
        // it here as well would complete it twice.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            safeCompletion.resumeWith(Result.constructorImpl(result));
        }
    }

    public static final <T, R> Object startUndispatchedOrReturn(CancellableContinuation<? super T> coroutine, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
            } catch (Throwable e) {
                // Wrapping the exception lets it pass through tryResume like an ordinary value
                // instead of escaping at once.
                result = new CompletedExceptionally(e, false, 2, null);
            }
            Object returnValue;
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                returnValue = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else {
                // tryResume decides the coroutine's state. RESUME_TOKEN is reported to the caller
                // as a suspension, so the result arrives later rather than as a return value.
                Object state = coroutine.tryResume(result);
                if (state == ResumeTokens.RESUME_TOKEN) {
                    returnValue = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                } else {
                    // An exceptional final state is thrown as its cause; the outer catch passes it
                    // on undeclared through rethrow.
                    if (state instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) state).cause;
                    }
                    returnValue = ResumeTokens.unbox(state);
                }
            }
            return returnValue;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
