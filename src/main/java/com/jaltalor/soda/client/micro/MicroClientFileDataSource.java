/*
 * Stores project resource files and per-response data files on the device file system through the
 * file-connection API. getRoot picks a writable root and caches it in the static ROOT, which all
 * instances share. Every path method builds on that root, so the first path call may probe the
 * file system. Project files go under RESOURCES/ as appID_fileID_revision_filename, and response
 * files go under DATA/appID_projectID_clientID/ as variableID_index plus the value. The open
 * methods create missing parent directories before the file, and many methods rethrow
 * SecurityException as IOException.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.io.file.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroClientFileDataSource implements ClientDataSource {

	/**
	 * Subdirectory names under the root; each ends with "/" so file names can be appended
	 * directly.
	 */
	private static final String DATA_PATH = "DATA/";
	private static final String RESOURCE_PATH = "RESOURCES/";
	
	/**
	 * Cached root, shared by every instance because it is static. It stays null until setRoot runs
	 * or getRoot finds a writable place, and it may hold a bare root name or a file URL, which
	 * getFileURL turns into the same URL form.
	 */
	protected static String ROOT = null;

	public MicroClientFileDataSource() {
	}

	/**
	 * Returns the registry roots as bare names, without checking whether they can be written.
	 */
	public Enumeration listRoots() {
		return FileSystemRegistry.listRoots();
	}

	/**
	 * Replaces the cached root for all instances without checking it, so later path calls build on
	 * this value.
	 */
	public void setRoot(String root) {
		ROOT = root;
	}

	/**
	 * Probes a directory URL, which must end with "/", by creating test.tmp in it, writing a UTF
	 * string and deleting the file. It returns true only if the write succeeded. A failed delete
	 * is ignored and does not change the result, and any failure to open or create gives false.
	 */
	private boolean testWriteAccess(String fileURL) {
		FileConnection fconn = null;
		boolean writable = false;
		try {
			fconn = (FileConnection) Connector.open(fileURL + "test.tmp", Connector.READ_WRITE);
			if (!fconn.exists())
				fconn.create();
			DataOutputStream dos = fconn.openDataOutputStream();
			try {
				dos.writeUTF("TEST");
				writable = true;
			}
			catch (Exception e) {
			}
			finally {
				// The stream is closed even when the write fails, and before the delete is tried.
				dos.close();
			}
			try {
				fconn.delete();
			}
			catch (Exception e) {
			}
		}
		catch (Exception e) {
			writable = false;
		}
		finally {
			if (fconn != null) {
				try {
					fconn.close();
				}
				catch (Exception e) {
				}
			}
		}
		return writable;
	}

	/**
	 * Candidate directories from system properties, memory card first and then the private
	 * directory, with unset properties skipped. The order sets which one getRoot prefers, and
	 * subclasses can override this to offer other candidates.
	 */
	protected Enumeration getDeviceRoots() {
		Vector deviceDirs = new Vector();

		String memoryCard = System.getProperty("fileconn.dir.memorycard");
		if (memoryCard != null)
			deviceDirs.addElement(memoryCard);
		String privateDir = System.getProperty("fileconn.dir.private");
		if (privateDir != null)
			deviceDirs.addElement(privateDir);

		return deviceDirs.elements();
	}

	/**
	 * When no root is cached, tries candidates in order: the device directories, then each
	 * registry root, then each entry directly inside that root whose name has no dot after its
	 * first character. The first writable candidate is cached through setRoot and returned. If
	 * none can be written, null is returned and the probing runs again on the next call.
	 */
	public String getRoot() {
		String root;
		if (ROOT == null) {
			Enumeration dirs = getDeviceRoots();
			while (dirs.hasMoreElements()) {
				root = (String) dirs.nextElement();
				// Device directories are probed as given, without getFileURL.
				if (testWriteAccess(root)) {
					setRoot(root);
					return root;
				}
			}

			Enumeration roots = FileSystemRegistry.listRoots();
			while (roots.hasMoreElements()) {
				root = (String) roots.nextElement();
				if (testWriteAccess(getFileURL(root))) {
					setRoot(root);
					return root;
				}
	
				// The root itself is not writable, so look one level down in it.
				FileConnection fconn = null;
		        try {
		        	fconn = (FileConnection) Connector.open(getFileURL(root), Connector.READ);
					Enumeration list = fconn.list("*", false);
					while (list.hasMoreElements()) {
						String item = (String) list.nextElement();							
						// Names with a dot are taken as files and skipped; a name that starts with
						// a dot is still tried.
						if (item.indexOf(".") > 0)
							continue;
						if (testWriteAccess(getFileURL(root + item))) {
							setRoot(root + item);
							return root + item;
						}
					}
		        }
		        catch (Exception e) {
		        }
		        finally {
		        	if (fconn != null) {
		        		try {
							fconn.close();
						} catch (Exception e) {
						}
		        	}
		        }
				
			}
		}
		return ROOT;
	}
	
	private static String getFileURL(String path) {
		if (!path.startsWith("file:/"))
			return "file:///" + path;
		else
			return path;
	}

	public String fileResourcePath() {
		return getFileURL(getRoot()) + RESOURCE_PATH;
	}

	public String fileURL(ProjectFile projectFile) {
		// For app ID "A", file 12, revision 3 and "logo.png", this gives
		// ".../RESOURCES/A_12_3_logo.png".
		return fileResourcePath() + BrandManager.getAppID() + "_" + projectFile.getFileID() + "_" + projectFile.getRevision() + "_" + projectFile.getFilename();
	}
	
	/**
	 * Temp names carry no app ID prefix and a "~" before the filename, e.g. "12_3_~logo.png".
	 * Their first token is numeric, so migrateOldProjectFiles skips them by the "_~".
	 */
	public String tempFileURL(ProjectFile projectFile) {
		return fileResourcePath() + projectFile.getFileID() + "_" + projectFile.getRevision() + "_~" + projectFile.getFilename();
	}

	/**
	 * Makes sure RESOURCES exists, then replaces any earlier temp file with a new empty one. The
	 * returned wrapper holds the connection, which is still open.
	 */
	public ClientFileConnection createTempProjectFile(ProjectFile projectFile) throws IOException {
		String fileURL = tempFileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();
			
			// An existing temp file is deleted first, so the new file starts empty instead of
			// keeping old content.
			fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			if (fconn.exists())
				fconn.delete();
			fconn.create();
			return new FConnClientFileConnection(fconn);
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening project file " + fileURL + " Error: " + se.getMessage());
		}
	}
	
	/**
	 * When create is false, a missing file raises IOException; when it is true, a missing file is
	 * created empty. An existing file is opened without being cut short.
	 */
	public ClientFileConnection openProjectFile(ProjectFile projectFile, boolean create) throws IOException {
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();
			
			fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			if (!fconn.exists() && !create) {
				fconn.close();
				throw new IOException("File does not exist. FileID=" + projectFile.getFileID() + " rev=" + projectFile.getRevision() + " name=" + projectFile.getFilename());
			}
			if (!fconn.exists() && create)
				fconn.create();
			return new FConnClientFileConnection(fconn);
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening project file " + fileURL + " Error: " + se.getMessage());
		}
	}

	/**
	 * Only checks the file; unlike the open methods, it creates no directories.
	 */
	public boolean hasProjectFile(ProjectFile projectFile) throws IOException {
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);		
			try {
	        	return fconn.exists();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening project file " + fileURL + " Error: " + se.getMessage());
		}
	}
	
	/**
	 * A missing file raises IOException instead of being ignored.
	 */
	public void deleteProjectFile(ProjectFile projectFile) throws IOException {
		String fileURL = fileURL(projectFile);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			try {
		        if (!fconn.exists())
					throw new IOException("File does not exist. FileID=" + projectFile.getFileID() + " rev=" + projectFile.getRevision() + " name=" + projectFile.getFilename());
		        fconn.delete();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening project file " + fileURL + " Error: " + se.getMessage());
		}
	}

	/**
	 * True when the text before the first "_" parses as an int: "12_3_logo.png" gives true.
	 */
	private boolean isOldProjectFiles(String filename){
		boolean result=false;
		// make sure first token is an int
		int index = filename.indexOf("_");
		try {
			Integer.parseInt(filename.substring(0,index));
			result=true;	
		}catch(NumberFormatException nfe){
		}
		return result;
	}
	
	/**
	 * Renames each old-format file in RESOURCES by putting the app ID in front, so "12_3_logo.png"
	 * becomes "A_12_3_logo.png". Temp files, marked by "_~", keep their names. If the directory is
	 * missing, nothing is done.
	 */
	public void migrateOldProjectFiles() throws IOException {

		try {
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list();
					while (iter.hasMoreElements()) {
						String fileName = (String)iter.nextElement();
						if(isOldProjectFiles(fileName) && fileName.indexOf("_~") < 0){
							FileConnection oldFconn = (FileConnection)Connector.open(fileResourcePath() + fileName, Connector.READ_WRITE);
							try {
							String migratedName = BrandManager.getAppID() + "_" + fileName;
							if(oldFconn.exists()) {
								// rename takes only the new name, so the file stays in RESOURCES.
								oldFconn.rename(migratedName);
							}
							}
							finally {
								oldFconn.close();
							}
						}
					}		
				}
			}
			finally {
				fconn.close();
			}		
		}
		catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: " + se.getMessage());
		}	
	}


	/**
	 * Reads each name in RESOURCES as appID_fileID_revision_filename and returns a ProjectFile
	 * only for names whose app ID equals the current one. The filename is everything after the
	 * third "_", so "A_12_3_my_logo.png" gives file 12, revision 3 and "my_logo.png".
	 */
	public Vector getProjectFiles() throws IOException {

		try {
			Vector projectFiles = new Vector();
			FileConnection fconn = (FileConnection)Connector.open(fileResourcePath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list();
					while (iter.hasMoreElements()) {
						try{
						String fileName = (String)iter.nextElement();
						int index=fileName.indexOf("_");
						// get the app id
						String brand=fileName.substring(0,index);

						int index2=fileName.indexOf("_",index+1);
						// get the file id
						int fileID=Integer.parseInt(fileName.substring(index+1,index2));

						int index3=fileName.indexOf("_",index2+1);
						// get the revision
						int rev=Integer.parseInt(fileName.substring(index2+1,index3));

						// get the file
						
						if(brand.equals(BrandManager.getAppID())) {
							String file=fileName.substring(index3+1);
							ProjectFile projectFile = new ProjectFile();
							projectFile.setFileID(fileID);
							projectFile.setFilename(file);
							projectFile.setRevision(rev);
							projectFiles.addElement(projectFile);
						}
						}catch(StringIndexOutOfBoundsException sioobe){
							System.out.println("Ignore pre branding version project file data. --------");
						}
					}		
				}
			}
			finally {
				fconn.close();
			}
			return projectFiles;
		}
		catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: " + se.getMessage());
		}
	}
	
	public String fileDataPath() {
		return getFileURL(getRoot() + DATA_PATH);
	}

	public String fileResponsePath(Response response) {
		// Each response gets its own folder; project 5 and client 9 give ".../DATA/A_5_9/".
		return fileDataPath() +  BrandManager.getAppID() + "_" + response.getProjectID() + "_" + response.getClientID() + "/";
	}
	
	public String fileURL(Response response, Variable var){
		String filePath;
		// a value containing a dot already carries its extension
		if (var.asString().indexOf(".") >= 0)
		{
			// Value "photo.jpg" for variable 4, index 0 gives ".../4_0_photo.jpg".
			filePath=fileResponsePath(response) + var.getVariableID() + "_" + var.getIndex() + "_" + var.asString();
		}else
		{
			// Value "jpg" gives ".../4_0.jpg".
			filePath=fileResponsePath(response) +var.getVariableID() + "_" + var.getIndex() + "." + var.asString();
		}
		return filePath;
	}
	/**
	 * Creates DATA and then the response folder, parent before child, before opening the file. A
	 * missing file follows the create flag as in openProjectFile.
	 */
	public ClientFileConnection openResponseFile(Response response, Variable var, boolean create) throws IOException {
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();
			
			fconn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();

			fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			if (!fconn.exists() && !create) {
				fconn.close();
				throw new IOException("File does not exist. ResponseID=" + response.getClientID() + " vid=" + var.getVariableID() + "[" + var.getIndex() + "]");
			}
			if (!fconn.exists() && create)
				fconn.create();
			return new FConnClientFileConnection(fconn);
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	
	public boolean hasResponseFile(Response response, Variable var) throws IOException {		
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);		
			try {
	        	return fconn.exists();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	/**
	 * Size in bytes as reported by the file connection; the connection is closed before returning.
	 */
	public long getResponseFileSize(Response response,Variable var) throws IOException
	{
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);		
			try {
	        	return fconn.fileSize();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	public void deleteResponseFile(Response response, Variable var) throws IOException {
		String fileURL = fileURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			try {
		        if (!fconn.exists())
					throw new IOException("File does not exist. " + var.asString());
		        fconn.delete();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error deleting response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	

	/**
	 * Removes only the folder entry itself. Unlike deleteResponseFiles, it does not delete the
	 * contents first, and a SecurityException is not wrapped.
	 */
	public void deleteResponseFolder(Response response) throws IOException {
		
		FileConnection dconn = (FileConnection) Connector.open(fileResponsePath(response), Connector.READ_WRITE);

		if (dconn.exists() && dconn.isDirectory()) {
			dconn.delete();
		}
		
		dconn.close();
	}
	
	/**
	 * Deletes every entry in the response folder and then the folder itself; a missing folder is
	 * left alone.
	 */
	public void deleteResponseFiles(Response response) throws IOException {
		
		try {
			FileConnection dconn = (FileConnection) Connector.open(fileResponsePath(response), Connector.READ_WRITE);
			try {
				if (dconn.exists() && dconn.isDirectory()) {
					Enumeration iter = dconn.list();
					while (iter.hasMoreElements()) {
						String fileName = (String)iter.nextElement();
						// WRITE access is enough for deleting.
						FileConnection fconn = (FileConnection)Connector.open(fileResponsePath(response) + fileName, Connector.WRITE);	
						try {
							fconn.delete();
						}
						finally {
							fconn.close();
						}
					}	
					dconn.delete();
				}
			}
			finally {
				dconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error deleting response files. Error: " + se.getMessage());
		}

	}
	

	/**
	 * Same test as isOldProjectFiles, applied to DATA entries; a folder "5_9/" gives true.
	 */
	private boolean isOldResponseFiles(String filename){
		boolean result=false;
		// make sure first token is an int
		int index = filename.indexOf("_");
		try {
			Integer.parseInt(filename.substring(0,index));
			result=true;	
		}catch(NumberFormatException nfe){
		}
		return result;
	}
	
	/**
	 * Lists DATA, hidden entries included, and puts the app ID in front of each old-format entry,
	 * so "5_9/" becomes "A_5_9/". Any exception while listing or renaming, SecurityException
	 * included, is printed, and the entries not yet reached stay unrenamed.
	 */
	public void migrateOldResponseFiles() throws IOException {

		try {
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ);
			try {
				if (fconn.exists() && fconn.isDirectory()) {
					Enumeration iter = fconn.list("*",true);
					while (iter.hasMoreElements()) {
						String fileName = (String)iter.nextElement();
						if(isOldResponseFiles(fileName)){
							FileConnection oldFconn = (FileConnection)Connector.open(fileDataPath() + fileName, Connector.READ_WRITE);
							try {
							String migratedName = BrandManager.getAppID() + "_" + fileName;
							if(oldFconn.exists()) {
								oldFconn.rename(migratedName);
							}
							}
							finally {
								oldFconn.close();
							}
						}
					}		
				}
			}catch(Exception e){				
				e.printStackTrace();
			}
			finally {
				fconn.close();
			}		
		}
		catch (SecurityException se) {
			throw new IOException("Security error listing project files. Error: " + se.getMessage());
		}	
	}

	/**
	 * Backcheck copies sit in the same response folder as the regular file:
	 * "4_0_backcheck_photo.jpg" or "4_0_backcheck.jpg". That way deleteResponseFiles removes them
	 * as well.
	 */
	public String fileBackcheckURL(Response response, Variable var){
		String filePath;
		// a value containing a dot already carries its extension
		if (var.asString().indexOf(".") >= 0)
		{
			filePath=fileResponsePath(response) + var.getVariableID() + "_" + var.getIndex() + "_backcheck_" + var.asString();
		}else
		{
			filePath=fileResponsePath(response) +var.getVariableID() + "_" + var.getIndex() + "_backcheck" + "." + var.asString();
		}
		return filePath;
	}
	
	/**
	 * Same directory creation and create-flag rules as openResponseFile, but for the backcheck
	 * name.
	 */
	public ClientFileConnection openBackcheckResponseFile(Response response, Variable var, boolean create) throws IOException {
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileDataPath(), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();
			
			fconn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ_WRITE);		
			if (!fconn.exists())
				fconn.mkdir();
			fconn.close();
			
			fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			if (!fconn.exists() && !create) {
				fconn.close();
				throw new IOException("File does not exist. ResponseID=" + response.getClientID() + " vid=" + var.getVariableID() + "[" + var.getIndex() + "]");
			}
			if (!fconn.exists() && create)
				fconn.create();
			return new FConnClientFileConnection(fconn);
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	public boolean hasBackcheckResponseFile(Response response, Variable var) throws IOException
	{
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ);		
			try {
	        	return fconn.exists();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error opening response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	
	public void deleteBackcheckResponseFile(Response response, Variable var) throws IOException {
		String fileURL = fileBackcheckURL(response, var);
		try {
			FileConnection fconn = (FileConnection)Connector.open(fileURL, Connector.READ_WRITE);		
			try {
		        if (!fconn.exists())
					throw new IOException("File does not exist. " + var.asString());
		        fconn.delete();
			}
			finally {
				fconn.close();
			}
		}
		catch (SecurityException se) {
			throw new IOException("Security error deleting response file " + fileURL + ". Error: " + se.getMessage());
		}
	}
	
	
	/**
	 * Gets the variable ID and index from each name in the response folder and returns the
	 * matching variables from vars that are marked answered. If the folder is missing, the result
	 * is empty.
	 */
	public Vector getResponseFiles(Response response, Variables vars) throws IOException {
		Vector variables = new Vector();
		FileConnection fconn = (FileConnection)Connector.open(fileResponsePath(response), Connector.READ);
		try {
			if (fconn.exists() && fconn.isDirectory()) {
				Enumeration iter = fconn.list();
				while (iter.hasMoreElements()) {
					String fileName = (String)iter.nextElement();
					int index = fileName.indexOf("_");
					int varID = Integer.parseInt(fileName.substring(0, index));
					
					int index2 = fileName.indexOf("_", index + 1);
					int varIndex;
					// "4_0_photo.jpg" has a second "_", so the index is "0". "4_0.jpg" has none,
					// so the index ends at the dot. Backcheck names parse to the same variable as
					// the regular file.
					if(index2>=0)
					{
					 varIndex = Integer.parseInt(fileName.substring(index + 1, index2));
					}else
					{
						index2= fileName.indexOf(".", index + 1);
						varIndex = Integer.parseInt(fileName.substring(index + 1, index2));
					}
					Variable var = vars.findVariable(varID, varIndex);
					if (var.getMissing() == GeneralConstants.MISSING_ANSWERED)
						variables.addElement(var);
				}		
			}
		}
		finally {
			fconn.close();
		}
		return variables;
	}
}
