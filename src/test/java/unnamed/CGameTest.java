/*
 * Runs the whole game in the emulator: checks that starting it shows the game canvas with the map
 * correctly painted, then that pausing and resuming the MIDlet stops and restarts the title music,
 * and that the Exit command ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import TelvoNia.CGame;

// Exit ends the game, so it comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CGameTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void gameStartsShowingItsCanvasPaintedWithTheMap()
    {
        assertTrue(Emulator.display().getCurrent() == CGame.gameScreen);
        Emulator.assertMapShown();
    }

    @Test
    public void pauseStopsTheMusicResumePlaysItAndExitEndsTheMidlet() throws Exception
    {
        // Slot 0 is the title track that showNotify plays; its state is polled because playTrack
        // switches tracks on a separate PlayerThread.
        final Player title = CGame.soundManager.players[0];
        Emulator.waitFor(() -> title.getState() == Player.STARTED);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(CGame.active);
        // Stopping a started Player returns it to PREFETCHED, which is what pauseGame's stopAll is
        // expected to leave.
        assertEquals(Player.PREFETCHED, title.getState());
        // Showing the canvas again runs showNotify, which sets CGame.active and starts a new loop
        // thread if the old one has ended.
        MIDletBridge.getMIDletAccess().startApp();
        Emulator.waitFor(() -> title.getState() == Player.STARTED && CGame.active);

        Emulator.display().commandAction(CGame.gameScreen.exitCommand, CGame.gameScreen);
        Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CGame));
    }
}
