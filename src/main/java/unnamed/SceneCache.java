package unnamed;

//场景缓存管理，初始化所有的场景实例
public final class SceneCache {

	private MainCanvas game;

	private BaseScreen[] scenes;

	public SceneCache(MainCanvas game) {
		this.game = game;
		scenes = new BaseScreen[15];
	}

	/**
	 * 获取场景实例
	 * 
	 * @param id 场景 ID
	 * @return 对应场景对象
	 */
	public final BaseScreen getScene(byte id) {
		// Builds scenes lazily. Ids 0–11 are known. Any other id in 12–14 stays null, and an id
		// outside 0–14 throws.
		if (scenes[id] == null) {
			createScene(id);
		}
		return scenes[id];
	}

	private void createScene(byte id) {
		switch (id) {
		case 0:
			scenes[id] = new SplashScene(game);
			break;

		case 1:
			scenes[id] = new MoreScene(game);
			break;

		case 2:
			scenes[id] = new HighScoreList(game);
			break;

		case 3:
			scenes[id] = new CursorState(game);
			break;

		case 4:
			scenes[id] = new RulesScreen(game);
			break;

		case 5:
			scenes[id] = new CreditsScene(game);// 版权信息
			break;

		case 6:
			scenes[id] = new SoundSettingScene(game);// 音频设置
			break;

		case 7:
			scenes[id] = new VolumeScene(game);// 音量调节
			break;

		case 8:
			scenes[id] = new GameMenu(game);
			break;

		case 9:
			scenes[id] = new QuitScreen(game);
			break;

		case 10:
			scenes[id] = new LevelSelectScreen(game);
			break;

		case 11:
			scenes[id] = new MenuScreen(game);
			break;
		}
	}

	/**
	 * Calls release before dropping the instance. The next getScene then creates a new one with
	 * its initial state.
	 */
	public final void removeScene(byte id) {
		if (scenes[id] != null) {
			scenes[id].release();
			scenes[id] = null;

		}
	}
}
