package com.lanveto.square.helpers;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lanveto.square.R;
import com.lanveto.square.activities.CommonBase;
import com.lanveto.square.constants.FileDefinitions;
import com.lanveto.square.utils.App;
import com.lanveto.square.utils.Logger;
import com.lanveto.square.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper to easy the work around files (copy).
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Saves a file in the user default path.
     *
     * @param sourceFile Original file to copy from
     * @param filename   File name
     * @return String the path in which the file has been saved.
     */
    public static String saveFile(String sourceFile, String filename) {
        // Stays empty only if a failure happens before the destination path is built. Otherwise
        // the path is returned even when the copy failed.
        String finalFile = "";
        try {
            String path = FileDefinitions.SAVING_FOLDER;
            // The destination folder must exist before FileOutputStream opens the file. The mkdirs
            // result is ignored, so a folder that cannot be created only shows up later as a copy
            // failure.
            ensurePathIsCreated(path);

            File file = new File(path + File.separator + filename);
            finalFile = file.getPath();
            Logger.debug(TAG, "File to save: " + finalFile);

            copyFile(sourceFile, finalFile);
            // The gallery scan runs only after the copy has completed and the stream is closed, so
            // the scanner reads the finished file.
            updateGallery(file);
        } catch (IOException e) {
            Toast.makeText(App.getContext(), "Unable to write the file " + finalFile + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Any other failure is swallowed, the path known so far is returned
            return finalFile;
        }
    }

    /**
     * Check if the file exists in File System.
     *
     * @param filePath File path
     * @return boolean true if exists, false if not.
     */
    public static boolean exists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Let the OS knows that we just saved an image/video in the gallery.
     *
     * @param file File to be updated.
     */
    private static void updateGallery(File file) {
        Logger.debug(TAG, "Updating the gallery for: " + file);
        // The scan is asynchronous and this returns immediately. Passing null MIME types lets the
        // scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(App.getContext(),
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.info(TAG, "Scanned " + path + ":");
                        Logger.info(TAG, "-> uri=" + uri);
                    }
                });
    }

    /**
     * Ensure that a given path is created
     *
     * @param path The path passed to be created
     * @return The File instance of the path.
     */
    private static File ensurePathIsCreated(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Try to copy a file to a destination as fast as possible.
     *
     * @param srcFile  Name of the source file.
     * @param destFile Name of the destination file.
     * @throws IOException if something goes wrong on this copy, the file is an image and we cant do anything with it. In that case we need to throw an Exception.
     */
    public static void copyFile(String srcFile, String destFile) throws IOException {
        InputStream in = null;
        try {
            // The source stream is opened before the destination, so a missing source leaves any
            // existing destination untouched. Once opened, the destination is truncated.
            in = new FileInputStream(srcFile);
            copyFile(in, new FileOutputStream(destFile));
        } catch (FileNotFoundException exception) {
            Logger.error(TAG, exception.getMessage());
            throw new IOException("File not found -> " + exception.getMessage());
        } catch (Exception exception) {
            Logger.error(TAG, exception.getMessage());
            throw new IOException("General Exception -> " + exception.getMessage());
        } finally {
            // The source is closed too when the destination cannot be opened
            Util.closeSilently(in);
        }
    }

    /**
     * Try to copy a file to a destination as fast as possible.
     *
     * @param in  Input stream
     * @param out Output stream
     * @throws IOException if the file cant be copied.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // write the output file
            out.flush();
            out.close();
        } finally {
            // Both are closed too when a read or write fails
            Util.closeSilently(in);
            Util.closeSilently(out);
        }
    }

    /**
     * Gets the temporal file from a given file name.
     *
     * @param name File name.
     * @return File
     */
    public static File getTempFile(String name) {
        // The file lives in app-private storage. createNewFile leaves an existing file and its
        // content as they are, and the File is returned even when creation failed.
        File tempFile = new File(App.getContext().getFilesDir(), name);
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            Toast.makeText(App.getContext(), R.string.fileIOIssue, Toast.LENGTH_LONG).show();
        }
        return tempFile;
    }

    /**
     * Try to delete the temporal file that has been generated. If cant be deleted nothing will happen.
     *
     * @param fileName Temporal File Name.
     * @return Boolean true if deleted, false if the temporal file does not exist or cant be deleted.
     */
    public static Boolean deleteTempFile(String fileName) {
        // A null name, or a file that is already gone, returns false without touching storage.
        if (fileName != null) {
            File temporalFile = new File(App.getContext().getFilesDir(), fileName);
            if (temporalFile.exists()) {
                return temporalFile.delete();
            }
        }
        return false;
    }

    /**
     * Returns the File instance from a given uri and Context.
     *
     * @param context CommonBase to work on.
     * @param uri     Uri that represents the File.
     * @return File.
     */
    public static File getFileFromUri(CommonBase context, Uri uri) {
        try {
            Logger.debug(TAG, "Uri: " + uri);
            String path = UriHelper.getPath(context, uri);
            Logger.debug(TAG, "path: " + path);
            if (path == null) {
                return null;
            }
            return new File(path);
        } catch (NullPointerException e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Return the Uri that can be used in other applications.
     *
     * @param context CommonBase context
     * @param file    File to get the uri from.
     * @return Uri of the file.
     */
    public static Uri getUriFromFile(CommonBase context, File file) {

        // The authority must match the FileProvider declared by the app, and the file must lie
        // under a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.lanveto.square.fileprovider", file);
    }


    // Generate a filename based on current date/time
    public static String getOutputFilename() {
        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same name. Locale.ENGLISH keeps the digits ASCII on every device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return "pic_" + timeStamp + ".jpg";
    }

}
