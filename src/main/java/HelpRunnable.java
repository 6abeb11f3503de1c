/*
 * Builds a form of fixed help text with the midlet's Back and Exit commands and shows it, leaving
 * the midlet's commandAction to handle both commands.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

final class HelpRunnable implements Runnable {
	private final FileHide midlet;
	
	HelpRunnable(FileHide midlet){
		this.midlet = midlet;
	}
	
	/**
	 * commandAction runs this on its own thread when helpCommand is chosen; it only builds the
	 * form and shows it.
	 */
	public final void run(){
		Form helpForm = new Form("FileHide Help");
		helpForm.append("File Hide toggles the status of a single file at a time from being " +
                                "Visible to Hidden or Vice-Versa. It is password protected. Defining " +
                                "and changing password requires you to Re-run the program. If you type " +
                                "in a wrong password, the program aborts with no message.\n" +
                                "1. First run, Enter and Verify Psassword. You see a prompt to, Re-run. " +
                                "Run program again.\n" +
                                "2. Type in password. Want to Change password? Press Change button, Go back " +
                                "to step 1. Else press OK.\n " +
                                "3. You see a permission question: Press Yes every time you see this question.\n" +
                                "4. You see your phone memory as files and folders. " +
                                "Press Go till you reach the file that you are interested in. The .. on top takes you back.\n" +
                                "5. Press Go once more. You see a message with File name, current status and file size. The program " +
                                "has changed the earlier status and this is the new status of your file.\n" + 
                                "6. Press Back to change another file. Press the Cancel button on your phone (typically the " +
                                "Red Phone Disconnect button) to Exit any time. Visit http://www.softhouse.example for more help " +
                                "and goodies.");
		// These must be the midlet's own command objects, because commandAction matches commands
		// by identity, not by label.
		helpForm.addCommand(midlet.backCommand);
		helpForm.addCommand(midlet.exitCommand);
		// Without this listener the commands would be shown but do nothing.
		helpForm.setCommandListener(midlet);
		Display.getDisplay(midlet).setCurrent(helpForm);
	}
}
