/*
 * Exercises CombinedContext with three elements under distinct keys. It covers lookup by key,
 * toString listing the elements oldest first, and removal by key. It also covers equality and hash
 * codes that do not depend on the order in which elements were combined.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import org.junit.Test;

public class CombinedContextTest {
    /**
     * Each anonymous instance is a key of its own, so no two of A, B and C match each other.
     */
    private static final CoroutineContext.Key<Named> A = new CoroutineContext.Key<Named>() {};
    private static final CoroutineContext.Key<Named> B = new CoroutineContext.Key<Named>() {};
    private static final CoroutineContext.Key<Named> C = new CoroutineContext.Key<Named>() {};

    private static class Named extends AbstractCoroutineContextElement {
        private final String name;

        Named(CoroutineContext.Key<Named> key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Named a = new Named(A, "a");
    private final Named b = new Named(B, "b");
    private final Named c = new Named(C, "c");

    @Test
    public void lookupFoldAndRemoval() {
        CombinedContext abc = new CombinedContext(new CombinedContext(a, b), c);
        assertSame(b, abc.get(B));
        assertEquals("[a, b, c]", abc.toString());
        // the newest element wins over an older one under the same key
        Named newer = new Named(A, "a2");
        assertSame(newer, new CombinedContext(a, newer).get(A));
        // A key held by neither side gives null.
        assertNull(new CombinedContext(a, b).get(C));

        // Removing one side of a pair yields the other element itself, not a one-element
        // combination.
        assertSame(a, new CombinedContext(a, b).minusKey(B));
        assertSame(b, new CombinedContext(a, b).minusKey(A));
        // Removing the middle key rebuilds the rest, which equals a fresh pair of a and c.
        assertEquals(new CombinedContext(a, c), abc.minusKey(B));
        // A key that is not present leaves the context unchanged, and the same instance is
        // returned.
        assertSame(abc, abc.minusKey(new CoroutineContext.Key<Named>() {}));
    }

    @Test
    public void equalityIgnoresOrder() {
        CombinedContext ab = new CombinedContext(a, b);
        CombinedContext ba = new CombinedContext(b, a);
        assertEquals(ab, ba);
        assertEquals(ab.hashCode(), ba.hashCode());
        // The extra element c makes the contexts differ, even though every element of ab is
        // present.
        assertNotEquals(ab, new CombinedContext(ab, c));
        assertNotEquals(ab, new CombinedContext(a, c));
    }
}
