/*
 * Draws and drives a two-player game on a 4×4×4 cube of cells, along with its menu, about and help
 * screens, all on one full-screen canvas. The byte field screen chooses what paint draws and how
 * keyPressed routes each key. The key handlers change screen, the cursor, the current player and
 * the cube held by game, then repaint. FIRE on a game screen places the current player's mark and
 * asks the cube to evaluate that cell. In computer mode it then places a red reply chosen by the
 * cube. A Timer runs RepaintTask each second, which adds a second to the moving player's clock
 * while a game is in play.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BoardCanvas extends Canvas {
    /**
     * Used to call notifyDestroyed when the exit menu item is chosen.
     */
    MIDlet midlet;
    /**
     * Holds the cube: drawBoard reads its cell states, and its methods place marks, evaluate moves
     * and pick the computer's reply.
     */
    CubeHolder game = new CubeHolder();
    Image boardImage;
    Image buttonImage;
    Image redImage;
    Image greenImage;
    Image blueImage;
    Image redMoveImage;
    Image greenMoveImage;
    Image redWinImage;
    Image greenWinImage;
    Image aboutImage;
    
    Image drawTipImage;
    /**
     * Scrollable help text, which goes back to the top each time the help item is chosen.
     */
    private TextPanel helpScreen;

    int redCount; // Seconds used by Red.
    int greenCount; // Seconds used by Green.
    Image[] greenDigits = new Image[10]; // Green numeral images.
    Image[] redDigits = new Image[10]; // Red
    // numeral images.
    Image greenColon; // : for Green timer.
    Image redColon; //  : for Red timer.

    /**
     * Values: 1 two-player game, 6 game against the computer, 2 win, 4 draw, 3 menu, 5 about, 7
     * help. It starts at 3, so the menu shows first.
     */
    byte screen = 3; // Current screen to display - game, menu, about, help, or
    // win.
    byte previousScreen = 3; // Saved screen before opening the menu.
    char[] digitChars = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    byte player = 1; // Determines which player moves next, 1 for Green, 2 for
    // Red.
    Timer timer;
    RepaintTask task;

    int highlightColor = 0x000000; // Black
    int width, height; // For screen width and height.
    /**
     * Column, row and layer of the selected cell, each 0..3. The layer picks which quadrant of the
     * board image holds the cell. New games reset it to 0,0,0.
     */
    byte[] cursor = {2, 2, 2}; // Holds co-ordinates of cursor.
    Image menuImage; // Menu items image.
    Image selectedMenuImage; // Will be arrow next to a selected menu item.
    byte menuIndex = 0; // 0: game against the computer, 1: two player game, 2: help, 3: about, 4: exit

    BoardCanvas(MIDlet midlet) {
        super();
        // Full-screen mode is set before width and height are read further down, so both cover the
        // whole screen.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        Display.getDisplay(midlet);
        timer = new Timer();
        task = new RepaintTask(this);
        // First run after 1 ms, then every 1000 ms. RepaintTask only counts while screen is 1 or
        // 6, so the menu shown first keeps both clocks still.
        timer.schedule(task, 1, 1 * 1000l);

        // A failed load stops this block at that image, so it and every image after it stay null.
        // The stack trace is printed and construction goes on.
        try {
            boardImage = Image.createImage("/pict/board.png");
            buttonImage = Image.createImage("/pict/button.png");
            redImage = Image.createImage("/pict/red.png");
            greenImage = Image.createImage("/pict/green.png");
            blueImage = Image.createImage("/pict/blue.png");
            redMoveImage = Image.createImage("/pict/redmove.png");
            greenMoveImage = Image.createImage("/pict/greenmove.png");
            redWinImage = Image.createImage("/pict/redwin.png");
            greenWinImage = Image.createImage("/pict/greenwin.png");
            menuImage = Image.createImage("/pict/menu.png");
            selectedMenuImage = Image.createImage("/pict/selmenu.png");

            // File names are built from the digit character; for example, digit 7 loads
            // /pict/g7.png and /pict/r7.png.
            for (int digit = 0; digit <= 9; ++digit) {
                greenDigits[digit] = Image.createImage("/pict/g" + digitChars[digit] + ".png");
                redDigits[digit] = Image.createImage("/pict/r" + digitChars[digit] + ".png");
            }

            greenColon = Image.createImage("/pict/gd.png");
            redColon = Image.createImage("/pict/rd.png");
            aboutImage = Image.createImage("/pict/about.png");
            drawTipImage = Image.createImage("/pict/draw.png");

            
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        width = getWidth();
        height = getHeight();
        helpScreen = new TextPanel("/h", getWidth(), getHeight());

       

    }

    private void drawMenu(Graphics context) {
        context.setColor(0x658b);
        context.fillRect(0, 0, width, height);

        // Subtraction binds tighter than >>, so this is (width - imageWidth) / 2, which centres
        // the image. For example, width 128 and image width 80 give 24.
        int menuX = width - menuImage.getWidth() >> 1;
        int menuY = height - menuImage.getHeight() >> 1;

        context.drawImage(menuImage, menuX, menuY, 0);

        // The arrow sits 5 pixels left of the menu and moves 8 pixels down per item, so item 2 is
        // at menuY + 16.
        context.drawImage(selectedMenuImage, menuX - 5 - selectedMenuImage.getWidth(), menuY + menuIndex * 8, 0);
    }

    private void drawAbout(Graphics context) {
        context.setColor(0xffffff);
        context.fillRect(0, 0, width, height);

        context.drawImage(aboutImage, width - aboutImage.getWidth() >> 1, height - aboutImage.getHeight() >> 1, 0);
    }

    private void drawHelp(Graphics context) {
        context.setColor(0x658b);
        context.fillRect(0, 0, width, height);

        // This colour is the one in force while the help text renders.
        context.setColor(0xfddd00);

        helpScreen.render(context);
    }

    private void drawBoard(Graphics context) {
        context.setColor(0xffffff);
        context.fillRect(0, 0, width, height);

        // Centres the board image. The translation stays in effect for the rest of this paint
        // call, so every later coordinate here and in drawCounters is relative to the board's
        // top-left corner.
        context.translate(width - boardImage.getWidth() >> 1, height - boardImage.getHeight() >> 1);

        context.drawImage(boardImage, 0, 0, 0);

        // Layer 0 fills the top-left quadrant. Cells start 7 pixels in and are 13 pixels apart, so
        // column 2 starts at 33. The cursor frame is drawn one pixel outside the cell. A state of
        // 1, 2 or 3 puts the green, red or blue image over the button.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                context.drawImage(buttonImage, 7 + x * 13, 7 + y * 13, 0);

                if (cursor[0] == x && cursor[1] == y && cursor[2] == 0) {
                    context.setColor(highlightColor);
                    context.drawRect(7 + x * 13 - 1, 7 + y * 13 - 1, 13, 13);
                }

                if (game.cube.cells[x][y][0].state == 1) {
                    context.drawImage(greenImage, 7 + x * 13, 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][0].state == 2) {
                    context.drawImage(redImage, 7 + x * 13, 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][0].state == 3) {
                    context.drawImage(blueImage, 7 + x * 13, 7 + y * 13, 0);
                }
            }
        }

        // Layer 1 is the bottom-left quadrant, 64 pixels lower.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                context.drawImage(buttonImage, 7 + x * 13, 64 + 7 + y * 13, 0);

                if (cursor[0] == x && cursor[1] == y && cursor[2] == 1) {
                    context.setColor(highlightColor);
                    context.drawRect(7 + x * 13 - 1, 64 + 7 + y * 13 - 1, 13, 13);
                }

                if (game.cube.cells[x][y][1].state == 1) {
                    context.drawImage(greenImage, 7 + x * 13, 64 + 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][1].state == 2) {
                    context.drawImage(redImage, 7 + x * 13, 64 + 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][1].state == 3) {
                    context.drawImage(blueImage, 7 + x * 13, 64 + 7 + y * 13, 0);
                }
            }
        }

        // Layer 2 is the bottom-right quadrant, shifted 64 pixels both ways.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                context.drawImage(buttonImage, 64 + 7 + x * 13, 64 + 7 + y * 13, 0);

                if (cursor[0] == x && cursor[1] == y && cursor[2] == 2) {
                    context.setColor(highlightColor);
                    context.drawRect(64 + 7 + x * 13 - 1, 64 + 7 + y * 13 - 1, 13, 13);
                }

                if (game.cube.cells[x][y][2].state == 1) {
                    context.drawImage(greenImage, 64 + 7 + x * 13, 64 + 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][2].state == 2) {
                    context.drawImage(redImage, 64 + 7 + x * 13, 64 + 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][2].state == 3) {
                    context.drawImage(blueImage, 64 + 7 + x * 13, 64 + 7 + y * 13, 0);
                }
            }
        }

        // Layer 3 is the top-right quadrant, 64 pixels to the right. This layout matches the
        // cursor moves, which cross vertically between layers 0 and 1 or 2 and 3, and horizontally
        // between 0 and 3 or 1 and 2.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                context.drawImage(buttonImage, 64 + 7 + x * 13, 7 + y * 13, 0);

                if (cursor[0] == x && cursor[1] == y && cursor[2] == 3) {
                    context.setColor(highlightColor);
                    context.drawRect(64 + 7 + x * 13 - 1, 7 + y * 13 - 1, 13, 13);
                }

                if (game.cube.cells[x][y][3].state == 1) {
                    context.drawImage(greenImage, 64 + 7 + x * 13, 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][3].state == 2) {
                    context.drawImage(redImage, 64 + 7 + x * 13, 7 + y * 13, 0);
                }
                if (game.cube.cells[x][y][3].state == 3) {
                    context.drawImage(blueImage, 64 + 7 + x * 13, 7 + y * 13, 0);
                }
            }
        }

        // Only the two-player screen shows whose move it is; screen 6 shows no move image.
        if (screen == 1) {
            if (player == 1) {
                context.drawImage(greenMoveImage, 60, 62, 0);
            } else if (player == 2) {
                context.drawImage(redMoveImage, 60, 62, 0);
            }

        }

        if (screen == 2) {
            // placeMark switches player after each mark, so when a game is won, player names the
            // side that did not win: player 1 means red won.
            if (player == 1) {
                context.drawImage(redWinImage, 46, 62, 0);
            } else if (player == 2) {
                context.drawImage(greenWinImage, 46, 62, 0);
            }
        }
        
        
        if (screen == 4) {
            context.drawImage(drawTipImage, 46, 62, 0);
        }

        // The clocks are drawn on every board screen, including the end screens, where the timer
        // no longer advances them.
        drawCounters(greenCount, redCount, context);
    }

    /**
     * Shows each count as MM:SS using the digit images. For example, 754 seconds gives minutes 12
     * and seconds 34, so it shows 12:34. From 100 minutes on, only the last two minute digits show.
     */
    private void drawCounters(int greenCount, int redCount, Graphics context) {
        int minutes = greenCount / 60;
        int seconds = greenCount % 60;
        int seconds10 = seconds / 10;
        int seconds1 = seconds % 10;
        // The % 10 keeps the index inside the ten-image arrays. seconds10 needs no such step,
        // because seconds is below 60.
        int minutes10 = minutes / 10 % 10;
        int minutes1 = minutes % 10;
        context.drawImage(greenDigits[minutes10], 10, 59, 0);
        context.drawImage(greenDigits[minutes1], 15, 59, 0);
        context.drawImage(greenColon, 20, 59, 0);
        context.drawImage(greenDigits[seconds10], 22, 59, 0);
        context.drawImage(greenDigits[seconds1], 27, 59, 0);

        minutes = redCount / 60;
        seconds = redCount % 60;
        seconds10 = seconds / 10;
        seconds1 = seconds % 10;
        minutes10 = minutes / 10 % 10;
        minutes1 = minutes % 10;
        context.drawImage(redDigits[minutes10], 10, 65, 0);
        context.drawImage(redDigits[minutes1], 15, 65, 0);
        context.drawImage(redColon, 20, 65, 0);
        context.drawImage(redDigits[seconds10], 22, 65, 0);
        context.drawImage(redDigits[seconds1], 27, 65, 0);
    }

    public final void paint(Graphics context) {
        // Screens 1, 2, 4 and 6 share the board view. A value outside 1..7 draws nothing.
        if (screen == 1 || screen == 4 || screen == 2 || screen == 6) {
            drawBoard(context);
        }

        if (screen == 3) {
            drawMenu(context);
        }

        if (screen == 5) {
            drawAbout(context);
        }

        if (screen == 7) {
            drawHelp(context);
        }
        
        
    }

    /**
     * Called by RepaintTask once per tick; it charges the second to whichever player is to move.
     */
    public final void incrementCount() {
        if (player == 1) {
            ++greenCount;
        }
        if (player == 2) {
            ++redCount;
        }
    }

    /**
     * Used only by the about screen, which returns to the menu on any key.
     */
    private void showMenu() {
        screen = 3;
        repaint();
    }

    private void moveMenuUp() {
        // Adding 4 modulo 5 steps back one with wrap: index 0 goes to 4 (exit), and 3 goes to 2.
        menuIndex = (byte)  ((menuIndex + 4) % 5);
    }

    private void moveMenuDown() {
        // Wraps from 4 (exit) back to 0.
        menuIndex = (byte) ((menuIndex + 1) % 5);
    }

    private void selectMenuItem() {
        // Both new-game items clear the cube and the clocks and start green at cell 0,0,0. They
        // differ only in screen: 1 for two players, 6 against the computer.
        if (menuIndex == 1) {
			// set up a new game
            game.cube.reset();
            greenCount = 0;
            redCount = 0;
            
            screen = 1;
            player = 1;
            cursor[0] = cursor[1] = cursor[2] = 0;
            
        }
        
        if (menuIndex == 0) {
			// set up a new game
            game.cube.reset();
            greenCount = 0;
            redCount = 0;
            
            screen = 6;
            player = 1;
            cursor[0] = cursor[1] = cursor[2] = 0;
            
        }

        if (menuIndex == 3) {
            // display the about screen
            screen = 5;
        }

        if (menuIndex == 2) {
            // display the help screen
            helpScreen.scrollToTop();
            // Each visit starts the help text from the top.
            screen = 7;
        }

        if (menuIndex == 4) {
            // end the show
            midlet.notifyDestroyed();
        }
    }

    /**
     * Moves up one row. From row 0 it wraps to row 3 of the vertically adjacent layer, swapping 0
     * with 1 or 2 with 3. The second if chain runs after the first, but a layer just set to 0 or 1
     * falls through to its return, so only one swap happens. For example, {1,0,0} becomes {1,3,1}.
     */
    private void moveCursorUp() {
        if (cursor[1] == 0) {
            if (cursor[2] == 0) {
                cursor[1] = 3;
                cursor[2] = 1;
            } else if (cursor[2] == 1) {
                cursor[1] = 3;
                cursor[2] = 0;
            }

           
            if (cursor[2] == 3) {
                cursor[1] = 3;
                cursor[2] = 2;
            } else if (cursor[2] == 2) {
                cursor[1] = 3;
                cursor[2] = 3;
            } else {
                return;
            }
        } else {

            --cursor[1];
        }

    }

    /**
     * Works like moveCursorUp in the other direction: from row 3 it goes to row 0 of the paired
     * layer. For example, {1,3,2} becomes {1,0,3}.
     */
    private void moveCursorDown() {
        if (cursor[1] == 3) {
            if (cursor[2] == 0) {
                cursor[1] = 0;
                cursor[2] = 1;
            } else if (cursor[2] == 1) {
                cursor[1] = 0;
                cursor[2] = 0;
            }

           
            if (cursor[2] == 3) {
                cursor[1] = 0;
                cursor[2] = 2;
            } else if (cursor[2] == 2) {
                cursor[1] = 0;
                cursor[2] = 3;
            } else {
                return;
            }
        } else {

            ++cursor[1];
        }

       
    }

    /**
     * From column 0 it wraps to column 3 of the horizontally adjacent layer, swapping 0 with 3 or
     * 1 with 2. For example, {0,1,1} becomes {3,1,2}.
     */
    private void moveCursorLeft() {
        if (cursor[0] == 0) {
            if (cursor[2] == 0) {
                cursor[0] = 3;
                cursor[2] = 3;
            } else if (cursor[2] == 3) {
                cursor[0] = 3;
                cursor[2] = 0;
            }

           
            if (cursor[2] == 1) {
                cursor[0] = 3;
                cursor[2] = 2;
            } else if (cursor[2] == 2) {
                cursor[0] = 3;
                cursor[2] = 1;
            } else {
                return;
            }
        } else {

            --cursor[0];
        }

        
    }

    /**
     * Works like moveCursorLeft, from column 3 to column 0. For example, {3,0,0} becomes {0,0,3}.
     */
    private void moveCursorRight() {
        if (cursor[0] == 3) {
            if (cursor[2] == 0) {
                cursor[0] = 0;
                cursor[2] = 3;
            } else if (cursor[2] == 3) {
                cursor[0] = 0;
                cursor[2] = 0;
            }

           
            if (cursor[2] == 1) {
                cursor[0] = 0;
                cursor[2] = 2;
            } else if (cursor[2] == 2) {
                cursor[0] = 0;
                cursor[2] = 1;
            } else {
                return;
            }
        } else {
		
            ++cursor[0];
        }

       
    }

    private void placeMark() {
        // A filled cell is left alone, so the turn passes only when a mark is actually placed.
        if (game.cube.cells[cursor[0]][cursor[1]][cursor[2]].state == 0) {
            game.cube.setCellState(game.cube.cells[cursor[0]][cursor[1]][cursor[2]], player);
            if (player == 1) {
                player = 2;
            } else if (player == 2) {
                player = 1;
            } else {
                return;
            }
        }
    }

    private void updateScreenAfterMove() {
        // Get the cube's evaluation of the current board state
        byte state = game.cube.evaluateCell(cursor[0], cursor[1], cursor[2]);

        // Switch on the state to decide what to do next
        switch (state) {
            case 0: // Draw
                // Leaving screens 1 and 6 stops the clocks, and FIRE and the arrow keys are
                // ignored until a menu item starts a new game.
                screen = 4;
                break;
            case 1: // Game won
                screen = 2;
                break;
            case 2: // Game won
                screen = 2;
                break;
            default:
            // Game goes on
        }
    }

    public final void keyPressed(int keyCode) {
        // Handling key press based on the current screen state
        switch (screen) {
            case 1: // Game screen
            case 2: // Winning screen
            case 4: // Draw screen
            case 6:
                // Arrows and FIRE only act on screens 1 and 6. On the end screens, the useful key
                // is a non-game one, which opens the menu.
                handleGameKey(keyCode);
                break;
            case 3: // Menu screen
                handleMenuKey(keyCode);
                break;
            case 5: // About screen
                showMenu(); // Returning to the menu
                break;
            case 7: // Help screen with scrollable text

                // Any key other than up or down returns to the menu without changing
                // previousScreen.
                int key = gameActionOf(keyCode);

                switch (key) {
                    case UP:
                        helpScreen.scrollUp();
                        break;
                    case DOWN:
                        helpScreen.scrollDown();
                        break;
                    default:
                        screen = 3; // Return to menu for any other key
                        break;
                }
                // Immediately update the display to reflect scrolling
                repaint();
                
                break;
            default:
                break;
        }
        // Repaints after every key, so input shows at once rather than on the next timer tick.
        this.repaint();
    }

    /**
     * getGameAction throws for an invalid key code. The raw code is then used instead, so such a
     * key matches a case only if its code equals one of the constants.
     */
    private int gameActionOf(int keyCode) {
        try {
            return this.getGameAction(keyCode);
        } catch (Exception ex) {
            return keyCode;
        }
    }

    private void handleGameKey(int keyCode) {
        int key = gameActionOf(keyCode);

        switch (key) {
            case FIRE:
                if ((screen == 1) || (screen == 6)) {
                    // Are we placing the mark?
                    if (game.cube.cells[cursor[0]][cursor[1]][cursor[2]].state == 0) {
                        placeMark();
                        updateScreenAfterMove();
                        
                        
                        // Trigger the AI to make a move
                        if (screen == 6){
                        // The second entry of maxValues goes with player 2 to findRandomCell. Its
                        // returned column, row and layer become the cursor, so the reply is
                        // highlighted and evaluated there.
                        int bestRedScore = game.cube.maxValues()[1];
                        
                        byte[] AIMove = game.cube.findRandomCell(bestRedScore, (byte) 2); // AI is always moving as red (player 2)
                        cursor[0] = AIMove[0];
                        cursor[1] = AIMove[1];
                        cursor[2] = AIMove[2];

                        // Place AI's move
                        placeMark();
                        updateScreenAfterMove();
                        
                        }
                        
                    }
                }
                break;
            case LEFT:
                if ((screen == 1) || (screen == 6)) {
                    moveCursorLeft();
                }
                break;
            case UP:
                if ((screen == 1) || (screen == 6)) {
                    moveCursorUp();
                }
                break;
            case RIGHT:
                if ((screen == 1) || (screen == 6)) {
                    moveCursorRight();
                }
                break;
            case DOWN:
                if ((screen == 1) || (screen == 6)) {
                    moveCursorDown();
                }
                break;
            // getGameAction gives 0 for a key with no game action. The current screen is saved so
            // that such a key in the menu comes back here.
            case 0: // Non-game key opens the menu
                previousScreen = screen; // Save current screen before switching to menu
                screen = 3; // Switch to menu
                break;
            default:
                break; // Ignore other keys
        }
    }

    private void handleMenuKey(int keyCode) {
        int key = gameActionOf(keyCode);

        switch (key) {
            case FIRE:
                selectMenuItem();
                break;
            case LEFT:
                break;
            case UP:
                moveMenuUp();
                break;
            // RIGHT selects just as FIRE does; LEFT is ignored.
            case RIGHT:
                selectMenuItem();
                break;
            case DOWN:
                moveMenuDown();
                break;
            case 0: // Non-game key leaves the menu
                screen = previousScreen; // Return to the previous screen
                break;
            default:
                break; // Ignore other keys
        }
    }

    /**
     * A held key does nothing beyond its first keyPressed.
     */
    public final void keyRepeated(int keyCode) {
    }
}
