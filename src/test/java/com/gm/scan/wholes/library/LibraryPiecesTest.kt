/*
 * Checks three library pieces directly. SingleKt.lift must give a cold flow that reruns its lambda
 * on each collect. WorkerStateMapping must map the coroutine scheduler's worker states to 1
 * through 5. CoroutineServiceLoader must find exactly one main dispatcher factory, whose
 * dispatcher runs work on the main looper, and exactly one exception handler.
 */
package com.gm.scan.wholes.library

import android.os.Looper
import app.core.single.SingleKt
import app.core.worker.WorkerStateMapping
import com.gm.scan.wholes.TestSupport
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CoroutineServiceLoader
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@OptIn(InternalCoroutinesApi::class)
class LibraryPiecesTest {

    @Test
    fun liftGivesAColdFlowThatRunsTheLifterOnEachCollect() {
        // Counts lambda runs: nothing runs when the flow is built, and each collect runs it once
        // more.
        var runs = 0
        val lifter: suspend FlowCollector<Int>.() -> Unit = { runs++; emit(runs); emit(runs * 10) }
        @Suppress("UNCHECKED_CAST")
        val flow = SingleKt.lift<Int>(lifter as Function2<FlowCollector<Int>, Continuation<Unit>, Any?>)
        assertEquals(0, runs)
        assertEquals(listOf(1, 10), runBlocking { flow.toList() })
        assertEquals(listOf(2, 20), runBlocking { flow.toList() })
    }

    @Test
    fun workerStatesMapToOneToFive() {
        val map = WorkerStateMapping.WORKER_STATE_SWITCH_MAP
        // The scheduler is internal to kotlinx-coroutines, so its states are read by name.
        val states = Class.forName("kotlinx.coroutines.scheduling.CoroutineScheduler\$WorkerState")
            .enumConstants.associate { (it as Enum<*>).name to it.ordinal }
        // The mapping is keyed by ordinal, looked up from each name, and must yield PARKING 1
        // through TERMINATED 5.
        val order = listOf("PARKING", "BLOCKING", "CPU_ACQUIRED", "DORMANT", "TERMINATED")
        assertEquals(listOf(1, 2, 3, 4, 5), order.map { map[states.getValue(it)] })
    }

    @Test
    fun serviceLoaderYieldsOneMainDispatcherOnTheMainLooperAndOnePreHandler() {
        val factories = CoroutineServiceLoader.loadMainDispatcherFactories().asSequence().toList()
        assertEquals(1, factories.size)
        // dispatch only queues the Runnable; idling the main looper runs it, and it must run on
        // that looper.
        val dispatcher = (factories[0] as MainDispatcherFactory).createDispatcher(emptyList())
        var ranOn: Looper? = null
        dispatcher.dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        TestSupport.idle()
        assertSame(Looper.getMainLooper(), ranOn)
        val handlers = CoroutineServiceLoader.loadExceptionHandlers().asSequence().toList()
        assertEquals(1, handlers.size)
        assert(handlers[0] is CoroutineExceptionHandler)
    }
}
