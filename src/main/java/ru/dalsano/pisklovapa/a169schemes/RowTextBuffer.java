/*
 * Notation segment whose text starts as an empty StringBuilder sized for 20 characters.
 */
package ru.dalsano.pisklovapa.a169schemes;

class RowTextBuffer extends NotationSegment {
    RowTextBuffer(){
        text = new StringBuilder(20);
    }
}
