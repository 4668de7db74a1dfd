/*
 * Builds a modal-less Swing form prefilled with the current field's width, height and mine count,
 * and turns an OK click into a new game on the parent view. The constructor builds the panel and
 * button once through lazy getters, then sizes and centres the window. The OK handler parses the
 * three fields and closes the dialog only when the parent accepts them; otherwise it shows an
 * error and resizes.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.nsu.ccfit.boldyrev.minesweeper.Field;

/**
 * Dialog asking for the width, the height and the number of mines of a new game, filled in with
 * the current game's. OK starts the game through the parent's startNewGame; values the controller
 * refuses, or that are not whole numbers, start none and leave the dialog open.
 */
public class SwingNewGameDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used twice: to read the current field when the form is built, and to start the game on OK.
	 */
	private SwingView parent;
	private JPanel jPanel0;
    private JTextField jTextFieldWidth;
    private JTextField jTextFieldHeight;
    private JTextField jTextFieldMines;
    private JLabel jLabelError;
    private JButton jButtonOk;

    public SwingNewGameDialog ( SwingView theParent ) {
        super(theParent);
        parent = theParent;
        initComponents();
    }

    private void initComponents ( ) {
        setTitle("New game");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(getJPanel0());
        setResizable(false);
        pack();
        // Runs after pack so the dialog's final size is known when it is centred.
        setLocationRelativeTo(getParent());
    }

    private JPanel getJPanel0 ( ) {
        if (jPanel0 == null) {
            // Read once, at construction, so the prefilled numbers belong to the game current when
            // this dialog was created.
            Field field = parent.getController().getField();
            jTextFieldWidth = new JTextField(String.valueOf(field.getWidth()), 4);
            jTextFieldHeight = new JTextField(String.valueOf(field.getHeight()), 4);
            jTextFieldMines = new JTextField(String.valueOf(field.getNumberOfMines()), 4);
            jLabelError = new JLabel();
            jPanel0 = new JPanel();
            // Four rows of two cells with 5-pixel gaps; the error label shares the last row with
            // OK.
            jPanel0.setLayout(new GridLayout(4, 2, 5, 5));
            jPanel0.add(new JLabel("Width:"));
            jPanel0.add(jTextFieldWidth);
            jPanel0.add(new JLabel("Height:"));
            jPanel0.add(jTextFieldHeight);
            jPanel0.add(new JLabel("Mines:"));
            jPanel0.add(jTextFieldMines);
            jPanel0.add(jLabelError);
            jPanel0.add(getJButtonOk());
        }
        return jPanel0;
    }

    private JButton getJButtonOk ( ) {
        if (jButtonOk == null) {
            jButtonOk = new JButton();
            jButtonOk.setText("OK");
            jButtonOk.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed ( ActionEvent event ) {
                    jButtonOkActionActionPerformed(event);
                }
            });
        }
        return jButtonOk;
    }

    private void jButtonOkActionActionPerformed ( ActionEvent event ) {
        try {
            // Arguments are parsed left to right, so a bad width such as "10x" or an empty field
            // throws before startNewGame is called.
            if (parent.startNewGame(Integer.valueOf(jTextFieldWidth.getText()),
                    Integer.valueOf(jTextFieldHeight.getText()),
                    Integer.valueOf(jTextFieldMines.getText()))) {
                dispose();
                return;
            }
        } catch (NumberFormatException e) {
            // not a whole number: refused like the sizes generate refuses
        }
        jLabelError.setText("Bad field parameters");
        // Re-packs because the new label text needs more room than the empty label had.
        pack();
    }
}
