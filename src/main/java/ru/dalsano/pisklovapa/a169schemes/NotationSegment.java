package ru.dalsano.pisklovapa.a169schemes;

/**
 * A part of a row's notation: the symbols it covers, the index of its last character in the row
 * sequence, how many cells it covers and its text.
 */
class NotationSegment {
    String symbol;
    int position;
    /**
     * 0 for a segment that covers no cell, such as a " * " mark.
     */
    int length;
    StringBuilder text;

    /**
     * Text starts empty for appending. Symbol stays null, and position and length stay 0.
     */
    NotationSegment() {
        text = new StringBuilder();
    }

    NotationSegment(String symbol, int position, int length, String text) {
        this.symbol = symbol;
        this.position = position;
        this.length = length;
        this.text = new StringBuilder(text);
    }
}
