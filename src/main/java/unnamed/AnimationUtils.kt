/*
 * Collects unrelated helpers in one class. Instances act as value suppliers, callbacks and a
 * key-class dispatcher. The companion holds slot-remembering animation helpers, view-tag listener
 * cleanup, font resolver setup and continuation resume logic. Each remember helper opens an outer
 * and an inner composer group, reads or replaces the remembered slot, closes the inner group,
 * registers a disposable effect and closes the outer group, so start and end calls must stay
 * balanced. dispatchResume relies on the two wrapping helpers for dispatcher failures and keeps
 * the event loop's use count incremented and decremented in pairs.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.view.View

import com.google.android.gms.internal.ads.zzdgy
import com.google.android.gms.internal.ads.zzdjz
import com.google.android.gms.internal.ads.zzhgc
import com.google.android.gms.internal.ads.zzhgl
import com.google.android.gms.internal.ads.zzhhg
import com.google.android.gms.internal.ads.zzhhu
import com.google.android.gms.internal.ads.zzhie
import com.google.android.gms.internal.ads.zzhim
import com.google.android.gms.internal.ads.zzhiv
import com.google.android.gms.internal.ads.zzhjd
import com.google.android.gms.internal.ads.zzhks
import com.google.android.gms.internal.ads.zzhky
import com.google.android.gms.internal.ads.zzhmd
import com.google.android.gms.internal.ads.zzhmv
import com.google.android.gms.internal.ads.zzhnb
import com.google.android.gms.internal.ads.zzhnj
import com.google.android.gms.internal.ads.zzhqg
import com.google.android.gms.internal.ads.zzice
import com.google.android.gms.internal.ads.zzicf
import com.google.android.gms.internal.ads.zzick
import com.google.android.gms.internal.ads.zzics
import com.google.android.gms.internal.ads.zzidw
import com.google.android.gms.internal.ads.zzidx
import com.google.android.gms.internal.ads.zzidz
import com.google.android.gms.internal.measurement.zzov
import com.google.android.gms.internal.measurement.zzow
import com.google.android.gms.measurement.internal.zzfx

import java.security.GeneralSecurityException
import java.util.concurrent.ExecutionException

import javax.crypto.Cipher

class AnimationUtils : ValueSupplier, zzdjz, zzhqg {

    override fun supply(): Any? {
        zzfx.a
        return (zzov.b.a.a as zzow).zza()
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun zza(obj: Any) {
        (obj as zzdgy).zzL()
    }

    /**
     * Chooses what to build from the runtime class of keyHandle.a(). It tests the classes in this
     * order and returns on the first match, and any other class raises GeneralSecurityException
     * naming that class. The zzhjd and zzhky branches first call zzhmd.b() as a probe. If the
     * probe throws GeneralSecurityException, they return a result built from key bytes and output
     * prefix alone. Otherwise they build one that also takes the provider of the returned Cipher.
     */
    @Throws(GeneralSecurityException::class)
    override fun a(keyHandle: zzhgl): Any? {
        val key: zzhgc = keyHandle.a()
        if (key is zzhhu) return zzics.b(key)
        if (key is zzhim) {
            val keyBytes: zzidz = key.b
            zzhhg.a
            return zzicf(keyBytes.a.b(), key.c)
        }
        if (key is zzhiv) return zzhnj.b(key)
        if (key is zzhie) return zzice.b(key)
        if (key is zzhjd) {
            val outputPrefix: zzidx = key.c
            val keyBytes: zzidz = key.b
            try {
                zzhmd.b()
            } catch (e: GeneralSecurityException) {
                zzhhg.a
                return zzick(keyBytes.a.b(), outputPrefix.b())
            }
            // This is called a second time because the probe's return value was dropped, and only
            // the provider of this Cipher is used.
            val cipher: Cipher = zzhmd.b()
            zzhhg.a
            return zzhmd(keyBytes.a.b(), outputPrefix.b(), cipher.provider)
        }

        if (key is zzhky) {
            val outputPrefix: zzidx = key.c
            val keyBytes: zzidz = key.b
            try {
                zzhmd.b()
            } catch (e: GeneralSecurityException) {
                zzhhg.a
                return zzidw(keyBytes.a.b(), outputPrefix.b())
            }
            val cipher: Cipher = zzhmd.b()
            zzhhg.a
            return zzhnb(keyBytes.a.b(), outputPrefix.b(), cipher.provider)
        }

        if (key is zzhks) {
            val keyBytes: zzidz = key.b
            zzhhg.a
            return zzhmv(keyBytes.a.b(), key.c, key.a.b)
        }

        throw GeneralSecurityException("Unknown key class: " + key.javaClass)
    }

    companion object {
        /**
         * Keeps one LazyAnimation per transition in the remembered slot, rebuilding it when
         * composer.changed(transition) is true or the slot holds the EMPTY marker. The !! makes a
         * null composer throw NullPointerException before any group opens.
         */
        @JvmStatic
        fun <S, T, V> rememberTransitionState(
            transition: StateTransition<S>,
            converter: ValueConverter<T, V>,
            label: String?,
            composer: GroupComposer?
        ): StateTransition<S>.LazyAnimation<T, V> {
            composer!!.startGroup(-1714122528)
            composer.startGroup(1157296644)
            val changed = composer.changed(transition)
            var remembered = composer.rememberedValue()
            if (changed || remembered === GroupComposer.Defaults.EMPTY) {
                remembered = transition.LazyAnimation(converter, label)
                composer.updateRememberedValue(remembered)
            }
            composer.endGroup()
            val animatedState = remembered as StateTransition<S>.LazyAnimation<T, V>
            val anim = AnimationDisposer(transition, animatedState)
            Effects.disposableEffect(
                animatedState, anim, composer
            )
            // While seeking, the animation is re-seeded on every call: targetValueByState maps the
            // segment's initial and target states to values, and transitionSpec supplies the spec.
            // With null data nothing changes.
            if (transition.isSeeking()) {
                val data = animatedState.data
                if (data != null) {
                    data.animation.updateInitialAndTargetValue(
                        data.targetValueByState.invoke(transition.segment().initialState()),
                        data.targetValueByState.invoke(transition.segment().targetState()),
                        data.transitionSpec.invoke(transition.segment()) as AnimSpec<T>
                    )
                }
            }
            composer.endGroup()
            return animatedState
        }

        /**
         * Attaches a ListenerHolder under a fixed tag id on first request and returns that same
         * holder afterwards. Any other object already stored under that id makes the cast throw
         * ClassCastException.
         */
        @JvmStatic
        fun getOrCreateTag(view: View): ListenerHolder {
            var parentScope = view.getTag(2131362463) as ListenerHolder?
            if (parentScope == null) {
                parentScope = ListenerHolder()
                view.setTag(2131362463, parentScope)
            }
            return parentScope
        }

        /**
         * Unlike the other remember helpers, this never checks composer.changed. The
         * StateTransition is therefore built once per slot, and later targetState values reach it
         * only through animateTo.
         */
        @JvmStatic
        fun <T> rememberAnimatedVisibility(
            targetState: T,
            composer: GroupComposer?,
            changed: Int,
            defaults: Int
        ): StateTransition<T> {
            composer!!.startGroup(2029166765)
            // Bit 2 of defaults drops the label: defaults = 2 gives null, and defaults = 0 gives
            // "AnimatedVisibility".
            val label = if ((defaults and 2) != 0) null else "AnimatedVisibility"
            composer.startGroup(-492369756)
            var remembered = composer.rememberedValue()
            if (remembered === GroupComposer.Defaults.EMPTY) {
                remembered = StateTransition(TransitionStateHolder(targetState), label)
                composer.updateRememberedValue(remembered)
            }
            composer.endGroup()
            val transition = remembered as StateTransition<T>
            // Infix and/or share one precedence and group left to right, and 8 lies inside 0xe, so
            // the flags equal (changed and 0xe) or 0x30. For example, changed = 0x6 gives 0x36 and
            // changed = 0xF gives 0x3E.
            transition.animateTo(targetState, composer, changed and 0xe or (changed and 8 or 0x30))
            val anim = TransitionCleanup(transition, 1)

            Effects.disposableEffect(
                transition, anim, composer
            )
            composer.endGroup()

            return transition
        }

        @JvmStatic
        fun createTypefaceResolver(context: Context): FontFamilyResolver {
            val defaultTypeface = DefaultFontLoader()
            // Configuration.fontWeightAdjustment exists only from API level 31, so older devices
            // pass 0, while newer ones pass the configured value unchanged.
            val fontWeightAdjustment =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) context.resources.configuration.fontWeightAdjustment else 0
            val typefaceCache = WeightAdjustingResolver(fontWeightAdjustment)

            return FontFamilyResolver(defaultTypeface, typefaceCache)
        }

        /**
         * Keeps one TransitionAnimation per transition in the remembered slot, rebuilt when the
         * transition changes or the slot is EMPTY. The String spec goes only to the constructor,
         * while monotonicFrameClock is the AnimSpec used on every update.
         */
        @JvmStatic
        fun <S, T, V> rememberDeferredAnimation(
            transition: StateTransition<S>,
            initialValue: T,
            targetValue: T,
            monotonicFrameClock: AnimSpec<T>,
            converter: ValueConverter<T, V>,
            spec: String,
            composer: GroupComposer?
        ): StateTransition<S>.TransitionAnimation<T, V> {
            composer!!.startGroup(-304821198)
            composer.startGroup(1157296644)
            val changed = composer.changed(transition)
            var remembered = composer.rememberedValue()
            if (changed || remembered === GroupComposer.Defaults.EMPTY) {
                // The initial velocity is whatever newInstance returns for the vector made from
                // targetValue, and it is made only when the slot is rebuilt.
                val vector = converter.toVectorFunction().invoke(targetValue) as AnimVector
                val initialVelocity = vector.newInstance() as V
                val created = transition.TransitionAnimation(initialValue, initialVelocity, converter, spec)
                composer.updateRememberedValue(created)
                remembered = created
            }
            composer.endGroup()
            val res = remembered as StateTransition<S>.TransitionAnimation<T, V>

            // Seeking sets both ends on each call, while a normal call moves only the target, so
            // after creation initialValue matters only while seeking.
            if (transition.isSeeking()) {
                res.updateInitialAndTargetValue(initialValue, targetValue, monotonicFrameClock)
            } else {
                res.updateTargetValue(targetValue, monotonicFrameClock)
            }
            val anim = TransitionAnimationDisposer(transition, res)
            Effects.disposableEffect(
                res, anim, composer
            )
            composer.endGroup()
            return res
        }

        @JvmField
        val UNDEFINED = NamedMarker("UNDEFINED")
        @JvmField
        val REUSABLE_CLAIMED = NamedMarker("REUSABLE_CLAIMED")

        @JvmField
        val Default = AnimationUtils()
        @JvmField
        val Secondary = AnimationUtils()
        @JvmField
        val Tertiary = AnimationUtils()

        /**
         * Visits each view yielded by ViewDescendantsWalker from view and calls onRelease on its
         * holder's listeners from the last index down to 0, so later entries are released first.
         * Going through getOrCreateTag attaches an empty holder to any view lacking one. When
         * lastIndex is below 0, the inner loop is skipped.
         */
        @JvmStatic
        fun disposeViewTree(view: View) {
            val views = SequenceIterators.build(ViewDescendantsWalker(view, null))
            while (views.hasNext()) {
                val roots = getOrCreateTag(views.next() as View).listeners
                for (i in CollectionUtils.lastIndex(roots) downTo 0) {
                    roots[i].onRelease()
                }
            }
        }

        @JvmStatic
        fun dispatchSafely(dispatcher: TaskDispatcher, context: TaskContext, runnable: Runnable) {
            try {
                dispatcher.dispatch(context, runnable)
            } catch (throwable: Throwable) {
                throw DispatchException(throwable, dispatcher, context)
            }
        }

        /**
         * A plain ContinuationHandle is resumed directly. A DispatchableContinuation takes one of
         * three paths. It is handed to its dispatcher when dispatch is needed, or queued on the
         * current event loop once that loop's use count has reached 4294967296. Otherwise it runs
         * on this thread between an increment and a decrement of that count, after which queued
         * unconfined events are drained.
         */
        @JvmStatic
        fun dispatchResume(task: ContinuationHandle, result: Any) {
            if (task is DispatchableContinuation) {
                val dispatcher = task.dispatcher
                val continuation = task.continuation
                // A result holding an exception becomes FailedState(false, exception), and
                // anything else is kept as is. This state is stored only on the dispatched and
                // queued paths, while the in-place path resumes with the raw result.
                val state = Outcome.exceptionOrNull(result).let {
                    if (it == null) result else FailedState(false, it)
                }

                if (isDispatchNeededSafely(dispatcher, continuation.getContext())) {
                    task.state = state
                    task.resumeMode = 1
                    dispatchSafely(dispatcher, continuation.getContext(), task)
                    return
                }

                val eventLoop = LoopProvider.current()
                if (eventLoop.useCount >= 4294967296L) {
                    task.state = state
                    task.resumeMode = 1
                    eventLoop.enqueueUnconfined(task)
                    return
                }

                // Every exit from here must pair this increment with decrementUseCount(true). The
                // normal path reaches the final decrement, and a throwing handleFatalException
                // decrements before rethrowing.
                eventLoop.incrementUseCount(true)
                try {
                    // An inactive job in the context means the continuation is not run. Instead,
                    // task is resumed with a failure carrying the job's cancellation exception.
                    val job = continuation.getContext().get(JobHandle.Key.INSTANCE)
                    if (job != null && !job.isActive) {
                        val cancelledException =
                            job.getCancellationException()
                        task.resumeWith(ResultFactory.failure(cancelledException))
                    } else {
                        val countOrElement = task.countOrElement
                        val context = continuation.getContext()
                        val updatedCountOrElement = ThreadContextUtils.updateThreadContext(context, countOrElement)
                        val completion =
                            if (updatedCountOrElement !== ThreadContextUtils.NO_THREAD_ELEMENTS) UndispatchedUtils.updateUndispatchedCompletion(
                                continuation,
                                context,
                                updatedCountOrElement
                            ) else null
                        try {
                            continuation.resumeWith(result)
                        } finally {
                            // Restores the thread context when no undispatched completion was
                            // registered or clearThreadContext returns true. If clearThreadContext
                            // returns false, restoring is skipped here.
                            if (completion == null || completion.clearThreadContext()) ThreadContextUtils.restoreThreadContext(
                                context,
                                updatedCountOrElement
                            )
                        }
                    }
                    while (eventLoop.processUnconfinedEvent()) {
                    }
                } catch (e: Throwable) {
                    // Failures from resuming or draining go to handleFatalException. If it returns
                    // normally, control falls through to the single decrement below.
                    try {
                        task.handleFatalException(e)
                    } catch (fatal: Throwable) {
                        eventLoop.decrementUseCount(true)
                        throw fatal
                    }
                }

                eventLoop.decrementUseCount(true)
            } else {
                task.resumeWith(result)
            }
        }

        /**
         * Wraps isDispatchNeeded the same way dispatchSafely wraps dispatch: any Throwable, Errors
         * included, becomes a DispatchException carrying the dispatcher and context.
         */
        @JvmStatic
        fun isDispatchNeededSafely(dispatcher: TaskDispatcher, context: TaskContext): Boolean {
            try {
                return dispatcher.isDispatchNeeded(context)
            } catch (throwable: Throwable) {
                throw DispatchException(throwable, dispatcher, context)
            }
        }
    }
}
