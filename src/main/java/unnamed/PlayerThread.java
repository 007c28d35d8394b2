package unnamed;

/**
 * Started by MusicPlayer.playTrack, so that switching tracks does not hold up the caller.
 */
public class PlayerThread extends Thread
{
    private MusicPlayer player;
    private int track;

    public PlayerThread(MusicPlayer player, int track)
    {
        this.player = player;
        this.track = track;
    }

    public void run()
    {
        MusicPlayer.switchTrack(player, track);
    }
}
