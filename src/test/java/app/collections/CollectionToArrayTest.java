/*
 * Checks that CollectionToArrayKtKt.toArray copies what a collection's iterator yields rather than
 * trusting size(), using collections that report a false size. With no target array, the result is
 * exactly as long as the elements yielded. With a target array, a roomy one is filled in place and
 * gets null after the last element. One that is too small is replaced by a new array of the same
 * component type.
 */
package app.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionToArrayTest {
    /** A collection whose size() reports a different count than its iterator yields. */
    private static AbstractCollection<Object> reporting(int size, Object... elements) {
        List<Object> list = Arrays.asList(elements);
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return list.iterator();
            }

            @Override
            public int size() {
                // The reported size is fixed at construction and ignores how many elements the
                // list really holds.
                return size;
            }
        };
    }

    @Test
    public void toArrayCopiesWhatTheIteratorYields() {
        assertArrayEquals(new Object[]{"a", "b"}, CollectionToArrayKtKt.toArray(reporting(2, "a", "b")));
        assertEquals(0, CollectionToArrayKtKt.toArray(reporting(0)).length);
        // fewer elements than reported: trimmed; more: the array grows to hold them all
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKtKt.toArray(reporting(3, "a")));
        assertArrayEquals(new Object[]{1, 2, 3, 4}, CollectionToArrayKtKt.toArray(reporting(1, 1, 2, 3, 4)));
        // Two are reported but the iterator yields none, so the result is empty.
        assertEquals(0, CollectionToArrayKtKt.toArray(reporting(2)).length);
    }

    @Test
    public void toArrayIntoGivenArray() {
        Object[] roomy = {"x", "x", "x", "x"};
        assertSame(roomy, CollectionToArrayKtKt.toArray(reporting(2, "a", "b"), roomy));
        // Two elements go into four slots: slot 2 gets the null that ends the data, and slot 3
        // keeps its "x".
        assertArrayEquals(new Object[]{"a", "b", null, "x"}, roomy);

        String[] small = new String[1];
        Object[] result = CollectionToArrayKtKt.toArray(reporting(3, "a", "b", "c"), small);
        assertNotSame(small, result);
        // The new array keeps the runtime type of the given one, String[], not Object[].
        assertEquals(String[].class, result.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c"}, result);

        // a new array is trimmed when the iterator ends early, and grows when it runs on
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKtKt.toArray(reporting(3, "a"), new Object[1]));
        // The given array fits the reported two but three come, so a larger new array is returned.
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKtKt.toArray(reporting(2, "a", "b", "c"), new Object[2]));

        Object[] marked = {"x"};
        CollectionToArrayKtKt.toArray(reporting(0), marked);
        // Even with no elements, the first slot of a roomy array is set to null.
        assertNull(marked[0]);
    }
}
