/*
 * Puts a password in front of a file browser that lists the device's file-system roots and
 * folders. startApp starts run on a new thread, and run blocks in login. Meanwhile commandAction,
 * on the display's event thread, reads the password form and sets result and the volatile waiting
 * flag. Only a result of 1 leads on to showFiles. The password is kept as one UTF record in the
 * FileHideSettings record store: savePassword writes it and loadPassword reads it back. Later
 * screens share currentPath and the command objects with ItemRunnable, RefreshTask and
 * HelpRunnable, which commandAction starts on their own threads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The main midlet
 * @version 1.0
 */
public class FileHide extends MIDlet implements CommandListener, Runnable{

    /**
     * Path below the file URL root. "/" stands for the list of roots; any other value is a root or
     * folder name ending in '/', such as "E:/Photos/".
     */
    String currentPath = "/";
    /**
     * Set either by loadPassword from the record store or, during first setup, by the OK handler
     * from the verify field; it stays null until one of them runs.
     */
    private String password = null;
    private Command goCommand = new Command("Go", Command.ITEM, 1);
                        // Click on the file name, directory name or file system
                        // root name
                        // .. (Back) to parent directory
    Command exitCommand = new Command("Exit", Command.EXIT, 1);
                        // Abort the program
    Command helpCommand = new Command("Help", Command.BACK, 2);
                        // Display simple help file.
    Command backCommand = new Command("Back", Command.BACK, 2);
                        // Soft button
    Command okCommand = new Command("OK", Command.OK, 1);
    /**
     * Added only when a saved password exists, so that it can be reset once the current password
     * has been typed.
     */
    private Command changeCommand = new Command("Change", Command.BACK, 1);
    /**
     * An icon stays null when its resource can't be loaded; List.append accepts a null image and
     * shows the entry without one.
     */
    private Image dirIcon;
    private Image hiddenIcon;
    private Image fileIcon;
    private Form passwordForm;
    private TextField passwordField;
    private TextField verifyField;
    /**
     * Written by commandAction on the event thread and polled by login on the startup thread; it
     * is volatile so that the polling loop sees the change.
     */
    private volatile boolean waiting; // Indicates to program to wait for User Input
    /**
     * Outcome of the password form that login reads: 1 goes on to the file list, 0 means a wrong
     * password, and -1 means the password was set, reset or mismatched.
     */
    private int result;

    private RecordStore recordStore = null;
                        //store the password, so it only has to be
                        //defined once

    /**
     * Application Startup code
     */
    public FileHide() {
        currentPath = "/";
        try{
            dirIcon = Image.createImage("/icons/dir.png");
        }catch(IOException e){
            dirIcon = null;
        }
        try{
            hiddenIcon = Image.createImage("/icons/hidden.png");
        }catch(IOException e){
            hiddenIcon = null;
        }
        try{
            fileIcon = Image.createImage("/icons/file.png");
        }catch(IOException e){
            fileIcon = null;
        }
    }
    
    /**
     * Application Startup
     */
    public void startApp() {
        // login waits in a sleep loop for form input, so it must not run on the thread that
        // delivers commands, or the OK press could never arrive.
        new Thread(this).start();
    }

    /**
     * Runs the startup on its own thread, so the host's event thread stays free for the form
     */
    public void run() {
        try{
            // Only a correct existing password opens the list; login has already ended the midlet
            // for every other outcome.
            if(login())
                showFiles();
        }catch(Exception e){
            // Any exception from login or showFiles ends up here; the alert shows first, then this
            // form with Exit stays on screen.
            Alert alertError = new Alert("Error", "Can't run on your phone", null, AlertType.ERROR);
            alertError.setTimeout(5000);
            Form showError = new Form("Access Denied");
            showError.append(new StringItem(null, "May not run on this phone"));
            showError.addCommand(exitCommand);
            showError.setCommandListener(this);
            Display.getDisplay(this).setCurrent(alertError, showError);
        }
    }
    
    /**
     * Application Pause
     */
    public void pauseApp() {    }
    
    /**
     * Application Destroyer
     * @param unconditional user command to destroy application
     */
    public void destroyApp(boolean unconditional) {
    	// Ends the midlet whatever the unconditional flag says.
    	this.notifyDestroyed();
    }

