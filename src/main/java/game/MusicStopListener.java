/*
 * On a "stopped" event, resets MusicPlayer's playState and trackId to -1 if isStopAllowed agrees,
 * which returns false for every input.
 */
package game;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class MusicStopListener implements PlayerListener{
	
	
	public final void playerUpdate(Player player, String event, Object eventData) {
		if(event.equals("stopped") &&  MusicPlayer.isStopAllowed(MusicPlayer.playState) ){
			MusicPlayer.playState=-1;
			MusicPlayer.trackId=-1;
		}
	}
}
