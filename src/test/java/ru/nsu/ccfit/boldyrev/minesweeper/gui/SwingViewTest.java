/*
 * Drives a SwingView and its SimpleController through dispatched mouse events and programmatic
 * clicks on menu items and buttons, reading results back from the frame's components by position.
 * Setup points user.home at a temporary folder, writes a records file there, links view and
 * controller both ways and starts a 9x9 game with 10 mines; teardown stops the timer and disposes
 * the frame. In the content pane, index 0 is the mine counter label, 2 a button that starts a
 * fresh game and 3 the board of cell buttons.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.nsu.ccfit.boldyrev.minesweeper.SimpleController;

public class SwingViewTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private SwingView frame;
    private JLabel bombs;
    private JPanel board;

    @Before
    public void setUp() throws IOException {
        System.setProperty("user.home", home.getRoot().getPath());
        // No 9x9 game can beat a 0-second record, so no nickname prompt comes up.
        Files.write(new File(home.getRoot(), "minesweeper_player_records.txt").toPath(), "9:9:10:ann:0\n".getBytes());
        frame = new SwingView();
        frame.setController(new SimpleController());
        frame.getController().setView(frame);
        frame.startNewGame(9, 9, 10);
        bombs = (JLabel) frame.getContentPane().getComponent(0);
        board = (JPanel) frame.getContentPane().getComponent(3);
    }

    @After
    public void tearDown() {
        frame.getController().stopTimer();
        frame.dispose();
    }

    private void click(Component cell, int button) {
        // A press and then a release at point (1,1) inside the cell, with a click count of one and
        // the given button; in these tests the left button opens a cell and the right one flags
        // it.
        cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, button));
        cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, button));
    }

    private <T extends Window> T ownedWindow(Class<T> type) {
        for (Window w : frame.getOwnedWindows()) {
            // The isDisplayable check skips dialogs already disposed, so only a window still open
            // is returned.
            if (type.isInstance(w) && w.isDisplayable()) {
                return type.cast(w);
            }
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    @Test
    public void clicksOpenAndFlagCellsAndNewGameGivesAFreshBoard() {
        assertEquals(81, board.getComponentCount());
        assertEquals("Bombs: 10", bombs.getText());

        // Cell 40 is the centre of the 9x9 board; the first open never lands on a mine and the 10
        // mines stay closed, so some enabled cell is always left to flag.
        click(board.getComponent(40), MouseEvent.BUTTON1);
        assertFalse(board.getComponent(40).isEnabled());
        JButton closed = null;
        for (Component cell : board.getComponents()) {
            if (cell.isEnabled()) {
                closed = (JButton) cell;
            }
        }
        click(closed, MouseEvent.BUTTON3);
        assertNotNull(closed.getIcon());
        assertEquals("Bombs: 9", bombs.getText());

        ((JButton) frame.getContentPane().getComponent(2)).doClick();
        assertEquals("Bombs: 10", bombs.getText());
        for (Component cell : board.getComponents()) {
            assertTrue(cell.isEnabled());
        }
    }

    @Test
    public void fileExitStopsTheClockOfARunningGame() throws InterruptedException {
        click(board.getComponent(40), MouseEvent.BUTTON1);
        // In the File menu, item 3 exits, item 0 opens the new-game dialog and item 1 the records
        // dialog.
        frame.getJMenuBar().getMenu(0).getItem(3).doClick();
        assertFalse(frame.isDisplayable());
        // A tick would redraw the disposed frame, and the window system would keep the program alive.
        Thread.sleep(1500);
        assertEquals(0, frame.getController().getTime());
    }

    @Test
    public void newGameDialogStartsTheGivenGameAndRefusesBadValues() {
        frame.getJMenuBar().getMenu(0).getItem(0).doClick();
        SwingNewGameDialog dialog = ownedWindow(SwingNewGameDialog.class);
        JPanel form = (JPanel) dialog.getContentPane().getComponent(0);
        // The form's 4x2 grid fills row by row, so the fields sit at 1, 3 and 5, the error label
        // at 6 and OK at 7.
        JTextField width = (JTextField) form.getComponent(1);
        JTextField height = (JTextField) form.getComponent(3);
        JTextField mines = (JTextField) form.getComponent(5);
        JButton ok = (JButton) form.getComponent(7);
        assertEquals("9", width.getText());

        // An empty width fails to parse and 31 exceeds the width bound of 30; both keep the old
        // 81-cell board and leave the dialog open.
        width.setText("");
        ok.doClick();
        width.setText("31");
        ok.doClick();
        assertEquals("Bad field parameters", ((JLabel) form.getComponent(6)).getText());
        assertEquals(81, board.getComponentCount());
        assertTrue(dialog.isDisplayable());

        width.setText("16");
        height.setText("16");
        mines.setText("40");
        ok.doClick();
        assertEquals(256, board.getComponentCount());
        assertEquals("Bombs: 40", bombs.getText());
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void recordsMenuListsTheControllersRecords() {
        frame.getJMenuBar().getMenu(0).getItem(1).doClick();
        JPanel panel = (JPanel) ownedWindow(SwingRecordsDialog.class).getContentPane().getComponent(0);
        // Entries read name (width x height, mines) --- time sec., here built from the record
        // written in setUp.
        assertEquals("ann (9x9, 10) --- 0 sec.", ((JList<?>) panel.getComponent(1)).getModel().getElementAt(0));
    }
}
