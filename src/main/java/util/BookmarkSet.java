/*
 * Holds the bookmarked chart ids as an ordered set that is parsed from and written back to that
 * comma string. Adding an id already present, or removing one that is absent, changes nothing.
 */
package util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The bookmarked chart ids, kept in preferences as ids each followed by a comma ("3,7,").
 */
public class BookmarkSet {
    /**
     * Insertion order is kept, so "5,3,6," is written back as "5,3,6,".
     */
    private final Set<Integer> ids = new LinkedHashSet<Integer>();

    public BookmarkSet(String bookmarks) {
        for (String id : bookmarks.split(",")) {
            // Empty pieces, as from an empty string or ",,", are skipped; a non-numeric piece
            // makes Integer.valueOf throw.
            if (!id.isEmpty()) ids.add(Integer.valueOf(id));
        }
    }

    public boolean contains(int id) {
        return ids.contains(id);
    }

    public void add(int id) {
        ids.add(id);
    }

    public void remove(int id) {
        ids.remove(id);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            builder.append(id).append(',');
        }
        return builder.toString();
    }
}
