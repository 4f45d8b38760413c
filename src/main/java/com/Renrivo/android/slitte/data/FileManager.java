/*
 * Static helpers for the app's files on the device. Small files such as the web file go to private
 * internal storage through openFileOutput. Images go into one folder per image type under the
 * app's external files directory, which getImagePath creates on demand before appending the image
 * name. saveImage then writes a bitmap as PNG to such a path. Other helpers compare, copy and
 * delete files, check free external space and remove folder trees. The helpers keep no shared
 * state, and those that open streams catch the I/O errors, log or print them, and report failure
 * as false or null instead of throwing.
 */
package com.Renrivo.android.slitte.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.Renrivo.android.helpers.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Wird fuer die Bilderspeicherung benoetigt
 */
public class FileManager {

	// FileName
	public final static String SPLASHSCREENIMAGE_NAME = "splashscreen_image.png";
	public final static String BACKGROUNDIMAGE_NAME = "background_image.png";
	public final static String CUT_BACKGROUNDIMAGE_NAME = "cut_background_image.png";
	public final static String BACKGROUND_IMAGE_BRANDING_NAME = "background_branding_image";
	public final static String CUT_BACKGROUND_IMAGE_BRANDING_NAME = "cut_background_branding_image.png";
	public final static String SPLASHSCREENIMAGE_BRANDING_NAME = "splashscreen_branding_image.png";
	public final static String TICKER_BACKGROUND_IMAGE_NAME = "ticker_background_image";
	/**
	 * saveWebFile always writes the new name, while getWebFile takes the name as an argument and
	 * can look up either one.
	 */
	public final static String INFO_WEBFILE_NAME_OLD = "webfile.html";
	public final static String INFO_WEBFILE_NAME_NEW = "webfile_new.html";

	// Imagepath
	public static final String SPLASHSCREENIMAGE_PATH = "/images/splashscreenimages";
	/**
	 * These are relative folders that getImagePath appends to the external app directory. The
	 * folder for images without an id lies inside the article image folder, so deleteDirectory on
	 * the article folder removes it as well.
	 */
	public static final String ALBUMIMAGE_PATH = "/images/albumimages";
	public static final String ARTICLEIMAGE_PATH = "/images/articleimages";
	public static final String ARTICLEIMAGE_WITHOUT_IMAGEID_PATH = "/images/articleimages/images_without_imageid";
	public static final String NEWSIMAGE_PATH = "/images/newsimages";
	public static final String EVENTIMAGE_PATH = "/images/eventimages";
	public static final String BACKGROUNDIMAGE_PATH = "/images/backgroundimages";
	public static final String TAPP_IMAGES_PATH = "/images/tappimages";
	public static final String FACEBOOK_USER_PATH = "/images/facebook_images";
	public static final String CAMERAPICTURE_PATH = "/images/cameratemp";

	// existiert Speicherkarte
	public static boolean hasSDCard(Context _context) {

		Logger.enter();
		// Both a mounted external storage and a non-null app directory on it are required.
		// getAppPath falls back to an empty string when that directory is null.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && _context.getExternalFilesDir(null) != null)
			return true;
		return false;
	}

	/**
	 * get webFile (null if not exist)
	 * 
	 * @param _context
	 * @param _strFileName name of the file
	 */
	public static File getWebFile(Context _context, String _strFileName) {
		Logger.enter();
		// Looks only in the private internal files directory, which is where saveFile writes. A
		// missing file yields null rather than a File object, so callers can test for absence.
		File file = new File(_context.getFilesDir() + "/" + _strFileName);
		if(!file.exists()) {
			return null;
		}
		return file;
	}
	
	/**
	 * save web file
	 */
	public static boolean saveWebFile(Context _context, byte[] _baData) {
		Logger.enter();
		// Always writes under the new web file name and replaces any earlier content of that file.
		return saveFile(_context, INFO_WEBFILE_NAME_NEW, _baData);
	}

