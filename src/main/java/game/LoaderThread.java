/*
 * Background thread that calls GameWorld.loadStep until load progress reaches 100, printing any
 * exception.
 */
package game;

final class LoaderThread extends Thread{
	public final void run() {
		try {
			while(GameWorld.getLoadProgress()<100){
				GameWorld.loadStep();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
