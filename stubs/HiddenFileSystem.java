/*
 * Stand-in for the phone file system's hidden attribute, for MicroEmulator only; not part of the
 * MIDlet suite. MicroEmulator's JSR-75 file system ignores setHidden and reports as hidden only
 * names that start with '.'. This extension registers that file system and hands every file:
 * connection on to it, keeping only isHidden and setHidden itself, as the file's DOS hidden
 * attribute on disk ("dos:hidden"). Register it with: --impl HiddenFileSystem
 */
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class HiddenFileSystem extends FileSystem {

    public void registerImplementation(Map parameters) {
        super.registerImplementation(parameters);
        final File root = FileSystemFileConnection.getRoot((String) parameters.get(fsRootConfigProperty));
        final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
        // Taken out of the table first, so that registering the wrapper doesn't unload it.
        ImplFactory.unregistedGCF("file", files);
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                final FileConnection con = (FileConnection) files.open(name, mode, timeouts);
                return (Connection) Proxy.newProxyInstance(HiddenFileSystem.class.getClassLoader(),
                        new Class[] {FileConnection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("setHidden") || method.getName().equals("isHidden")) {
                            Path path = new File(root, con.getPath() + con.getName()).toPath();
                            if (args == null) {
                                return Files.getAttribute(path, "dos:hidden");
                            }
                            Files.setAttribute(path, "dos:hidden", args[0]);
                            return null;
                        }
                        try {
                            return method.invoke(con, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
            }
        });
    }
}
