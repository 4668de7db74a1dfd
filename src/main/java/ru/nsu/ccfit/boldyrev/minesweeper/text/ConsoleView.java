/*
 * Runs a text-mode minesweeper session that reads commands from standard input, passes game
 * actions to a Controller and draws the controller's Field as characters. The constructor
 * registers the view with the controller. run then owns the input reader until end of input,
 * "exit" or an exception. Each line is split on single spaces and dispatched by its first word and
 * its token count, so a command with the wrong number of words gets the usage message. The
 * gameStarted flag gates opening cells and decides how bombs are drawn. getPlayerName reuses the
 * same reader, so a nickname prompt consumes the next typed line.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ru.nsu.ccfit.boldyrev.minesweeper.Controller;
import ru.nsu.ccfit.boldyrev.minesweeper.Field;
import ru.nsu.ccfit.boldyrev.minesweeper.SimpleController;
import ru.nsu.ccfit.boldyrev.minesweeper.View;

/**
 * Console minesweeper view
 */
public class ConsoleView implements View
{
    /**
     * Set once in the constructor; every command and every redraw goes through it.
     */
    private Controller controller = null;
    /**
     * True only between a successful generate and the next win or loss; while true, open commands
     * are accepted and bombs are drawn like closed cells.
     */
    private boolean gameStarted = false;

    /**
     * Created in run and shared with getPlayerName, so commands and the nickname come from one
     * buffered stream; a second buffered reader over System.in could swallow input meant for the
     * other.
     */
    private BufferedReader in = null;

    public ConsoleView(Controller theController)
    {
        controller = theController;
        // Registering the view lets the controller call back into getPlayerName and updateTime
        // during later generate or open calls.
        controller.setView(this);
    }

    private void printHelp()
    {
        System.out.println("exit - stop this program");
        System.out.println("help - print this help message");
        System.out.println("about - print about message");
        System.out.println("records - print about message");
        System.out.println("new [width] [height] [number of mines]" +
                " - new game (0 < width < 31, 0 < height < 25)");
        System.out.println("new - equal new 9 9 10");
        System.out.println("open [x] [y] [single|multi|flag]" +
                " - open cell or flag it");
    }

    /**
     * A typed argument that is not a number reads as -1, which generate and open refuse like any
     * other bad value, so one typo does not end the game.
     */
    private static int parseArgument(String arg)
    {
        try
        {
            return Integer.parseInt(arg);
        }
        catch(NumberFormatException e)
        {
            return -1;
        }
    }

    private void printField()
    {
        Field field = controller.getField();
        for(int y = 0; y < field.getHeight(); y++)
        {
            // Each row is labelled with its index right-aligned to three characters, so row 7
            // starts "  7|".
            System.out.print(String.format("%3d", y) + "|");
            for(int x = 0; x < field.getWidth(); x++)
            {
                switch(field.getCell(x, y))
                {
                    case CT_CLOSED:
                        System.out.print("*");
                        break;
                    case CT_OPENED:
                    {
                        int numberOfMines = 0;

                        // Count mines
                        for(int dx = -1; dx < 2; dx++)
                        {
                            for(int dy = -1; dy < 2; dy++)
                            {
                                if(dx != 0 || dy != 0)
                                {
                                    // Plain and flagged bombs both count, but a flag on a safe
                                    // cell does not; with a bomb to the right and a flagged bomb
                                    // below, the cell prints 2.
                                    if(field.getCell(x + dx, y + dy) ==
                                            Field.CellType.CT_FLAGGEDBOMB ||
                                       field.getCell(x + dx, y + dy) ==
                                            Field.CellType.CT_BOMB)
                                        numberOfMines++;
                                }
                            }
                        }

                        if(numberOfMines == 0)
                            System.out.print(" ");
                        else
                            System.out.print(numberOfMines);

                        break;
                    }
                    case CT_BOMB:
                        // During play a bomb looks like any closed cell; after a win or loss
                        // gameStarted is false, and the final printField shows it as b.
                        if(gameStarted)
                            System.out.print("*");
                        else
                            System.out.print("b");
                        break;
                    // Right and wrong flags print the same, so flags never reveal where bombs are.
                    case CT_FLAG:
                    case CT_FLAGGEDBOMB:
                        System.out.print("f");
                        break;
                    default:
                        break;
                }
            }
            System.out.println("|");
        }
    }

