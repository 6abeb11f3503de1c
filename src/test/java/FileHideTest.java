/*
 * Runs the FileHide MIDlet in MicroEmulator without a window and checks the screens it shows as a
 * user works through them. start launches the emulator on its own thread and polls until a new
 * FileHide is current. The tests then fill text fields, fire commands by their labels and wait for
 * screens by title. Every wait polls every 50 ms for at most 200 tries, about 10 s. The static
 * storeFile and storeData keep the record store for "pw" across tests, because clean deletes HOME
 * before each test and savePassword writes the store back afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * FileHide run in MicroEmulator as a user runs it: fill the current screen's fields and
 * fire the command it shows, found by its label. The memory cards and record stores lie under
 * user.home, which the build points at target/home.
 */
public class FileHideTest {

    /**
     * clean deletes this whole tree, so both the card files and the record stores written with
     * "--rms file" are removed.
     */
    private static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
    private static final File DOCS = new File(HOME, "filesystem/c/docs");
    /**
     * Title of the top-level list of roots, the first screen after a correct login.
     */
    private static final String ROOTS = "FileHide 1.0. www.softhouse.example/";
    /**
     * Static, so the store from the first savePassword call outlives each clean and is reused by
     * every later test in the same JVM.
     */
    private static File storeFile;
    private static byte[] storeData;

    /** Each test begins with no password and a card holding c/docs/a.txt and c/docs/.secret. */
    @Before
    public void clean() throws Exception {
        delete(HOME);
        DOCS.mkdirs();
        Files.write(new File(DOCS, "a.txt").toPath(), "hello".getBytes());
        Files.write(new File(DOCS, ".secret").toPath(), "x".getBytes());
    }

    @Test
    public void startShowsFirstRunPasswordForm() throws Exception {
        Form form = start();
        // Two text fields means no password is stored yet; the last check in
        // changeResetsThePasswordOnlyWhenItIsRight relies on the same form.
        assertEquals(2, form.size());
        assertEquals("Enter  Password", form.get(0).getLabel());
        assertEquals("Verify Password", form.get(1).getLabel());
    }

    @Test
    public void firstRunSavesThePasswordAndEnds() throws Exception {
        fill(start(), "pw", "pw");
        fire("OK");
        await("Password Changed. Run again!");
        assertNotNull(store());
        awaitEnd();
    }

    @Test
    public void firstRunMismatchSavesNothing() throws Exception {
        fill(start(), "pw", "px");
        fire("OK");
        await("Password mismatch. Run again!");
        awaitEnd();
        assertNull(store());
    }

    @Test
    public void onlyTheRightPasswordListsTheRoots() throws Exception {
        // A wrong password ends the run, so login has to start FileHide again before the roots can
        // appear.
        savePassword();
        fill(start(), "bad");
        fire("OK");
        awaitEnd();
        login();
        String[] roots = entries(await(ROOTS));
        assertEquals(".. (Exit)", roots[0]);
        assertTrue(Arrays.asList(roots).contains("c/"));
    }

    @Test
    public void changeResetsThePasswordOnlyWhenItIsRight() throws Exception {
        savePassword();
        // A wrong password with Change ends the run but must leave the stored password in place.
        fill(start(), "bad");
        fire("Change");
        awaitEnd();
        assertNotNull(store());
        fill(start(), "pw");
        fire("Change");
        await("Password reset. Run again!");
        assertNull(store());
        awaitEnd();
        assertEquals(2, start().size());
    }

    @Test
    public void goBrowsesDownAndBackUpThenExits() throws Exception {
        login();
        // Each directory list is titled "FileHide: " plus its path from the root, for example
        // "FileHide: c/" after choosing "c/".
        go(ROOTS, "c/");
        go("FileHide: c/", "docs/");
        String[] docs = entries(await("FileHide: c/docs/"));
        assertEquals(".. (Back)", docs[0]);
        assertTrue(Arrays.asList(docs).containsAll(Arrays.asList(".secret", "a.txt")));
        go("FileHide: c/docs/", ".. (Back)");
        go("FileHide: c/", ".. (Back)");
        go(ROOTS, ".. (Exit)");
        awaitEnd();
    }

    @Test
    public void goOnAFileTogglesItsHiddenFlag() throws Exception {
        File file = new File(DOCS, "a.txt");
        login();
        go(ROOTS, "c/");
        go("FileHide: c/", "docs/");
        go("FileHide: c/docs/", "a.txt");
        // The file screen's title is the directory path, a slash, then the name, hence the double
        // slash; the size is 5 because clean writes "hello".
        assertEquals("a.txt is now Hidden\nSize: 5 Bytes", text(await("c/docs//a.txt")));
        // Reads on disk the DOS attribute that HiddenFileSystem's setHidden wrote, not what the
        // MIDlet reports.
        assertEquals(true, Files.getAttribute(file.toPath(), "dos:hidden"));
        fire("Back");
        go("FileHide: c/docs/", "a.txt");
        assertEquals("a.txt is now Visible\nSize: 5 Bytes", text(await("c/docs//a.txt")));
        fire("Back");
        await("FileHide: c/docs/");
        // The list still shows a.txt after it is deleted, so choosing it makes the MIDlet show its
        // error alert.
        file.delete();
        go("FileHide: c/docs/", "a.txt");
        assertEquals("Can not access file", ((Alert) await("Error!")).getString());
    }

