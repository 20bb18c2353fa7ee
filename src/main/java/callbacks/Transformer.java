/*
 * Generic interface over an argument type P1 and a result type R, declaring no methods.
 */
package callbacks;

public interface Transformer<P1, R> {
}
