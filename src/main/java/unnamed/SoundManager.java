/*
 * Singleton that owns at most one MIDP Player for MIDI music. loadPlayer stops any current player,
 * then builds one from the music resource for the given id, realizes it, applies the volume and
 * loop count, and prefetches it. play starts that player, and stop closes and discards it. volume
 * runs from 0 to 10 and is multiplied by ten to fit VolumeControl's 0 to 100 range. Scenes read
 * and write the public volume and playing fields directly.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 音频管理类
public final class SoundManager {

	//音频路径前缀
	private String musicPath = "/sound/music";
	private Player player;
	// 播放器中的音量控制接口
	private VolumeControl volumeControl;

	public static byte menuMusicId = 0;// 菜单音乐

	public static byte gameMusicId = 1;// 游戏音乐

	private static SoundManager instance;
	//音量 0-10
	public byte volume;
	public boolean playing = false;

	private SoundManager() {
		volume = 5;// 音乐音量默认 5
	}

	public final int getState() {
		// Throws NullPointerException when no player exists, for example after stop has nulled it.
		return player.getState();
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	//交由外部控制的播放器加载功能
	public final Player loadPlayer(int id, int loopCount) {
		if (player != null) {
			// The old player is closed first, so only one player holds the audio device at a time.
			stop();
		}
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(musicPath + id + ".mid"), "audio/midi");
			//音频播放器变成就绪状态
			player.realize();
			// 播放器中获得音量控制接口 VolumeControl。
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			//设置音量
			volumeControl.setLevel(volume * 10);
			//设置播放次数
			player.setLoopCount(loopCount);// -1为无限循环
			//预先加载
			player.prefetch();
		} catch (Exception ex) {
			System.out.println(musicPath + "    :    " + id);
			ex.printStackTrace();
		}
		// Returns the field as it stands after the try block, even when one of the setup steps
		// threw.
		return player;
	}

	//音频音量大小更新
	public final void applyVolume() {
		volumeControl.setLevel(volume * 10);
	}

	//播放音频
	public final void play(int id, int loop) {
		try {
			loadPlayer(id, loop).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// playing is set to true even when loading or starting threw.
		playing = true;
	}

	//停止播放
	public final void stop() {
		if (player != null) {
			try {
				player.stop();
				//释放播放器资源
				player.deallocate();
				//变为关闭状态
				player.close();
				player = null;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		playing = false;
	}

	//暂停功能
	public final void pause() {
		// Unlike stop, pause keeps the player allocated and open, so resume can restart it with
		// start().
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	//恢复功能
	public final void resume() {
		if (player != null) {
			try {
				player.start();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
