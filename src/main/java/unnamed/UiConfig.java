/*
 * Holds shared static UI metrics, measured once from the small plain system font, together with
 * the in-game menu labels. It also holds mutable global progress and player values, all set in the
 * static initialiser.
 */
package unnamed;

import javax.microedition.lcdui.Font;

//界面字体与菜单相关常量，以及存档的游戏进度
public final class UiConfig {

	// 游戏默认字号，字符水平单位宽度和垂直单位高度
	public static final Font font;

	public static final byte cjkCharWidth;

	public static final byte lineHeight;

	public static final String[] menuItems;// 菜单 文本

	// 已解锁的模式与该模式已解锁的关卡，排行榜记录的果实种类
	public static byte unlockedMode, unlockedLevel, rankedKind;

	public static int score; // 积分

	public static String playerName;

	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The width of one CJK glyph serves as the horizontal unit. lineHeight is the font's full
		// height, and CreditsScene uses it as its line pitch.
		cjkCharWidth = (byte) font.charWidth('我');
		lineHeight = (byte) (font.getHeight());
		menuItems = new String[5];
		menuItems[0] = "返回游戏";
		menuItems[1] = "任务说明";
		menuItems[2] = "游戏设置";
		menuItems[3] = "游戏帮助";
		menuItems[4] = "回主菜单";
		unlockedMode = 0;
		unlockedLevel = 1;
		// -1 marks that no kind is ranked.
		rankedKind = -1;
		score = 0;
		playerName = "";
	}
}
