/*
 * Implements the game rules: generate sizes and clears the board, and mines are placed only when
 * the first cell is opened, so that cell is never a mine. open dispatches on the cell's state and
 * the click type to reveal cells, flood-fill around cells with no adjacent mine, chord around an
 * opened cell or toggle flags, and it counts opened cells to detect a win. A daemon timer started
 * together with the mines ticks the elapsed seconds into the view and is cancelled on a win, a
 * lost game or stopTimer.
 */
package ru.nsu.ccfit.boldyrev.minesweeper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleController extends Controller {



    /**
     * Rejects sizes outside 1..30 columns and 1..24 rows and mine counts above width*height-1, so
     * at least one cell stays mine-free for the first click. Neither the timer nor the mines are
     * touched here, so a new board waits for its first opening.
     */
    @Override
    public boolean generate(int theWidth, int theHeight, int numberOfMines) {
        // 30 >= ширина поля >=1
        if (theWidth < 1 || theHeight < 1 || theWidth > 30 || theHeight > 24 || numberOfMines < 0 || numberOfMines > theWidth * theHeight - 1) {
            return false;
        }
        if (field != null) {
            field.change(theWidth, theHeight, numberOfMines);
        } else {
            field = new Field(theWidth, theHeight, numberOfMines);
        }
        for (int i = 0; i < theWidth * theHeight; ++i) {
            field.setCell(i, Field.CellType.CT_CLOSED);
        }
        numberOfCheckedMines = 0;
        numberOfOpenedCells = 0;
        return true;
    }

    /**
     * Called once per game, right after the first cell was marked opened. Mines are scattered in
     * repeated passes: every cell that is neither a bomb nor opened gets a 5% chance, and a
     * flagged cell becomes CT_FLAGGEDBOMB so its flag survives. The opened first cell is skipped,
     * so the loop can only finish when enough other cells exist, which the width*height-1 limit in
     * generate provides.
     */
    private void generateMines() {

        time = 0;  // первый тик таймера через секунду доведет до 1
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);    // daemon: a running timer does not keep the program alive
        timer.schedule(new TimeTimerTask(), 1000, 1000);

        int numberOfSetted = 0;

        while (numberOfSetted != field.getNumberOfMines()) {

            for (int i = 0; i < field.getWidth() * field.getHeight(); ++i) {
                if (field.getCell(i) != Field.CellType.CT_BOMB && field.getCell(i) != Field.CellType.CT_FLAGGEDBOMB && field.getCell(i) != Field.CellType.CT_OPENED) {
                    if (random.nextInt(100) < 5) {
                        if (field.getCell(i) == Field.CellType.CT_FLAG) {
                            field.setCell(i, Field.CellType.CT_FLAGGEDBOMB);
                        } else {
                            field.setCell(i, Field.CellType.CT_BOMB);
                        }
                        ++numberOfSetted;
                        if (numberOfSetted == field.getNumberOfMines()) {
                            // This break leaves only the current pass; the while condition then
                            // sees the count reached and stops.
                            break;
                        }
                    }
                }
            }

        }



    }

    /**
     * The checks run in a fixed order: outside the board, an unflagged bomb on any click other
     * than a flag, an opened cell, a flagged cell, and finally a closed cell by click type. A
     * CT_FLAGGEDBOMB is not caught by the bomb check, so a flag protects its cell from single and
     * multi clicks.
     */
    @Override
    public OpenResult open(int x, int y, OpenType openType) {
        if (field.getCell(x, y) == Field.CellType.CT_NOTACELL) {
            return OpenResult.OR_BADARGS;
        }

        if (field.getCell(x, y) == Field.CellType.CT_BOMB && openType != OpenType.OT_FLAG) {
            // увы, подорвались
            if (timer != null) {    // File > New game stops it before its dialog
                timer.cancel();
            }
            timer = null;
            return OpenResult.OR_BOMB;
        }

        // A multi click on an opened cell chords: its neighbours are opened only when the flag
        // count equals the real mine count around it. If the counts differ, control falls past
        // this block to the OT_MULTI branch below, which returns OR_BADARGS.
        if (field.getCell(x, y) == Field.CellType.CT_OPENED) {
            if (openType != OpenType.OT_MULTI) {
                return OpenResult.OR_BADARGS;       // => clicked once on opened cell
            }
                                                    // дошли до двух клика на цифирной ячейки
            int numberOfMines = 0, numberOfFlags = 0;

            for (int i = -1; i < 2; ++i) {
                for (int j = -1; j < 2; ++j) {
                    if (i == 0 && j == 0) {
                        continue;
                    }
                    if (field.getCell(x + i, y + j) == Field.CellType.CT_FLAG) {    // флаг без бомбы под ним
                        ++numberOfFlags;
                    } else if (field.getCell(x + i, y + j) == Field.CellType.CT_FLAGGEDBOMB) {
                        ++numberOfFlags;
                        ++numberOfMines;
                    } else if (field.getCell(x + i, y + j) == Field.CellType.CT_BOMB) {
                        ++numberOfMines;
                    }
                }
            }

            // Counts are compared, not positions: with one wrong CT_FLAG and one unflagged CT_BOMB
            // around the cell both counts are 1, so chording goes ahead and opening that bomb
            // returns OR_BOMB.
            if (numberOfFlags == numberOfMines) {
                // умно подсчитали, все в норме
                if (numberOfMines == 0) {   // вокруг ячейки нет ни мин, ни флагов
                    return OpenResult.OR_BADARGS;
                }

                for (int i = -1; i < 2; ++i) {
                    for (int j = -1; j < 2; ++j) {
                        if (i == 0 && j == 0) {
                            continue;
                        }

                        // Flagged neighbours return OR_FLAG untouched and opened ones OR_BADARGS;
                        // only a win or a bomb stops the loop.
                        OpenResult res = open(x + i, y + j, OpenType.OT_SINGLE);

                        if (res == OpenResult.OR_FINISH || res == OpenResult.OR_BOMB) {
                            return res;
                        }
                    }
                }
                return OpenResult.OR_OK;
            }

        } else if (field.getCell(x, y) == Field.CellType.CT_FLAG || field.getCell(x, y) == Field.CellType.CT_FLAGGEDBOMB) {
            // Only a flag click removes the flag, restoring the hidden state and lowering the
            // checked count; other clicks on a flag change nothing and still return OR_FLAG.
            if (openType == OpenType.OT_FLAG) { // снятие флага
                if (field.getCell(x, y) == Field.CellType.CT_FLAG) {    // флаг без бомбы под ним
                    field.setCell(x, y, Field.CellType.CT_CLOSED);
                } else {
                    field.setCell(x, y, Field.CellType.CT_BOMB);
                }
                --numberOfCheckedMines;
            }
            return OpenResult.OR_FLAG;
        }

        // For a single click the cell here is CT_CLOSED, because an unflagged bomb has already
        // returned OR_BOMB above.
        if (openType == OpenType.OT_SINGLE) { // штатное открытие
            // The cell is marked opened before generateMines runs, which is what keeps the first
            // click off a mine.
            field.setCell(x, y, Field.CellType.CT_OPENED);

            ++numberOfOpenedCells;
            if (numberOfOpenedCells == 1) {     // first click
                generateMines();
            }

            int numberOfMines = 0;

            for (int i = -1; i < 2; ++i) {
                for (int j = -1; j < 2; ++j) {
                    if (i == 0 && j == 0) {
                        continue;
                    }


                    // The break leaves only the inner loop, so numberOfMines is not a full count;
                    // below only whether it is zero matters.
                    if (field.getCell(x + i, y + j) == Field.CellType.CT_FLAGGEDBOMB) {
                        ++numberOfMines;
                        break;
                    } else if (field.getCell(x + i, y + j) == Field.CellType.CT_BOMB) {
                        ++numberOfMines;
                        break;
                    }


                }
            }

            // Flood fill: every neighbour is opened recursively. Opened and out-of-board
            // neighbours return OR_BADARGS at once and flagged ones OR_FLAG, so the recursion ends
            // once the empty region and its bordering number cells are revealed.
            if (numberOfMines == 0) {   // рядом нет мин
                for (int i = -1; i < 2; ++i) {
                    for (int j = -1; j < 2; ++j) {
                        if (i == 0 && j == 0) {
                            continue;
                        }


                        OpenResult res = open(x + i, y + j, OpenType.OT_SINGLE);// рекурсивно

                        if (res == OpenResult.OR_FINISH || res == OpenResult.OR_BOMB) {
                            return res;
                        }
                    }
                }
            }


        } else if (openType == OpenType.OT_MULTI) {
            // Reached by a multi click on a closed cell, or on an opened one whose counts did not
            // match.
            return OpenResult.OR_BADARGS;
        } else if (openType == OpenType.OT_FLAG) {  // ставим флаг на закрытую ячейку
            // Flagging a closed cell counts it as checked whether or not a mine lies beneath.
            ++numberOfCheckedMines;
            if (field.getCell(x, y) == Field.CellType.CT_BOMB) {
                field.setCell(x, y, Field.CellType.CT_FLAGGEDBOMB);
            } else {
                field.setCell(x, y, Field.CellType.CT_FLAG);
            }
        } else {
            // Only OT_UNDEFINED on a closed cell gets here.
            return OpenResult.OR_ALREADYOPENED;     // открыл и ничего не понял
        }

        // Win when every non-mine cell is opened; a 9x9 board with 10 mines needs 71 openings.
        // Inside a flood fill the call that opens the last safe cell returns OR_FINISH, and each
        // caller passes it up at once, so the record is saved only once.
        if (numberOfOpenedCells == field.getWidth() * field.getHeight() - field.getNumberOfMines()) {
            // есть победа
            // record table
            updateRecordsTable(field.getWidth(), field.getHeight(), field.getNumberOfMines(), time);
            // надо остановить таймер, также и по bomb
            if (timer != null) {    // File > New game stops it before its dialog
                timer.cancel();
            }
            timer = null;
            return OpenResult.OR_FINISH;
        }

        return OpenResult.OR_OK;
    }

    /**
     * Runs on the Timer's background thread, so view.updateTime is called from that thread, not
     * from the caller of open.
     */
    private class TimeTimerTask extends TimerTask {

        @Override
        public void run() {
            time++;
            view.updateTime(time);
        }
    }

    public int getNumberOfOpenedCells() {
        return numberOfOpenedCells;
    }

    @Override
    public int getNumberOfCheckedMines() {
        return numberOfCheckedMines;
    }

    @Override
    public int getTime() {
        return time;
    }

    /**
     * Resets the clock to zero and shows it; the next game's timer starts only with that game's
     * first opening.
     */
    @Override
    public void stopTimer() {
        time = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        view.updateTime(0);
    }

    private Random random = new Random();
    /**
     * Counts openings in the current game; reset by generate and compared against the safe-cell
     * total to detect a win.
     */
    private int numberOfOpenedCells = 0;
    /**
     * Flags currently placed, raised and lowered by flag clicks; reset by generate.
     */
    private int numberOfCheckedMines = 0;
    private volatile int time;     // the timer's thread ticks it, the views read it
    /**
     * Null before the first opening and after a game ends or stopTimer runs.
     */
    private Timer timer = null;
}
