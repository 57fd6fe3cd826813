package game.harvest;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen {
    private byte scrollIndex;
    private byte visibleLines;
    private String[] helpLines;

    public HelpScreen(GameCanvas app) {
        super(app);
        this.scrollIndex = 0;
        // The number of lines that fit between the top margin and the footer. For example, height
        // 320 with lineHeight 16 gives (320 - 16 - 48) / 16 = 16.
        this.visibleLines = (byte) ((Layout.height - Layout.lineHeight - 8 - 40) / Layout.lineHeight);
    }

    private String[] getHelpLines() {
        if (this.helpLines == null) {
            helpLines = new String[]{
                "", "\u64cd\u4f5c", "方向键上（或数字键２）：",
                "向上推动蔬菜或水果", "方向键下（或数字键８）：",
                "向下吸收蔬菜或水果", "方向键左（或数字键４）：",
                "向左移动收割机", "方向键右（或数字键６）：",
                "向右移动收割机", "左软键",
                "确定或调出系统菜单", "右软键：",
                "返回或取消", "", "游戏玩法：",
                "按下吸取蔬菜或水果，然后",
                "移动到合适的位置，发送出",
                "去，当遇到4个相同并且相",
                "互接触的方格时，就会消除",
                "。消除的方格会记录数量，",
                "当达到任务要求的数量时，",
                "则完成任务，过关并且记录",
                "相应的分数。当游戏过程中",
                "，如果最下方的方格接触到",
                "游戏区域底部时，则任务失", "败。", "",
                "游戏中特殊元素：", "横向收割机：",
                "使用横向收割机的方格，目",
                "标所在的一行往下全部收割", "。", "",
                "纵向收割机:",
                "使用纵向收割机的方格，目",
                "标所在的一列全部收割。", "",
                "专向收割机。使用专项收割",
                "机的方格，方格随即停顿在",
                "某一个蔬菜的图案，将这种",
                "蔬菜或水果全部收割。", "", "石头:",
                "石头不能收割，也不能被移",
                "动。只有周围相邻的蔬菜或",
                "水果被收割，才能影响到石",
                "头，石头被影响一次碎裂，",
                "第二次则消除。", "",
                "排行榜：游戏中有听命克拉",
                "克，超级采摘手，农场之王",
                "三个模式。只有在农场之王",
                "模式里记录玩家分数在排行", "榜中。"
            };
        }
        return this.helpLines;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1: 
            case 50: {
                // Decrements first, then clamps at 0.
                this.scrollIndex = (byte) (--this.scrollIndex < 0 ? 0 : (int) this.scrollIndex);
                break;
            }
            case -2: 
            case 56: {
                // Clamps at length - visibleLines so the last page stays full.
                this.scrollIndex = (byte) (++this.scrollIndex > this.getHelpLines().length - this.visibleLines ? this.getHelpLines().length - this.visibleLines : (int) this.scrollIndex);
                break;
            }
            case -7: {
                // Returns to whichever screen opened help. The scroll position is reset so the
                // next visit starts at the top.
                if (this.previous instanceof MenuCursor) {
                    Navigator.changeScreen((byte) 3);
                } else if (this.previous instanceof GameMenu) {
                    Navigator.changeScreen((byte) 8);
                }
                this.scrollIndex = 0;
                break;
            }
        }
    }

    @Override
    public final void paint(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, Layout.width, Layout.height);
        gfx.setColor(16777215);
        int row = 0;
        while (row < this.visibleLines) {
            // Draws lines scrollIndex through scrollIndex + visibleLines - 1.
            gfx.drawString(this.getHelpLines()[row + this.scrollIndex], 70, 20 + row * Layout.lineHeight, 0);
            ++row;
        }
        gfx.drawString("\u8fd4\u56de", Layout.width - 4, Layout.height - 8, 40);
        if (this.scrollIndex > 0) {
            gfx.drawString("\u2191", Layout.width - 10, 20, 24);
        }
        if (this.scrollIndex < this.getHelpLines().length - this.visibleLines) {
            gfx.drawString("\u2193", Layout.width - 10, 20 + this.visibleLines * Layout.lineHeight, 40);
        }
    }

    @Override
    protected final void handlePointer(int x, int y) {
        // Only a tap in the bottom-right zone goes back. Unlike the key path, this path leaves
        // scrollIndex unchanged.
        if (!(x > 0 && x < 60 && y < 320 && y > 290) && x > 170 && x < 240 && y < 320 && y > 290) {
            if (this.previous instanceof MenuCursor) {
                Navigator.changeScreen((byte) 3);
            } else if (this.previous instanceof GameMenu) {
                Navigator.changeScreen((byte) 8);
            }
        }
    }

    @Override
    public final void releaseAssets() {
        // The text is rebuilt lazily by getHelpLines on next use.
        this.helpLines = null;
    }
}
