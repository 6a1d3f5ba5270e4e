/*
 * update takes the item of the latest event, null before any event, and passes it through a
 * CollectBlock. The block's items run in list order, and each sees the data that earlier items
 * changed. A CounterContinuation then writes the result through the writer given at construction
 * and posts the new event. The clean-ups the block gathered stay in its actions list for the
 * caller to run.
 */
package store

import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

// 存储数据的去处，由 store 的创建者传入
interface ItemWriter {
    suspend fun write(item: Any?)
}

// CounterContinuation 发布的事件
data class NotifyEvent(val item: Any?, val hash: Int, val version: Int)

// 可以被更新的数据源
interface FlowSource {
    suspend fun update(block: CollectBlock)
}

// One item of an update: whether it applies to the data, the changed data, and its clean-up.
interface UpdateItem {
    fun appliesTo(data: Any?): Boolean

    fun change(data: Any?): Any?

    suspend fun cleanUp()
}

// 依次把数据交给各 item；适用的 item 修改数据并把清理操作加入 actions（此时只收集，不运行）
class CollectBlock(val items: List<*>, val actions: MutableList<suspend () -> Unit>) {
    operator fun invoke(data: Any?): Any? {
        var current = data
        for (item in items) {
            // A list element that is not an UpdateItem fails here with ClassCastException.
            item as UpdateItem
            if (item.appliesTo(current)) {
                current = item.change(current)
                // The lambda captures this item, and nothing runs until the caller invokes the
                // list.
                actions.add { item.cleanUp() }
            }
        }
        return current
    }
}

// 带版本号的 store：每次写入递增版本号，最新事件持有当前数据
class NotifyingStore(private val writer: ItemWriter) : FlowSource {
    class State {
        val version = AtomicInteger()
    }

    class Coordinator {
        val state = State()
    }

    class Events {
        var latest: NotifyEvent? = null
            private set

        fun post(event: NotifyEvent) {
            // Only the newest event is kept, because each post replaces the one before.
            latest = event
        }
    }

    private val coordinator = Coordinator()
    val events = Events()

    fun coordinator() = coordinator

    override suspend fun update(block: CollectBlock) {
        val result = block(events.latest?.item)
        CounterContinuation(Ref.IntRef(), this, result, notify = true).run(writer)
    }
}
