/*
 * Holds one realized MIDI Player per resource path and plays at most one of them at a time.
 * playTrack hands the index to a PlayerThread started at maximum priority. The static switchTrack
 * runs startTrack, which stops the current Player, deallocates it when the track changes,
 * prefetches the new one, sets its volume and starts it. currentTrack, volume and the static
 * switching flag are the state these methods share.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer
{
    public Player players[];        // Player objects
    public boolean enabled;            // For enabling/disabling mute
    public int currentTrack;        // Index of currently playing player
    public int volume;                // Volume level

    public MusicPlayer(String paths[])
    {
        enabled = true;
        currentTrack = -1;
        volume = 70;
        try
        {
            // Slots stay parallel to paths. A null path leaves its slot null, and any exception
            // leaves the remaining slots null and skips System.gc.
            players = new Player[paths.length];
            for(int i = 0; i < players.length; i++)
            {
                if(paths[i] == null)
                    players[i] = null;
                else
                {
                    InputStream inputstream = getClass().getResourceAsStream(paths[i]);
                    players[i] = Manager.createPlayer(inputstream, "audio/midi");
                    players[i].realize();
                }
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        System.gc();
    }

    public void playTrack(int track)
    {
        // Muted players and indexes past the end start no thread.
        if(!enabled || track >= players.length)
            return;
        if(players[track] == null)
            return;
        PlayerThread playerthread = new PlayerThread(this, track);
        playerthread.setPriority(Thread.MAX_PRIORITY);
        playerthread.start();
    }

    public void stopAll()
    {
        try
        {
            for(int i = 0; i < players.length; i++)
                if(players[i] != null && players[i].getState() == Player.STARTED)
                    players[i].stop();

        }
        catch(Exception exception) { }
    }

    public void release()
    {
    }

    public static boolean switching = false;

    private void startTrack(int track)
    {
        switching = true;
        try
        {
            // currentTrack is -1 until the first start, so nothing is stopped then.
            if(currentTrack >= 0)
            {
                if(players[currentTrack].getState() == Player.STARTED)
                    players[currentTrack].stop();
                // Replaying the same track keeps its acquired resources, so it restarts without a
                // new prefetch.
                if(currentTrack != track)
                    players[currentTrack].deallocate();
            }
            if(currentTrack != track)
                players[track].prefetch();
            VolumeControl volumecontrol = (VolumeControl)players[track].getControl("VolumeControl");
            if(volumecontrol != null)
                volumecontrol.setLevel(volume);
        }
        catch(Exception exception) { }
        // A separate try makes start run even when stopping, prefetching or setting the volume
        // threw; currentTrack is updated either way.
        try
        {
            players[track].start();
        }
        catch(Exception exception) { }
        currentTrack = track;
        switching = false;
    }


    public static void switchTrack(MusicPlayer player, int track)
    {
        player.startTrack(track);
    }

}
