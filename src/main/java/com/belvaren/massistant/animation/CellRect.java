package com.belvaren.massistant.animation;

/**
 * A rectangle of cells on the 10-column touch grid of the character view.
 */
public final class CellRect {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public CellRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The index of every cell, column + 10 * row: x 3, y 0, width 2, height 2 gives 3, 4, 13, 14.
     */
    public final int[] getCells() {
        int[] cells = new int[Math.max(0, width) * Math.max(0, height)];
        int i = 0;
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                cells[i++] = col + 10 * row;
            }
        }
        return cells;
    }
}
