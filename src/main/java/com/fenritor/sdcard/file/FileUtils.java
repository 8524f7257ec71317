/*
 * Static helpers for files on local storage. They check names and paths, pick new file names that
 * don't clash with existing ones, and measure and format sizes. They also create parent folders,
 * write streams or strings to files, read files back as text and delete folder contents. The write
 * methods call makeFoldersFromFilePath before opening the output, delete the target file if any
 * later step throws, and close the streams they are handed in a finally block.
 */
package com.fenritor.sdcard.file;

import android.text.TextUtils;

import com.fenritor.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件操作工具类
 */
public class FileUtils {
	/** 文件名中不允许出现的字符 */
	private static final String[] ILLEGAL_CHARACTERS = {"/", "\n", "\r", "\t", "\0", "\f", "`","?", "*", "\\", "<", ">", "|", "\"", ":" };

	
	/**
	 * Trims the name, then rejects null, blank, or any name holding one of ILLEGAL_CHARACTERS; the
	 * anonymous FilenameFilter runs its accept check once with no directory. Example: " a:b "
	 * trims to "a:b", which contains ":" and fails.
	 */
	public static boolean isFileName(String name){
		if(name != null){
			String fileName = name.trim();
		
			if(!TextUtils.isEmpty(fileName)){
				 return new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {  
					    if(filename.length() == 0) {  
					    	return false;  
					    }
					    for(String oneIllegal:ILLEGAL_CHARACTERS){
					    	if(filename.contains(oneIllegal)){
					    		return false;
					    	}
					    }
					    return true;  
					}  
			    }.accept(null, fileName); 
			}
			
			return false;
		}
		
