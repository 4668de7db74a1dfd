/*
 * Shows a fixed-size dialog that lists the records table, one text line per record. Every
 * constructor passes its owner to JDialog first and only then calls initComponents, so the owner
 * is already set when the list reads it. The list model is filled once, at construction, from the
 * controller of a SwingView owner, and stays empty for any other owner. The panel, label and list
 * are created lazily by their getters and cached in fields, so each getter builds its component at
 * most once.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.gui;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.nsu.ccfit.boldyrev.minesweeper.Controller;

public class SwingRecordsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jPanel0;
	private JLabel jLabel0;
    private JList jList0;
    private JScrollPane jScrollPane0;

    public SwingRecordsDialog ( ) {
        initComponents();
    }

    public SwingRecordsDialog ( Frame parent ) {
        super(parent);
        initComponents();
    }

    public SwingRecordsDialog ( Frame parent, boolean modal ) {
        super(parent, modal);
        initComponents();
    }

    public SwingRecordsDialog ( Frame parent, String title ) {
        super(parent, title);
        initComponents();
    }

    public SwingRecordsDialog ( Frame parent, String title, boolean modal ) {
        super(parent, title, modal);
        initComponents();
    }

    public SwingRecordsDialog ( Frame parent, String title, boolean modal, GraphicsConfiguration gc ) {
        super(parent, title, modal, gc);
        initComponents();
    }

    public SwingRecordsDialog ( Dialog parent ) {
        super(parent);
        initComponents();
    }

    public SwingRecordsDialog ( Dialog parent, boolean modal ) {
        super(parent, modal);
        initComponents();
    }

    public SwingRecordsDialog ( Dialog parent, String title ) {
        super(parent, title);
        initComponents();
    }

    public SwingRecordsDialog ( Dialog parent, String title, boolean modal ) {
        super(parent, title, modal);
        initComponents();
    }

    public SwingRecordsDialog ( Dialog parent, String title, boolean modal, GraphicsConfiguration gc ) {
        super(parent, title, modal, gc);
        initComponents();
    }

    public SwingRecordsDialog ( Window parent ) {
        super(parent);
        initComponents();
    }

    public SwingRecordsDialog ( Window parent, ModalityType modalityType ) {
        super(parent, modalityType);
        initComponents();
    }

    public SwingRecordsDialog ( Window parent, String title ) {
        super(parent, title);
        initComponents();
    }

    public SwingRecordsDialog ( Window parent, String title, ModalityType modalityType ) {
        super(parent, title, modalityType);
        initComponents();
    }

    public SwingRecordsDialog ( Window parent, String title, ModalityType modalityType, GraphicsConfiguration gc ) {
        super(parent, title, modalityType, gc);
        initComponents();
    }

    /**
     * Puts the panel in a CardLayout as its only card, fixes the size at 500x414 and centres the
     * dialog on its owner. Closing disposes the dialog instead of just hiding it.
     */
    private void initComponents ( ) {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setBackground(java.awt.Color.white);
        setForeground(java.awt.Color.black);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLayout(new CardLayout());
        add(getJPanel0(), "jPanel0");
        setSize(500,414);
        setResizable(false);
        setLocationRelativeTo(getParent());
    }

    /**
     * Places the label in row 0 and the list in row 1 under it. Both span every column, stretch
     * horizontally through weightx 1, and get 100 extra pixels of width from ipadx. The list's
     * gridheight of REMAINDER lets it take the remaining rows.
     */
    private JPanel getJPanel0() {
		if (jPanel0 == null) {
			jPanel0 = new JPanel();
			jPanel0.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTH;
			c.gridheight = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1;
            c.ipadx = 100;
            jPanel0.add(getJLabel0(), c);
            c.gridy = 1;
            c.gridheight = GridBagConstraints.REMAINDER;
            jPanel0.add(getJList0(), c);
		}
		return jPanel0;
	}
    private JScrollPane getJScrollPane0 ( ) {
        if (jScrollPane0 == null) {
            jScrollPane0 = new javax.swing.JScrollPane();
            jScrollPane0.setViewportView(getJList0());
        }
        return jScrollPane0;
    }

    /**
     * Fills the model only when the owner is a SwingView or a subclass of it, reading that view's
     * controller records table in the order it returns. Each record becomes "name (WxH, mines) ---
     * time sec.". For example, a 9x9 game with 10 mines won in 42 seconds gives "nick (9x9, 10)
     * --- 42 sec.".
     */
    private JList getJList0 ( ) {
        if (jList0 == null) {
            jList0 = new javax.swing.JList();
            DefaultListModel listModel=new DefaultListModel();
            // The null test comes first, so an ownerless dialog skips the lookup instead of
            // calling getClass on null.
            if (getParent()!=null&&(SwingView.class.isAssignableFrom(getParent().getClass())))
            {
                final Controller con = ((SwingView)this.getParent()).getController();
                ArrayList<Controller.Record> records=con.getRecordsTable();
                for (Controller.Record r : records){
                    String line=r.getName();
                    line+=" ("+r.getWidth()+"x"+r.getHeight()+", "+
                            r.getNumberOfMines()+")";
                    line+=" --- "+r.getTime()+" sec.";
                    listModel.addElement(line);
                }
            }

            // The model is set even when no records were added, so the list always has a model,
            // possibly an empty one.
            jList0.setModel(listModel);
            jList0.setMinimumSize(new java.awt.Dimension(28, 400));
            jList0.setMaximumSize(new java.awt.Dimension(28, 400));
        }
        return jList0;
    }

    /**
     * Heading shown in row 0 above the list. Its text is fixed.
     */
    private JLabel getJLabel0 ( ) {
        if (jLabel0 == null) {
            jLabel0 = new javax.swing.JLabel();
            jLabel0.setText("Records Table");
        }
        return jLabel0;
    }

}
