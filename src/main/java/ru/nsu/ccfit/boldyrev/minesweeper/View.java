/*
 * Lets a controller ask for a record holder's name and show elapsed seconds.
 */
package ru.nsu.ccfit.boldyrev.minesweeper;

public interface View {

    public String getPlayerName();
    public void updateTime(int time);
}
