/*
 * MIDlet entry point: the constructor stores the Display in KitchenSink before fetching the game,
 * startApp makes the game the current screen and unpauses it, and pauseApp pauses it.
 */
package peltalix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DiggerMidlet extends MIDlet {

    private Game theGame;

    public DiggerMidlet() {

        System.out.println("Starting game");
        KitchenSink.display = Display.getDisplay(this);


        theGame = KitchenSink.getGame();

        System.out.println("done");

    }

    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(theGame);

        theGame.unpause();
    }

    protected void pauseApp() {
        theGame.pause();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
