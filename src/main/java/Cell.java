/** Represents a cell of the cube: how many strips include this cell of the
 *  cube and what is the combined number of xs and os for them? */
final class Cell {
  /** Game back-ref; used for evaluating lines */
  public LineAnalyzer game;
  /** Of max 7 strips that go through this node, which ones? */
  public int[] ids = { -1, -1, -1, -1, -1, -1, -1 };

  /** Combined value of the lines of type A through this cell. */
  public short sumA = 0;

  /** For lines of type B */
  public short sumB = 0;

  /** Is this cell an x (1), o (2), neither (0) or included in one of the
      winning lines (3)? */
  public byte state = 0;

  /** Number of lines going through this cell. */
  int count = 0;

  /** Constructor. */
  Cell(LineAnalyzer g) {
    game = g;
  }

  /** Adds the given line to the list of our lines. Called by the cube's
   *  constructor. */
  public final void addId(int id) {
    byte i = 0;

    // The ids list stays packed, so scanning ends at the first -1. Adding the same id twice is
    // ignored.
    while (i <= count) {
      if (id == ids[i])
        return;
      else if (ids[i] == -1) {
        count++;
        ids[i] = id;
        return;
      }
      i++;
    }
  }

  /** Recalculates sums when needed. */
  public final void recalc() {
    sumB = sumA = 0;
    // Only free cells get a score. An occupied cell gets -1, which ranks it below any free cell in
    // maxValues.
    if (state == 0) {
      int[] sums;
      for (int i = 0; i < count; i++) {
        sums = game.evaluateLine(ids[i]);
        sumA += sums[0];
        sumB += sums[1];
      }
    } else
      sumB = sumA = -1;
  }

  /** Changes state */
  public final void setState(byte st) {
    // Other values, including 3, are ignored. The winning mark is written directly in
    // evaluateCell.
    if (st == 1 || st == 2 || st == 0)
      state = st;
  }
}
