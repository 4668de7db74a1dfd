/*
 * Stores a minesweeper board as a flat row-major list of cell states, where column i and row j map
 * to index i + j * width; for example, on a 9-wide board (2, 3) is index 29. Reads outside the
 * board return CT_NOTACELL and writes there are ignored, which lets callers probe all eight
 * neighbours of an edge cell without their own bounds checks.
 */
package ru.nsu.ccfit.boldyrev.minesweeper;

import java.util.ArrayList;

public class Field {

    public enum CellType {
        CT_CLOSED,
        CT_OPENED,
        CT_BOMB,
        CT_FLAG,
        CT_FLAGGEDBOMB,     // бомба под флагом
        CT_NOTACELL         // ошибка достижения некоректной ячейки, вне размеров поля
    }

    private ArrayList<CellType> field = null;
    private int width, height;
    private int numberOfMines;

    public Field(int theWidth, int theHeight, int theNumberOfMines) {
        width = theWidth;
        height = theHeight;
        numberOfMines = theNumberOfMines;
        field = new ArrayList<CellType>();
        for (int i = 0; i < width * height; ++i) {
            field.add(CellType.CT_CLOSED);
        }
    }

    /**
     * Reuses the same list for the new size, so every cell becomes CT_CLOSED and earlier states
     * are discarded.
     */
    public void change(int theWidth, int theHeight, int theNumberOfMines) {
        width = theWidth;
        height = theHeight;
        numberOfMines = theNumberOfMines;
        field.clear();
        for (int i = 0; i < width * height; ++i) {
            field.add(CellType.CT_CLOSED);
        }
    }

    public CellType getCell(int index) {
        if (index < 0  || index >= width * height)
            return CellType.CT_NOTACELL;
        return field.get(index);
    }

    public CellType getCell(int i, int j) {
        // Checking i and j separately keeps a neighbour just past the right edge from wrapping
        // onto the next row, which a check on the flat index alone would allow.
        if (i < 0  || j < 0 || i >= width || j >= height)
            return CellType.CT_NOTACELL;
        return field.get(i + j * width);
    }

    public void setCell(int index, CellType cellType) {
        if (index < 0 || index >= width * height) {
            return;
        }
        field.set(index, cellType);
    }

    public void setCell(int i, int j, CellType cellType) {
        if (i < 0 || j < 0 || i >= width || j >= height) {
            return;
        }
        field.set(i + j * width, cellType);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumberOfMines() {
        return numberOfMines;
    }
}
