/*
 * Checks with virtual time that retryWhen(RetryDelayTransformer) resubscribes a failed Flowable
 * only after ten seconds. The computation scheduler is swapped for a TestScheduler before
 * subscribing, and tearDown resets RxJavaPlugins. Traced: the first attempt fails; at 9 s there is
 * still one attempt and no value; one more second brings the second attempt, which emits and
 * completes.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class RetryDelayTransformerTest {

    private val scheduler = TestScheduler()

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun `a failed load is retried only after ten seconds`() {
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        var attempts = 0
        val subscriber = Flowable.defer {
            attempts++
            if (attempts < 2) Flowable.error(IllegalStateException("offline")) else Flowable.just("sections")
        }.retryWhen(RetryDelayTransformer).test()

        scheduler.advanceTimeBy(9, TimeUnit.SECONDS)
        assertEquals(1, attempts)
        subscriber.assertNoValues()

        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(2, attempts)
        subscriber.assertValue("sections").assertComplete()
    }
}
