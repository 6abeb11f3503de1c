import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * FileHide's jobs, run in MicroEmulator as a user runs them: fill the current screen's fields and
 * fire the command it shows, found by its label. The memory cards and record stores lie under
 * user.home, which the build points at target/home.
 */
public class FileHideTest {

    private static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

    /** Each test begins with no password and empty memory cards. */
    @Before
    public void clean() {
        delete(HOME);
    }

    @Test
    public void startShowsFirstRunPasswordForm() throws Exception {
        Form form = start();
        assertEquals(2, form.size());
        assertEquals("Enter  Password", form.get(0).getLabel());
        assertEquals("Verify Password", form.get(1).getLabel());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts FileHide in the emulator and waits for its password form. */
    private static Form start() throws InterruptedException {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                        "--impl", "HiddenFileSystem", "FileHide"});
            }
        }).start();
        return (Form) await("Password");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits up to 10 s for the emulator to show a screen with this title. */
    private static Displayable await(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            if (display() != null && display().getCurrent() != null && title.equals(display().getCurrent().getTitle())) {
                return display().getCurrent();
            }
        }
        throw new AssertionError("never showed " + title);
    }

    /** Fires the command with this label on the current screen, as its soft key does. */
    private static void fire(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }
}
