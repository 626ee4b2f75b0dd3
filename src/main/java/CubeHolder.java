/** Holds the cube of a game. */
final class CubeHolder {
  /**
   * Is null when the field initializer below runs, so the Cube receives null here.
   */
  private LineAnalyzer game;
  /** The cube we carry around */
  public Cube cube = new Cube(game);
}
