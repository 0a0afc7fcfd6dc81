/*
 * Turns touches on a square 3x3 grid into an ordered list of distinct cells. onTouchEvent clears
 * the pattern on a press, addCell appends each newly hit cell on press and move, and a release
 * hands a copy to the listener. onDraw paints from the same list and finger position. Callers mark
 * a result with setDisplayMode or show a stored pattern with setPattern.
 */
package com.evtalio.gesture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtalio.gesture.bean.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pattern grid: draws the dots and the line through the cells the finger passes,
 * and reports the drawing to its OnPatternListener.
 */
public class LockScreeView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were hit; touch input adds no repeats, because addCell checks
     * contains first.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * A fingerX of -1 means no finger is down; a release sets it back, so onDraw drops the
     * trailing line.
     */
    private float fingerX = -1;
    private float fingerY = -1;

    public LockScreeView(Context context) {
        this(context, null);
    }

    public LockScreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pattern as the digits row * 3 + column, in drawing order. */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Example: cells (0,0), (1,1), (2,2) give "048"; each grid cell yields a single digit
            // from 0 to 8.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setPattern(DisplayMode mode, List<Cell> cells) {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(mode);
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        // The grid is a square fitted to the shorter side and centred on the longer one. In a
        // 900x1200 view each cell is 300 px, the column centres fall at 150, 450 and 750, and the
        // row centres at 300, 600 and 900.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - 3 * cellSize()) / 2 + (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return (getHeight() - 3 * cellSize()) / 2 + (row + 0.5f) * cellSize();
    }

    /** The cell whose dot the point is on, or null. */
    private Cell hit(float x, float y) {
        // A touch counts within a third of a cell of a dot's centre, which is 100 px in that
        // 900x1200 view; the new Cell equals any earlier one at the same place, so contains finds
        // it.
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            // Returning false leaves the touch to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts over: the old pattern and any Wrong mode are cleared, and the
                // listener hears cleared, then start.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                fingerX = -1;
                invalidate();
                // A gesture that hit no dot reports nothing; listeners get copies, so they can
                // keep them while the view changes its own list.
                if (listener != null && !pattern.isEmpty()) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addCell(float x, float y) {
        fingerX = x;
        fingerY = y;
        Cell cell = hit(x, y);
        if (cell != null && !pattern.contains(cell)) {
            pattern.add(cell);
            if (listener != null) {
                listener.onPatternCellAdded(new ArrayList<>(pattern));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? 0xFFE53935 : 0xFF1E88E5;
        float radius = cellSize() / 8;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setStyle(Paint.Style.FILL);
                // Cells in the pattern take the current mode's colour, and the rest take a fixed
                // colour.
                paint.setColor(pattern.contains(new Cell(row, column)) ? color : 0xFFBDBDBD);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        }
        paint.setColor(color);
        // Segments join consecutive cells and are drawn at half the dot radius in width.
        paint.setStrokeWidth(radius / 2);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        // While a finger is down, one last segment runs from the newest cell to the finger.
        if (fingerX >= 0 && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, paint);
        }
    }
}
