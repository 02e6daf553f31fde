package internal.coroutines

import java.util.concurrent.atomic.AtomicIntegerArray
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Marker found in a node's next pointer once the list is closed.
 */
val CLOSED: ClosedMarker = ClosedMarker("CLOSED")

const val SEGMENT_SIZE: Int = 16

// region — atomic state helpers

/**
 * Adds [delta] to the field of [target] while [predicate] accepts its current value; returns `false` as soon as it does not.
 */
internal inline fun updateIntIf(
    target: Any?, updater: AtomicIntegerFieldUpdater<Any?>, delta: Int, predicate: (Int) -> Boolean
): Boolean {
    // The predicate is checked again after every lost CAS, so the update is never applied to a
    // value it rejects.
    while (true) {
        val current = updater[target]
        if (!predicate(current)) return false
        // current + delta follows Int arithmetic and wraps on overflow.
        if (updater.compareAndSet(target, current, current + delta)) return true
    }
}

/**
 * Adds [delta] to the array element at [index] while [predicate] accepts its current value; returns `false` as soon as it does not.
 */
internal inline fun AtomicIntegerArray.updateIntIf(
    index: Int, delta: Int, predicate: (Int) -> Boolean
): Boolean {
    while (true) {
        val current = get(index)
        if (!predicate(current)) return false
        if (compareAndSet(index, current, current + delta)) return true
    }
}

// endregion

// region — ConcurrentLinkedListNode traversal

/**
 * Follows the next pointers from [start] to the last node and returns it, either when [CLOSED] is reached
 * or when [ConcurrentLinkedListNode.tryRetain] succeeds on it.
 */
internal inline fun <reified N : ConcurrentLinkedListNode<N>> advanceToLiveSegment(start: N): N {
    var current = start
    while (true) {
        val next = current.nextOf()
        if (next === CLOSED) return current
        // When next is null, tryRetain decides. If it fails, next is read again, because another
        // thread may have appended a node or closed the list.
        current = next as N? ?: if (current.tryRetain()) return current else continue
    }
}

// endregion

// region — reference advancing (CAS loops for concurrent pointers)

/**
 * Moves the field of [target] forward to the segment with [id], found or created starting from [start].
 * Returns the lookup result, which is [CLOSED] if the list has been closed.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <S : Segment<S>> updateRefIfNewer(
    target: Any?, updater: AtomicReferenceFieldUpdater<Any?, Any?>, id: Long, start: S, factory: (Long, S?) -> S
): Any {
    outer@ while (true) {
        val state = findOrCreateSegment(start, id, factory)
        // A closed list is reported without touching the target field.
        if (state.isClosed) return state
        val newSegment = state.retainedOrNull() as S

        while (true) {
            val curSegment = updater.get(target) as S
            when {
                // The field only moves forward. An equal or larger id already stored ends the
                // update.
                curSegment.id >= newSegment.id -> return state
                // tryIncRef fails on a segment that is being removed, so the search restarts from
                // start.
                !newSegment.tryIncRef() -> continue@outer
            }

            when {
                updater.compareAndSet(target, curSegment, newSegment) -> {
                    // The field's reference moves from the old segment to the new one. The old
                    // segment is cleaned up when that was its last reference.
                    if (curSegment.decRef()) curSegment.cleanup()
                    return state
                }
                // The CAS was lost, so the extra reference is released and the loop retries with
                // the field's fresh value.
                newSegment.decRef() -> newSegment.cleanup()
            }
        }
    }
}

/**
 * Like [updateRefIfNewer] but operates on an [AtomicReferenceArray] element at [index].
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <S : Segment<S>> AtomicReferenceArray<Any?>.updateArrayIfNewer(
    index: Int, id: Long, start: S, factory: (Long, S?) -> S
): Any {
    outer@ while (true) {
        val state = findOrCreateSegment(start, id, factory)
        if (state.isClosed) return state
        val newSegment = state.retainedOrNull() as S

        while (true) {
            val curSegment = get(index) as S
            when {
                curSegment.id >= newSegment.id -> return state
                !newSegment.tryIncRef() -> continue@outer
            }

            when {
                compareAndSet(index, curSegment, newSegment) -> {
                    if (curSegment.decRef()) curSegment.cleanup()
                    return state
                }
                newSegment.decRef() -> newSegment.cleanup()
            }
        }
    }
}

/**
 * Walks forward from [start] to the segment with the requested [id], extending the list if necessary.
 * Returns [CLOSED] when the list has been closed.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <S : Segment<S>> findOrCreateSegment(
    start: S, id: Long, factory: (Long, S?) -> S
): Any {
    var curr = start
    // Removed segments are skipped even when their id already matches.
    while (curr.id < id || curr.isRemoved) {
        val next = curr.getNext()
        curr = when {
            next === CLOSED -> return CLOSED
            next != null -> next as S
            else -> {
                // The new tail gets the next consecutive id and curr as its predecessor. If the
                // CAS below fails, it is discarded and next is read again.
                val newTail = factory(curr.id + 1, curr)
                when {
                    curr.casNext(newTail) -> {
                        // curr may have been removed while it was still the tail. It is cleaned up
                        // now that it has a successor.
                        if (curr.isRemoved) curr.cleanup()
                        newTail
                    }
                    else -> continue
                }
            }
        }
    }
    return curr
}

// endregion

// region — looping consumers

/**
 * Loops forever, passing the current value of the field of [target] to [consume] each time.
 */
internal inline fun consumeSpinning(
    target: Any?, updater: AtomicReferenceFieldUpdater<Any?, Any?>, consume: (Any?) -> Unit
) {
    // Never returns normally. consume must leave through a non-local return or an exception.
    while (true) {
        consume(updater.get(target))
    }
}

/**
 * Loops forever, passing the current value of the element at [index] to [consume] each time.
 */
internal inline fun AtomicReferenceArray<Any?>.consumeSpinning(
    index: Int, consume: (Any?) -> Unit
) {
    while (true) {
        consume(get(index))
    }
}

// endregion

// region — opportunistic advancement

/**
 * Moves the field of [target] to [candidate] unless it already holds a segment with the same or a larger id.
 * Returns `false` if [Segment.tryIncRef] fails on [candidate].
 */
internal inline fun <S : Segment<S>> advanceIfBehind(
    target: Any?, updater: AtomicReferenceFieldUpdater<Any?, Any?>, candidate: S
): Boolean {
    while (true) {
        val curSegment = updater.get(target) as S
        when {
            // true also covers a field that is already ahead of candidate.
            curSegment.id >= candidate.id -> return true
            // Unlike updateRefIfNewer, there is no search for a replacement. A failed tryIncRef
            // just reports false.
            !candidate.tryIncRef() -> return false
        }
        when {
            updater.compareAndSet(target, curSegment, candidate) -> {
                if (curSegment.decRef()) curSegment.cleanup()
                return true
            }
            // The CAS was lost, so the reference taken above is released before retrying.
            candidate.decRef() -> candidate.cleanup()
        }
    }
}

/**
 * Like [advanceIfBehind] but operates on an [AtomicReferenceArray] element.
 */
internal inline fun <S : Segment<S>> AtomicReferenceArray<Any?>.advanceArrayIfBehind(
    index: Int, candidate: S
): Boolean {
    while (true) {
        val curSegment = get(index) as S
        when {
            curSegment.id >= candidate.id -> return true
            !candidate.tryIncRef() -> return false
        }
        when {
            compareAndSet(index, curSegment, candidate) -> {
                if (curSegment.decRef()) curSegment.cleanup()
                return true
            }
            candidate.decRef() -> candidate.cleanup()
        }
    }
}

// endregion
