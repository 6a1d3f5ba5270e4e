/*
 * Covers the update path of NotifyingStore through WsProofKeys.updateAndRunActions, using a
 * logging writer and scripted items. The write comes before any clean-up, and only applying items
 * clean up. The first clean-up failure is thrown with later ones suppressed, and the rest still
 * run. A CounterContinuation without notify writes and counts but posts no event.
 */
package store

import app.proof.keys.WsProofKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

// Under the Android host: kotlin's addSuppressed reads android.os.Build, which a plain JVM can't load.
@RunWith(RobolectricTestRunner::class)
class StoreTest {
  /**
   * The writer and the items log into one list, so its order shows the write coming before the
   * clean-ups.
   */
  private val log = ArrayList<String>()
  private val writer = object : ItemWriter {
    override suspend fun write(item: Any?) {
      log.add("write $item")
    }
  }

  // Appends its name to the data when it applies; its clean-up logs, or throws when one is given.
  private inner class Item(val name: String, val applies: Boolean, val failure: Exception? = null) : UpdateItem {
    override fun appliesTo(data: Any?) = applies

    /**
     * Starts from an empty string when there is no data yet, so a then c build ac.
     */
    override fun change(data: Any?) = (data ?: "") as String + name

    override suspend fun cleanUp() {
      log.add("clean $name")
      failure?.let { throw it }
    }
  }

  @Test
  fun updateWritesTheChangedDataThenRunsTheAppliedCleanUps() = runBlocking {
    val store = NotifyingStore(writer)
    WsProofKeys.updateAndRunActions(listOf(Item("a", true), Item("b", false), Item("c", true)), store)
    // b does not apply, so it neither changes the data nor cleans up.
    assertEquals(listOf("write ac", "clean a", "clean c"), log)
    // The event holds the written data, its String hashCode and version 1 after a single write.
    assertEquals(NotifyEvent("ac", "ac".hashCode(), 1), store.events.latest)
  }

  @Test
  fun firstCleanUpFailureIsThrownWithLaterOnesSuppressed() = runBlocking {
    val first = IllegalStateException("first")
    val second = IllegalStateException("second")
    val items = listOf(Item("a", true, first), Item("b", true, second), Item("c", true))
    // All three items apply, so all three clean-ups are attempted.
    val thrown = try {
      WsProofKeys.updateAndRunActions(items, NotifyingStore(writer))
      null
    } catch (e: IllegalStateException) {
      e
    }
    assertSame(first, thrown)
    // second is attached to first as its only suppressed exception rather than lost.
    assertSame(second, thrown!!.suppressed.single())
    // c's clean-up still runs after both earlier ones have failed.
    assertEquals("clean c", log.last())
  }

  @Test
  fun runWithoutNotifyWritesAndBumpsTheVersionOnly() = runBlocking {
    val store = NotifyingStore(writer)
    val counter = Ref.IntRef()
    // With notify false the write happens and the IntRef reaches 1, but latest stays null.
    CounterContinuation(counter, store, "x", notify = false).run(writer)
    assertEquals(listOf("write x"), log)
    assertEquals(1, counter.element)
    assertNull(store.events.latest)
  }
}
