/*
 * Runs the console game on scripted input and checks its printed replies, first in-process with
 * System.in and System.out swapped, then as a separate JVM so the program's end can be observed.
 * Each run uses a temporary home folder, so the records table starts empty.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.text;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.nsu.ccfit.boldyrev.minesweeper.SimpleController;

public class ConsoleViewTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** Runs the console game as its main does, typing the given lines, and returns what it printed. */
    private String play(String input) {
        System.setProperty("user.home", home.getRoot().getPath());
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            System.setOut(new PrintStream(printed, true));
            new ConsoleView(new SimpleController()).run();
        } finally {
            // Restored in finally, so a run that throws still leaves later tests with the real
            // streams.
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void commandsAnswerAndExitEndsTheLoop() {
        // The first open comes before any game; new with no sizes draws a 9x9 board whose last row
        // is labelled 8; the final about gets no answer, since the output ends at Goodbye.
        String out = play("help\nabout\nopen 0 0 single\nnew 3 x 1\nnew\nnew 3 2 1\nopen a 0 single\n"
                + "new 31 2 1\nexit\nabout\n");
        assertTrue(out.contains("open [x] [y] [single|multi|flag] - open cell or flag it"));
        assertTrue(out.contains("Developed by Jane Doe"));
        assertTrue(out.contains("Not in game"));
        assertTrue(out.contains("  8|*********|"));
        assertTrue(out.contains("  1|***|"));
        assertTrue(out.contains("Bad position"));
        assertTrue(out.contains("Bad field parameters"));
        assertTrue(out.endsWith("Goodbye" + System.lineSeparator()));
    }

    @Test
    public void wonGameAsksTheNicknameAndListsTheRecord() {
        // A 2x2 board with 3 mines has one safe cell, and the first open never hits a mine, so
        // opening (0,0) wins; the next line answers the nickname prompt.
        String out = play("new 2 2 3\nopen 0 0 single\nann\nrecords\n");
        assertTrue(out.contains("You win!"));
        assertTrue(out.contains("ann (2x2, 3) --- "));
    }

    @Test
    public void exitEndsTheProgramWhileTheTimerRuns() throws Exception {
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home.getRoot(), "-cp", System.getProperty("java.class.path"),
                ConsoleView.class.getName()).start();
        program.getOutputStream().write("new\nopen 4 4 single\nexit\n".getBytes());
        program.getOutputStream().close();
        boolean ended = program.waitFor(10, TimeUnit.SECONDS);
        // Killed either way so a hung program cannot outlive the test; the verdict rests only on
        // whether it ended within 10 seconds.
        program.destroyForcibly();
        assertTrue(ended);
    }
}
