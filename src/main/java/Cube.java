import java.util.Random;

/** Represents the cube: what are its cells' states and lines. */
final class Cube {
  /** Values of lines of types A and B */
  public final short[] valuesA = { 0, 8, 400 };
  /**
   * This array is indexed by a line's count of marks, 0 to 2, for one player.
   */
  public final short[] valuesB = { 1, 57, 2801 };
  /** Random number generator; used to find random cell. */
  private Random random = new Random();
  /** Our game. */
  LineAnalyzer game;
  /** Array of cube cells. */
  public Cell[][][] cells = new Cell[4][4][4];
  /** Constructor. */
  Cube(LineAnalyzer g) {
    game = g;
    // first, instantiate the cells (so we can use cells for lines, etc
    // below). With no analyzer given, the cube makes its own.
    if (game == null)
      game = new LineAnalyzer(this);
    game.board = this;
    for (byte i = 0; i <= 3; i++)
      for (byte j = 0; j <= 3; j++)
        for (byte k = 0; k <= 3; k++)
          cells[i][j][k] = new Cell(game);
    // instantiate the lines
    for (byte i = 0; i <= 3; i++) {
      for (byte j = 0; j <= 3; j++) {
        // straight lines along each of the three axes
        for (byte k = 0; k <= 3; k++) {
          // Lines 0 to 47 are the straight lines, 16 per axis. The index is i*4+j, with an offset
          // of 16 for each axis.
          game.lines[i * 4 + j][k][0] = i;
          game.lines[i * 4 + j][k][1] = j;
          game.lines[i * 4 + j][k][2] = k;
          cells[i][j][k].addId(i * 4 + j);

          game.lines[i * 4 + j + 16][k][0] = k;
          game.lines[i * 4 + j + 16][k][1] = i;
          game.lines[i * 4 + j + 16][k][2] = j;
          cells[k][i][j].addId(i * 4 + j + 16);

          game.lines[i * 4 + j + 32][k][0] = j;
          game.lines[i * 4 + j + 32][k][1] = k;
          game.lines[i * 4 + j + 32][k][2] = i;
          cells[j][k][i].addId(i * 4 + j + 32);
        }
        // diagonals in the planes with a fixed first coordinate
        game.lines[i + 48][j][0] = i;
        game.lines[i + 48][j][1] = j;
        game.lines[i + 48][j][2] = j;
        cells[i][j][j].addId(i + 48);

        game.lines[i + 52][j][0] = i;
        game.lines[i + 52][j][1] = 3 - j;
        game.lines[i + 52][j][2] = j;
        cells[i][3 - j][j].addId(i + 52);

        // diagonals in the planes with a fixed second coordinate
        game.lines[i + 56][j][0] = j;
        game.lines[i + 56][j][1] = i;
        game.lines[i + 56][j][2] = j;
        cells[j][i][j].addId(i + 56);

        game.lines[i + 60][j][0] = j;
        game.lines[i + 60][j][1] = i;
        game.lines[i + 60][j][2] = 3 - j;
        cells[j][i][3 - j].addId(i + 60);

        // diagonals in the planes with a fixed third coordinate
        game.lines[i + 64][j][0] = j;
        game.lines[i + 64][j][1] = j;
        game.lines[i + 64][j][2] = i;
        cells[j][j][i].addId(i + 64);

        game.lines[i + 68][j][0] = 3 - j;
        game.lines[i + 68][j][1] = j;
        game.lines[i + 68][j][2] = i;
        cells[3 - j][j][i].addId(i + 68);
      }
      // the four diagonals through the whole cube
      game.lines[72][i][0] = i;
      game.lines[72][i][1] = i;
      game.lines[72][i][2] = i;
      cells[i][i][i].addId(72);

      game.lines[73][i][0] = 3 - i;
      game.lines[73][i][1] = i;
      game.lines[73][i][2] = i;
      cells[3 - i][i][i].addId(73);

      game.lines[74][i][0] = i;
      game.lines[74][i][1] = 3 - i;
      game.lines[74][i][2] = i;
      cells[i][3 - i][i].addId(74);

      game.lines[75][i][0] = 3 - i;
      game.lines[75][i][1] = 3 - i;
      game.lines[75][i][2] = i;
      cells[3 - i][3 - i][i].addId(75);
    }
  }

