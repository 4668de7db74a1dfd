/*
 * Main Minesweeper window and the View that a Controller drives. main wires a SwingView and a
 * SimpleController to each other, and then startNewGame asks the controller to generate a field
 * and builds one button per cell. Mouse presses and releases on a cell go through CellListener to
 * controller.open. updateField then repaints every button from the field state and stops input
 * once a bomb is hit or the game finishes. The menu and the New game button stop the controller's
 * timer before starting another game, opening the new-game dialog or disposing the window.
 */
package ru.nsu.ccfit.boldyrev.minesweeper.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ru.nsu.ccfit.boldyrev.minesweeper.Controller;
import ru.nsu.ccfit.boldyrev.minesweeper.Field;
import ru.nsu.ccfit.boldyrev.minesweeper.SimpleController;
import ru.nsu.ccfit.boldyrev.minesweeper.View;

public class SwingView extends JFrame implements View {
    /**
     * Must be set before startNewGame or any event handler runs, because each of them dereferences
     * it without a null check.
     */
    private Controller controller=null;

	private static final long serialVersionUID = 1L;
	private javax.swing.JMenuItem jMenuItemNewGame;
    private javax.swing.JMenuItem jMenuItemRecords;
    private javax.swing.JSeparator jSeparator0;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuBar jMenuBar0;
    private javax.swing.JLabel jLabelBombs;
    private javax.swing.JLabel jLabelTime;
    private javax.swing.JPanel jPanelField;
    private javax.swing.JButton jButtonNewGame;
    /**
     * Row-major button grid: the cell at (x,y) is cells[x+y*width]. A new array replaces it on
     * every successful startNewGame.
     */
    private javax.swing.JButton[] cells;
    private javax.swing.Icon iconMine;
    private javax.swing.Icon iconFlag;
    /**
     * Becomes true when an open returns OR_BOMB or OR_FINISH. While true, cell listeners ignore
     * presses and releases and bomb cells show the mine icon. Only startNewGame resets it.
     */
    private boolean bombVisibled=false;
    /**
     * Size and mine count of the last game that generated successfully, reused by the New game
     * button. The defaults match the 9x9, 10-mine game that main starts.
     */
    private int lastWidth=9;
    private int lastHeight=9;
    private int lastNumberOfMines=10;
    private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    
    public SwingView ( ) {
        initComponents();
    }


