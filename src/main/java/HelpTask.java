/*
 * Builds a help form with fixed text, gives it the midlet's back command and makes it the current
 * screen, so that the midlet handles the user's next command.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Show help screen.
 */
final class HelpTask implements Runnable {
    
    /**
     * Supplies the back command, receives the form's commands and is passed to the Display lookup.
     */
    private final FileHide hide;
    
    HelpTask (FileHide hide) {
        this.hide = hide;
    }
    
    public final void run () {
        Form form = new Form("FileHide Help");
        form.append("FileHide's first run, Enter and Verify Password. You"
            + " are prompted to Run program again.\nType in password. Want to"
            + " Change password? Press Change button, and Rerun, else press"
            + " OK. Show Status of files gives more info if set to Yes, at the"
            + " cost of lots more clicks.\nSee an access permission query from"
            + " your phone? Press Yes every time you see this.\nYou see the"
            + " directory File/Folders disaplay now. (Press) Go to the file"
            + " you want to Show/Hide and press Go again.\nThe program"
            + " displays the current changed status of your file.\nBack for"
            + " another file. The Cancel button (the Red Phone Disconnect"
            + " button) Exits any time.\nVisit http://www.vendor.example for"
            + " more help and goodies.");
        form.addCommand(hide.backCommand);
        // Without this listener, pressing Back on the help form would do nothing.
        form.setCommandListener(hide);
        // The help form replaces whatever screen was showing.
        Display.getDisplay(hide).setCurrent(form);
    }
} // end of class HelpTask