	    return false;
	}
	
    /**
     * 递归计算文件夹大小
     * @param rootFile
     * @return byte 长度
     */
    public static long getFolderSize(File rootFile){
    	if(rootFile == null || !rootFile.exists()){
    		return 0L;
    	}
    	long length = 0;
    	// listFiles gives null for a plain file, so passing a file instead of a folder returns 0
    	// rather than its own length.
    	File[] files = rootFile.listFiles();
    	if (files == null){
    		return length;
    	}
    	for (File f : files){
    		if (f.isFile()){
    			length += f.length();
    		}else{
    			length += getFolderSize(f);
    		}
    	}
    	return length;
    }
    
    /**
     * 判断是否是特殊文件夹，以.开头的 需要注意的
     * @param filePath
     * @return boolean
     */
    public static boolean isSpecialFolder(File filePath){
    	// Keeps the text after the last "/" of the absolute path, so "/sdcard/.cache" gives
    	// ".cache" and counts as special; files and folders are treated alike.
    	String name = filePath.getAbsolutePath();
    	name = name.substring(name.lastIndexOf("/") + 1, name.length());
    	return name.startsWith(".");
    }
	
	/**
	 * 校验文件路径是否有效
	 * 
	 * @param filepath 文件路径
	 * @return boolean 文件有效性
	 */
	public static boolean checkFilePathIsValid(String filepath) {
		// True only for a non-null, non-empty path that exists, whether file or folder; any
		// exception is logged and gives false.
		boolean ret = false;
		try {
			if (filepath != null && !filepath.equals("")) {
				File file = new File(filepath);
				if (file.exists()) {
					ret = true;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

		return ret;
	}

	/**
	 * 检查文件是否有效，分为两步来校验，首先 1. 来校验文件路径的有效性 2. 校验文件是否为空
	 * 
	 * @param filepath 文件路径
	 * @return boolean
	 */
	public static boolean checkFileIsValid(String filepath) {

		boolean ret = false;
		if (filepath != null && !filepath.equals("") && checkFilePathIsValid(filepath)) {
			File file = new File(filepath);
			// An existing but empty file has length 0 and is rejected here.
			if (file.length()!=0) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * With cover, or when the path is free, the given path is returned as is. Otherwise a counter
	 * goes before the extension until a free name is found: if "a.txt" and "a_1.txt" exist,
	 * "a_2.txt" is returned. Only the File object is chosen; nothing is created on disk.
	 */
	public static File createFile(String path, boolean cover){
		File f = new File(path);
		//如果没有文件
		if(!f.exists()){
			return f;
		}
		
		if(!cover){	//不覆盖时，追加序号重命名
			int no = 0;
			String ext = getFileExtension(f.getName());
			// A null or empty extension both become "", so no dot is added to the numbered name.
			if(!TextUtils.isEmpty(ext)){
				ext = "." + ext;
			}else{
				ext = "";
			}
			String fileName = getFileName(f, false);
			File parent = f.getParentFile();
			do{
				no ++;
				f = new File(parent, fileName + "_"+ no + ext);
			}while(f.exists());
		}
		
		return f;
	}

	/**
	 * 创建新文件路径
	 * 
	 * @return
	 */
	public static String createFilePath(String oldpath, String extension) {
		// Returns null for a null or empty path. With no dot in the last segment the timestamp is
		// appended to the whole path: "/d/log" becomes "/d/log_<stamp>". With a dot, a non-null
		// extension replaces the old one: "/d/a.txt" with "bak" becomes "/d/a_<stamp>.bak", and
		// with null it stays "txt".
		String newpath = null;
		if (oldpath != null && !oldpath.equals("")) {
			// 分割
			String[] tmp = oldpath.split("/");
			// 取得文件名
			if (tmp != null && tmp.length > 0) {
				String newfilename = tmp[tmp.length - 1];
				int index = newfilename.lastIndexOf('.');
				// 用当前时间生成新文件名的后缀
				String newtime = FileUtils.convertDateToString(new Date(), "yyyyMMddHHmmss");
				// 没有文件扩展名
				if (index < 0) {
					newpath = oldpath + "_" + newtime;
				} else {
					File tmpf = new File(oldpath);
					String p = tmpf.getParent();
					String ext = extension;
					// 获得文件扩展名
					if (extension == null) {
						ext = newfilename.substring(index + 1, newfilename.length());
					}
					// 不带扩展名的文件名
					String tmp_name = newfilename.substring(0, index);

					// 创建新文件
					newpath = p + "/" + tmp_name + "_" + newtime + "." + ext;
					Log.d("KST", "auto create new path=" + newpath);
				}
			}
		}

		return newpath;
	}

	/**
	 * 转换时间成特定的字符串格式
	 * 
	 * @param date
	 * @param patern
	 * @return
	 */
	public static String convertDateToString(Date date, String patern) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(patern);
		String result = "";
		// Any exception from formatting leaves the result as an empty string.
		try {
			result = sdf.format(date);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param filepath
	 * @return
	 */
	public static String getFileExtension(String filepath) {
		String extension = null;
		if (filepath != null && !filepath.equals("")) {
			File file = new File(filepath);
			extension = getFileExtension(file);
		}
		return extension;
	}

	/**
	 * 获取文件的扩展名
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileExtension(File file) {
		String extension = null;
		// Directories give null even when their name has a dot; isDirectory checks the disk, so a
		// path that does not exist is handled like a file.
		if (file != null && !file.isDirectory()) {
			String filename = file.getName();
			extension = getFileExtensionByFileName(filename);
		}
		return extension;
	}

	/**
	 * 根据文件名获取扩展名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileExtensionByFileName(String filename) {
		String extension = null;
		if (filename != null && !filename.equals("")) {
			if (filename.contains(".")) {
				// Text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and a name with
				// no dot leaves null.
				extension = filename.substring(filename.lastIndexOf('.') + 1, filename.length());
			}
		}
		return extension;
	}

	/**
	 * 获得文件名称
	 * 
	 * @param file
	 * @param hasExt 是否有后缀,如abc.txt
	 * @return 如果hasExt为true，则结果为abc.txt，否则为abc
	 */
	public static String getFileName(File file, boolean hasExt) {
		// The file must be non-null. Without the extension, "archive.tar.gz" gives "archive.tar"
		// and ".hidden" gives "".
		String filename = null;

		if (hasExt) {
			filename = file.getName();
		} else {
			filename = file.getName();
			// 去掉扩展名
			int extentionIndex = filename.lastIndexOf(".");
			if (extentionIndex >= 0) {
				filename = filename.substring(0, extentionIndex);
			}
		}
		return filename;
	}

	/**
	 * 输出文件大小
	 * 
	 * @param filepath 文件路径
	 * @return 返回大小的描述格式
	 */
	public static String createFileSize(String filepath) {
		String result = null;
		// Null, empty or missing paths give null instead of a size text.
		if (filepath != null && !filepath.equals("")) {
			File file = new File(filepath);
			if (file != null && file.exists()) {
				result = createFileSize(file);
			}
		}
		return result;
	}

	/**
	 * 输出文件大小
	 * 
	 * @param file 文件
	 * @return 返回大小的描述格式
	 */
	public static String createFileSize(File file) {
		String result = null;
		if (file != null && file.exists()) {
			long value = file.length();
			result = createFileSize(value);
		}
		return result;
	}

	/**
	 * 输出文件大小
	 * 
	 * @param length 文件长度
	 * @return 返回大小的描述格式
	 */
	public static String createFileSize(long length) {
		String result;
		DecimalFormat df = new DecimalFormat("##0.0"); // 返回小数点后面一位

		// Below 1024 bytes the count is shown plainly; below 1024*1024 it is divided by 1024,
		// otherwise by 1048576, with one decimal place. Examples: 1023 gives "1023B", 1536 gives
		// "1.5KB", 3145728 gives "3.0MB". Larger sizes stay in MB, so 2 GiB gives "2048.0MB".
		if (length < 1024) {
			result = length + "B";
		} else if (length < 1024 * 1024) {
			double u = length / (float) 1024;
			result = df.format(u) + "KB";
		} else {
			double u = length / (float) 1024 / 1024;
			result = df.format(u) + "MB";
		}
		return result;
	}

	/**
	 * 获取文件当前目录路径
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFolderPath(String filePath) {
		String path = "";
		if (filePath != null && !filePath.equals("")) {
			// Only "/" is looked for: a path without one gives "", and "/a" also gives "".
			int index = filePath.lastIndexOf("/");
			if (index >= 0) {
				path = filePath.substring(0, index);
			}
		}
		return path;
	}

	/**
	 * 关闭流和资源，不报错,
	 * 
	 * @param input
	 * @param out
	 */
	public static void closeStreamSilently(InputStream input, OutputStream out) {
		// Each stream is closed in its own try, so a failure closing one still lets the other
		// close.
		if (input != null) {
			try {
				input.close();
			} catch (Exception ex) {
			}
		}

		if (out != null) {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 根据文件路径，制作此路径下的所有文件夹
	 * 
	 * @param p
	 * @return 是否制作成功
	 */
	public static boolean makeFoldersFromFilePath(String p) {

		if (p == null) {
			return false;
		}

		boolean result = false;
		File file = new File(p);
		// An existing path returns true without further checks. Otherwise the parent folders are
		// made. A bare name such as "a.txt" has a null parent, which makeFoldersFromFolderPath
		// turns into false.
		if (file == null || !file.exists()) {
			// 取文件路径
			String folderpath = file.getParent();
			// 制作文件夹
			result = makeFoldersFromFolderPath(folderpath);

		} else {
			result = true;
		}

		return result;
	}
	
	/**
	 * 根据文件夹路径，制作所有文件夹
	 * 
	 * @param p
	 * @return 是否制作成功
	 */
	public static boolean makeFoldersFromFolderPath(String p) {
		
		if (p == null) {
			return false;
		}
		
		boolean result = false;
		File folder = new File(p);
		if(folder == null || !folder.exists() ){
			// mkdirs gives false when it cannot create the folders, so the result is true only if
			// they were created now or already existed.
			result = folder.mkdirs();			
			
		}else {
	        result = true;
		}
		return result;
	}
	
	
	/**
	 * 将输入流写入到指定文件
	 * @param input
	 * @param saveFilePath
	 * @return 文件路径
	 */
	public static String writeFile(InputStream input, String saveFilePath) {
		File file = null;
		OutputStream fileOut = null;
		String filepath = null;
		try{

			try {
				// A failed folder step returns null here, but the finally block still closes the
				// input stream.
				boolean isMadeFolder = FileUtils.makeFoldersFromFilePath(saveFilePath);
				if (!isMadeFolder) {
					Log.w("FileUtils", "saving file is error, making folders is fails");
					return null;
				}
				file = new File(saveFilePath);
				// FileOutputStream truncates an existing file at this path.
				fileOut = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int temp = -1;
				// Copies in 8 KB chunks until read reports end of stream, flushing after each
				// chunk.
				while ((temp = input.read(buffer)) != -1) {
					fileOut.write(buffer, 0, temp);
					fileOut.flush();
				}
				fileOut.flush();
				// Closing here and again in the finally block is harmless, since closing a closed
				// stream has no effect.
				fileOut.close();
				Log.d("FileUtil", "New file created!");
				filepath = file.getAbsolutePath();
			} catch (Exception ex) {
				Log.printStackTrace(ex);
				filepath = null;
				// 出现异常，则删除文件，以免留下不完整的文件
				if (file != null) {
					file.delete();
				}
			}
		} finally {
			// The caller's input stream is always closed here, so it cannot be reused after this
			// call.
			FileUtils.closeStreamSilently(input, fileOut);
		}
		
		return filepath;
	}
	
	/**
	 * 将输入流写入到指定目录下的文件
	 * @param input
	 * @param folderPath 目录路径
	 * @param filename 文件名称
	 * @param extension 文件后缀名
	 * @return 文件路径
	 */
	public static String writeFile(InputStream input, String folderPath, String filename, String extension) {
		String filepath = null;
		try {
			// buildFile joins the parts without a dot, so the extension must carry one, such as
			// ".jpg". A null folder path throws inside buildFile and gives null here.
			File file = buildFile(folderPath, filename, extension);
			filepath = writeFile(input, file.getAbsolutePath());
		} catch (Exception ex) {
			Log.printStackTrace(ex);
			filepath = null;
		}
		return filepath;
	}
	
	/**
	 * 将string写到文件中
	 *  
	 * @param data 数据
	 * @param saveFilePath 保存路径
	 * @return 文件路径
	 */
	public static String writeFile(String data, String saveFilePath) {
		File file = null;
		OutputStream fileOut = null;
		String filepath = null;
		try{
			try {
				boolean isMadeFolder = FileUtils.makeFoldersFromFilePath(saveFilePath);
				if (!isMadeFolder) {
					Log.w("FileUtils", "saving file is error, making folders is fails");
					return null;
				}
				file = new File(saveFilePath);
				fileOut = new FileOutputStream(file);

				// getBytes uses the platform default charset; readStringWithLine decodes with the
				// same default.
				byte[] bytes = data.getBytes();
				fileOut.write(bytes, 0, bytes.length);
				fileOut.flush();
				fileOut.close();
				Log.d("FileUtil", "New file created!");
				filepath = file.getAbsolutePath();
			} catch (Exception ex) {
				Log.printStackTrace(ex);
				filepath = null;
				// 出现异常，则删除文件，以免留下不完整的文件
				if (file != null) {
					file.delete();
				}
			}
		} finally {
			// Only the output is closed, since this overload has no input stream.
			FileUtils.closeStreamSilently(null, fileOut);
		}
		
		return filepath;
	}
	
	/**
	 * 从文件中读取数据
	 * @param filePath
	 * @return 数据
	 */
	public static String readStringFromFile(String filePath) {
		String result = null;
		try {
			// readStringWithLine closes this stream. A missing or unreadable file throws here and
			// the result is null.
			InputStream is = new FileInputStream(filePath);
			result = readStringWithLine(is, true);
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 读取文件
	 * @param is
	 * @param isClose 读取完成后是否关闭流
	 * @return 读取的字符串
	 */
	public static String readStringWithLine(InputStream is, boolean isClose) {
		// Reads to end of stream. A read error is logged and gives null, and the stream is closed
		// only when isClose is true.
		if(is == null){
			return null;
		}
		
		String result = null;
		try {
			ByteArrayOutputStream dataBuilder = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[8192];
			while ((len = is.read(buf)) != -1) {
				// Decoded once at the end, so a character split across two reads stays whole.
				dataBuilder.write(buf, 0, len);
			}
			result = dataBuilder.toString();
		} catch (Exception e) {
			Log.e("IOUtil", "ReadString exception: " + e.getMessage());
		} finally {
			try {
				if(isClose){
					closeStreamSilently(is, null);
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * 创建文件对象
	 * @param path 路径
	 * @param filename 文件名称 
	 * @param extension 文件后缀名 
	 * @return File
	 */
	public static File buildFile(String path, String filename, String extension) {
		String filePath = path;
		// A separator is added unless the path already ends with one, so "/d" with "a" and ".txt"
		// gives "/d/a.txt". For an empty path both sides are -1, so no separator is added and the
		// result is the relative "a.txt".
		if(filePath.lastIndexOf(File.separator) != filePath.length() - 1){
			filePath += File.separator;
		}
		return new File(filePath + filename + extension);
	}
	
	
	/**
	 * 删除目录下所有文件以及删除当前文件夹
	 * 
	 * @param path 路径
	 */
	public static void deleteFolder(String path) {
		if (path == null) {
			return;
		}
		File folder = new File(path);
		// Children are removed first, subfolders by recursion, because File.delete fails on a
		// non-empty folder. Failures are ignored and only make the final folder delete fail. For a
		// plain file path, listFiles is null and the file itself is deleted.
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				try {
					if (files[i].isDirectory()) {
						deleteFolder(files[i].getAbsolutePath());
					}
					files[i].delete();
				} catch (Exception ex) {
				}
			}
		}
		folder.delete();
	}

	/**
	 * 删除目录中的所有文件,不删除文件夹
	 * 
	 * @param path
	 */
	public static void deleteFilesInFolder(String path) {
		if (path == null) {
			return;
		}
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				try {
					// Only the plain files directly inside are deleted; subfolders and their
					// contents stay.
					if (!files[i].isDirectory()) {
						files[i].delete();
					}
				} catch (Exception ex) {
				}
			}
		}
	}
}
