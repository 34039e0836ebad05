/*
 * Builds file-system paths for the app and wraps basic create, read, write, copy, list and delete
 * operations on them. The constructor records the external-storage mount state, the external root,
 * the private files directory and the package name once, and the instance methods reuse those
 * recorded values. The static hasSDCard queries the mount state each time it is called. Per-user
 * and per-device directory names are resolved through CLib lookups from handles and are relative
 * strings rooted at the package name. The static helpers take absolute paths, except
 * checkFileExists and deleteFile, which append the name directly to the external storage root.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {	
	
	public static final String UPGRADE_DIR_NAME = "upgrade";
	/**
	 * Last segment of the directory that initClibDir builds and returns.
	 */
	public static final String CLIB_LOCAL_DATA_PATH = "smart_home";
	
	private String SDPATH;
	private String FILESPATH;
	private String appRootPath;
	
	private Context context;
	private boolean hasSD = false;

	public FileUtils(Context context) { 
		
		this.context = context;
		// Snapshot taken at construction: the SD-based instance methods do not notice a later
		// mount or unmount.
		this.hasSD = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		
		this.SDPATH = Environment.getExternalStorageDirectory().getPath();
		this.FILESPATH = this.context.getFilesDir().getPath(); 
		
		// Package name used as the relative first segment of every per-app path built below.
		appRootPath =SystemInfo.getInstance().packageName;
	}
	
	public String dirForApp()
	{
		return appRootPath;
	}
	
	
	/**
	 * Picks the external root when storage was mounted, otherwise the internal files directory,
	 * then appends package and data folder with a trailing separator; e.g. root "/sdcard" and
	 * package "com.x" give "/sdcard/com.x/smart_home/". A failed mkdirs is only logged, and the
	 * path is returned anyway.
	 */
	public String initClibDir()
	{
		StringBuffer path=new StringBuffer();
		if(this.hasSD){
			path.append(this.SDPATH);
		}
		else{
			path.append(this.FILESPATH);
		}
		
		path.append(File.separator).append(appRootPath).append(File.separator).append(CLIB_LOCAL_DATA_PATH).append(File.separator);
		
		File f =new File(path.toString());
		if (!f.exists())
		{
			if(!f.mkdirs()){
				Log.CLib.e("initclib create path failed");
			}
		}

		return path.toString();
	}
	
	
	/**
	 * Gives package/username for phone users only; null input or a non-phone user yields null.
	 */
	public String dirForPhoneUser(UserInfo userInfo)
	{
		String path=null;
		if(userInfo!=null && userInfo.is_phone_user==true)
		{	
			path=new StringBuilder(String.valueOf(dirForApp())).append(File.separator).append(userInfo.username).toString();
		}
		return path;
	}
	
	/**
	 * Resolves the owning user from the device handle: phone users share their user directory,
	 * other users get package/serial number; null when the device or the user lookup is null.
	 */
	public String dirForDev(DevInfo devinfo)
	{
		String path=null;
		if(devinfo!=null )
		{
			UserInfo userInfo=CLib.UserLookupbyDeviceHandle(devinfo.handle);
			if(userInfo!=null)
			{
				
				if(userInfo.is_phone_user)
				{
					path=dirForPhoneUser(userInfo);
				}
				else
				{
					path=new StringBuilder(String.valueOf(dirForApp())).append(File.separator).append(devinfo.sn).toString();
				}
			}
			
		}
		
		return path;
	}
	
	/**
	 * Relative directory with a trailing separator; filenaleForSlaveLastImage builds its names
	 * inside it.
	 */
	public String pathForSlaveLastImage()
	{
		 return new StringBuilder(String.valueOf(dirForApp())).append(File.separator).append("camera_last_image").append(File.separator).toString();
	}
	
	/**
	 * Looks up the master device from the slave handle and names the file "m<master sn>s<slave
	 * sn>Image.jpg"; e.g. master sn 12 and slave sn 34 give
	 * package/camera_last_image/m12s34Image.jpg. Returns null when the lookup fails, and it
	 * creates no directories.
	 */
	public String filenaleForSlaveLastImage(int slave_handle,long slave_sn)
	{
		String path=null;
		DevInfo devinfo=CLib.DevLookupbyObjectHandle(slave_handle);
		if(devinfo==null)
		{
			return null;
		}
		path=new StringBuilder(String.valueOf(dirForApp())).append(File.separator).append("camera_last_image").append(File.separator).append("m").append(devinfo.sn).append("s").append(slave_sn).append("Image.jpg").toString();
		
		return path;
	}
	
	
	/**
	 * Returns null when storage was not mounted; createNewFile does not create parent directories,
	 * so the parent must already exist under SDPATH.
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = null;
		
		if (this.hasSD) {
			file = new File(this.SDPATH + File.separator + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		return file;
	}

	/**
	 * Collects only the regular files directly under root; directory entries are not added to the
	 * result. A root that cannot be listed yields an empty list.
	 */
	public static List<File> listPathFiles(String root) {
        List<File> allDir = new ArrayList<File>();
        SecurityManager checker = new SecurityManager();
        File path = new File(root);
        checker.checkRead(root);
        File[] files = path.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    allDir.add(f);
                } else {
                    listPath(f.getAbsolutePath());
                }
            }
        }
        
        return allDir;
    }
	
	/**
	 * Joins SDPATH and path with "/" even when external storage is not mounted.
	 */
	public String getAbsPath(String path){
		return new StringBuffer(FileUtils.this.getSDPATH()).append("/").append(path).toString();
	}
	
	public static boolean checkFilePathExists(String path){
		return  new File(path).exists() ;
	}
	
	/**
	 * Returns the absolute paths of immediate subdirectories only, skipping names that start with
	 * "."; a root that is not a directory gives an empty list.
	 */
	public static List<String> listPath(String root) {
        List<String> allDir = new ArrayList<String>();
        SecurityManager checker = new SecurityManager();
        File path = new File(root);
        checker.checkRead(root);
        File[] files = path.listFiles();
        if (path.isDirectory() && files != null) {
            for (File f : files) {
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    allDir.add(f.getAbsolutePath());
                }
            }
        }
        return allDir;
    }

    /**
     * 查询fileName对应的文件名
     */
    public static String getFileName(String filePath) {
        // Keeps the text after the last separator, e.g. "a/b/c.jpg" gives "c.jpg"; a path without
        // a separator is returned whole.
        return MyUtils.isEmpty(filePath) ? "" : filePath.substring(filePath
                .lastIndexOf(File.separator) + 1);
    }

    /**
     * 删除目录中的文件及该目录本身
     * 
     * @param fileName
     *            将要删除的文件目录
     * @return boolean 目录存在且删除过程未出现异常时返回 "true", 否则返回 "false"
     */
    public static boolean deleteDirectory(String fileName) {
        SecurityManager checker = new SecurityManager();
        boolean status = false;
        // fileName must not be null, since equals is called on it directly.
        if (!fileName.equals("")) {

            File newPath = new File(fileName);
            checker.checkDelete(newPath.toString());
            if (newPath.isDirectory()) {
            	// Only direct children are deleted, and the results of the individual delete calls
            	// are not checked, so status true means only that no exception was raised.
            	String[] listfile = newPath.list();
                // delete all files within the specified directory and then
                // delete the directory
                try {
                    for (int i = 0; i < listfile.length; i++) {
                        File deletedFile = new File(newPath.toString() + "/"
                                + (listfile[i].toString()));
                        deletedFile.delete();
                    }
                    newPath.delete();
                    Log.File.d("DirectoryManager deleteDirectory " + fileName);
                    status = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                }
            } else
                status = false;
        } else
            status = false;
        return status;
    }

    /**
     * Same result as getFileName, but without the empty check; a null path throws.
     */
    public static String getPathName(String absolutePath) {
        int start = absolutePath.lastIndexOf(File.separator) + 1;
        int end = absolutePath.length();
        return absolutePath.substring(start, end);
    }
    
    public static File getParentFile(String absolutePath) {
    	File file = new File(absolutePath);
    	return file.getParentFile();
    } 
    
    /**
     * Resolves the name under SDPATH without checking whether storage is mounted.
     */
    public boolean FileExists(String fileName) {
        File file = new File(this.SDPATH + File.separator + fileName);
        return file.exists();
    }
	
	/**
	 * Returns false when storage was not mounted and true when the directory already exists;
	 * otherwise it returns the result of mkdirs.
	 */
	public boolean createSDDir(String path) {
		boolean suc = true;
		
		if (!this.hasSD) {
			suc = false;
		}
		else{
			File file = new File(this.SDPATH + File.separator + path);
			Log.File.d("file:::::::::"+this.SDPATH + File.separator + path);
			if (!file.exists()) {
				suc = file.mkdirs(); // directories are created
			}
		}
		return suc;
	}
	
	/**
	 * Like createSDDir, but it takes an absolute path and does not check the mount state.
	 */
	public boolean createDir(String path) {
		boolean suc = true;
		File file = new File(path);
		if (!file.exists()) {
			suc = file.mkdirs(); // directories are created
		}
		return suc;
	}

	/**
	 * Deletes only regular files; directories, missing files or an unmounted SD card give false.
	 */
	public boolean deleteSDFile(String fileName) {
		boolean result = false;
		
		if (this.hasSD) {
			File file = new File(this.SDPATH + File.separator + fileName);
			if (null != file && file.exists() && !file.isDirectory()) {
				result = file.delete();
			}
		}
		
		return result;
	}

	/**
	 * Converts the relative path to an absolute one and delegates to deleteDirectory, which
	 * deletes the directory's direct entries and then the directory.
	 */
	public boolean deleteSDdir(String path) {
		boolean result = false;
		
		if (this.hasSD) {
			
			String dirPath = this.SDPATH + File.separator + path;
			File file = new File(dirPath);
			
			if (file.isDirectory()) {
				result = deleteDirectory(dirPath);
			}
			
		}
		
		return result;
	}

	/**
	 * Returns false when storage was not mounted. Otherwise it creates the file if needed and
	 * truncates and overwrites its contents, and IOExceptions reach the caller. The stream is
	 * closed in finally even when the write fails.
	 */
	public boolean WriteSDFile(String FileName, byte[] data) throws IOException {
		boolean result = false;
		
		if (!this.hasSD) {
			return result;
		}
		
		File file = new File(this.SDPATH + File.separator + FileName);
		if (!file.exists()) {
			this.createSDFile(FileName);
		}

		FileOutputStream fout = new FileOutputStream(file);
		try {
			fout.write(data);
			fout.flush();
		} finally {
			fout.close();
		}
		
		result = true;
		
		return result;
	}
	
	
	
	
	/**
	 * Same flow as WriteSDFile, but encodes the bitmap as JPEG at quality 50; true is returned
	 * once compress returns without an exception.
	 */
	public boolean WriteSDFileByBitmap(String FileName, Bitmap bm) throws IOException {
		boolean result = false;
		
		if (!this.hasSD) {
			return result;
		}
		
		File file = new File(this.SDPATH + File.separator + FileName);
		if (!file.exists()) {
			this.createSDFile(FileName);
		}

		FileOutputStream fout = new FileOutputStream(file);
	
		
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 50, fout);
			fout.flush();
		} finally {
			fout.close();
		}
		result = true;
		
		return result;
	}
	
	

	/**
	 * Returns null when storage was not mounted; a missing file raises FileNotFoundException. The
	 * buffer is sized from file.length() cast to int, and it is filled with a single read call.
	 */
	public byte[] ReadSDFile(String FileName) throws IOException {
		byte[] buffer = null;
		
		if (!this.hasSD) {
			return buffer;
		}
		
		
		File file = new File(this.SDPATH + File.separator + FileName);
		FileInputStream fin = new FileInputStream(file);
		try {
			buffer = new byte[(int) file.length()];
			fin.read(buffer);
		} finally {
			fin.close();
		}

		return buffer;
	}

	public String getFILESPATH() {
		return this.FILESPATH;
	}
	
	public String getSDPATH(){
		return this.SDPATH;
	}

	public boolean hasSD() {
		return this.hasSD;
	}
	
	

	public static boolean isFileExist(String pathFile) {
		boolean result = false;
		if (pathFile != null && !pathFile.isEmpty()) {
			File f = new File(pathFile);
			result = f.exists();
		}
		return result;
	}
	
	
	
	/**
	 * Reads the mount state at call time, unlike the hasSD field captured in the constructor.
	 */
	public static boolean hasSDCard()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
	}
	
	 /**
	  * The name is appended with no separator, so it must start with "/"; e.g. "/a.txt" gives
	  * "<external root>/a.txt". A null name throws.
	  */
	 public static boolean checkFileExists(String name) {
	        boolean status;

	        if (!name.equals("")) {

	            File path = Environment.getExternalStorageDirectory();
	            File newPath = new File(path.toString() + name);
	            status = newPath.exists();
	        } else {
	            status = false;
	        }
	        return status;
	    }

	    /**
	     * Builds the path the same way as checkFileExists and deletes only regular files,
	     * returning the delete result.
	     */
	    public static boolean deleteFile(String fileName) {
	        SecurityManager checker = new SecurityManager();

	        boolean status = false;
	        if (!fileName.equals("")) {

	            File path = Environment.getExternalStorageDirectory();
	            File newPath = new File(path.toString() + fileName);
	            checker.checkDelete(newPath.toString());
	            if (newPath.isFile()) {
	                try {
	                    Log.File.d("DirectoryManager deleteFile " + fileName);
	                    status = newPath.delete();
	                } catch (SecurityException se) {
	                    se.printStackTrace();
	                    status = false;
	                }
	            } else
	                status = false;
	        } else
	            status = false;
	        return status;
	    }

	    /**
	     * Static form of dirForApp for callers without an instance.
	     */
	    public static String dirForAppFile() {
	        return SystemInfo.getInstance().packageName;
	    }
	    
	    
	    /**
	     * Creates the target if it is missing, truncates it, and moves the whole source across
	     * with FileChannel.transferTo. An IOException is printed and not rethrown, so the caller
	     * cannot tell whether the copy failed.
	     */
	    public static void fileCopy(String sourcePath, String targetPath) {		 

			FileInputStream source = null;
			FileOutputStream dest = null;
			FileChannel sourceChannel = null;  
			FileChannel destChannel = null;
			
			File sFile = new File(sourcePath);
			File tFile = new File(targetPath);

			try {
				if (!tFile.exists()) {
					tFile.createNewFile();
				}

				source = new FileInputStream(sFile);
				dest =new FileOutputStream(tFile);
				
				sourceChannel = source.getChannel();
				destChannel = dest.getChannel();
				sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (null != source) {
						source.close();
					}
					if (null != sourceChannel) {
						sourceChannel.close();
					}
					if (null != dest) {
						dest.close();
					}
					if (null != destChannel) {
						destChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
		}
}
