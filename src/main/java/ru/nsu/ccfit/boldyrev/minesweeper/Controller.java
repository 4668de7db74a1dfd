/*
 * Holds the shared part of a minesweeper game controller: subclasses supply board generation, cell
 * opening and the timer, while this class keeps the field, the attached view and a best-times
 * table. The constructor sets the system look and feel and loads the table from a colon-separated
 * file in the user's home directory. updateRecordsTable, called when a game is won, asks the view
 * for a name only when the time beats the stored one, then rewrites the whole file. It needs a
 * view set through setView, since the name prompt goes through it.
 */
package ru.nsu.ccfit.boldyrev.minesweeper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public abstract class Controller {

    /**
     * Outcome of one open call; the recursive openings in SimpleController stop early only on
     * OR_BOMB or OR_FINISH.
     */
    public enum OpenResult {
        OR_OK,              // OK
        OR_BOMB,            // игрок открыл бомбу; конец игры
        OR_FINISH,          // игрок отгадал правильно все ячейки; победа
        OR_BADARGS,         // аргументы неправильны
        OR_ALREADYOPENED,   // ячейка уже была открыта
        OR_FLAG,            // получилось поставить/убрать флаг
        OR_RECORDS
    }

    /**
     * Kind of click passed to open; it decides whether a cell is revealed, chorded around or
     * flagged.
     */
    public enum OpenType {
        OT_SINGLE,      // одинарное рядовое открывание ячейки
        OT_MULTI,       // множественное открывание вокруг уже открытой цифровой ячейки
        OT_FLAG,        // установка/снятие флага
        OT_UNDEFINED
    }

    public abstract boolean generate(int width, int height, int numberOfMines);
    public abstract OpenResult open(int x, int y, OpenType openType);

    /**
     * Keeps one best time per board size and mine count. The search stops at the first record
     * whose three dimensions match, and returns before prompting when that record's time is less
     * than or equal to the new one, so a tie keeps the older entry. Example: a stored 9x9 board
     * with 10 mines at 45 s and a new time of 45 leave everything unchanged, while a new time of
     * 30 replaces the name and time in that same entry.
     */
    public void updateRecordsTable(int width, int height, int numberOfMines, int time) {
        Record foundRecord = null;
        for (Record r : recordsTable) {
            if (r.getWidth() == width && r.getHeight() == height && r.getNumberOfMines() == numberOfMines) {
                if (r.getTime() <= time) {
                    return;
                }
                foundRecord = r;
                break;
            }
        }
        String name = view.getPlayerName();
        // A cancelled prompt (null) keeps the time under an empty name; colons separate fields.
        name = (name == null) ? "" : name.replaceAll(":", "");
        // No matching entry means a first result for this board, appended at the end of the list.
        if (foundRecord == null) {
            recordsTable.add(new Record(width, height, numberOfMines, name, time));
        } else {
            foundRecord.change(name, time);
        }

        try {
            // The file is overwritten from the in-memory list, so after a successful write it
            // mirrors recordsTable; an I/O failure only prints the trace, and the list keeps the
            // new record in memory.
            FileWriter fw = new FileWriter(System.getProperty("user.home") + '/' + recordsTableFilename);
            for (Record r : recordsTable) {
                // One line per record in the order width:height:mines:name:time, the same five
                // fields the constructor parses back.
                fw.write(r.getWidth() + ":" + r.getHeight() + ":" + r.getNumberOfMines() + ":" + r.getName() + ":" + r.getTime() + '\n');
            }
            fw.close();
        } catch (IOException e) {
            // что-то когда пошло не так
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach the next file write.
     */
    public ArrayList<Record> getRecordsTable() {
        return recordsTable;
    }

    /**
     * One best result; an inner class, so each instance belongs to a Controller.
     */
    public class Record {
        private int width;
        private int height;
        private int numberOfMines;
        private String name;
        private int time;

        Record(int theWidth, int theHeight, int theNumberOfMines, String theName, int theTime) {
            name = theName;
            width = theWidth;
            height = theHeight;
            numberOfMines = theNumberOfMines;
            time = theTime;
        }

        /**
         * Colons are stripped again here so a name set through this path cannot break the
         * five-field line format.
         */
        public void change(String theName, int theTime) {
            name = theName;
            time = theTime;
            name = name.replaceAll(":", "");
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

        public String getName() {
            return name;
        }

        public int getTime() {
            return time;
        }
    }

    public Field getField() {
        return field;
    }

    public View getView() {
        return view;
    }

    public void setView(View theView) {
        view = theView;
    }

    public abstract int getTime();
    public abstract int getNumberOfCheckedMines();
    public abstract void stopTimer();

    protected View view;
    /**
     * Null until a subclass creates it in generate.
     */
    protected Field field = null;
    protected ArrayList<Record> recordsTable = new ArrayList<Record>();

    /**
     * Resolved against the user.home system property for both reading and writing.
     */
    final public String recordsTableFilename = "minesweeper_player_records.txt";

    /**
     * A failure to set the look and feel is reported in a dialog but does not stop construction;
     * loading the records follows either way.
     */
    Controller() {
        try {
            UIManager.setLookAndFeel(        // типа так системно выглядит
                    UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (InstantiationException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // загрузка таблицы рекордов из домашней папки
        try (FileReader fr = new FileReader(System.getProperty("user.home") + '/' + recordsTableFilename)) {
            BufferedReader br = new BufferedReader(fr);
            String rLine;
            while ((rLine = br.readLine()) != null) {
                // Blank lines are skipped rather than treated as malformed.
                if (rLine.isEmpty()) {
                    continue;
                }
                // split drops trailing empty strings, so a line must end with the time; an empty
                // name in the middle still yields five fields, as in "9:9:10::45".
                String[] args = rLine.split(":");
                if (args.length != 5) {     // формат строки мог быть нарушен, когда-нибудь
                    // Throwing here jumps to the catch below, which ends loading; records read
                    // before the bad line stay in the table, and a bad number does the same.
                    throw new IOException("Bad file format");
                }
                recordsTable.add(new Record(Integer.valueOf(args[0]), Integer.valueOf(args[1]), Integer.valueOf(args[2]), args[3], Integer.valueOf(args[4])));
            }
        } catch (IOException | NumberFormatException e) {
            // если файл отсутствует или что-то не так, то пока это ошибкой не считается
        }
    }
}
