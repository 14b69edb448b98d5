/*
 * Plays one sound resource from /sound/ through the MIDP media API. play builds and prefetches a
 * player for soundName and applies the stored volume. start begins playback once, and stop halts
 * playback and frees the player. After stop, play must run again before start can do anything.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    private Player player; //播放器
    private int volume; //音量
    private boolean playing; // 是否在播放声音
    public String soundName;
    
    public SoundPlayer() {
        super();
        this.player = null;
        this.volume = 100;
        this.playing = false;
        this.soundName = "";
    }
    
    public final void play(final int loopCount) {
        final String[] types = new String[] {"audio/midi", "audio/mpeg"};
        
        try {
            // ScriptSystem.musicType indexes the types array, where 0 selects MIDI and 1 selects
            // MPEG. Any failure in this block is only printed.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + this.soundName), types[ScriptSystem.musicType]); 
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(loopCount);
            
            this.applyVolume(this.volume);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void start() {
        // The playing flag stops a second start call from restarting a sound that is already
        // running.
        if (this.player != null && !this.playing) {
            try {
                this.player.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            this.playing = true;
        }
    }

    public final void stop() {
        if (this.player != null && this.playing) {
            try {
                this.player.stop();
                // Once the player is released it is null, so start does nothing until play creates
                // a new player.
                this.releasePlayer();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            this.playing = false;
        }
    }

    private void releasePlayer() {
        if (this.player == null) {
            return;
        }
        this.player.deallocate();
        this.player.close();
        this.player = null;
    }

    /**
     * The player is asked for its VolumeControl by name. Any failure, such as the player not
     * supporting one, is printed and the volume stays unchanged.
     */
    private void applyVolume(final int vol) {
        try {
            ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(vol);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