    @Test
    public void helpGoesBackToTheListAndExits() throws Exception {
        login();
        go(ROOTS, "c/");
        await("FileHide: c/");
        fire("Help");
        await("FileHide Help");
        fire("Back");
        go("FileHide: c/", "docs/");
        go("FileHide: c/docs/", "a.txt");
        await("c/docs//a.txt");
        fire("Help");
        await("FileHide Help");
        fire("Exit");
        awaitEnd();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which skips the loop so that
        // only the delete runs.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts FileHide in the emulator and waits for this new run's password form. */
    private static Form start() throws InterruptedException {
        // Remembered so that the loop below waits for a different MIDlet, not a FileHide still
        // current from the previous test.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        // "--rms file" keeps record stores on disk under HOME, and "--impl HiddenFileSystem"
        // installs the hidden-attribute wrapper for file: connections.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                        "--impl", "HiddenFileSystem", "FileHide"});
            }
        }).start();
        for (int i = 0; MIDletBridge.getCurrentMIDlet() == before || !(MIDletBridge.getCurrentMIDlet() instanceof FileHide); i++, Thread.sleep(50)) {
            assertTrue("FileHide did not start", i < 200);
        }
        return (Form) await("Password");
    }

    /** Leaves "pw" saved: defined on the first-run form once, then the same store put back. */
    private static void savePassword() throws Exception {
        // Only the first call in the JVM goes through the first-run form; later calls just restore
        // the saved bytes.
        if (storeData == null) {
            fill(start(), "pw", "pw");
            fire("OK");
            awaitEnd();
            storeFile = store();
            storeData = Files.readAllBytes(storeFile.toPath());
        }
        // clean removed the suite directory, so it must exist again before the store is written
        // back.
        storeFile.getParentFile().mkdirs();
        Files.write(storeFile.toPath(), storeData);
    }

    private static void login() throws Exception {
        savePassword();
        fill(start(), "pw");
        fire("OK");
    }

    /** The password's record store file, or null. */
    private static File store() {
        // Looks in each suite directory under HOME and returns the first FileHideSettings.rs it
        // finds.
        File[] suites = HOME.listFiles();
        for (int i = 0; i < suites.length; i++) {
            if (new File(suites[i], "FileHideSettings.rs").exists()) {
                return new File(suites[i], "FileHideSettings.rs");
            }
        }
        return null;
    }

    private static DisplayAccess display() {
        // Null while no MIDlet is running; await treats that the same as a screen that is not yet
        // shown.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits up to 10 s for the emulator to show a screen with this title. */
    private static Displayable await(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            // A screen without a title never matches, because equals is called on the expected
            // title.
            if (display() != null && display().getCurrent() != null && title.equals(display().getCurrent().getTitle())) {
                return display().getCurrent();
            }
        }
        throw new AssertionError("never showed " + title);
    }

    /** Waits up to 10 s for FileHide to end, which brings back the emulator's launcher. */
    private static void awaitEnd() throws InterruptedException {
        // Loops while FileHide is still current and fails after 200 polls.
        for (int i = 0; MIDletBridge.getCurrentMIDlet() instanceof FileHide; i++, Thread.sleep(50)) {
            assertTrue("FileHide did not end", i < 200);
        }
    }

    private static void fill(Form form, String... values) {
        // The values go into items 0, 1 and so on, so those items must be TextFields in that
        // order.
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
    }

    /** Fires the command with this label on the current screen, as its soft key does. */
    private static void fire(String label) {
        // Searches the commands of the current screen's UI; the first one whose label matches is
        // passed to commandAction together with the current screen.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Waits for the list with this title, selects the entry and fires Go. */
    private static void go(String title, String entry) throws InterruptedException {
        List list = (List) await(title);
        // The entry must be in the list, since indexOf gives its position among the strings that
        // entries reads.
        list.setSelectedIndex(Arrays.asList(entries(list)).indexOf(entry), true);
        fire("Go");
    }

    private static String[] entries(Displayable screen) {
        List list = (List) screen;
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    private static String text(Displayable screen) {
        Form form = (Form) screen;
        String text = "";
        for (int i = 0; i < form.size(); i++) {
            text += ((StringItem) form.get(i)).getText();
        }
        return text;
    }
}
