/*
 * Callback interface whose single invoke method takes no arguments and returns an R.
 */
package callbacks;

public interface Supplier<R> {
    R invoke();
}
