/*
 * Builds each scene on first request and keeps it in a 15-slot array indexed by scene id. getScene
 * creates the instance for ids 0 to 11 through createScene. removeScene releases the instance and
 * empties its slot, so the next getScene builds a fresh one.
 */
package unnamed;

//场景缓存管理，初始化所有的场景实例
public final class SceneCache {

	private MainCanvas canvas;

	private BaseScreen[] scenes;

	public SceneCache(MainCanvas canvas) {
		this.canvas = canvas;
		scenes = new BaseScreen[15];
	}

	/**
	 * 获取场景实例
	 * 
	 * @param id 场景 ID
	 * @return 对应场景对象
	 */
	public final BaseScreen getScene(byte id) {
		// Ids 12 to 14 have no case in createScene, so their slot stays null and null is returned.
		// Ids outside 0 to 14 throw ArrayIndexOutOfBoundsException.
		if (scenes[id] == null) {
			createScene(id);
		}
		return scenes[id];
	}

	private void createScene(byte id) {
		switch (id) {
		case 0:
			scenes[id] = new SplashScene(canvas);
			break;

		case 1:
			scenes[id] = new MoreScene(canvas);
			break;

		case 2:
			scenes[id] = new HighScoreList(canvas);
			break;

		case 3:
			scenes[id] = new CursorState(canvas);
			break;

		case 4:
			scenes[id] = new RulesScreen(canvas);
			break;

		case 5:
			scenes[id] = new CreditsScene(canvas);// 版权信息
			break;

		case 6:
			scenes[id] = new SoundSettingScene(canvas);// 音频设置
			break;

		case 7:
			scenes[id] = new VolumeScene(canvas);// 音量调节
			break;

		case 8:
			scenes[id] = new GameMenu(canvas);
			break;

		case 9:
			scenes[id] = new QuitScreen(canvas);
			break;

		case 10:
			scenes[id] = new LevelSelectScreen(canvas);
			break;

		case 11:
			scenes[id] = new MenuScreen(canvas);
			break;
		}
	}

	public final void removeScene(byte id) {
		if (scenes[id] != null) {
			// release runs before the slot is cleared, so the scene can drop its images while it
			// is still reachable.
			scenes[id].release();
			scenes[id] = null;

		}
	}
}
