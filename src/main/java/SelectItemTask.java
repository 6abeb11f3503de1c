import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Select and show/hide an item.
 */
final class SelectItemTask implements Runnable {
    
    private final String selectedItem;
    private final FileHide fileHide;
    
    SelectItemTask (final FileHide hide, final String item) {
        this.fileHide = hide;
        this.selectedItem = item;
    }
    
    /**
     * Entries ending in "/" and the Back entry navigate; any other entry is toggled between hidden
     * and visible.
     */
    public final void run () {
        // check if it is a path or file
        if (selectedItem.endsWith("/") || selectedItem.equals(".. (Back)")) {
            // navigate into a directory or back to its parent
            // At the root there is no parent, so Back is ignored and a chosen directory becomes
            // the whole path.
            if (fileHide.currentPath.equals("/")) {
                if (selectedItem.equals(".. (Back)")) {
                    // skip this
                    return;
                }
                // go to the selected path
                fileHide.currentPath = selectedItem;
            }
            else if (selectedItem.equals(".. (Back)")) {
                // The search starts before the trailing slash, so "a/b/" finds the slash at 1 and
                // keeps "a/".
                int index = fileHide.currentPath.lastIndexOf('/',
                    fileHide.currentPath.length() - 2);
                if (index != -1) {
                    fileHide.currentPath = fileHide.currentPath.substring(
                        0, index + 1);
                }
                else {
                    // A one-level path such as "a/" has no earlier slash, so Back returns to the
                    // root.
                    fileHide.currentPath = "/";
                }
            }
            else {
                // Directory entries keep their trailing slash, so plain concatenation gives the
                // next path.
                fileHide.currentPath = fileHide.currentPath + selectedItem;
            }
            fileHide.showFiles();
            return;
        }
        // otherwise, show or hide
        // check BACK and EXIT
        FileConnection fileConnection = null;
        // Any exception, including the two thrown below, ends as an alert instead of propagating.
        try {
            if (selectedItem.equals(".. (Back)")) {
                return;
            }
            else if (selectedItem.equals(".. (Exit)")) {
                // destroy the application
                fileHide.destroyApp(false);
                return;
            }
            fileConnection = (FileConnection)Connector.open(
                "file://localhost/" + fileHide.currentPath + selectedItem);
            // check that it exists
            if (!fileConnection.exists()) {
                throw new IOException("File does not exists");
            }
            // check for a directory
            if (fileConnection.isDirectory()) {
                throw new IOException("Trying to Hide directory!");
            }
            // good, toggle the state
            fileConnection.setHidden(!fileConnection.isHidden());
            // show the new state in a confirmation form
            Form form = new Form(fileHide.currentPath + "/" + selectedItem);
            // The state is read back after setHidden, so the form shows what the file system
            // reports.
            form.append(selectedItem + " is now "
                + (fileConnection.isHidden() ? "Hidden" : "Visible"));
            form.append("\nSize: " + fileConnection.fileSize() + " Bytes");
            form.addCommand(fileHide.okCommand);
            form.addCommand(fileHide.backCommand);
            form.setCommandListener(fileHide);
            // Closed before the form is shown, after its state and size have been read.
            fileConnection.close();
            Display.getDisplay(fileHide).setCurrent(form);
        } catch (Exception ex) {
            // report any failure, and close the file if it was opened
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            } catch (IOException closeEx) {
            }
            fileHide.showAlert("Error!", ex.toString(), false);
        }
    }
}