    /**
     * Handles user commands
     * @param command user selected command
     * @param displayable user selected component
     */
	public void commandAction(Command command, Displayable displayable) {
		if(command == goCommand){
			// Only the file lists carry goCommand, so the displayable here is always a List.
			List fileList = (List)displayable;
                        String item = fileList.getString(fileList.getSelectedIndex());
			// Navigating and toggling a file open file connections, which can block or raise a
			// permission prompt, so that work runs off the event thread.
			Thread t = new Thread(new ItemRunnable(this, item));
                        t.start();
			return;
		}
                if(command == backCommand){
			Thread t = new Thread(new RefreshTask(this));
                        t.start();
			return;
		}
		if(command == helpCommand){
			Thread t = new Thread(new HelpRunnable(this));
                        t.start();
			return;
		}
                if(command == okCommand){
                    // A verify field exists only on the first-setup form, which appears when no
                    // password was loaded.
                    if(verifyField != null){
                        //ok if
                        password = verifyField.getString();
                        // Matching entries are saved; in both branches result -1 makes login wait
                        // 5 s and then exit, so a new password takes effect on the next run.
                        if(passwordField.getString().equals(password)) {
                                // A failed save leaves its own warning up instead.
                                if(this.savePassword()) {
                                        Alert alert = new Alert("Password Changed. Run again!",
                                                                null, null, AlertType.INFO);
                                        alert.setTimeout(5000);
                                        Display.getDisplay(this).setCurrent(alert);
                                }
                                result = -1;
                                waiting = false;
                        }else{
                                //Display an Alert
                                Alert alert = new Alert("Password mismatch. Run again!",
                                                        null, null, AlertType.ERROR);
		                alert.setTimeout(5000);
                                Display.getDisplay(this).setCurrent(alert);
                                result = -1;
                                waiting = false;
                        }
                    }else{ //existing password
                        // Compared against the password that loadPassword read.
                        if(passwordField.getString().equals(password)) {
                                result = 1;
                                waiting = false;
                        }else{
                                result = 0;
                                waiting = false;
                        }
                    }
                    return;
                }
                if(command == changeCommand) {
                        // The store is deleted only after the current password has been typed; the
                        // next run then finds no record and asks for a new password.
                        if(passwordField.getString().equals(password)) {
                                try{ //should be able to delete
                                        RecordStore.deleteRecordStore("FileHideSettings");
                                }catch(Exception e){}
                                result = -1;
                                waiting = false;
                                Alert alert = new Alert("Password reset. Run again!",
                                                        null, null, AlertType.INFO);
		                alert.setTimeout(5000);
                                Display.getDisplay(this).setCurrent(alert);
                                return;
                        }else{
                                result = 0;
                                waiting = false;
                                return;
                        }
                }
		if(command == exitCommand)
			destroyApp(false);
	}
	
	/**
	 * Shows files (root or directory) in a list
	 */
	final void showFiles(){
		FileConnection con = null;
		try{
			Enumeration enumfls;
			List flList;
			// The list is rebuilt for currentPath on each call: at root the entries come from
			// FileSystemRegistry.listRoots, and otherwise from listing the folder, hidden files
			// included because of the true flag.
			if("/".equals(currentPath)){
				enumfls = FileSystemRegistry.listRoots();
				flList = new List("FileHide 1.0. www.softhouse.example"+currentPath, List.IMPLICIT);
				// The first entry is the exit or back item, which ItemRunnable recognises by its
				// exact text.
				flList.append(".. (Exit)", dirIcon);
			}else{
				con = (FileConnection)Connector.open("file://localhost/" + currentPath);
				enumfls = con.list("*", true);
				flList = new List("FileHide: " + currentPath, List.IMPLICIT);
				flList.append(".. (Back)", dirIcon);
			}
                        flList.setTicker(new Ticker("FileHide Version 1.0. For support, visit http://www.softhouse.example"));
                        flList.addCommand(helpCommand);
                        flList.addCommand(goCommand);
			flList.setSelectCommand(goCommand);
			while(enumfls.hasMoreElements()){
				String entryName = (String)enumfls.nextElement();
				// Root and folder names end in '/', and ItemRunnable uses the same test to tell
				// them apart from files.
				if(entryName.charAt(entryName.length()-1) == '/')
					flList.append(entryName, dirIcon);
				else
					flList.append(entryName, fileIcon);
			}
			flList.setCommandListener(this);

			// The connection is closed only after the listing has been read in full, because the
			// enumeration comes from this connection.
			if(con != null)
				con.close();
			Display.getDisplay(this).setCurrent(flList);
		}catch(IOException ioe){
			ioe.printStackTrace();
			try{ if(con != null) con.close(); }catch(IOException e){}
			showAlert("Error!", ioe.toString(), false);
		}
	}

