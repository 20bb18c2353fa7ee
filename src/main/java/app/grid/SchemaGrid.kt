/*
 * Treats a flat text schema as a grid whose rows are columnCount characters followed by two
 * separator characters. Coordinates map to string indexes through one stride of columnCount + 2.
 */
package app.grid

import ru.dalsano.pisklovapa.a169schemes.NotationSymbol

abstract class SchemaGrid(
    txtSchema: String,
    val columnCount: Int,
    var rowCount: Int,
    symbolMap: Map<Char, NotationSymbol>,
) {
    val length get() = schema.length
    protected var schema: String = txtSchema

    // each row of the schema is followed by two separator characters
    fun toIndex(x: Int, y: Int): Int {
        return x + y * (columnCount + 2)
    }

    open fun rowText(rowNumber: Int): StringBuilder {
        // Rows count from 1: with columnCount 3, row 2 spans indexes 5 until 8, leaving out the
        // separators.
        val start = (rowNumber - 1) * (columnCount + 2)
        val end = rowNumber * (columnCount + 2) - 2
        return StringBuilder(schema.substring(start, end))
    }

    fun symbolAt(x: Int, y: Int): Char {
        return schema[toIndex(x, y)]
    }
}