  /** Sets the state of the given cell. */
  public final void setCellState(Cell c, byte state) {
    // Only a free cell can be taken. The -1 score removes it from future picks.
    if (c.state == 0) {
      // is it allowed to change state?
      // altering it? set it to the incoming state and mark score as -1.
      c.setState(state);
      c.sumA = -1;
      c.sumB = -1;
      // now, go through this cell's lines and inspect their states
      for (int i = 0; i < c.count; i++) {
        for (int j = 0; j <= 3; j++) {
          // recalculate every cell in the line
          int x = c.game.lines[c.ids[i]][j][0];
          int y = c.game.lines[c.ids[i]][j][1];
          int z = c.game.lines[c.ids[i]][j][2];
          // Every cell on the affected lines is rescored, because each line's value changed.
          cells[x][y][z].recalc();
        }
      }
    }
  }

  /** Returns maximum values for "a" types and "b" types lines in an array. */
  public final int[] maxValues() {
    int[] retval = { -1, -1 };
    for (int i = 0; i <= 3; i++)
      for (int j = 0; j <= 3; j++)
        for (int k = 0; k <= 3; k++) {
          if (cells[i][j][k].sumA > retval[0])
            retval[0] = cells[i][j][k].sumA;
          if (cells[i][j][k].sumB > retval[1])
            retval[1] = cells[i][j][k].sumB;
        }
    return retval;
  }

  /** Returns the coordinates of a random cell whose sum of the given type
      (1 = a lines, 2 = b lines) equals value, or null if there is none. */
  public final byte[] findRandomCell(int value, byte type) {
    byte[][] coords = new byte[64][3];
    byte[] retval = {0,0,0};
    byte count = 0;
    
    for (byte i=0; i<=3; i++) {
      for (byte j=0; j<=3; j++) {
        for (byte k=0; k<=3; k++) {
          if ((type==1 && cells[i][j][k].sumA == value) ||
              (type==2 && cells[i][j][k].sumB == value)) {
            coords[count][0] = i;
            coords[count][1] = j;
            coords[count][2] = k;
            count++;
          }
        }
      }
    }
    
    // select a random cell
    if (count > 0) {
      // A reading of Integer.MIN_VALUE stays negative after Math.abs. The result is kept within
      // 0..count-1, with the last cell used as a fallback.
      byte k = (byte) (Math.abs(random.nextInt()) % count);
      if (k < 0) k = (byte) (0 - k);
      if (k < count) {
        retval[0] = coords[k][0];
        retval[1] = coords[k][1];
        retval[2] = coords[k][2];
        return retval;
      } else {
        retval[0] = coords[count-1][0];
        retval[1] = coords[count-1][1];
        retval[2] = coords[count-1][2];
        return retval;        
      }
    } else
      return null;
  }

  /** Resets board so we can start over. */
  public final void reset() {
    for (byte i=0; i<=3; i++) 
      for (byte j=0; j<=3; j++)
        for (byte k=0; k<=3; k++) {
          cells[i][j][k].setState((byte)0);
          cells[i][j][k].sumA = 0;
          cells[i][j][k].sumB = 0;
        }
  }

  /** Finds out whether someone has won, or whether we are at a stalemate.
   *  Marks the cells of winning lines with state 3 and returns the winner's
   *  state; returns -1 while free cells remain, 0 at a stalemate. */
  public final byte evaluateCell(byte i, byte j, byte k) {
    byte retval = -1;
    // Up to 7 winning lines of 4 cells each can pass through one cell, so 28 entries are enough.
    Cell[] winningCells = new Cell[28];
    int count = 0;
    int freeCells = 0;
    Cell[] c;
    
    for (int a=0; a<cells[i][j][k].count; a++) {
      c = game.getLineCells(cells[i][j][k].ids[a]);
      
      // Only lines through the given cell are checked, so it must be the cell just played.
      if (c[0].state != 0 && c[0].state == c[1].state &&
          c[1].state == c[2].state && c[2].state == c[3].state) {
          winningCells[count++] = c[0];
          winningCells[count++] = c[1];
          winningCells[count++] = c[2];
          winningCells[count++] = c[3];
          retval = c[0].state;
      }
    }
    
    // mark up all lines that were found as winners
    if (count > 0) {
      for (int a=0; a<count; a++)
        winningCells[a].state = 3;
      return retval;
    }
    
    // no winners: look at other cells to see if we are out of moves
    for (int a=0; a<4; a++)
      for (int b=0; b<4; b++)
        for (int c2=0; c2<4; c2++)
          if (cells[a][b][c2].state == 0)
            freeCells++;
    
    return freeCells > 0 ? (byte) -1 : (byte) 0;
  }
}