	/**
	 * Shows an alert for 5 s: an info alert, or an error alert when info is false
	 */
	final void showAlert(String title, String text, boolean info){
		Alert alert = new Alert(title, text, null, info ? AlertType.INFO : AlertType.ERROR);
		alert.setTimeout(5000);
		Display.getDisplay(this).setCurrent(alert);
	}

        /**
	 * Saves password in a Record
	 */
        private boolean savePassword(){
                // Deleting first keeps the store to a single record, so the password always lands
                // in record 1, the id loadPassword reads; a missing store makes the delete throw,
                // and that is ignored.
                try{
                        RecordStore.deleteRecordStore("FileHideSettings");
                }catch(Exception e){}
                try{
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        DataOutputStream ds = new DataOutputStream(bas);
                        // writeUTF writes a 2-byte length and then the encoded text; a
                        // 15-character field gives at most 47 bytes.
                        ds.writeUTF(password);
                        ds.flush();

                        recordStore = RecordStore.openRecordStore("FileHideSettings", true);
                        byte[] data = bas.toByteArray();
                        recordStore.addRecord(data, 0, data.length);
                        bas.reset();

                        bas.close();
                        ds.close();
                        recordStore.closeRecordStore();
                        return true;
                }catch(Exception e){
                        // Closing here keeps the store from staying open after a failed write; the
                        // warning alert stands in for the confirmation the caller would otherwise
                        // show.
                        try{ if(recordStore != null) recordStore.closeRecordStore(); }catch(Exception ce){}
                        Alert alert = new Alert("Password save Fail!", null, null, AlertType.WARNING);
		        alert.setTimeout(5000);
                        Display.getDisplay(this).setCurrent(alert);
                        return false;
                }
        }

        /**
	 * Loads password from a Record
	 */
        private boolean loadPassword(){
                byte[] bytes = new byte[64];
                try{
                        // The stream wraps the same array that getRecord fills, so readUTF decodes
                        // the stored length and text straight from it; the record must fit in
                        // these 64 bytes.
                        ByteArrayInputStream bas = new ByteArrayInputStream(bytes);
                        DataInputStream ds = new DataInputStream(bas);

                        // With false, a missing store throws instead of being created, and that is
                        // how a first run is detected.
                        recordStore = RecordStore.openRecordStore("FileHideSettings", false);
                        recordStore.getRecord(1, bytes, 0);
                        password = ds.readUTF();
                        bas.reset();

                        bas.close();
                        ds.close();
                        recordStore.closeRecordStore();
                        return true;
                }catch(Exception e){
                        try{ if(recordStore != null) recordStore.closeRecordStore(); }catch(Exception ce){}
                        //if exception occurs return false because user data is not saved
                        return false;
                }
        }

        /**
	 * Authenticates user i.e., password
         * Displays text fields for user to enter password
         * No Exit
         * One password field and a change button to change password
	 */
        private boolean login(){
                //load user password if it exists
                passwordForm = new Form("Password");
                // OK appears on both layouts; waiting and result are reset before the form shows,
                // so the wait loop only ends on this form's answer.
                passwordForm.addCommand(okCommand);
                passwordForm.setCommandListener(this);
                //display the password text fields
                verifyField = null;
                passwordField = null;
                waiting = true;
                result = -1;
                // With a stored password the form has one field plus Change; with none it has
                // enter and verify fields, and whether a verify field exists tells commandAction
                // which case it is handling.
                if(loadPassword()){
                        passwordForm.addCommand(changeCommand);
                        passwordField = new TextField("Password","",15, TextField.PASSWORD);
                        passwordForm.append(passwordField);
                }else{
                        passwordField = new TextField("Enter  Password","",15, TextField.PASSWORD);
                        verifyField = new TextField("Verify Password","",15, TextField.PASSWORD);
                        passwordForm.append(passwordField);
                        passwordForm.append(verifyField);
                }
                // The startup thread then checks every 50 ms until commandAction clears waiting.
                Display.getDisplay(this).setCurrent(passwordForm);
                //Return true to start next task
                while(waiting)
                try{Thread.sleep(50);}catch(Exception e){}
                // For -1 it sleeps 5 s so the alert set by commandAction can show before exit; 0
                // exits at once with no message; only 1 returns true.
                if(result == -1){
                        try{Thread.sleep(5000);}catch(Exception e){}
			destroyApp(false);
                } else if(result == 0) {
                        destroyApp(false);
                } else {
                        return true;
                }
                return false;
        }

}
