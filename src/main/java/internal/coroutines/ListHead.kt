package internal.coroutines

/**
 * Head of a [LockFreeLinkedListNode] list.
 */
internal open class ListHead : LockFreeLinkedListNode() {

    /**
     * Iterates over every node in this list and calls [action] for each.
     */
    inline fun forEachNode(action: (LockFreeLinkedListNode) -> Unit) {
        // The list is circular, so the walk ends when it arrives back at the head. An empty list
        // calls action zero times.
        var cur = next as LockFreeLinkedListNode
        while (cur != this) {
            action(cur)
            cur = cur.nextNode()
        }
    }

    override val isRemoved: Boolean get() = false // ListHead object is never removed

    override fun remove(): Boolean = rejectRemoval() // it is an error to accidentally call it

    /**
     * Returns Nothing so remove() can delegate to it and still type-check as Boolean.
     */
    fun rejectRemoval(): Nothing =
        throw IllegalStateException("head cannot be removed")
}
