/*
 * Holds a coroutine context as a left-leaning chain, where each node keeps one element plus the
 * rest of the context to its left. Lookups walk the chain iteratively from the newest element
 * leftward. Fold visits elements from the leftmost outward, and minusKey rebuilds only the nodes
 * it changes.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    private val left: CoroutineContext,
    private val element: Element
) : CoroutineContext, Serializable {

    private fun contains(element: Element): Boolean =
        get(element.key) == element

    /**
     * Walks the given chain and checks each element is found in this by key; it expects the
     * innermost left to be a single Element.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) cur = next
            else return contains(next as Element)
        }
    }

    // Number of elements in the chain; a combined context holds at least two
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * Equality ignores order: the two chains need the same size, and every element of one must
     * appear in the other.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is CombinedContext
                && other.size() == size() && other.containsAll(this))

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        // The left side is folded first, so a chain ((A, B), C) prints as "[A, B, C]".
        return operation(left.fold(initial, operation), element)
    }

    override operator fun <E: Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) cur = next
            else return next[key]
        }
    }

    /**
     * Recursion makes this the sum of all element hashes, so it does not depend on order, matching
     * equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(key: Key<*>): CoroutineContext {
        this.element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing was removed avoids rebuilding the chain, and a lone
            // remaining element replaces a wrapper around an empty context.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun toString(): String =
        "[" + fold("") { acc, el ->
            if (acc.isEmpty()) el.toString() else "$acc, $el"
        } + "]"
}
