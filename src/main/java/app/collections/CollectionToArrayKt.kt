/*
 * Copies a collection's elements into an object array while tolerating a size that does not match
 * what its iterator yields. Both functions presize from `size`, then fill from the iterator. They
 * trim the array when fewer elements arrive and grow it by about half when more arrive. The second
 * function writes into the caller's array when that array is large enough; otherwise it allocates
 * a new one of the same component type.
 */
package app.collections

import java.util.Arrays

/**
 * Shared zero-length result, so every empty call returns this same instance.
 */
private val EMPTY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    var i = 0
    var r: Array<Any?>
    val size = this.size
    if (size == 0) {
        r = EMPTY
    } else {
        val iter = this.iterator()
        // Size was nonzero but the iterator yields nothing, so the result is treated as empty.
        if (!iter.hasNext()) {
            r = EMPTY
        } else {
            var newElementData = arrayOfNulls<Any>(size)
            while (true) {
                newElementData[i++] = iter.next()
                if (i < newElementData.size) {
                    if (!iter.hasNext()) {
                        // Fewer elements arrived than size reported, so the array is trimmed: size
                        // 5 with 3 elements gives a 3-length copy.
                        r = Arrays.copyOf(newElementData, i)
                        break
                    }
                } else if (iter.hasNext()) {
                    // the collection holds more elements than its size reported: grow by half
                    var capacity = (newElementData.size * 3 + 1) ushr 1
                    // Normally length 4 grows to (12 + 1) ushr 1 = 6; if the formula overflows and
                    // fails to grow, the capacity is capped at Int.MAX_VALUE - 2, and the call
                    // throws once that cap is already reached.
                    if (capacity <= newElementData.size) {
                        if (newElementData.size >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        capacity = Int.MAX_VALUE - 2
                    }
                    newElementData = Arrays.copyOf(newElementData, capacity)
                } else {
                    // The array is exactly full and the iterator is exhausted, so it is returned
                    // without copying.
                    r = newElementData
                    break
                }
            }
        }
    }
    return r
}

fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    var i = 0
    val size = this.size
    if (size == 0) {
        // Empty collection: only the first slot is nulled and the caller's array is returned.
        if (array.size > 0) array[0] = null
    } else {
        val iter = this.iterator()
        if (iter.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result = if (size <= array.size) array else {
                // The caller's array is too small, so a new array of its runtime component type
                // and the reported size is allocated.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            while (true) {
                result[i++] = iter.next()
                if (i < result.size) {
                    if (!iter.hasNext()) {
                        if (result === array) {
                            // Reusing the caller's array, the slot after the last element is
                            // nulled; the array is returned below.
                            array[i] = null
                        }
                        else return Arrays.copyOf(result, i)
                        break
                    }
                } else if (iter.hasNext()) {
                    // the collection holds more elements than its size reported: grow by half
                    var capacity = (result.size * 3 + 1) ushr 1
                    if (capacity <= result.size) {
                        if (result.size >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        capacity = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, capacity)
                } else return result
            }
        } else if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    return array
}
