/*
 * Shows a scrollable page of help text. The text is wrapped once to the 176 px width by
 * MainCanvas.wrapText, with '|' starting new lines. Up and down move the first visible line. The
 * right soft key resets the scroll and returns to screen 3 or 8, depending on the type of the
 * previous screen. release drops the wrapped lines so they are rebuilt next time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RulesScreen extends BaseScreen 
{
	private byte scrollOffset;

	private String[] helpLines;
    
    private byte visibleRows;
    
	private String helpText = "操作：|上或数字键2向上推动蔬菜或水果|下或数字键8向下吸收蔬菜或水果|左或数字键4向左移动收割机|左软键确定或系统菜单|右或数字键6向右移动收割机|右软键返回或取消|游戏玩法：|按下吸取蔬菜或水果，然后移动到合适的位置，发送出去，当遇到4个相同并且相互接触的方格时，就会消除。消除的方格会记录数量，当达到任务要求的数量时，则完成任务，过关并且记录相应的分数。当游戏过程中，如果最下方的方格接触到游戏区域底部时，则任务失败。|游戏中道具设计：|横向收割机。使用横向收割机的方格，目标所在的一行往下全部收割。|纵向收割机。使用纵向收割机的方格，目标所在的一列全部收割。|专向收割机。使用专项收割机的方格，方格随即停顿在某一个蔬菜的图案，将这种蔬菜或水果全部收割。|坏菜或坏果。收割到图案为损坏的蔬菜或水果，蔬菜或水果收割的数量减少同时与坏菜或水果同时收割上来的数量。|石头。石头不能收割，也不能被移动。只有周围相邻的蔬菜或水果被收割，才能影响到石头，石头被影响一次碎裂，第二次则消除|排行榜：游戏中有听命克拉克，超级采摘手，农场之王三个模式。只有在农场之王模式里记录玩家分数在排行榜中。";

	public RulesScreen(MainCanvas canvas)
	{
		super(canvas);
		scrollOffset = 0;
        // Number of rows that fit below the header and above the bottom label. With lineHeight 16,
        // (208 - 16 - 8 - 40) / 16 = 9.
        visibleRows = (byte)((208 - UiConfig.lineHeight - 8 - 40) / UiConfig.lineHeight);
	}

	private String[] getHelpLines()
	{
        if (helpLines == null) {
            helpLines = MainCanvas.wrapText(UiConfig.font, helpText, 176);
        }
        return helpLines;
	}

	public void update() {}

	public void handleKey(int keyCode)
	{
		switch (keyCode)
		{
			case -1: // up
            case 50: // key 2
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				break;
			case -2: // down
            case 56: // key 8
				scrollOffset++;
				// Stops when the last visible row shows the last line. For example, 30 lines with
				// 9 rows give a highest offset of 21.
				if (scrollOffset > getHelpLines().length - visibleRows) {
					scrollOffset = (byte)(getHelpLines().length - visibleRows);
				}
				break;
			case -7: // right soft key: back to the screen that opened the rules
                scrollOffset = 0;
				// If previous is neither type, the scroll is reset and the screen stays as it is.
				if (previous instanceof CursorState) {
                    canvas.switchScreen((byte) 3);
				} else if (previous instanceof GameMenu) {
                    canvas.switchScreen((byte) 8);
                }
				break;
		}
	}


	public void paint(Graphics g)
	{
		g.setColor(0);
        g.fillRect(0, 0, 176, 208);
		g.setColor(16777215);

		for (int i = 0; i < visibleRows; i++) {
			// Draws visibleRows lines from y 28, one lineHeight apart, starting at line
			// scrollOffset.
			g.drawString(getHelpLines()[i + scrollOffset], 0, 28 + i * UiConfig.lineHeight, 0);
        }

		g.drawString("返回", 172, 208, Graphics.BOTTOM | Graphics.RIGHT);
		// The arrows appear only when there is more text above or below.
		if (scrollOffset > 0) {
			g.drawString("↑", 166, 20, Graphics.BOTTOM | Graphics.RIGHT);
        }
		if (scrollOffset < getHelpLines().length - visibleRows) {		
			g.drawString("↓", 166, 189, Graphics.BOTTOM | Graphics.RIGHT);
        }
	}

	public void release()
	{
		helpLines = null;
	}
}