    public void run()
    {
        InputStreamReader converter = new InputStreamReader(System.in);
        in = new BufferedReader(converter);
        try
        {
            while(true)
            {
                System.out.print("$> ");
                // readLine returns null at end of input, which ends the loop the same way exit
                // does.
                String line = in.readLine();
                if(line == null)
                    break;

                String[] cmd = line.split(" ");
                // An empty line splits to one empty token and reaches the usage message; only a
                // line made entirely of spaces yields no tokens and is skipped. Two spaces between
                // words add an empty token, so "new  9 9 10" has five tokens and is rejected.
                if(cmd.length == 0)
                    continue;

                // Exit
                if(cmd[0].equals("exit") && cmd.length == 1)
                    break;

                // Print help
                if(cmd[0].equals("help") && cmd.length == 1)
                {
                    printHelp();
                }
                else if(cmd[0].equals("records") && cmd.length == 1)
                {
                    System.out.println("Records table: ");
                    ArrayList<Controller.Record> records =
                            controller.getRecordsTable();
                    for(Controller.Record r : records)
                    {
                        String str = r.getName();
                        // A record prints as name, size, mines and time, e.g. "bob (9x9, 10) ---
                        // 42 sec.".
                        str += " (" + r.getWidth() + "x" +
                                r.getHeight() + ", " + r.getNumberOfMines() + ")";
                        str += " --- " + r.getTime() + " sec.";
                        System.out.println(str);
                    }
                }
                // Print about info
                else if(cmd[0].equals("about") && cmd.length == 1)
                {
                    System.out.println("Minesweeper");
                    System.out.println("Developed by Jane Doe");
                    System.out.println("E-Mail: jane@mail.example");
                }
                // New
                else if(cmd[0].equals("new") && cmd.length == 4)
                {
                    // Generate field
                    if(controller.generate(
                            parseArgument(cmd[1]),
                            parseArgument(cmd[2]),
                            parseArgument(cmd[3])))
                    {
                        gameStarted = true;
                        printField();
                    }
                    else
                    {
                        System.out.println("Bad field parameters");
                    }
                }
                // New (default)
                else if(cmd[0].equals("new") && cmd.length == 1)
                {
                    // Generate field
                    if(controller.generate(9, 9, 10))
                    {
                        gameStarted = true;
                        printField();
                    }
                    else
                    {
                        System.out.println("Bad field parameters");
                    }
                }
                // Open
                else if(cmd[0].equals("open") && cmd.length == 4)
                {
                    // Before the first game or after one ends, open is refused without calling the
                    // controller.
                    if(!gameStarted)
                    {
                        System.out.println("Not in game\n");
                    }
                    else
                    {
                        Controller.OpenType openType;
                        // Only these three mode words are accepted; any other word prints help and
                        // returns to the prompt without calling open, leaving the field unchanged.
                        if(cmd[3].equals("single"))
                            openType = Controller.OpenType.OT_SINGLE;
                        else if(cmd[3].equals("multi"))
                            openType = Controller.OpenType.OT_MULTI;
                        else if(cmd[3].equals("flag"))
                            openType = Controller.OpenType.OT_FLAG;
                        else
                        {
                            System.out.println("Bad last agrument, set to single\n");
                            printHelp();
                            continue;
                        }

                        // Non-numeric x or y become -1 and are left for the controller to judge.
                        Controller.OpenResult res = controller.open(
                                parseArgument(cmd[1]),
                                parseArgument(cmd[2]),
                                openType);

                        if(res == Controller.OpenResult.OR_FINISH)
                        {
                            System.out.println("You win! " +
                                    "(time: " + controller.getTime() + " seconds)");

                            // Clearing the flag ends play, so the printField below shows bombs as
                            // b, and further opens are refused until a new game starts.
                            gameStarted = false;
                        }
                        else if(res == Controller.OpenResult.OR_BOMB)
                        {
                            System.out.println("You lose");

                            gameStarted = false;
                        }
                        else if(res == Controller.OpenResult.OR_BADARGS)
                            System.out.println("Bad position");
                        else if(res == Controller.OpenResult.OR_ALREADYOPENED)
                            System.out.println("Cell is already opened");
                        else
                            System.out.println("time: " +
                                    controller.getTime() + " seconds");

                        // The field is redrawn after every result that reaches this point,
                        // including a bad position.
                        printField();
                    }
                }
                else if(cmd[0].equals("about") && cmd.length == 1)
                {
                    continue;
                }
                else
                {
                    System.out.println("bad command or command's usage\n");
                    printHelp();
                }
            }
        }
        catch(Exception e)
        {
            // A caught exception from reading or from the controller ends the session after its
            // stack trace; Goodbye still prints after both a break and a caught exception.
            e.printStackTrace();
        }
        System.out.println("Goodbye");
    }

    public static void main(String[] args)
    {
        // SimpleController supplies the game logic, and the view is wired to it in the constructor
        // before run starts reading.
        ConsoleView view = new ConsoleView(new SimpleController());

        view.run();
    }

    @Override
    public String getPlayerName()
    {
        // If this is called before run has created the reader, no prompt is shown and the name is
        // empty.
        if(in == null)
            return "";

        System.out.print("New Record! Enter your nickname: ");
        try
        {
            // The next input line becomes the nickname; at end of input this is null.
            return in.readLine();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void updateTime(int time)
    {
    }
}
