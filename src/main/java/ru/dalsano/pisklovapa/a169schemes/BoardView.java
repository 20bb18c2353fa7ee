/*
 * Renders a grid board of piece bitmaps onto a supplied Canvas and turns the current row of
 * symbols into readable text. The constructor loads phrases for one language from the
 * application's SQLite database, fits the cell size to the canvas minus fixed margins and draws.
 * Zooming, scrolling and row selection then change shared window fields (cellSize,
 * offsetX/offsetY, visibleRight/visibleBottom, clipRect) and repaint either the whole board
 * (drawBoard) or single rows (drawPieces). The current row is repainted through a bluish colour
 * filter and its selected segment is framed. selectRow rebuilds a MoveLayout by walking the row's
 * symbols from the end: plain runs go to buildSegment and multi-run moves go to buildMove, and
 * describeAt reuses the same builders for a tapped cell.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;

/**
 * Cells start 50 pixels right of originX and 50 below originY; 60 pixels on the right and 64 at
 * the bottom hold labels and arrows, which is why 50, 60 and 64 recur in every size and position
 * formula.
 */
class BoardView {
    /**
     * Index last given to selectIndex; a negative value stores no frame, and drawCurrent replays
     * it after each repaint.
     */
    private int selected;
    private final Canvas canvas;
    /**
     * Pixel size of the grid area, either the whole drawable size or the board's size when that is
     * smaller.
     */
    private int areaHeight;
    private int areaWidth;
    /**
     * Exclusive end row and column of the visible window; with offsetY/offsetX they bound every
     * draw loop.
     */
    private int visibleBottom;
    private int visibleRight;
    /**
     * Index of the current row as given to selectRow; board.rowOf turns it into a 1-based row, and
     * stepForward/stepBack wrap it between 1 and getRowCount().
     */
    private int currentIndex;
    public int cellSize;
    private final int variant;
    private final int labelColor = Color.argb(255, 47, 47, 95);
    private final int backgroundColor = Color.argb(255, 255, 250, 240);
    private final int dimColor = Color.argb(255, 194, 194, 212);
    private final int altColor = Color.argb(255, 180, 150, 50);
    private final int highlightColor= Color.argb(255, 180, 150, 50);
    /**
     * Grows by getRowFactor() per step forward and shrinks per step back; stepBack does nothing
     * once it is 0.
     */
    private int stepCount;
    boolean bookmarked;
    private final int markColor = Color.argb(255,250,122,0);
    /**
     * Scales red and green to 80% and keeps blue and alpha, giving the bluish tint drawPieces puts
     * on the current row.
     */
    private final static float[] dimMatrix = {
            0.8f, 0, 0, 0, 0, //red
            0, 0.8f, 0, 0, 0, //green
            0, 0, 1f, 0, 0, //blue
            0, 0, 0, 1f, 0 //alpha
    };
    private int fitCellWidth;
    private int fitCellHeight;
    private int visibleCols;
    private int visibleRows;
    /**
     * Lower bound for zooming; fitToView lowers it when the whole board needs cells under 27
     * pixels.
     */
    private int minCellSize=27;
    private int offsetX=0;
    private int offsetY=0;
    private int arrowSize=10;
    /**
     * originX stays 0; originY is recomputed so the grid is centred vertically.
     */
    private int originX;
    private int originY;
    private final String language;
    private final int viewWidth;
    private final int viewHeight;
    private final Paint linePaint;
    private final ColorMatrix colorMatrix;
    private ColorFilter colorFilter;
    private final Paint highlightPaint;
    private HashMap<String, String> phrases;
    /**
     * Set when the board is not shown as one whole fit (small fitted cells, scroll or zoom
     * offsets); this class sets it back to false only in the constructor.
     */
    boolean needsRefit;
    /**
     * Pixel bounds of the visible cells; updateClip overwrites it in place, drawHighlight clips to
     * it and zoom keeps the focus point inside it.
     */
    private Rect clipRect;
    /**
     * Mode flag passed to the board for piece lookup, row reversal and symbol mirroring; switching
     * it rebuilds the layout.
     */
    private boolean circleWork=false;
    private final String name;
    private MoveLayout layout;
    private Application169s app;
    public GameBoard board;

