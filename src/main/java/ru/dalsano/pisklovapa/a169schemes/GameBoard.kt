package ru.dalsano.pisklovapa.a169schemes

import app.grid.SchemaGrid

open class GameBoard(
    txtSchema: String,
    columnCount: Int,
    rowCount: Int,
    rowFactor: Int,
    flipped: Boolean,
    selectionLeft: Int,
    selectionRight: Int,
    symbolMap: Map<Char, BoardPiece>,
    mirrorOnInit: Boolean
) : SchemaGrid(txtSchema, columnCount, rowCount, symbolMap) {
    var rowFactor: Int = rowFactor
        private set
    var selectionLeft: Int = selectionLeft
        private set
    var selectionRight: Int = selectionRight
        private set
    // Only the horizontal repeat is given, so the frame spans all rows (bottom exclusive).
    val selectionTop: Int get() = 0
    val selectionBottom: Int get() = rowCount
    val symbolMap: Map<Char, BoardPiece> = symbolMap
    var mirrored: Boolean = false
        private set
    private var flipped = flipped
    var endIndex: Int
        private set
    var lastIndex: Int = -1
        private set

    init {
        endIndex = this.rowCount + 1
        // Zero means no repeat was given.
        if(selectionRight == 0) {
            // no repeat given: place its end right after the row length
            this.selectionRight = columnCount + 1
            this.selectionLeft = -1
        }
        if(mirrorOnInit) mirror()
    }


    private fun remapSymbols(segment: StringBuilder): StringBuilder {
        val remapped = StringBuilder(segment.length)
        // Reverses the caller's segment in place; the map lookup throws if a character has no
        // piece.
        segment.reverse()
        for (i in 0 until segment.length)
            remapped.append(symbolMap[segment[i]]!!.oddRowStitch)
        return remapped
    }

    private fun expandSegment(rowIndex: Int, line : StringBuilder): StringBuilder {
        val out = java.lang.StringBuilder(columnCount)
        var i = 0
        var segment: StringBuilder
        while (i < line.length) {
            // Reads the schema row above; line only bounds the loop. Unmapped characters are kept.
            val symbol = symbolAt(i, rowIndex - 1)
            val piece = symbolMap[symbol]
            if(piece != null && piece.type != "normal") {
                segment = getRunAt(i, rowIndex - 1)
                // A mark that links with nothing gives an empty run and is taken as one cell.
                if(segment.isEmpty()) segment.append(symbol)
                // Skips the whole run, so linked marks are emitted once, reversed and remapped.
                i += segment.length
                out.append(remapSymbols(segment))

            } else
                out.append(piece?.oddRowStitch ?: symbol).also { i++ }

        }
        return out
    }


    open fun shouldReverse(rowIndex: Int, circleWork: Boolean): Boolean {
        return isEvenParity(rowIndex) && rowFactor == 1 && !circleWork
    }

    open fun isEvenParity(rowIndex: Int) : Boolean {
        // True when rowCount and rowIndex have the same parity.
        return (rowCount - rowIndex + 2) % 2 == 0
    }
    open fun restore() {
        if(!mirrored)
            return
        val sb = StringBuilder()
        // Mirrored rows come in pairs, expanded then original; only the second of each pair is
        // rebuilt.
        var i = 2
        while (i <= rowCount) {
            val rowIdx = rowOf(i)
            sb.append(buildRow(rowIdx, true))
            sb.append("\r\n")
            i += 2
        }
        schema = sb.toString()
        // Undoes the doubling done by mirror.
        rowCount /= 2
        endIndex = rowCount + 1
        rowFactor = 2
        mirrored = false
        flipped = true
    }

    open fun mirror() {
        val sb = StringBuilder()
        // Mirroring twice would double the rows again.
        if(rowFactor == 1 || mirrored) return

        for (rowNum in 1..rowCount) {
            val row = buildRow(rowOf(rowNum), false)
            sb.append(expandSegment(rowNum, row)).append("\r\n")
            sb.append(row).append("\r\n")
        }

        schema = sb.toString()
        // Each row became two lines, so 3 rows become 6.
        rowCount *= 2
        endIndex = rowCount + 1
        rowFactor = 1
        mirrored = true
        flipped = false
    }


    // Collects the run of linked marks that contains the given schema index
    open fun getMarkRun(index: Int): StringBuilder {
        val run = StringBuilder()
        val mark = symbolMap[schema[index]]
        val type: String = if(mark != null) mark.type else ""
        var prevNeighbors = MarkNeighbors.neighborsOf(type)
        var newMark = type
        var end = index
        // Extends right while the next mark's type is a right-side link of the previous one; stops
        // at schema end or at an unmapped character.
        while(newMark == prevNeighbors[2]
            || newMark == prevNeighbors[3]) {
            end++
            if(newMark != type)
                prevNeighbors = MarkNeighbors.neighborsOf(newMark)
            if(end >= schema.length) {
                break
            }
            val nextMark =
                symbolMap[schema[end]] ?: break
            newMark = nextMark.type
        }
        prevNeighbors = MarkNeighbors.neighborsOf(type)
        newMark = type
        var start = index
        // Same scan leftwards using slots 0 and 1.
        while(newMark == prevNeighbors[0]
            || newMark == prevNeighbors[1]) {
            start--
            if(newMark != type)
                prevNeighbors = MarkNeighbors.neighborsOf(newMark)
            if(start < 0) {
                break
            }
            val nextMark =
                getPiece(schema[start]) ?: break
            newMark = nextMark.type
        }
        // Both bounds are exclusive; e.g. "xAAy" with linked A marks and unmapped x, y gives "AA"
        // for index 1. An unknown type stops both scans at once and gives an empty run.
        return run.append(schema.substring(minOf(start + 1, end), end))
    }

    open fun getRunAt(column: Int, rowIndex: Int) : java.lang.StringBuilder {
        return getMarkRun(toIndex(column, rowIndex))
    }

    open fun buildRow(rowNumber: Int, circleWork: Boolean) : StringBuilder {
        val correctedRowIndex = rowOf(rowNumber)
        return applyMirror(rowText(correctedRowIndex),
            correctedRowIndex - 1, circleWork)
    }

    // Converts a row number into a row index counted from the last row
    fun rowOf(rowNumber: Int): Int {
        return rowCount - (rowNumber - 1)
    }

    open fun needsSymbolSwap(rowIndex: Int, circleWork: Boolean): Boolean {
        // The swap applies when flipped and circleWork differ.
        return rowFactor == 1 && isEvenParity(rowIndex) && flipped != circleWork
    }

    fun rowFromEnd(rowNumber: Int): Int {
        return rowCount + 1 - rowNumber
    }

    open fun applyMirror(sb: StringBuilder, rowIndex: Int, circleWork: Boolean): StringBuilder {
        val originalLength = sb.length
        if(needsSymbolSwap(rowIndex, circleWork)) {
            // Swap happens before any reversal; unmapped characters are kept.
            for (i in 0 until originalLength) {
                val m = symbolMap[sb[i]]
                m?.let {
                    sb.setCharAt(i, m.mirroredSymbol)
                }
            }
        }
        if(shouldReverse(rowIndex, circleWork))
            sb.reverse()
        return sb
    }

    fun getPiece(symbol: Char): BoardPiece? {
        return symbolMap[symbol]
    }

    // Piece at the given cell, swapped for its mirrored piece where the row needs it
    fun getPieceAt(column: Int, rowIndex: Int, circleWork: Boolean): BoardPiece? {
        val symbol = symbolAt(column, rowIndex)
        // Line-break characters have no piece.
        var piece = if(symbol != '\r' && symbol != '\n') symbolMap[symbol] else null
        if(piece != null && needsSymbolSwap(rowIndex, circleWork)) {
            piece = symbolMap[piece.mirroredSymbol]
        }
        return piece
    }

    // Types a mark links with: [0] and [1] to the left, [2] and [3] to the right
    private object MarkNeighbors {
        fun neighborsOf(currentMark: String): Array<String> {
            // Unknown types get "err" slots, so they link with nothing.
            return when (currentMark) {
                "front1" -> arrayOf("front1", "back2", "front1", "front1")
                "front2" -> arrayOf("front2", "front2", "front2", "back1")
                "back2" -> arrayOf("back2", "back2", "back2", "front1")
                "back1" -> arrayOf("back1", "front2", "back1", "back1")
                else -> arrayOf("err", "err", "err", "err")
            }
        }

    }
}
