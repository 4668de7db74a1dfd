/*
 * Checks SimpleController through its public calls: board bounds in generate, mine placement on
 * the first open, flags, chords, and the records table kept in a file under user.home. Each test
 * gets a fresh temporary home folder and a controller built only after user.home points at it, so
 * records never carry over between tests. The stub view answers the nickname prompt with the
 * playerName field, which tests change before calling updateRecordsTable, and it ignores time
 * updates.
 */
package ru.nsu.ccfit.boldyrev.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.nsu.ccfit.boldyrev.minesweeper.Controller.OpenResult;
import ru.nsu.ccfit.boldyrev.minesweeper.Controller.OpenType;
import ru.nsu.ccfit.boldyrev.minesweeper.Field.CellType;

public class SimpleControllerTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** What the view answers at the nickname prompt; null is a cancelled prompt. */
    private String playerName = "ann";
    private SimpleController controller;

    @Before
    public void setUp() {
        // Set before the controller is built, because a new controller reads its records file from
        // this folder, as the records test shows by writing the file first.
        System.setProperty("user.home", home.getRoot().getPath());
        controller = newController();
    }

    /**
     * Calling this again gives a second controller that reads the records file afresh, which is
     * how the tests check what was saved.
     */
    private SimpleController newController() {
        SimpleController c = new SimpleController();
        c.setView(new View() {
            @Override
            public String getPlayerName() {
                return playerName;
            }

            @Override
            public void updateTime(int time) {
            }
        });
        return c;
    }

    @Test
    public void generateKeepsToTheBoardBounds() {
        // Width runs 1..30, height 1..24, and mines from 0 up to one less than the cell count, so
        // 30x24 takes at most 719.
        assertTrue(controller.generate(30, 24, 30 * 24 - 1));
        assertTrue(controller.generate(1, 1, 0));
        assertFalse(controller.generate(0, 9, 10));
        assertFalse(controller.generate(31, 9, 10));
        assertFalse(controller.generate(9, 25, 10));
        assertFalse(controller.generate(9, 9, 81));
        assertFalse(controller.generate(9, 9, -1));
    }

    @Test
    public void firstOpenPlacesEachAskedMineOnceAndNotOnTheOpenedCell() {
        // Every other cell flagged first: a flagged cell may take a mine, but only once.
        for (int game = 0; game < 20; ++game) {
            controller.generate(9, 9, 10);
            // Cell i is x = i % 9, y = i / 9, so i from 1 to 80 flags every cell but (0,0), which
            // is cell 0 in getCell's index.
            for (int i = 1; i < 81; ++i) {
                controller.open(i % 9, i / 9, OpenType.OT_FLAG);
            }
            assertEquals(OpenResult.OR_OK, controller.open(0, 0, OpenType.OT_SINGLE));
            assertEquals(CellType.CT_OPENED, controller.getField().getCell(0));
            int mines = 0;
            for (int i = 0; i < 81; ++i) {
                CellType cell = controller.getField().getCell(i);
                if (cell == CellType.CT_BOMB || cell == CellType.CT_FLAGGEDBOMB) {
                    ++mines;
                }
            }
            assertEquals(10, mines);
        }
    }

    @Test
    public void firstOpenOfAnEmptyBoardFloodsItAndWinsInNoTime() {
        // With no mines every count is zero, so the first open floods all 9 cells and wins at
        // once; the records table starts empty, so the won time lands at index 0.
        controller.generate(3, 3, 0);
        assertEquals(OpenResult.OR_FINISH, controller.open(0, 0, OpenType.OT_SINGLE));
        for (int i = 0; i < 9; ++i) {
            assertEquals(CellType.CT_OPENED, controller.getField().getCell(i));
        }
        assertEquals(0, controller.getRecordsTable().get(0).getTime());
    }

    @Test
    public void aFlaggedMineStaysClosedAndAnOpenedOneLoses() {
        controller.generate(3, 3, 0);
        // Generated with zero mines, so the first open adds none and (2,2) stays the only mine;
        // its three numbered neighbours stop the flood, and the board is not yet won.
        controller.getField().setCell(2, 2, CellType.CT_BOMB);
        assertEquals(OpenResult.OR_OK, controller.open(0, 0, OpenType.OT_SINGLE));

        assertEquals(OpenResult.OR_OK, controller.open(2, 2, OpenType.OT_FLAG));
        assertEquals(1, controller.getNumberOfCheckedMines());
        // A single open on a flagged cell is refused with OR_FLAG and leaves the flag in place; a
        // second flag action removes it, also answering OR_FLAG.
        assertEquals(OpenResult.OR_FLAG, controller.open(2, 2, OpenType.OT_SINGLE));
        assertEquals(CellType.CT_FLAGGEDBOMB, controller.getField().getCell(2, 2));
        assertEquals(OpenResult.OR_FLAG, controller.open(2, 2, OpenType.OT_FLAG));
        assertEquals(0, controller.getNumberOfCheckedMines());

        // File > New game stops the timer before its dialog; closed, the game goes on.
        controller.stopTimer();
        assertEquals(OpenResult.OR_BOMB, controller.open(2, 2, OpenType.OT_SINGLE));
    }

    @Test
    public void chordOpensTheNeighboursOnlyWhenTheFlagsMatchTheMines() {
        controller.generate(3, 3, 0);
        controller.getField().setCell(0, 0, CellType.CT_BOMB);
        // (1,1) touches the mine at (0,0), so it opens alone, and with no flag placed yet the
        // chord is refused.
        assertEquals(OpenResult.OR_OK, controller.open(1, 1, OpenType.OT_SINGLE));
        assertEquals(OpenResult.OR_BADARGS, controller.open(1, 1, OpenType.OT_MULTI));
        controller.open(0, 0, OpenType.OT_FLAG);
        assertEquals(OpenResult.OR_OK, controller.open(1, 1, OpenType.OT_MULTI));
        for (int i = 1; i < 9; ++i) {
            assertEquals(CellType.CT_OPENED, controller.getField().getCell(i));
        }
        assertEquals(OpenResult.OR_BADARGS, controller.open(2, 2, OpenType.OT_MULTI));

        // A flag beside the mine matches the count too, and the chord hits the mine.
        controller.generate(3, 3, 0);
        controller.getField().setCell(0, 0, CellType.CT_BOMB);
        controller.open(1, 1, OpenType.OT_SINGLE);
        controller.open(2, 2, OpenType.OT_FLAG);
        assertEquals(OpenResult.OR_BOMB, controller.open(1, 1, OpenType.OT_MULTI));
    }

    @Test
    public void recordsKeepTheFastestTimeAndAreReadBackUpToABrokenLine() throws IOException {
        // The second line's mine count is not a number, so reading stops there: only the first
        // record loads and the valid 16x16 line after it is dropped.
        File file = new File(home.getRoot(), controller.recordsTableFilename);
        Files.write(file.toPath(), "9:9:10:ann:50\n9:9:ten:eve:5\n16:16:40:bob:90\n".getBytes());
        Controller loaded = newController();
        assertEquals(1, loaded.getRecordsTable().size());

        playerName = "cy";
        // A tie at 50 and a slower 60 both keep the old record; only 40 replaces it, and the fresh
        // controller below shows the change reached the file.
        loaded.updateRecordsTable(9, 9, 10, 50);
        loaded.updateRecordsTable(9, 9, 10, 60);
        assertEquals("ann", loaded.getRecordsTable().get(0).getName());
        loaded.updateRecordsTable(9, 9, 10, 40);

        Controller.Record record = newController().getRecordsTable().get(0);
        assertEquals("cy", record.getName());
        assertEquals(40, record.getTime());
    }

    @Test
    public void nicknameIsStoredWithoutColonsAndACancelledPromptKeepsTheTime() {
        playerName = "a:b";
        controller.updateRecordsTable(2, 2, 3, 5);
        playerName = "x";
        controller.updateRecordsTable(3, 3, 1, 9);
        playerName = null;
        // A null name still lets 8 replace the 9-second record, stored with an empty name; the
        // size of 2 shows the 3x3 entry was replaced, not added.
        controller.updateRecordsTable(3, 3, 1, 8);

        Controller loaded = newController();
        assertEquals(2, loaded.getRecordsTable().size());
        assertEquals("ab", loaded.getRecordsTable().get(0).getName());
        assertEquals("", loaded.getRecordsTable().get(1).getName());
        assertEquals(8, loaded.getRecordsTable().get(1).getTime());
    }
}