	/**
	 * save method
	 */
	public static boolean saveFile(Context _context, String _strName, byte[] _baData) {
		Logger.enter();
		boolean bReturn = false;
		try {
			// MODE_PRIVATE creates the file in internal storage or truncates an existing one. A
			// FileNotFoundException here means it could not be opened at all.
			FileOutputStream fos = _context.openFileOutput(_strName, Context.MODE_PRIVATE); // Create
			try {
				fos.write(_baData);
				fos.close();
				// bReturn becomes true only when both the write and the close completed without an
				// IOException.
				bReturn = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bReturn;
	}
	
	/**
	 * content equals (ignore last-modified-date)
	 * @param _file1 file to compare
	 * @param _file2 file to compare
	 */
	public static boolean contentEquals(File _file1, File _file2) {
		Logger.enter();
	    // A null on either side counts as unequal, even when both are null.
	    if (_file1 == null || _file2 == null) {
	        return false;
	    }
	    boolean result = false;
	    BufferedReader br1 = null;
	    BufferedReader br2 = null;
	    // Files are read as characters through FileReader, so they are compared after decoding, in
	    // chunks of up to 1024 characters.
	    char[] buffer1 = new char[1024];
	    char[] buffer2 = new char[1024];
	    try {
	    	br1 = new BufferedReader(new FileReader(_file1));
	    	br2 = new BufferedReader(new FileReader(_file2));
	        int numRead1 = 0;
	        int numRead2 = 0;
	        while (true) {
	        	// The first file drives the loop, which stops at the end of either file.
	        	numRead1 = br1.read(buffer1);
	            if (numRead1 == -1) {
	                break;
	            }
	            numRead2 = br2.read(buffer2);
	            if (numRead2 == -1) {
	                break;
	            }
	            // Each pair of chunks must match both in the number of characters read and in full
	            // buffer content. For example, reads of 1024 and 512 characters end the comparison
	            // at once with false.
	            if (numRead1 != numRead2 || !Arrays.equals(buffer1, buffer2)) {
	            	br2.close();
	                return false;
	            }
	        }
	        // Equal only if the first file has ended and the second has nothing left to read. If
	        // the second file ended first, numRead1 is still positive and the result stays false.
	        if (numRead1 == -1 && br2.read(buffer2) == -1) {
	            result = true;

	        }
	    } catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(br1 != null)
					br1.close();
				if(br2 != null) 
					br2.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	    return result;
	}

	/**
	 * Builds the full path of an image file. It strips any query part from the name, appends the
	 * folder for the image type to the external app directory and creates that folder if it is
	 * missing. For example, "abc.png?w=10" as an ArticleImage becomes <app
	 * dir>/images/articleimages/abc.png.
	 */
	public static String getImagePath(Context _context, eImageTypes _imageType, String _strImageName) {

		//ist dies ein ganzer Link, so nehmen wir uns nur den Bild Namen herraus
		if(_strImageName.contains("?"))
			_strImageName = _strImageName.substring(0,_strImageName.indexOf("?"));

		String strPath = getAppPath(_context);

		// Album and AlbumImage share one folder. eTickets, BackgroundBranding and
		// SplashscreenBranding match no branch, so their files go straight into the app directory.
		if(_imageType == eImageTypes.ArticleImage) {
			strPath += ARTICLEIMAGE_PATH;}
		else if(_imageType == eImageTypes.ArticleImageWithoutImageId) {
			strPath += ARTICLEIMAGE_WITHOUT_IMAGEID_PATH;}
		else if(_imageType == eImageTypes.NewsImage) {
			strPath += NEWSIMAGE_PATH;}
		else if(_imageType == eImageTypes.AlbumImage || _imageType == eImageTypes.Album) {
			strPath += ALBUMIMAGE_PATH;}
		else if(_imageType == eImageTypes.EventImage) {
			strPath += EVENTIMAGE_PATH;}
		else if(_imageType == eImageTypes.BackgroundImage) {
			strPath += BACKGROUNDIMAGE_PATH;}
		else if(_imageType == eImageTypes.SplashscreenImage) {
			strPath += SPLASHSCREENIMAGE_PATH;}
		else if(_imageType == eImageTypes.FacebookImage) {
			strPath += FACEBOOK_USER_PATH;
		}
		else if(_imageType == eImageTypes.CameraPicture) {
			strPath += CAMERAPICTURE_PATH;
		}
		else if(_imageType == eImageTypes.TappImage) {
			strPath += TAPP_IMAGES_PATH;
		}
		// mkdirs creates every missing parent folder, so the returned path can be opened for
		// writing by saveImage.
		File file = new File(strPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		strPath = strPath+"/"+_strImageName;
		return strPath;
	}

	/**
	 * check free space
	 * 
	 * @param _context
	 * @param _iMB
	 * @return true if enough space
	 */
	public static boolean checkFreeSpace(Context _context, int _iMB) {
		Logger.enter();
		// Measures external app storage, not internal storage. The directory must be available
		// (see hasSDCard), otherwise getAbsolutePath is called on null and throws.
		File file = _context.getExternalFilesDir(null);
		StatFs stat = new StatFs(file.getAbsolutePath());

		// Both factors are cast to long before multiplying, which keeps large volumes from
		// overflowing int. The product is then divided and truncated to whole MB. For example,
		// 3000 blocks of 4096 bytes give 12288000 bytes, which is 11 MB.
		long lFreeMBs = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize() / (long)(1024 * 1024);
		Logger.i("Freier Speicher: " + lFreeMBs + " MB");
		// The comparison is strict, so with exactly _iMB megabytes free the result is false.
		if(lFreeMBs > _iMB) return true;
		return false;
	}

	/**
	 * copy file
	 * 
	 * @param _fRead read
	 * @param _fWrite write
	 * @return success
	 */
	public static boolean copyFile(File _fRead, File _fWrite) {
		Logger.enter();

		boolean bSuccess = false;
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(_fRead).getChannel();
			outChannel = new FileOutputStream(_fWrite).getChannel();
			// Copies from position 0 over the input's full size. FileOutputStream has already
			// created or truncated the target.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			bSuccess = true;
		} catch(IOException e) {
			Logger.e("Fehler beim Kopieren der Datei!");
			e.printStackTrace();
		} finally {
			// Closing in finally releases whichever channels were opened, even when the copy
			// failed.
			try {
				if(inChannel != null)
					inChannel.close();
				if(outChannel != null)
					outChannel.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Deletes the file, then its parent folder, and returns the result of the folder deletion.
	 * File.delete removes a folder only when it is empty. The result is false if the file itself
	 * could not be deleted.
	 */
	public static boolean deleteFile(String _pfad) {
		File file = new File(_pfad);
		File parent;
		if(file.delete()) {
			parent = file.getParentFile();
			return parent.delete();
		}
		return false;
	}

	/**
	 * openFileToWrite
	 * 
	 * @param _strDateipfad
	 * @return FileOutputStream
	 */
	private static FileOutputStream openFileToWrite(String _strDateipfad) {
		Logger.enter();

		FileOutputStream fosFile = null;

		try {
			// Creates or truncates the file. A missing folder or lacking permission yields null,
			// which saveImage checks before writing.
			fosFile = new FileOutputStream(_strDateipfad);
		} catch(FileNotFoundException e) {
			Logger.e("Fehler beim Oeffnen (Schreiben) der Datei \"" + _strDateipfad + "\"! ");

		}
		return fosFile;
	}

	/**
	 * open a File to read
	 * 
	 * @param _strPath
	 * @return FileInputStream
	 */

	public static FileInputStream openFileToRead(String _strPath) {
		Logger.enter();

		FileInputStream fisFile = null;

		try {
			// Returns null instead of throwing when the file cannot be opened. The caller owns the
			// returned stream and must close it.
			fisFile = new FileInputStream(_strPath);
		} catch(FileNotFoundException e) {
			Logger.e("Fehler beim Oeffnen (Lesen) der Datei \"" + _strPath + "\"! ");
		}
		return fisFile;
	}

	/**
	 * save the image
	 * 
	 * @param _bmpImage Bitmap to save
	 * @param _strPath to save
	 * @return is success<br/>
	 *         true = successful<br/>
	 *         false = not successful
	 */
	public static boolean saveImage(Bitmap _bmpImage, String _strPath) {
		Logger.enter();

		boolean bSucess = false;
		if(_bmpImage != null) {

			FileOutputStream fosImage = openFileToWrite(_strPath);
			if(fosImage != null) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				boolean bSaved = _bmpImage.compress(Bitmap.CompressFormat.PNG, 100, fosImage);

				// Close Stream
				try {
					// Flush and close happen before bSaved is checked, so the stream is released
					// whether compression succeeded or not. Setting it to null tells the finally
					// block that the stream is already closed.
					fosImage.flush();
					fosImage.close();
					fosImage = null;
				} catch(IOException e) {
					Logger.e("Fehler beim Schliessen des Streams! " + e);

				} finally {
					try {
						if(fosImage != null) {
							fosImage.close();
						}
					} catch(IOException e) {
						e.printStackTrace();
					}
				}

				// Success needs a non-null bitmap, an opened stream and a true result from
				// compress. An error on close alone does not change the result.
				if(bSaved) {
					bSucess = true;
				} else {
					Logger.e("Fehler beim Speichern des Bildes!");
				}
			}
		}
		return bSucess;
	}

	/**
	 * Any exception from getExternalFilesDir is swallowed, and the result is an empty string when
	 * no directory is available.
	 */
	public static String getAppPath(Context _context){
		File file = null;
		try {
			file = _context.getExternalFilesDir(null);
		} catch (Exception e) {
		}
		return (file!=null)?file.getAbsolutePath():"";
	}
	/**
	 * Erstellt eine nomedia datei
	 */
	public static void createNoMediaFile(Context _context) {
		Logger.enter();

		String strFileName = ".nomedia";
		String strPath = getAppPath(_context);

		// The .nomedia entry sits directly in the app directory and is created with mkdirs, so it
		// becomes a folder named .nomedia.
		File noMediaFile = new File(strPath, strFileName);
		if(!noMediaFile.exists()) {
			noMediaFile.mkdirs();
		}
	}

	/**
	 * Loescht den Ordner samt Inhalt aller Unterordner
	 */
	public static void deleteDirectory(String _strPath) {
		Logger.enter();

		File file = new File(_strPath);
		if(file.exists()) {
			String pathNew = "";
			// Works depth first. Subfolders are emptied recursively before the folder itself is
			// deleted, because File.delete removes only empty directories.
			File[] fileArray = file.listFiles();

			for(int i = 0; i < fileArray.length; i++) {
				if(fileArray[i].isDirectory()) {
					pathNew = fileArray[i].getAbsolutePath();
					deleteDirectory(pathNew);
				} else {
					fileArray[i].delete();
				}
			}
			file.delete();
		}
	}

	/**
	 * Image categories that select the folder in getImagePath; not every constant has a folder of
	 * its own.
	 */
	public enum eImageTypes {

		ArticleImage, ArticleImageWithoutImageId, NewsImage, Album, AlbumImage, EventImage, BackgroundImage, SplashscreenImage, FacebookImage, eTickets,BackgroundBranding, SplashscreenBranding, CameraPicture, TappImage;

	}
}
