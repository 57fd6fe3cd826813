package unnamed;

import javax.microedition.lcdui.Font;

//界面字体与菜单相关常量
public final class UiConfig {

	// 游戏默认字号，字符水平单位宽度和垂直单位高度
	public static final Font font;

	public static final byte cjkCharWidth;

	public static final byte lineHeight;

	public static final String[] menuItems;// 菜单 文本

	//选中状态标识
	public static byte SELECT_FIRST, SELECT_SECOND, SELECT_NONE;

	/**
	 * Index into menuItems, 0–4.
	 */
	public static int selected; // 菜单索引

	public static String statusText;

	static {
		// Face SYSTEM (0), style PLAIN (0), size SMALL (8).
		font = Font.getFont(0, 0, 8);
		// Width of one CJK glyph, used as the horizontal unit.
		cjkCharWidth = (byte) font.charWidth('我');
		// Cast to byte, so the font height must not exceed 127.
		lineHeight = (byte) (font.getHeight());
		menuItems = new String[5];
		menuItems[0] = "返回游戏";
		menuItems[1] = "任务说明";
		menuItems[2] = "游戏设置";
		menuItems[3] = "游戏帮助";
		menuItems[4] = "回主菜单";
		SELECT_FIRST = 0;
		SELECT_SECOND = 1;
		// -1 marks that neither item is selected.
		SELECT_NONE = -1;
		selected = 0;
		statusText = "";
	}
}
