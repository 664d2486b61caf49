package peltalix;

import javax.microedition.lcdui.Graphics;

public class Score {
	
	/**
	 * Point values passed to add.
	 */
	public static final int EMERALD = 25;
	public static final int OCTAVE = 250;
	public static final int GOLD = 500;
	public static final int BONUS = 1000;
	public static final int BADDY = 250;

	private int score;
	private int milestone;

	public Score() {
		score = 0;
		milestone = 20000;
	}

	public void draw( GraphicsEngine ge, Graphics g) {
		ge.writeNumber(g,score,0,0);
	}

	public void draw(int x, int y) {
	}

	/*
	 * Increase the score by `points', awarding a life at each milestone.
	 */
	public boolean add( int points, Digger d ) {
		score += points;
		// Awards at most one life per call. If one add crosses two milestones, the second life
		// comes on the next add.
		if ( score - milestone >= 0 ) {
           		d.addLife();
			milestone += 20000;
			return true;
		} else {
			return false;
		}	
	}

}
