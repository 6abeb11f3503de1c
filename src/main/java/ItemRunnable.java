/*
 * Acts on one entry chosen from the file list. Folder entries and the back entry change the
 * midlet's shared currentPath and redraw it through showFiles. Any other entry is opened as a file
 * and its hidden attribute is flipped. A form then shows the new state and the size, or an error
 * alert appears if the file is missing, is a folder or can't be opened.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

final class ItemRunnable implements Runnable {
	private final FileHide midlet;
	private final String item;
		
	ItemRunnable(FileHide midlet, String item){
		this.midlet = midlet;
		this.item = item;
	}
	
	public final void run(){
		// Names ending in '/' are roots or folders.
		if(item.endsWith("/") || item.equals(".. (Back)")){
			if(midlet.currentPath.equals("/")){
				// At root, back has nowhere to go.
				if(item.equals(".. (Back)"))
					return;
				midlet.currentPath = item;
			}else{
				if(item.equals(".. (Back)")){
					// Searching from length-2 skips the trailing slash: "E:/Photos/" finds index 2
					// and becomes "E:/", while "E:/" finds nothing and goes back to "/".
					int nameInd = midlet.currentPath.lastIndexOf('/', midlet.currentPath.length()-2);
					if(nameInd != -1)
						midlet.currentPath = midlet.currentPath.substring(0, nameInd+1);
					else
						midlet.currentPath = "/";
				}else
					midlet.currentPath += item;
			}
			midlet.showFiles();
                }else{
			FileConnection con = null;
			try{
				if(item.equals(".. (Back)")){
					return;
				}
				// The first entry of the root list ends the midlet.
				if(item.equals(".. (Exit)")){
					midlet.destroyApp(false);
					return;
				}
				con = (FileConnection)Connector.open("file://localhost/" +
				                                     midlet.currentPath+item);
				if(!con.exists())
					throw new IOException("File does not exists");
				if(con.isDirectory())
					throw new IOException("Trying to Hide directory!");
				// Any failure here, such as a refused permission, falls through to the catch
				// below.
				con.setHidden(!con.isHidden()); //reverse current status
				Form form = new Form(midlet.currentPath + "/" + item);
				form.append(item+" is now "+(con.isHidden()?"Hidden":"Visible"));
				form.append("\nSize: " + con.fileSize() + " Bytes");
				form.addCommand(midlet.helpCommand);
				form.addCommand(midlet.backCommand);
				form.setCommandListener(midlet);
				Display.getDisplay(midlet).setCurrent(form);
				// The connection is closed only after isHidden and fileSize have been read, since
				// both need it open.
				con.close();
			}catch(Exception e){
				Alert alert = new Alert("Error!", "Can not access file", null, AlertType.ERROR);
                                alert.setTimeout(5000);
				e.printStackTrace();
				try{ if(con != null) con.close(); }catch(IOException ioe){}
				Display.getDisplay(midlet).setCurrent(alert);
			}
		}
	}
}
