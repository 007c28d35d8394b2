/*
 * Tests MusicPlayer through the running game and on its own. The game must start its title track
 * and leave slot 1 without a player. playTrack must ignore a null slot, an index past the array
 * and calls while disabled. A switch must deallocate the old player, and stopAll must stop the new
 * one. Player states are polled because tracks change on a PlayerThread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import TelvoNia.CGame;

public class MusicPlayerTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void theGamePlaysTheTitleTrack() throws Exception
    {
        Emulator.waitFor(() -> CGame.soundManager.players[0].getState() == Player.STARTED);
        assertEquals(0, CGame.soundManager.currentTrack);
        assertEquals(null, CGame.soundManager.players[1]);
    }

    @Test
    public void playTrackIgnoresNullSlotsIndexesPastTheEndAndCallsWhileDisabled() throws Exception
    {
        MusicPlayer music = new MusicPlayer(new String[] { "/title.mid", null });
        music.playTrack(1);
        music.playTrack(2);
        music.enabled = false;
        music.playTrack(0);
        // A fixed wait gives any PlayerThread that was started time to act before the checks; -1
        // means no track was ever played.
        Thread.sleep(500);
        assertEquals(-1, music.currentTrack);
        // REALIZED shows slot 0's player was created but never prefetched or started.
        assertEquals(Player.REALIZED, music.players[0].getState());
    }

    @Test
    public void switchingDeallocatesTheOldTrackAndStopAllStopsTheNew() throws Exception
    {
        final MusicPlayer music = new MusicPlayer(new String[] { "/title.mid", null, "/title.mid" });
        music.playTrack(0);
        Emulator.waitFor(() -> music.players[0].getState() == Player.STARTED);
        music.playTrack(2);
        // switching is static and shared by every MusicPlayer, so waiting for it to clear ensures
        // the switch thread has finished.
        Emulator.waitFor(() -> music.players[2].getState() == Player.STARTED && !MusicPlayer.switching);
        assertEquals(2, music.currentTrack);
        // REALIZED is the state a deallocated player returns to.
        assertEquals(Player.REALIZED, music.players[0].getState());
        music.stopAll();
        assertEquals(Player.PREFETCHED, music.players[2].getState());
    }
}
