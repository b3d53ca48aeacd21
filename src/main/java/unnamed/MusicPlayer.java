/*
 * Plays one MIDI resource at a time through a single MMAPI Player. Each public play method passes
 * a track number to playTrack. playTrack always stops and closes the current player first; if
 * LevelScreen.soundOn is set, it then loads the matching resource and realizes, prefetches and
 * starts it. Starting a short effect therefore cuts off any theme that was playing. Load errors
 * are printed, and start errors are ignored.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {

    /**
     * Player that plays the sounds
     */
    private Player player;
    /**
     * Stream of the most recent resource, replaced on each load.
     */
    private InputStream midiStream;

    private void playTrack(int track) {
        // Runs before the soundOn check, so with sound off any play call still silences the
        // current track.
        this.stopPlayer();
        if (LevelScreen.soundOn) {
            // If stopPlayer threw and left a player behind, its reference is dropped here.
            if (this.player != null) {
                this.player = null;
                System.gc();
            }
            try {
                String mimeType = "audio/midi";

                // An unknown track number returns before any player is created, and the stopped
                // track stays stopped.
                switch (track) {
                    case 1://游戏
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/game_theme.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 2://城堡
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/castle_theme.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 3://桥
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/bridge_theme.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        // The bridge player is realized and then closed and replaced by the forest
                        // theme before anything starts, so only the forest track plays.
                        this.player.realize();
                        this.player.close();
                        //随后换成森林主题
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/forest_theme.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 4://森林
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/forest_theme.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 5:            //受伤
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/hurted.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        // Effect tracks 5 to 11 are loaded the same way as the themes.
                        System.out.println("getHurted!");
                        break;
                    case 6:         //赢得生命
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/win_life.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 7:            //关卡失败
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/level_failed.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 8:        //拯救仙女
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/save_fairy.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 9:            //收集items
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/collect_item.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 10:        //收集  wings
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/collect_wing.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;
                    case 11:    //关卡成功
                        midiStream = getClass().getResourceAsStream("/com/ixrodex/j2me/res/magic/level_clear.mid");
                        this.player = Manager.createPlayer(midiStream, mimeType);
                        this.player.realize();
                        break;

                    default:
                        return;
                }
            } catch (IOException ex) {
                System.out.println("IOException on loading midi effects");
                ex.printStackTrace();
            } catch (MediaException ex) {
                System.out.println("MediaException on loading midi effects");
                ex.printStackTrace();
            } catch (Exception ex) {
                System.out.println("Exception on loading midi effects");
                ex.printStackTrace();
            }
            // Prefetch and start are tried whenever a player object exists, even if realize failed
            // above. Failures here are silent.
            try {
                if (this.player != null) {
                    this.player.prefetch();
                    this.player.start();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Stops the player; one that closed itself at the end of its track throws
     * IllegalStateException, which is ignored like a MediaException.
     */
    public void stopPlayer() {
        if (this.player != null) {
            try {
                // If stop throws, close is skipped and the reference stays set until the next
                // playTrack drops it.
                this.player.stop();
                this.player.close();
                this.player = null;
                System.gc();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Plays the main theme
     */

    public void playGameTheme() {
        // Each play method maps to one fixed track number in playTrack's switch.
        this.playTrack(1);
    }


    public void playCastleTheme() {
        this.playTrack(2);
    }

    public void playBridgeTheme() {
        this.playTrack(3);
    }

    public void playForestTheme() {
        this.playTrack(4);
    }

    public void playHurt() {
        // Effects share the single player with the themes, so the hurt sound replaces any music
        // that was playing.
        this.playTrack(5);
        System.out.println("get    hurted!");
    }

    public void playWinLife() {
        this.playTrack(6);
    }

    public void playLevelFailed() {
        this.playTrack(7);
    }

    public void playSaveFairy() {
        this.playTrack(8);
    }

    public void playCollectItem() {
        this.playTrack(9);
    }

    public void playCollectWing() {
        this.playTrack(10);
    }

    public void playLevelClear() {
        // As with every play method, nothing restarts the previous theme after this track ends.
        this.playTrack(11);
    }

}
