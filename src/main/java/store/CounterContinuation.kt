/*
 * Bumps the coordinator's shared version, stores it in counter for the caller, writes item, then
 * optionally posts a NotifyEvent with item, its hash (0 when null) and that version.
 */
package store

import kotlin.jvm.internal.Ref

// 递增版本号后写入 item；notify 为 true 时发布带版本号的事件
class CounterContinuation(
    val counter: Ref.IntRef,
    val notifyEmitter: NotifyingStore,
    val item: Any?,
    val notify: Boolean,
) {
    suspend fun run(writer: ItemWriter) {
        counter.element = notifyEmitter.coordinator().state.version.incrementAndGet()
        writer.write(item)
        if (notify) {
            notifyEmitter.events.post(NotifyEvent(item, item?.hashCode() ?: 0, counter.element))
        }
    }
}
