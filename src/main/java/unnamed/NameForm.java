/*
 * Asks the player for a name in a form with OK and back commands. Either command returns to the
 * game canvas. A non-empty name is stored in UiConfig.playerName, the canvas switches to screen
 * 11, and GameMenu.saveData runs. An empty name changes nothing and shows a warning on the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obsano.MainMidlet;

public final class NameForm extends Form implements CommandListener{
	public String emptyNameWarning;
    public Command okCommand;
    public Command backCommand;
    public TextField nameField;

	public NameForm()
	{
        super("");
        this.emptyNameWarning = "名字不能为空";
        this.okCommand = new Command("确定", Command.OK, 1);
        this.backCommand = new Command("返回", Command.EXIT, 1);
        // Holds at most 4 characters.
        this.nameField = new TextField("请输入姓名:", "", 4, TextField.ANY);
        append(this.nameField);
        addCommand(this.okCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable d)
	{
		if (cmd == this.okCommand)
		{
			if (this.nameField.getString().length() > 0)
			{
				UiConfig.playerName = this.nameField.getString();
                MainMidlet.getInstance().canvas.switchScreen((byte) 11);
				GameMenu.saveData();
			}
			else
				MainMidlet.getInstance().canvas.showMessage(this.emptyNameWarning);
			// Both paths clear dialogOpen, so hideNotify can pause the game again, and then bring
			// the canvas back.
			MainCanvas.dialogOpen = false;
            MainMidlet.getInstance().showCanvas();
		}
		else if (cmd == this.backCommand)
		{
			MainCanvas.dialogOpen = false;
            MainMidlet.getInstance().showCanvas();
		}
	}

	/**
	 * Nulls the commands, the field and the warning. After this, commandAction matches neither
	 * command.
	 */
	public void clearFields()
	{
		this.okCommand = null;
		this.backCommand = null;
		this.nameField = null;
		this.emptyNameWarning = null;
	}
}
