package ru.dalsano.pisklovapa.a169schemes;

/**
 * A chart symbol as the schema grid maps it; pattern is its short notation, "num" standing for
 * the count.
 */
public class NotationSymbol {
    /**
     * Null on a fresh instance until its loader sets it.
     */
    String pattern;
}