    BoardView(Context cntx, String language, int variant, String name, GameBoard board, Canvas canvas){
        this.variant=variant;
        this.name=name;
        this.language=language;
        this.board=board;
        this.app=(Application169s)cntx.getApplicationContext();
        loadPhrases(app.getDatabase());
        originX=0;
        originY=0;
        this.canvas=canvas;
        this.linePaint=new Paint(Paint.STRIKE_THRU_TEXT_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        this.highlightPaint=new Paint(Paint.STRIKE_THRU_TEXT_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(highlightColor);
        this.colorMatrix =new ColorMatrix(dimMatrix);
        this.colorFilter=new ColorMatrixColorFilter(colorMatrix);
        // Drawable size once the margins are removed: 50 left plus 60 right, 50 top plus 64
        // bottom.
        viewWidth = canvas.getWidth() - 50 - 60;
        viewHeight = canvas.getHeight() - 50 - 64;
        needsRefit=false;
        // Placeholder; fitToView replaces its bounds through updateClip on the next line.
        clipRect =new Rect(0,0,1,1);
        // fitToView never returns less than 27, so this catches fitted cells of 27 to 35 pixels as
        // well as boards that needed the 27-pixel floor.
        if(this.fitToView()<=35){
            needsRefit=true;
        }

        // Centres the grid vertically in the height left after the margins.
        originY=(canvas.getHeight()-areaHeight-50-64)/2;

        // resetView moves the window to the right-most columns and the top row before the first
        // draw.
        if(board.getColumnCount()>visibleRight||board.getRowCount()>visibleRight){
            resetView();
        }
        drawBoard(offsetX,offsetY,visibleRight,visibleBottom);
    }
    /**
     * Frames the cells of segment on the current row with a markColor rectangle. Segment columns
     * run from position-length+1 to position and are mirrored through getColumnCount() on a
     * reversed row: with 10 columns, position 3 and length 2, a normal row frames columns 2..3 and
     * a reversed row 6..7. Every edge is pulled in by lineW/4, half of the lineW/2 stroke, so the
     * stroke's outer edge lies on the cell border.
     */
    private void drawHighlight(NotationSegment segment) {
        int right= segment.position +1;
        int left= right- segment.length;
        int i=originX+50;
        int j=originY+50;
        int base=i;
        int lineW=strokeWidth();
        int row= board.rowOf(currentIndex)-1;
        // At least 4, so the halved stroke is at least 2 pixels wide.
        if(lineW<4) lineW=4;
        if(board.shouldReverse(row, circleWork)){
            left= board.getColumnCount() -left;
            right= board.getColumnCount() -right;
            left=(left-offsetX)*cellSize+base-lineW/4;
            right=base+(right-offsetX)*cellSize+lineW/4;
        }else {
            int start=base+(right-offsetX)*cellSize-lineW/4;
            right=base+(left-offsetX)*cellSize+lineW/4;
            left=start;
        }
        int top=j+(row-offsetY)*cellSize+lineW/4;
        int bottom=j+(row+1-offsetY)*cellSize-lineW/4;

        Rect rect=new Rect();
        // The variable named right holds the smaller x here, so the arguments are in
        // Rect.set(left, top, right, bottom) order.
        rect.set(right, top, left, bottom);


        linePaint.setColor(markColor);
        linePaint.setStrokeWidth(lineW/2);

        // A frame wholly outside the grid area (scrolled out) is not drawn.
        if(!Rect.intersects(rect, clipRect)) return;
        // Save and restore limit the clip to this rectangle only, leaving later drawing unclipped.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawRect(rect, linePaint);
        canvas.restore();
    }
    /**
     * Fills phrases from the PHRASES table, using the PHRASE_ column named by the language;
     * buildMove calls replace on several of these values, so those keys must be present.
     */
    private void loadPhrases(SQLiteDatabase db)  {
        phrases = new HashMap<String, String>();
        // The language string becomes part of the column name in the query text.
        Cursor cur = db.rawQuery("SELECT KEY, PHRASE_"+language+" FROM PHRASES", null);
        if (cur.moveToFirst()) {
            do {
                String key = cur.getString(0);
                String ph = cur.getString(1);
                phrases.put(key, ph);
            } while (cur.moveToNext());
        }
        if (!cur.isClosed()) {
            cur.close();
        }
    }

    /**
     * Scrolls just far enough to show the row: it compares the shift that puts the row at the top
     * with the shift that puts it at the bottom and takes the smaller. With offsetY 10 and
     * visibleBottom 20, row 25 gives 14 or 5 cells and scrolls down 5; row 3 gives -8 or -17 and
     * scrolls up 8. Both shifts are whole cells, so scrollBy's rounding is exact.
     */
    private void scrollToRow(int row2){
        float firstPart=((board.rowOf(row2)-offsetY-1)*cellSize);
        float secondPart=(((board.rowOf(row2)-visibleBottom)*cellSize));
        float diff=(Math.abs(firstPart)<Math.abs(secondPart)?firstPart:secondPart);
        scrollBy(0,diff);
    }
    /**
     * Repaints the whole canvas: background, labels, the visible cells, selection edges and edge
     * arrows, then the current row through drawCurrent. Cell y positions are measured from the i
     * parameter, so i must be the first visible row.
     */
    private void drawBoard(int offsetX, int i, int visibleRight, int visibleBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth());
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        BoardPiece tmpPiece;
        Rect dest = new Rect(0,0,cellSize,cellSize);
        int screenX=originX+50;
        int screenY=originY+50;
        // Labels are drawn after the background fill and before the cells.
        drawLabels(originX,originY,offsetX,i,visibleRight,visibleBottom);
        float top =0;
        float left=0;
        float right=0;
        float bottom=0;
        linePaint.setStrokeWidth(strokeWidth());
        highlightPaint.setStrokeWidth(linePaint.getStrokeWidth());
        // Window-edge lines are drawn in the background colour, opening a gap between the cells
        // and the arrows.
        linePaint.setColor(backgroundColor);
        paint.setStrokeWidth(2);
        paint.setColor(markColor);
        paint.setAntiAlias(true);
        for (int y=i; y< visibleBottom;y++){
            for (int x=offsetX; x< visibleRight;x++){
                tmpPiece= board.getPieceAt(x, y, circleWork);
                if(tmpPiece !=null){
                    left =screenX+(x-offsetX)*cellSize;
                    top=screenY+(y-i)*cellSize;
                    right=left+cellSize;
                    bottom= top +cellSize;
                    dest.set((int) left, (int) top, (int) right, (int) bottom);
                    canvas.drawBitmap(tmpPiece.bitmap, null, dest, paint);
                    // When rows continue below the window, the last visible row gets a down arrow
                    // in the cell-sized box under it; cellSize/100 is integer division, 0 below
                    // 100 pixels and 1 at the 100-pixel maximum.
                    if(visibleBottom!= board.getRowCount() && y+1==visibleBottom){
                        canvas.drawLine(left, bottom, right, bottom, linePaint);
                        drawArrowHead(paint,(float)(left),(float)(bottom-cellSize/100), 2);
                    }
                    // When rows are hidden above (i is not 0), the first visible row gets an up
                    // arrow in the box above it.
                    if(i!=0&&y==i){
                        canvas.drawLine(left, top, right, top, linePaint);
                        drawArrowHead(paint,(float)(left),(float)(top-cellSize+cellSize/100), 1);
                    }
                    // The selection covers columns getSelectionLeft() to getSelectionRight()-1 and
                    // rows getSelectionTop() to getSelectionBottom()-1, so its bottom and right
                    // edges are drawn as the top or left line of the first cell past it.
                    if(y== board.getSelectionTop() &&x>= board.getSelectionLeft()&&x<= board.getSelectionRight()-1){
                        canvas.drawLine(left, top, right, top, highlightPaint);
                    }
                    if(y== board.getSelectionBottom() &&x>= board.getSelectionLeft()&&x<= board.getSelectionRight()-1){
                        canvas.drawLine(left, top, right, top, highlightPaint);
                    }
                    if(x== board.getSelectionLeft() &&y>= board.getSelectionTop()&&y<= board.getSelectionBottom()-1){
                        canvas.drawLine(left, top, left, bottom, highlightPaint);
                    }
                    if(x== board.getSelectionRight() &&y>= board.getSelectionTop()&&y<= board.getSelectionBottom()-1){
                        canvas.drawLine(left, top , left, bottom, highlightPaint);
                    }
                    // When that cell past the selection is outside the window, the bottom line of
                    // the last visible selected row is drawn instead; the next check does the same
                    // for the right edge.
                    if(y== board.getSelectionBottom()-1 &&x>= board.getSelectionLeft()&&x<= board.getSelectionRight()-1&&y==visibleBottom-1){
                        canvas.drawLine(left, bottom, right, bottom, highlightPaint);
                    }
                    if(x== board.getSelectionRight()-1 &&y>= board.getSelectionTop()&&y<= board.getSelectionBottom()-1&&x==visibleRight-1){
                        canvas.drawLine(right, top , right, bottom, highlightPaint);
                    }
                }
            }
            // Per-row arrows reuse the coordinates of the last cell drawn in the row, placing them
            // at the window's right edge; an offsetX above 0 puts a left arrow beside the first
            // column.
            if(visibleRight!= board.getColumnCount()) {
                canvas.drawLine(right, top, right, bottom, linePaint);
                drawArrowHead(paint,(float)(right-cellSize/100),top, 4);
            }
            if(offsetX!=0){
                canvas.drawLine(screenX, top, screenX, bottom, linePaint);
                drawArrowHead(paint,screenX-cellSize+cellSize/100,top, 3);
            }
        }
        paint.setAntiAlias(false);
        // The full repaint has covered the tint and frame of the current row, so drawCurrent
        // restores them last.
        drawCurrent();

    }
    /**
     * Redraws rows i to visibleBottom-1 from the board's raw symbols, through the dimming filter
     * when selected is true. Positions come from the offsetX/offsetY fields, not the parameters,
     * so one row (i = row-1, visibleBottom = row) lands in its normal place; selectRow and
     * drawCurrent rely on this. It neither clears the background nor draws labels.
     */
    private void drawPieces(int offsetX, int i, int visibleRight, int visibleBottom, boolean selected) {
        Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint selfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selfPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Rect dest = new Rect(0,0,cellSize,cellSize);


        BoardPiece tmpPiece;
        float top =0;
        float left=0;
        float right=0;
        float bottom=0;
        linePaint.setColor(backgroundColor);
        linePaint.setStrokeWidth(strokeWidth());
        int screenX=originX+50;
        int screenY=originY+50;
        filledPaint.setStrokeWidth(2);
        filledPaint.setColor(markColor);
        char chr;
        if(selected)
            selfPaint.setColorFilter(colorFilter);
        for (int y=i; y< visibleBottom;y++){
            boolean mirrorRow= board.needsSymbolSwap(y, circleWork);
            for (int x=offsetX; x< visibleRight;x++){
                chr= board.symbolAt(x, y);
                // Line-break characters in the row text take no cell and are skipped.
                if(chr!='\r'&chr!='\n'){
                    tmpPiece=board.getPiece(chr);
                    // Service pieces are never painted.
                    if(tmpPiece !=null&& !tmpPiece.type.equals("service")) {
                        // On a row that needs a symbol swap the mirrored piece is drawn; that
                        // lookup can give null, so the bitmap is guarded while edge and selection
                        // lines are still drawn.
                        if (mirrorRow) {
                            chr = tmpPiece.mirroredSymbol;
                            tmpPiece = board.getPiece(chr);
                        }
                        left = screenX + (x - this.offsetX) * cellSize;
                        top = screenY + (y - this.offsetY) * cellSize;
                        right = screenX + ((x - this.offsetX) + 1) * cellSize;
                        bottom = screenY + ((y - this.offsetY) + 1) * cellSize;
                        if (tmpPiece != null) {
                            dest.set((int) left, (int) top, (int) right, (int) bottom);
                            canvas.drawBitmap(tmpPiece.bitmap, null, dest, selfPaint);
                        }
                        // Edge checks use the window fields because the parameters may cover a
                        // single row.
                        if (this.visibleBottom != board.getRowCount() && y + 1 == this.visibleBottom) {

                            canvas.drawLine(left, bottom, right, bottom, linePaint);
                            drawArrowHead(filledPaint, (float) (left), (float) (bottom - cellSize / 100), 2);
                        }
                        if (this.offsetY != 0 && y == this.offsetY) {
                            canvas.drawLine(left, top, right, top, linePaint);
                            drawArrowHead(filledPaint, (float) (left), (float) (top - cellSize + cellSize / 100), 1);
                        }
                        if (y == board.getSelectionTop() && x >= board.getSelectionLeft() && x <= board.getSelectionRight() - 1) {
                            canvas.drawLine(left, top, right, top, highlightPaint);
                        }
                        if (y == board.getSelectionBottom() && x >= board.getSelectionLeft() && x <= board.getSelectionRight() - 1) {
                            canvas.drawLine(left, top, right, top, highlightPaint);
                        }
                        if (x == board.getSelectionLeft() && y >= board.getSelectionTop() && y <= board.getSelectionBottom() - 1) {
                            canvas.drawLine(left, top, left, bottom, highlightPaint);
                        }
                        if (x == board.getSelectionRight() && y >= board.getSelectionTop() && y <= board.getSelectionBottom() - 1) {
                            canvas.drawLine(left, top, left, bottom, highlightPaint);
                        }
                        // Here the fallback bottom and right selection lines are drawn only at the
                        // board's last row or column, not at the window's edge as in drawBoard.
                        if (y == board.getSelectionBottom() - 1 && x >= board.getSelectionLeft() && x <= board.getSelectionRight() - 1 & y == board.getRowCount() - 1) {
                            canvas.drawLine(left, bottom, right, bottom, highlightPaint);
                        }
                        if (x == board.getSelectionRight() - 1 && y >= board.getSelectionTop() && y <= board.getSelectionBottom() - 1 & x == board.getColumnCount() - 1) {
                            canvas.drawLine(right, top, right, bottom, highlightPaint);
                        }
                    }
                }
            }
            if(this.visibleRight!= board.getColumnCount()) {
                canvas.drawLine(right, top, right, bottom, linePaint);
                drawArrowHead(filledPaint,(float)(right-cellSize/100),top, 4);
            }
            if(this.offsetX!=0){
                canvas.drawLine(screenX, top, screenX, bottom, linePaint);
                drawArrowHead(filledPaint,screenX-cellSize+cellSize/100,top, 3);
            }

        }
    }

    /**
     * Numbers columns from the right and rows from the bottom: on a 20-column board with offsetX
     * 10, the right-most cell is labelled 1 and the left-most 10.
     */
    private void drawLabels(int originX,int originY,int offsetX,int offsetY,int visibleRight,int visibleBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(labelColor);
        paint.setTextSize(cellSize / 2);
        // xidx serves as a y value: the baseline of the column numbers, half a cell below the
        // grid, or a whole cell when a down-arrow row is shown.
        int xidx=visibleRows*cellSize+50+cellSize/2+originY;
        if(visibleBottom!= board.getRowCount())xidx+=cellSize/2;
        int yidx=cellSize/3+50+originX;
        int yidx2=cellSize*3/4+50+originY;
        // x of the row numbers, right of the grid and half a cell further out when right arrows
        // are drawn.
        int xidx2=visibleCols*cellSize+50+cellSize/8+originX+4;
        if(visibleRight!= board.getColumnCount()) xidx2+=cellSize/2;
        int pos2=1;
        int pos=1;
        for (int q=visibleRight;q>offsetX;q--){
            canvas.drawText(String.valueOf(board.getColumnCount()-q+1),yidx+(visibleCols-pos)*cellSize,xidx,paint);
            pos++;
        }
        for (int q=visibleBottom;q>offsetY;q--){
            int cellid=board.getRowCount()-q+1;
            int label;
            // With a row factor of 2 the labels are odd (1, 3, 5 for cells 1, 2, 3); otherwise the
            // cell number is shown, with even numbers in altColor.
            if(board.getRowFactor()==2){
                label=cellid*2-1;
            }else {
                label=cellid;
                if(cellid%2==0) paint.setColor(altColor);
                else paint.setColor(labelColor);
            }
            canvas.drawText(String.valueOf(label), xidx2, yidx2+(visibleRows-pos2)*cellSize, paint);
            pos2++;
        }
    }

    int getRowFactor(){return board.getRowFactor();}
    boolean isRowReversed(int row){return board.shouldReverse(row, circleWork);}

    /**
     * Advances to the next index, wrapping from getRowCount() to 1, and selects the row's starting
     * end: column 0 on a reversed row, the last column otherwise.
     */
    void stepForward(){
        int i;
        int cur=currentIndex;
        if(cur==board.getRowCount()) i=1;
        else i=cur+1;
        stepCount+=board.getRowFactor();
        selectRow(i);
        int x=0;
        if (!board.shouldReverse(board.rowOf(i)-1, circleWork))x= board.getColumnCount()-1;
        selectIndex(x);
    }
    /**
     * Mirrors stepForward, wrapping from 1 to getRowCount().
     */
    void stepBack(){
        if(stepCount>0){
            int cur=currentIndex;
            int idx;
            if(cur==1) idx=board.getRowCount();
            else idx=cur-1;
            stepCount-=board.getRowFactor();
            selectRow(idx);
            int x=0;
            if (!board.shouldReverse(board.rowOf(idx)-1, circleWork))x= board.getColumnCount()-1;
            selectIndex(x);
        }
    }
    /**
     * Re-tints the current row and redraws its frame when the 1-based row lies in the window
     * (offsetY < row <= visibleBottom). selectIndex calls layout.select, so a layout must exist
     * when selected is 0 or more.
     */
    void drawCurrent(){
        int baseRow= board.rowOf(currentIndex);
        if(baseRow>this.offsetY &&baseRow<=this.visibleBottom )  {
            drawPieces(this.offsetX,baseRow-1,this.visibleRight,baseRow,true);
            selectIndex(selected);
        }
    }
    int getSelected(){return selected;}
    public int getMarkColor(){return markColor;}
    boolean isCircleWork(){return circleWork;}
    int getCurrent(){return currentIndex;}
    void toggleBookmarked(){bookmarked=!bookmarked;}
    void toggleCircleWork(){

        circleWork=!circleWork;
        // drawBoard already runs drawCurrent with the old mode's layout; the layout is rebuilt and
        // drawCurrent runs again so the frame follows the new mode.
        drawBoard(this.offsetX,this.offsetY,this.visibleRight,this.visibleBottom);
        layout=buildLayout(currentIndex);
        this.drawCurrent();
    }
    void setCircleWork(boolean circleWork){this.circleWork=circleWork;
        drawBoard(this.offsetX,this.offsetY,this.visibleRight,this.visibleBottom);
        layout=buildLayout(currentIndex);
        this.drawCurrent();
    }
    /**
     * Scrolls the row into view when needed (a full repaint), tints it, repaints the previous row
     * untinted when visible and different, then stores idx and rebuilds the layout. No frame is
     * drawn; callers follow with selectIndex.
     */
    void selectRow(int idx){
        int prevRow= board.rowOf(currentIndex);
        int row= board.rowOf(idx);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if(row<=this.offsetY||row>this.visibleBottom) {
            scrollToRow(idx);
        }

        drawPieces(this.offsetX,row-1,this.visibleRight,row,true);
        if(prevRow>this.offsetY&&prevRow<=this.visibleBottom ){
            int color=backgroundColor;
            if((!(prevRow==this.offsetY&&this.offsetY!=0)&&!(prevRow==this.visibleBottom&&this.visibleBottom!= board.getRowCount())))  {
                color=dimColor;
            }
            paint.setColor(color);
            // Repainting the same row untinted would wipe the tint just applied.
            if (idx!=currentIndex){
                drawPieces(this.offsetX,prevRow-1,this.visibleRight,prevRow,false);

            }
        }

        currentIndex=idx;
        // Rebuilt after drawing, as drawPieces does not read the layout.
        layout=buildLayout(idx);
    }
    /**
     * Switches between mirrored and restored forms only when the requested state differs,
     * refitting and resetting the view each time. Restoring maps index n to n/2 rounded up (5 to
     * 3, 4 to 2) and turns circle mode on; mirroring maps n to 2n-1 (3 to 5) after turning it off.
     */
    void switchMode(boolean autoGenerate){
        int counter= getCurrent();
        if(board.getMirrored()!=autoGenerate){
            if(board.getMirrored()){
                board.restore();
                this.fitToView();
                resetView();
                int rest=counter%2;
                int idx=counter/2;
                selectRow(rest!=0 ? idx+1:idx );
                setCircleWork(true);
            }else {
                board.mirror();
                this.fitToView();
                resetView();
                setCircleWork(false);
                selectRow(counter*2-1);
            }
        }

    }
    /**
     * Changes cellSize by one pixel per call in the direction of zoomX, within minCellSize..100,
     * keeping the cell under the focus point roughly still.
     */
    int zoom(float zoomX, float focusX, float focusY) {
        int oldCellSize=cellSize;
        if(zoomX>1) cellSize+=1;
        else if(zoomX<1) cellSize-=1;
        // Taken before clamping; a change the clamp undoes leaves cellSize equal to the old size,
        // and the rest is skipped.
        float diff=cellSize/(float)oldCellSize;
        if(cellSize>100) cellSize=100;
        else if(cellSize<minCellSize)cellSize=minCellSize;

        if(cellSize!=oldCellSize) {
            // A focus point outside the clip area is moved one cell inside it.
            if(focusX>clipRect.right)focusX=clipRect.right-cellSize;
            if(focusY>clipRect.bottom)focusY=clipRect.bottom-cellSize;
            if(focusX<clipRect.left)focusX=clipRect.left+cellSize;
            if(focusY<clipRect.top)focusY=clipRect.top+cellSize;
            // toCol uses the new size with the old offset. Example: 40 to 41 pixels (diff 1.025),
            // focus column 30, offsetX 10 gives 30 - 20/1.025 = 10.49, truncated to 10.
            offsetX=(int)(toCol(focusX)-(toCol(focusX)-offsetX)/diff);
            offsetY=(int)(toRow(focusY)-(toRow(focusY)-offsetY)/diff);
            if(offsetX<0) offsetX=0;
            if(offsetY<0) offsetY=0;
            // The window restarts from the whole drawable size and shrinks to the board when the
            // board fits, which also resets that axis's offset to 0.
            areaWidth = canvas.getWidth()-50-60;
            areaHeight = canvas.getHeight()-50-64;
            if(cellSize * board.getColumnCount()<areaWidth){
                areaWidth=cellSize * board.getColumnCount();
                offsetX=0;
            }
            if(cellSize * board.getRowCount()<areaHeight){
                areaHeight=cellSize * board.getRowCount();
                offsetY=0;
            }
            visibleCols = areaWidth/cellSize;
            visibleRows = areaHeight/cellSize;
            visibleRight=offsetX+ visibleCols;
            visibleBottom=offsetY+ visibleRows;
            originY = (canvas.getHeight()-areaHeight-64-50) / 2;
            drawBoard(offsetX,offsetY,visibleRight,visibleBottom);
            boolean hasOffset=offsetX>0|offsetY>0;
            boolean pastFirstWindow=visibleRight>visibleCols|visibleBottom>visibleRows;
            if(hasOffset|pastFirstWindow) needsRefit=true;
            // The clip must match the new window so drawHighlight and the next zoom use current
            // bounds.
            updateClip(new Rect(originX+50,originY+50,cellSize*visibleCols+originX+50,cellSize*visibleRows+originY+50));
            return cellSize;
        }
        return cellSize;
    }
    int setZoom(int newSize) {
        int oldCellSize=cellSize;
        cellSize=newSize;
        // diff uses the requested size, taken before the clamp below.
        float diff=cellSize/(float)oldCellSize;
        if(cellSize>100) cellSize=100;
        else if(cellSize<minCellSize)cellSize=minCellSize;

        if(cellSize!=oldCellSize) {
            // toCol(0) and toRow(0) are 0, so this divides the offset by diff: offsetX 20 going
            // from 40 to 50 pixels (diff 1.25) becomes 16.
            offsetX=(int)(toCol(0)-(toCol(0)-offsetX)/diff);
            offsetY=(int)(toRow(0)-(toRow(0)-offsetY)/diff);
            if(offsetX<0) offsetX=0;
            if(offsetY<0) offsetY=0;
            areaWidth = canvas.getWidth()-50-60;
            areaHeight = canvas.getHeight()-50-64;
            if(cellSize * board.getColumnCount()<areaWidth){
                areaWidth=cellSize * board.getColumnCount();
                offsetX=0;
            }
            if(cellSize * board.getRowCount()<areaHeight){
                areaHeight=cellSize * board.getRowCount();
                offsetY=0;
            }
            visibleCols = areaWidth/cellSize;
            visibleRows = areaHeight/cellSize;
            visibleRight=offsetX+ visibleCols;
            visibleBottom=offsetY+ visibleRows;
            originY = (canvas.getHeight()-areaHeight-64-50) / 2;
            drawBoard(offsetX,offsetY,visibleRight,visibleBottom);
            boolean hasOffset=offsetX>0|offsetY>0;
            boolean pastFirstWindow=visibleRight>visibleCols|visibleBottom>visibleRows;
            if(hasOffset|pastFirstWindow) needsRefit=true;
            updateClip(new Rect(originX+50,originY+50,cellSize*visibleCols+originX+50,cellSize*visibleRows+originY+50));
            // After the repaint the current row is brought back into view, which repaints again if
            // it scrolls.
            scrollToRow(currentIndex);

            return cellSize;
        }
        return cellSize;
    }

    /**
     * Sizes cells so the whole board fits viewWidth by viewHeight, capped at 100. Below 27,
     * cellSize is held at 27, minCellSize drops to the fit size and only that axis is cropped to
     * the cells the view holds. Example: 600 by 900 view, 30 columns, 20 rows: fit sizes 20 and
     * 45, cellSize 27, minCellSize 20, 22 columns shown, all rows in 540 pixels. Offsets are
     * untouched; callers follow with resetView. Column and row counts must be non-zero.
     */
    int fitToView() {
        this.fitCellWidth=viewWidth/ board.getColumnCount();
        this.fitCellHeight=viewHeight/ board.getRowCount();
        cellSize=Math.min(fitCellWidth, fitCellHeight);
        if(cellSize >100) cellSize=100;
        else if(cellSize <27) {
            minCellSize = cellSize;
            cellSize=27;
            needsRefit=true;
        }
        if(fitCellWidth<27){
            areaWidth=viewWidth;
            visibleRight=viewWidth/cellSize;
        }else {
            visibleRight=board.getColumnCount();
            areaWidth=board.getColumnCount()*cellSize;
        }
        if(fitCellHeight<27){
            areaHeight=viewHeight;
            visibleBottom=viewHeight/cellSize;
        }else {
            visibleBottom=board.getRowCount();
            areaHeight=board.getRowCount()*cellSize;
        }
        visibleCols =visibleRight;
        visibleRows =visibleBottom;
        originY = (canvas.getHeight()-areaHeight-64-50)/2;
        updateClip(new Rect(originX+50,originY+50,cellSize*visibleCols+originX+50,cellSize*visibleRows+originY+50));
        return cellSize;
    }
    /**
     * Shows the right-most visibleCols columns and the top rows; needs visibleCols/visibleRows
     * from fitToView or a zoom.
     */
    public void resetView(){
        offsetX= board.getColumnCount() - visibleCols;
        offsetY=0;
        visibleRight= board.getColumnCount();
        visibleBottom= visibleRows;
    }
    void setStepCount(int a){stepCount=a;}
    /**
     * Moves the window by whole cells, rounding pixel deltas with Math.round (cellSize 40, scrollX
     * -100 gives -2 columns), keeps its size by pinning both ends inside the board, then repaints.
     */
    void scrollBy(float scrollX, float scrollY) {
        offsetX+=Math.round(scrollX/cellSize);
        visibleRight+=Math.round(scrollX/cellSize);
        if(offsetX<0){
            offsetX=0;
            visibleRight= visibleCols;
        }
        // Uses >= so that reaching the last column also re-derives offsetX from visibleCols.
        if(visibleRight>= board.getColumnCount()){
            visibleRight= board.getColumnCount();
            offsetX= board.getColumnCount() - visibleCols;
        }
        offsetY+=Math.round(scrollY/cellSize);
        visibleBottom+=Math.round(scrollY/cellSize);
        if(offsetY<0){
            offsetY=0;
            visibleBottom= visibleRows;
        }
        if(visibleBottom>= board.getRowCount()){
            visibleBottom= board.getRowCount();
            offsetY= board.getRowCount() - visibleRows;
        }
        originY = (canvas.getHeight()-areaHeight-50-64)/2;
        drawBoard(offsetX,offsetY,visibleRight,visibleBottom);
    }
    /**
     * Copies into the existing clipRect instead of replacing the object.
     */
    private void updateClip(Rect rect){
        clipRect.set(rect);
    }
    /**
     * Negative x only records that nothing is selected; 0 or more selects that index in the layout
     * and frames the chosen segment.
     */
    void selectIndex(int x){
        selected=x;
        if(x>=0){
            layout.select(this, x);
            drawHighlight(layout.getSelectedSegment());
        }
    }
    MoveLayout getLayout(){return layout;}
    public int getFitCellWidth() {
        return this.fitCellWidth;
    }
    public int getFitCellHeight() {
        return this.fitCellHeight;
    }
    /**
     * Returns the text for the cell under a screen point, or "err" when the point is outside
     * columns 1..visibleRight and rows 1..visibleBottom or the cell gives no segment.
     */
    StringBuilder describeAt(float x, float y) {
        int col=toCol(x);
        int row=toRow(y);
        StringBuilder builder;
        if(col<=visibleRight&&col>0&&row<=visibleBottom&&row>0){
            NotationSegment segment=entryAt(col,row);
            builder=segment!=null?segment.text:new StringBuilder("err");
        }else {
            builder=new StringBuilder("err");
        }
        return builder;
    }
    /** Columns and rows are counted from 1. */
    NotationSegment entryAt(int col, int row) {
        // entryAt takes 1-based positions; the board is indexed from 0.
        int x=col-1;
        int y=row-1;
        BoardPiece piece=board.getPieceAt(x, y, circleWork);
        /** @see #buildMove(StringBuilder, int, boolean)*/
        NotationSegment result=null;
        char chr=board.symbolAt(x, y);
        if(piece!=null){
            // Pieces that are not "normal" belong to a multi-cell move, so the whole sequence up
            // to this cell is described; a mark that links with nothing (an empty run) is one cell.
            if(!piece.type.equals("normal")&&board.getRunAt(x, y).length()>0){
                // The whole run is mirrored for its row and described from its last character with
                // the long phrases.
                StringBuilder fullSeq=board.applyMirror(board.getRunAt(x, y),y, circleWork);
                result=buildMove(fullSeq,fullSeq.length()-1,true);
            }
            else {
                StringBuilder builder=new StringBuilder(Character.toString(chr));
                builder=board.applyMirror(builder,y, circleWork);
                // buildSegment pulls pi back to the last index, so a one-character builder is read
                // at index 0, which equals pj and gives a single-cell long description.
                result=buildSegment(builder,1,0,true);
            }
        }
        return result;
    }

    public int getVariant() {return variant;}
    boolean isSwitched(){return board.getMirrored();}
    /**
     * Pixel height of the grid plus its top and bottom margins.
     */
    int getBottom() {return areaHeight + 50 + 64;}

    public String getName() {
        return this.name;
    }
    int getStepCount(){return stepCount;}
    /**
     * Turns a screen x into a 1-based column including offsetX, measured from the fixed 50-pixel
     * margin; 50 or less gives 0. Adding 0.5 before Math.round rounds up per cell: cellSize 40,
     * offsetX 0, x 60 gives round(0.75) = 1 and x 129 gives round(2.475) = 2.
     */
    int toCol(float x){
        return Math.round(x<=50?0:(x-50)/cellSize+0.5f+offsetX);
    }

    /**
     * Same conversion as toCol for rows.
     */
    int toRow(float y){
        return Math.round(y<=50?0:(y-50)/cellSize+0.5f+offsetY);
    }

    int getLineNumber(){
        return getRowFactor()==1?currentIndex:(currentIndex-1)*2+1;
    }

    public int getLabelColor(){return labelColor;}

    /** pos: 1 - arrow up, 2 - down, 3 - left, 4 - right. */
    private void drawArrowHead(Paint paint, float x0, float y0, int pos) {
        // The arrow fills a cellSize box at (x0, y0): the chevron sits arrowSize (a third of a
        // cell) in from the sides and the shaft runs from the tip to the far edge. With cellSize
        // 30 an up arrow has its tip at (x0+15, y0+10), wings at y0+20 from x0+10 to x0+20, and a
        // shaft down to y0+30.
        arrowSize=cellSize/3;
        float midpoint=x0+cellSize/2;
        float m=y0+arrowSize;
        float m2=x0+cellSize-arrowSize;
        float midpoint2=y0+cellSize/2;
        float m3=y0+cellSize-arrowSize;
        float m4=x0+arrowSize;
        switch (pos){
            case 1:
                canvas.drawLine(m4, m3, midpoint, m, paint);
                canvas.drawLine(midpoint, m, m2, m3, paint);
                canvas.drawLine(midpoint, m, midpoint, y0+cellSize, paint);
                break;
            case 2:

                canvas.drawLine(m4, m, midpoint, m3, paint);
                canvas.drawLine(midpoint, m3, m2, m, paint);
                canvas.drawLine(midpoint, m3, midpoint, y0, paint);
                break;
            case 3:
                canvas.drawLine(m2, m, m4, midpoint2, paint);
                canvas.drawLine(m4, midpoint2, m2, m3, paint);
                canvas.drawLine(m4, midpoint2,x0+cellSize, midpoint2, paint);
                break;
            case 4:
                canvas.drawLine(m4, m, m2, midpoint2, paint);
                canvas.drawLine(m2, midpoint2, m4, m3, paint);
                canvas.drawLine(x0, midpoint2, m2, midpoint2, paint);
                break;
        }
    }

    /**     @see #entryAt(int, int)
     *
     * @param RowBuffer
     * @param brackets
     * @return строка с полным выражением или краткое
     */
    private RowTextBuffer buildMove(StringBuilder RowBuffer, int pi, boolean brackets) {
        // Describes a move of two adjacent runs: the run of one piece type ending at pi and the
        // run just before it. The front or back template (by whether the type contains "front")
        // gets num set to the first run's length, then the earlier run's description follows, then
        // the end template with _help_ replaced by the first run's description. brackets picks the
        // long templates.
        RowTextBuffer rtb=new RowTextBuffer();
        int counter2;
        BoardPiece ns;
        String barIcon,inverseBaseIcon,frontSuffix;
        if(brackets) {
            barIcon=phrases.get("move_aran_front1_long");
            inverseBaseIcon=phrases.get("move_aran_back1_long");
            frontSuffix=phrases.get("aran_end_long");
        }else { barIcon=phrases.get("move_aran_front1") ;
            inverseBaseIcon=phrases.get("move_aran_back1") ;
            frontSuffix=phrases.get("aran_end");
        }
        int index;
        ns= board.getPiece(RowBuffer.charAt(pi));
        int span=countRun(RowBuffer, pi, ns);
        rtb.text.append(ns.type.contains("front")?barIcon.replace("num",String.valueOf(span)):inverseBaseIcon.replace("num",String.valueOf(span)));
        // Last character before the run; the run ending at pi must be preceded by another
        // character.
        index=pi-span;
        BoardPiece second= board.getPiece(RowBuffer.charAt(index));
        counter2=countRun(RowBuffer, index, second);
        rtb.text.append(describeRun(RowBuffer, index, counter2, second));
        rtb.text.append(frontSuffix.replace("_help_", describeRun(RowBuffer, pi, span, ns)));
        rtb.position=pi;
        // rtb.length is set inside the expression: runs of 3 and 2 ending at pi 9 give length 5
        // and symbol characters 5..9.
        rtb.symbol =RowBuffer.substring(pi+1-(rtb.length=span+counter2),pi+1);
    return rtb;
    }

    /**
     * @see #buildMove(StringBuilder, int, boolean)
     * @param RowBuffer
     * @param span
     * @param ns
     * @return сколько символов того же типа идёт назад, начиная с span, включительно
     */
    private int countRun(StringBuilder RowBuffer, int span, BoardPiece ns) {
        // Index 0 counts as a one-character run. Example: "ABFFF" with span 4 stops at index 1 (B)
        // and returns 3; a run reaching index 0 counts index 0 too, and a line break also ends it.
        if(span==0) return 1;
        char chr;
        int index=span;
        String itemType=ns.type;
        while (index>0&&ns.type.equals(itemType)) {
            index--;
            chr = RowBuffer.charAt(index);
            if(chr=='\r'||chr=='\n') break;
            ns = board.getPiece(chr);
        }
        int tres=index==0&&ns.type.equals(itemType)?span-index+1:span - index ;
        return tres;
    }
    /**
     * Counts the characters ending at i that share ns's pattern, at most means of them; it returns
     * 1 when i is 0, means is 1 or the character before i differs. With i 5, means 3 and
     * characters 3..5 matching, index steps 5 to 2 and 3 is returned; if characters 1..5 match,
     * the cap still stops at 3.
     */
    private int runStep(StringBuilder RowBuffer, int i, int means, BoardPiece ns) {
        int counter=1;
        if(i==0|means==1) return counter;
        String ref=ns.pattern;
        char c=RowBuffer.charAt(i-1);
        NotationSymbol symbol= board.getPiece(c);
        if(!symbol.pattern.equals(ref))
            return counter;
        int ultimate =i- means;
        int index=i;
        while (index>ultimate &&symbol.pattern.equals(ref)&&--index>=0) {
            symbol = board.getPiece(RowBuffer.charAt(index));
        }
        return i-index;
    }


    /**
     * Lists counter characters ending at span as pattern texts, going back and grouping neighbours
     * with the same pattern through runStep, with num set to each group's size, in the form " A2,
     * B1". A single character gives one entry with num set to 1.
     */
    private StringBuilder describeRun(StringBuilder RowBuffer, int span, int counter, BoardPiece ns) {
        int ultimate=span-counter;
        // Stops the walk at the start of the buffer.
        if(ultimate<0) ultimate=0;
        char chr;
        StringBuilder intermediate=new StringBuilder();
        if (counter==1) {
            chr= RowBuffer.charAt(span);
            NotationSymbol symbol = board.getPiece(chr);
            if(!intermediate.toString().equals("")) intermediate.append(",");
            intermediate.append(" ");
            intermediate.append(symbol.pattern.replace("num", "1"));
        }
        else while (span>ultimate) {
            int pos=runStep(RowBuffer,span,counter,ns);
            span=span-pos;
            if(span<0) span=0;
            counter=counter-pos;
            // Each entry begins with a space, and every entry after the first is preceded by a
            // comma.
            if(!intermediate.toString().equals("")) intermediate.append(",");
            intermediate.append(" ");
            intermediate.append(ns.pattern.replace("num", String.valueOf(pos)));
            chr= RowBuffer.charAt(span);
            ns = board.getPiece(chr);
        }

        return intermediate;
    }
    /**
     * Rebuilds the current row's layout from its text, read from the last index down to 0. Without
     * a selection (getSelectionLeft() below 0) that is one pass; otherwise the row is cut at the
     * selection's column edges, mirrored on reversed rows, and a " * " marker segment goes in at
     * each cut, so runs built by buildSegment stop at the cuts.
     */
    private MoveLayout buildLayout(int idx){
        StringBuilder seq=board.buildRow(idx, circleWork);
        MoveLayout layout=new MoveLayout(idx);
        NotationSegment tmp;
        MoveLayout rowLayout;
        if(board.getSelectionLeft()<0) rowLayout=appendSymbols(layout, seq, board.getColumnCount()-1, 0);
        else {
            if(board.shouldReverse(board.rowOf(idx)-1, circleWork)){
                // Example with 10 columns and selection 2..5: parts 9..8, 7..5 and 4..0, with
                // markers at 8 and 5.
                rowLayout=appendSymbols(layout, seq, board.getColumnCount()-1, board.getColumnCount()-board.getSelectionLeft());
                tmp=new NotationSegment("ж",board.getColumnCount()-board.getSelectionLeft(),0," * ");
                rowLayout.add(tmp);
                rowLayout=appendSymbols(rowLayout, seq, board.getColumnCount()-board.getSelectionLeft()-1, board.getColumnCount()-board.getSelectionRight());
                tmp=new NotationSegment("ж",board.getColumnCount()-board.getSelectionRight(),0," * ");
                rowLayout.add(tmp);
                rowLayout=appendSymbols(rowLayout, seq, board.getColumnCount()-board.getSelectionRight()-1, 0);
            }else {
                rowLayout=appendSymbols(layout, seq, board.getColumnCount()-1, board.getSelectionRight());
                tmp=new NotationSegment("ж",board.getSelectionRight(),0," * ");
                rowLayout.add(tmp);
                // Each later part starts right after what getLength() reports the layout already
                // holds.
                rowLayout=appendSymbols(rowLayout, seq, board.getColumnCount()-rowLayout.getLength()-1, board.getSelectionLeft());
                tmp=new NotationSegment("ж",board.getSelectionLeft(),0," * ");
                rowLayout.add(tmp);
                rowLayout=appendSymbols(rowLayout, seq, board.getColumnCount()-rowLayout.getLength()-1, 0);
            }
        }
        return rowLayout;
    }

    /**
     * An eighth of a cell, at least 2 pixels: 27 gives 3, 15 gives 2.
     */
    private int strokeWidth() {
        int ratio=cellSize/8;
        return ratio<2? 2: ratio;
    }

    /**
     * @see #buildLayout(int)
     * @param seq
     * @param pi
     * @param pj
     */
    private MoveLayout appendSymbols(MoveLayout layout, StringBuilder seq, int pi, int pj) {
        // Walks seq from pi down to pj, adding one segment per step: a run of one symbol for
        // normal and service pieces, a two-run move for other types, then jumping back by the
        // segment's length. buildSegment stops at pj, while buildMove is not bounded by it.
        char chr;
        NotationSegment seg;
        BoardPiece ns;
        int i=pi;
        int j=pj;
        // a missing piece repeats the previous step; one at the start is stepped over alone
        int step=1;
        while (i>=j) {
            chr= seq.charAt(i);
            ns= board.getPiece(chr);
            if(ns!=null){
                if((ns.type.equals("normal")|(ns.type.equals("service")))){
                    seg=buildSegment(seq,i,j,false);
                    layout.add(seg);
                    step=seg.length;
                }else {
                    seg=buildMove(seq, i, false);
                    layout.add(seg);
                    step=seg.length;
                }
            }
            i-=step;
        }
        return layout;
    }

    /**
     * @param RowBuffer
     * @param pi
     * @return одинарные и обычные символы
     * @see #buildLayout(int)
     */
    private NotationSegment buildSegment(StringBuilder RowBuffer, int pi, int pj, boolean select){
        // Describes the run of identical characters ending at pi, not going below pj. It is one
        // cell when pi equals pj or the previous character differs, with num set to 1, or to a
        // space for pieces with a group pattern. Otherwise the run is counted: "abbb" with pi 3
        // and pj 0 stops at 'a' and gives length 3. select picks the long description over the
        // short pattern.
        NotationSegment segment=new NotationSegment();
        int counter2;
        // Clamps pi to the last index of the buffer.
        if(pi>RowBuffer.length()-1) pi=RowBuffer.length()-1;
        char chr=RowBuffer.charAt(pi);
        segment.symbol=Character.toString(chr);
        BoardPiece ns = board.getPiece(chr);
        // Only row-factor-2 boards with a wsRec append it, as ". wsRec.", to the long description.
        String score = board.getRowFactor() == 2 && ns.wsRec != null ? ". "+ns.wsRec+"." : "";
        String name;
        if (select)
            name=ns.description+score;
        else name=ns.pattern;
        segment.position=pi;
        if(pi==pj) {
            segment.length=1;
            if(!ns.groupPattern.equals(""))segment.text.append(name.replace("num", " "));
            else segment.text.append(name.replace("num", "1"));
            return segment;
        }
        int ss = pi - 1;
        char prev = RowBuffer.charAt(ss);
        if(prev!= chr) {
            segment.length=1;
            if(!ns.groupPattern.equals(""))segment.text.append(name.replace("num", " "));
            else segment.text.append(name.replace("num", "1"));
            return segment;
        }
        while (ss>pj&&prev== chr){
            ss--;
            prev = RowBuffer.charAt(ss);
        }
        // When the scan reaches pj still on the same character, pj belongs to the run and is
        // counted.
        counter2=ss==pj&&prev==chr?pi - ss+1:pi - ss;
        segment.length=counter2;
        String space="";
        // The symbol '0' gets no count in its text.
        if(chr!='0')
            space=String.valueOf(counter2);
        // The long text and pieces without a group pattern take the count in place of num;
        // otherwise the group pattern wraps the short name and count, padded with spaces.
        if(ns.groupPattern.equals("")||select) segment.text.append(name.replace("num", space));
        else segment.text.append(" ").append(ns.groupPattern.replace("num", space)
                .replace("name",name)).append(" ");
        return segment;
    }

}
