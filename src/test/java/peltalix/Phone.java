/*
 * Drives the emulated phone for the tests. start boots DiggerMidlet headless once and finds the
 * Game object and the thread running Game.run. pause and resume go through the MIDlet as the host
 * would, and step repeats the loop's update phases by hand. Level reloading, key presses,
 * placement and reflective field access build on these. Tests step only after reload, which leaves
 * the loop thread spinning paused, so hand steps and the loop do not run together.
 */
package peltalix;

import collisionsystem.CollisionSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts DiggerMidlet in MicroEmulator's Headless once per JVM, presses keys and
 * pauses or resumes it as the host does, and steps the paused game by hand.
 */
final class Phone {
    /**
     * Null until start has found the running game, which makes start do its set-up on the first
     * call only.
     */
    static Game game;
    /**
     * The thread whose stack shows Game.run; pause reads its top frame.
     */
    private static Thread loop;
    /**
     * 1-based line in Game.java of the pause spin loop, compared with the loop thread's top frame.
     */
    private static int spinLine;

    static Game start() throws Exception {
        if (game == null) {
            // Memory-backed record store, the system class loader so the MIDlet's classes are the
            // ones reached through KitchenSink, and a 176 by 200 screen.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "176", "200", "peltalix.DiggerMidlet"});
            // Finds the spin line in Game's source; i + 1 turns the 0-based list index into the
            // 1-based numbers used in stack traces, and the last match wins.
            List<String> source = Files.readAllLines(Paths.get("src/main/java/peltalix/Game.java"));
            for (int i = 0; i < source.size(); i++) {
                if (source.get(i).contains("while (!running)")) {
                    spinLine = i + 1;
                }
            }
            // KitchenSink.gm is static, so the Class itself is passed to get.
            await(() -> get(KitchenSink.class, "gm") != null);
            Game started = (Game) get(KitchenSink.class, "gm");
            // Waits until the game has built its digger and bags before any test uses them.
            await(() -> get(started, "digger") != null && get(started, "bags") != null);
            // Scans every live thread for a frame of Game.run; that thread is the game loop.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getMethodName().equals("run") && e.getClassName().equals(Game.class.getName())) {
                        loop = t;
                    }
                }
            }
            game = started;
        }
        return game;
    }

    /** Polls every 10 ms for up to 60 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    static void press(int gameAction) {
        // Maps a Canvas game action to this device's key code, then sends a press and a release,
        // so no key is left held.
        int code = game.getKeyCode(gameAction);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Pauses through the MIDlet and waits until the game thread spins in its pause loop. */
    static void pause() throws Exception {
        // pauseApp only asks for a pause; the await holds the caller until the loop really spins,
        // before it changes state.
        MIDletBridge.getMIDletAccess().pauseApp();
        await(() -> {
            StackTraceElement[] st = loop.getStackTrace();
            // A thread that is not alive has an empty stack, so the length is checked first.
            return st.length > 0 && st[0].getLineNumber() == spinLine;
        });
    }

    static void resume() throws Exception {
        // Returns at once; callers that need the loop to have run use await.
        MIDletBridge.getMIDletAccess().startApp();
    }

    /** Pauses, then loads level index lev the way Game.run does between levels. */
    static void reload(int lev) throws Exception {
        // Pausing first keeps the loop thread out while the level is swapped.
        pause();
        set(game, "currentLevel", lev);
        ((Bonus) get(game, "bonus")).hide();
        cs().cleanUp();
        Method load = Game.class.getDeclaredMethod("loadLevel");
        load.setAccessible(true);
        load.invoke(game);
        digger().reset();
        // The screen goes back into the collision system after cleanUp.
        cs().add((Screen) get(game, "screen"));
    }

    /** One cycle of the game loop, without the drawing to the screen. */
    static void step(int cycles) {
        for (int i = 0; i < cycles; i++) {
            // Same order as the loop: keys pressed before a step are read by its processInput,
            // then characters move, then collisions are told.
            game.processInput();
            game.doCharacters();
            cs().go();
        }
    }

    static Digger digger() {
        return KitchenSink.getDigger();
    }

    static CollisionSystem cs() {
        return KitchenSink.getCollisionSystem();
    }

    static int score() throws Exception {
        // The score object keeps the number in its own field named score.
        return (Integer) get(digger().getScore(), "score");
    }

    static void place(collisionsystem.Collidable c, int h, int v) {
        // Offsets of 0 put the item at the cell's origin, with no offset inside it.
        c.setX(Util.getX(h, 0));
        c.setY(Util.getY(v, 0));
    }

    static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, read with a null receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the lookup climbs the superclasses;
        // past the top, the last NoSuchFieldException is thrown.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }
}
