/*
 * Copies a Collection into an object array without relying on collection.size. Both functions size
 * the array from that count and store elements as the iterator yields them. They grow the array by
 * about half when more elements arrive and trim it when fewer do. The file-level JvmName makes
 * both functions static methods of a class named a.
 */
@file:JvmName("a")

package g.j.b

import java.util.Arrays

/**
 * A single zero-length array shared by every empty result, so empty input allocates nothing.
 */
private val EMPTY: Array<Any?> = arrayOfNulls(0)

// Copies the collection into a new array, growing it while the iterator yields more elements than the reported size.
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> = arrayOfNulls(size)
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grows by about half: next=4 gives 13 ushr 1 = 6, and next=10 gives 31 ushr 1
                    // = 15. ushr keeps the value non-negative even if next*3+1 overflows.
                    var newSize = (next * 3 + 1) ushr 1
                    // If overflow leaves newSize no larger than next, it jumps to the cap, and
                    // throws once the array already holds that many.
                    if (newSize <= next) {
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than reported: size 5 with only 3 yielded returns a copy of
                    // length 3.
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
    }
    return EMPTY
}

// Same as above, but fills the given array when it is large enough and null-terminates it.
@Suppress("UNCHECKED_CAST")
fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    var i = 0
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // The caller's array is reused when it fits; otherwise reflection makes a new array of
            // the same component type.
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // A grown result is a copy rather than the caller's array. A null is written
                    // only into the caller's array: for an array of 5 and 2 elements, array[2]
                    // becomes null.
                    if (result === array) {
                        array[next] = null
                        return array
                    }
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
        // Reached when size was nonzero but the iterator had nothing, so it is handled like an
        // empty collection.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
