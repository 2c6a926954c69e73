/*
 * Plays looping background audio through the MIDP media API, keeping one shared Player in a static
 * field. play builds a new Player only while playState is not 0, stopping a running one first. It
 * then sets playState to 0, so later calls just restart the cached Player. stop halts that Player
 * only if it is started. Each new Player gets a MusicStopListener, which may reset playState and
 * trackId.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer{
	private final static String[] musicFiles={"menu.mid","machinegun.amr","handgun.amr","boom2.amr"};
	private final static int musicCount=musicFiles.length;
	private static Player currentPlayer;

	public static int playState;
	public static int trackId;

	public MusicPlayer() {
		playState=-1;
	}

	final static boolean isStopAllowed(int pS) {
		return false;
	}
	private static final String[][] mimeTypes ={
		{"mid","audio/midi"},
		{"amr","audio/amr"},
		{"wav","audio/x-wav"},
		{"aac","audio/3gp"}
	};
	/**
	 * Scans the table from the last entry back and returns the MIME type of the first matching
	 * suffix, or null; "menu.mid" gives "audio/midi".
	 */
	private static String mimeTypeFor(String filename) {
		int i = mimeTypes.length;
		while (--i >= 0) {
			if (filename.endsWith(mimeTypes[i][0])) {
				return mimeTypes[i][1];
			}
		}
		return null;
	}
	public static void play(final int idx,final int times){
		if(!GameWorld.soundEnabled){
			return;
		}
		// always plays the first track
		final int i=0;
		if(i>musicCount-1) return;
		try {
			if (0 != playState) {
				if(currentPlayer!=null && currentPlayer.getState()==Player.STARTED){
					currentPlayer.stop();
				}
				Player player;
				InputStream in="".getClass().getResourceAsStream("/bin/"+musicFiles[i]);
				player = Manager.createPlayer(in,mimeTypeFor(musicFiles[i]));
				player.realize();
				player.prefetch();		
				currentPlayer=player;
				playState=0;
				trackId=-1;
				currentPlayer.addPlayerListener(new MusicStopListener());
				currentPlayer.setLoopCount(-1);
			}
			currentPlayer.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void stop(){
		try {
			if (currentPlayer==null || currentPlayer.getState()!=Player.STARTED) {
				return;
			}
			currentPlayer.stop();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
