/*
 * Each timer tick adds a second to the moving player's clock and repaints, but only during play.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	BoardCanvas canvas;
	public RepaintTask(BoardCanvas canvas) {
		this.canvas = canvas;
	}
	public final void run() {
            if((canvas.screen == 6) || (canvas.screen == 1) ){
		canvas.incrementCount ();
		canvas.repaint ();
            }
	}
}