    /**
     * Row 0 holds the bombs label, time label and New game button. Row 1 is the cell panel, which
     * spans every column and takes all extra height. The flag and mine icons are loaded from the
     * classpath once and shared by every cell.
     */
    private void initComponents ( ) {
        setTitle("Minesweeper");
        setLocationByPlatform(true);
        setResizable(true);
        setLayout(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gridBagConstraints;
        setJMenuBar(getJMenuBar0());
        setSize(500, 400);
        gridBagConstraints=new java.awt.GridBagConstraints();
        gridBagConstraints.fill=GridBagConstraints.NONE;
        gridBagConstraints.gridx=0;
        gridBagConstraints.gridy=0;
        gridBagConstraints.anchor=GridBagConstraints.NORTH;
        gridBagConstraints.gridheight=1;
        gridBagConstraints.gridwidth=1;
        // Spare width is split 0.25 / 0.25 / 0.5 across the two labels and the button.
        gridBagConstraints.weightx=0.25;
        add(getJLabelBombs(), gridBagConstraints);
        gridBagConstraints.gridx=1;
        gridBagConstraints.gridy=0;
        add(getJLabelTime(), gridBagConstraints);
        gridBagConstraints.gridx=2;
        gridBagConstraints.gridy=0;
        gridBagConstraints.weightx=0.5;
        add(getJButtonNewGame(), gridBagConstraints);
        gridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        gridBagConstraints.gridx=0;
        gridBagConstraints.gridy=1;
        gridBagConstraints.gridheight=GridBagConstraints.REMAINDER;
        // Only the field panel uses BOTH fill and weighty 1, so resizing the window grows the grid
        // area while the top row keeps its preferred height.
        gridBagConstraints.fill=GridBagConstraints.BOTH;
        gridBagConstraints.weighty=1;
        add(getJPanelField(), gridBagConstraints);
        final ClassLoader cl=getClass().getClassLoader();
        iconFlag=new ImageIcon(cl.getResource("ru/nsu/ccfit/boldyrev/minesweeper/resources/flag.png"));
        iconMine=new ImageIcon(cl.getResource("ru/nsu/ccfit/boldyrev/minesweeper/resources/mine.png"));
    }

    private JButton getJButtonNewGame ( ) {
        if (jButtonNewGame == null) {
            jButtonNewGame = new javax.swing.JButton();
            jButtonNewGame.setText("New game");
            jButtonNewGame.addActionListener(new ActionListener(){
                @Override
				public void actionPerformed ( ActionEvent arg0 ) {
                    // The timer is stopped before the restart, so the old game's timer cannot keep
                    // updating the time label.
                    controller.stopTimer();
                    startNewGame(lastWidth,lastHeight,lastNumberOfMines);
                }
            });
        }
        return jButtonNewGame;
    }

    private JPanel getJPanelField ( ) {
        if (jPanelField == null) {
            jPanelField = new javax.swing.JPanel();
        }
        return jPanelField;
    }

    private JLabel getJLabelBombs ( ) {
        if (jLabelBombs == null) {
            jLabelBombs = new javax.swing.JLabel();
            // Matches the default 10-mine game until startNewGame rewrites it from the generated
            // field.
            jLabelBombs.setText("Bombs: 10");
        }
        return jLabelBombs;
    }

    private JLabel getJLabelTime ( ) {
        if (jLabelTime == null) {
            jLabelTime = new javax.swing.JLabel();
            jLabelTime.setText("Time: 0");
        }
        return jLabelTime;
    }

    private JMenuBar getJMenuBar0 ( ) {
        if (jMenuBar0 == null) {
            jMenuBar0 = new javax.swing.JMenuBar();

            jMenuBar0.add(getJMenuFile());

            jMenuBar0.add(getJMenuHelp());

        }
        return jMenuBar0;
    }

    private JMenu getJMenuHelp ( ) {
        if (jMenuHelp == null) {
            jMenuHelp = new javax.swing.JMenu();
            jMenuHelp.setText("Help");
            jMenuHelp.setBorderPainted(true);
            jMenuHelp.setOpaque(false);
            jMenuHelp.setRolloverEnabled(false);

            jMenuHelp.add(getJMenuItemAbout());

        }
        return jMenuHelp;
    }

    private JMenuItem getJMenuItemAbout ( ) {
        if (jMenuItemAbout == null) {
            jMenuItemAbout = new javax.swing.JMenuItem();
            jMenuItemAbout.setText("About");
            jMenuItemAbout.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed ( ActionEvent event ) {
                        jMenuItemAboutActionActionPerformed(event);
                    }
            });
        }
        return jMenuItemAbout;
    }

    private JMenu getJMenuFile ( ) {
        if (jMenuFile == null) {
            jMenuFile = new javax.swing.JMenu();
            jMenuFile.setText("File");
            jMenuFile.setBorderPainted(true);
            jMenuFile.setOpaque(false);
            jMenuFile.setRolloverEnabled(false);

            jMenuFile.add(getJMenuItemNewGame());
            jMenuFile.add(getJMenuItemRecords());

            jMenuFile.add(getJSeparator0());

            jMenuFile.add(getJMenuItemExit());

        }
        return jMenuFile;
    }

    private JMenuItem getJMenuItemExit ( ) {
        if (jMenuItemExit == null) {
            jMenuItemExit = new javax.swing.JMenuItem();
            jMenuItemExit.setText("Exit");
            jMenuItemExit.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed ( ActionEvent event ) {
                        jMenuItemExitActionActionPerformed(event);
                    }
            });
        }
        return jMenuItemExit;
    }

    private JSeparator getJSeparator0 ( ) {
        if (jSeparator0 == null) {
            jSeparator0 = new javax.swing.JSeparator();
        }
        return jSeparator0;
    }

    private JMenuItem getJMenuItemRecords ( ) {
        if (jMenuItemRecords == null) {
            jMenuItemRecords = new javax.swing.JMenuItem();
            jMenuItemRecords.setText("Records");
            jMenuItemRecords.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed ( ActionEvent event ) {
                        jMenuItemRecordsActionActionPerformed(event);
                    }
            });
        }
        return jMenuItemRecords;
    }

    private JMenuItem getJMenuItemNewGame ( ) {
        if (jMenuItemNewGame == null) {
            jMenuItemNewGame = new javax.swing.JMenuItem();
            jMenuItemNewGame.setText("New game");
            jMenuItemNewGame.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed ( ActionEvent event ) {
                        jMenuItemNewGameActionActionPerformed(event);
                    }
            });
        }
        return jMenuItemNewGame;
    }

    /**
     * Failure only prints to stderr and leaves the default look and feel in place. main calls this
     * before creating any component, so every component is built with the chosen look and feel.
     */
    private static void installLnF ( ) {
        try {
            String lnfClassname = PREFERRED_LOOK_AND_FEEL;
            if (lnfClassname == null)
                lnfClassname = UIManager.getCrossPlatformLookAndFeelClassName();

            UIManager.setLookAndFeel(lnfClassname);
        } catch (Exception e) {
            System.err.println("Cannot install "+PREFERRED_LOOK_AND_FEEL
                    +" on this platform:"+e.getMessage());
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main ( String args[] ) {
        installLnF();
        SwingUtilities.invokeLater(new Runnable(){
            @Override
			public void run ( ) {
                SwingView frame=new SwingView();
                // Links the frame and controller in both directions. This must happen before
                // startNewGame, which calls controller.generate.
                frame.setController(new SimpleController());
                frame.getController().setView(frame);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // Replaces the "Minesweeper" title set in initComponents.
                frame.setTitle("SwingView");
                // A 500x400 minimum keeps pack from shrinking the window to a small button grid,
                // while a larger grid still grows it.
                frame.setMinimumSize(frame.getSize());
                frame.setLocationRelativeTo(null);
                // startNewGame packs the frame itself, and the later pack sizes it again with the
                // grid in place before it is shown.
                frame.startNewGame(9, 9, 10);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    private void jMenuItemExitActionActionPerformed ( ActionEvent event ) {
        // A running timer's ticks would redraw the disposed frame and keep the program alive.
        controller.stopTimer();
        dispose();
    }

    private void jMenuItemAboutActionActionPerformed ( ActionEvent event ) {
        String msg="Minesweeper\n";
        msg+="Developed by John Doe [..jdoe]\n";
        msg+="E-Mail: author@mail.example";
        JOptionPane.showMessageDialog(this, msg,"About", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
	public String getPlayerName ( ) {
        // Returns whatever the input dialog gives back, which is null when the player cancels.
        return JOptionPane.showInputDialog(this, "New record! Please, enter your nickname.");
    }
	public Controller getController() {
		return controller;
	}
	public void setController(Controller controller) {
		this.controller = controller;
	}
    
    /**
     * Repaints every button from the controller's field after an open. A bomb or finish result
     * first sets bombVisibled, so this same pass already draws bombs with the mine icon.
     */
    private void updateField(Controller.OpenResult result){
        if ((result==Controller.OpenResult.OR_BOMB)||(result==Controller.OpenResult.OR_FINISH))
            bombVisibled=true;
        // Remaining count is total mines minus the controller's checked mines. For example, 10
        // mines with 3 checked shows "Bombs: 7".
        jLabelBombs.setText("Bombs: "+String.valueOf(controller.getField().getNumberOfMines()-controller.getNumberOfCheckedMines()));
        for (int y=0;y<controller.getField().getHeight();++y)
            for (int x=0;x<controller.getField().getWidth();++x) {
                // Same row-major index as cells. With width 9, the cell (2,3) gives 2+3*9 = 29.
                int i = x+y*controller.getField().getWidth();
                switch (controller.getField().getCell(i)){
                    case CT_CLOSED:
                        cells[i].setEnabled(true);
                        cells[i].setIcon(null);
                        cells[i].setDisabledIcon(null);
                        break;
                    case CT_OPENED:
                        cells[i].setEnabled(false);
                        cells[i].setIcon(null);
                        cells[i].setDisabledIcon(null);
                        // Counts the eight neighbours that are CT_BOMB or CT_FLAGGEDBOMB. A
                        // CT_FLAG neighbour is not counted. The number is written only when it is
                        // above zero, so cells with no neighbouring mine stay blank.
                        int numberOfMines=0;
                        for (int dx=-1;dx<2;++dx)
                            for (int dy=-1;dy<2;++dy)
                                if ((dx!=0||dy!=0)&&(((controller.getField().getCell(x+dx,y+dy)==Field.CellType.CT_FLAGGEDBOMB))||(controller.getField().getCell(x+dx,y+dy)==Field.CellType.CT_BOMB))) ++numberOfMines;
                        if (numberOfMines>0)
                            cells[i].setText(String.valueOf(numberOfMines));
                        break;
                    case CT_BOMB:
                        // While the game is running, a bomb is drawn exactly like a closed cell,
                        // so the grid does not reveal it.
                        if (bombVisibled){
                            cells[i].setIcon(iconMine);
                            cells[i].setDisabledIcon(iconMine);
                            cells[i].setEnabled(true);
                        }
                        else{
                            cells[i].setEnabled(true);
                            cells[i].setIcon(null);
                            cells[i].setDisabledIcon(null);
                        }
                        break;
                    // Both flag kinds get the same icon, so a flag shows nothing about whether a
                    // bomb lies under it.
                    case CT_FLAG:
                    case CT_FLAGGEDBOMB:
                        cells[i].setIcon(iconFlag);
                        cells[i].setDisabledIcon(iconFlag);
                        cells[i].setEnabled(true);
                        break;
                }
            }
    }
    /**
     * The frame must already have a controller. Old buttons and their listeners are dropped, and a
     * fresh button grid is built for the new size. Parameters the controller refuses change nothing
     * and give false.
     */
    public boolean startNewGame(int width, int height, int numberOfMines){
        // controller.generate runs before the null check on controller further down, so calling
        // this without a controller throws.
        if (!controller.generate(width, height, numberOfMines))
            return false;
        // The sizes are remembered only after generate succeeds, so a refused request leaves the
        // New game button replaying the previous game.
        lastWidth=width;
        lastHeight=height;
        lastNumberOfMines=numberOfMines;
        jPanelField.removeAll();
        // GridLayout takes rows first. A 16-wide, 8-high game gives 8 rows of 16 buttons, matching
        // the row-major order of the adds below.
        jPanelField.setLayout(new java.awt.GridLayout(height,width));
        // Reset so the new grid accepts input again after a finished or lost game.
        bombVisibled=false;
        if ((controller!=null)&&(controller.getField()!=null))
        	jLabelBombs.setText("Bombs: "+String.valueOf(controller.getField().getNumberOfMines()-controller.getNumberOfCheckedMines()));
        cells = new JButton[width*height]; 
        for (int y=0;y<height;++y)
            for (int x=0;x<width;++x) {
                cells[x+y*width] =  new JButton();
                cells[x+y*width].setSize(32,32);
                cells[x+y*width].setMinimumSize(new java.awt.Dimension(32, 32));
                cells[x+y*width].setMaximumSize(new java.awt.Dimension(32, 32));
                cells[x+y*width].setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
                cells[x+y*width].setIcon(null);
                cells[x+y*width].setDisabledIcon(null);
                // Each listener keeps its own cell coordinates and its own pending open type.
                cells[x+y*width].addMouseListener(new CellListener(x,y));
                jPanelField.add(cells[x+y*width]);
            }
        // Resizes the frame to the new grid. The minimum size set in main stops a small grid from
        // shrinking the window below 500x400.
        pack();
        return true;
    }
    private void jMenuItemNewGameActionActionPerformed ( ActionEvent event ) {
        // The timer is stopped before the dialog opens, so time does not run while the player
        // chooses settings.
        controller.stopTimer();
        JDialog jd=new SwingNewGameDialog(this);
        jd.pack();
        jd.setVisible(true);
    }

    private void jMenuItemRecordsActionActionPerformed ( ActionEvent event ) {
        // A new dialog is built on each menu use, so it reads the records table as it is at that
        // moment.
        JDialog jd=new SwingRecordsDialog(this);
        jd.pack();
        jd.setVisible(true);
    }
    @Override
	public void updateTime(int time){
        // Shows the value the controller passes in. For example, 42 gives "Time: 42".
        jLabelTime.setText("Time: "+time);
    }
    
    /**
     * Turns mouse button presses on one cell into a Controller.OpenType and sends it to
     * controller.open on release. openType starts as OT_UNDEFINED. A left press makes it
     * OT_SINGLE, and a right press makes it OT_FLAG. A press of the other button while one is
     * already pending makes it OT_MULTI.
     */
    private class CellListener implements MouseListener {
        private int x,y;
        private Controller.OpenType openType=Controller.OpenType.OT_UNDEFINED;
        public CellListener(int theX,int theY){
            x=theX;
            y=theY;
        }
        @Override
		public void mouseClicked(MouseEvent event) {
        }

        @Override
		public void mouseEntered(MouseEvent event) {
            // Uses the field's width, which equals the width passed to startNewGame, to find this
            // cell's button.
            cells[x+y*controller.getField().getWidth()].setSelected(true);
        }

        @Override
		public void mouseExited(MouseEvent event) {
            cells[x+y*controller.getField().getWidth()].setSelected(false);
        }

        @Override
		public void mousePressed(MouseEvent event) {
            // Input is ignored once the game has ended, until startNewGame.
            if (bombVisibled) return;
            // A press of any other button, such as the middle one, leaves openType unchanged.
            if (SwingUtilities.isLeftMouseButton(event))
            {
                // Left after right gives OT_MULTI, and left alone gives OT_SINGLE.
                if (openType==Controller.OpenType.OT_FLAG)
                    openType=Controller.OpenType.OT_MULTI;
                else
                    openType=Controller.OpenType.OT_SINGLE;
            }
            else
                if (SwingUtilities.isRightMouseButton(event))
                {
                    // Right after left gives OT_MULTI, and right alone gives OT_FLAG.
                    if (openType==Controller.OpenType.OT_SINGLE)
                        openType=Controller.OpenType.OT_MULTI;
                    else
                        openType=Controller.OpenType.OT_FLAG;
                }
            // both buttons held: press down the closed neighbours
            if (openType==Controller.OpenType.OT_MULTI){
                // The disabled look is only visual. After the release, updateField re-enables the
                // closed and bomb cells.
                for (int dx=-1;dx<2;++dx)
                    for (int dy=-1;dy<2;++dy)
                        if ((dx!=0||dy!=0)&&(( controller.getField().getCell(x+dx,y+dy)==Field.CellType.CT_CLOSED)||( controller.getField().getCell(x+dx,y+dy)==Field.CellType.CT_BOMB))) cells[(x+dx)+(y+dy)*controller.getField().getWidth()].setEnabled(false);
            }
        }

        @Override
		public void mouseReleased(MouseEvent event) {
            if (bombVisibled) return;
            // With both buttons held, the first release opens with OT_MULTI and resets the state,
            // so the second release finds OT_UNDEFINED and stops here.
            if (openType==Controller.OpenType.OT_UNDEFINED) return;
            Controller.OpenResult res=controller.open(x, y, openType);
            // Reset before repainting, so the next press on this cell starts from OT_UNDEFINED.
            openType=Controller.OpenType.OT_UNDEFINED;
            updateField(res);
        }
    }
}
