/*
 * Saves, loads and deletes one image file, located by a directory name, a file name and an
 * internal or external switch that are set through chained setters. Every operation finds the path
 * through createFile, which picks either an app-private directory from Context.getDir or a
 * subfolder of the shared Pictures directory, and creates it if missing. Both save methods write
 * the bitmap as PNG, whether it comes in raw or as a base64 data URI, and load decodes the same
 * file back. Errors are printed and swallowed, not thrown, so callers see only a file that was not
 * written or a null bitmap.
 */
package id.jallelin.jallelin.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceStorageHelper
{
    /**
     * With the defaults and external false, the path is the app-private "images" directory with
     * the file image.png.
     */
    private String directoryName = "images";
    private String fileName = "image.png";
    private Context context;
    private boolean external;

    public DeviceStorageHelper(Context context)
    {
        this.context = context;
    }

    public DeviceStorageHelper setFileName(String fileName)
    {
        this.fileName = fileName;
        return this;
    }

    public DeviceStorageHelper setExternal(boolean external)
    {
        this.external = external;
        return this;
    }

    public DeviceStorageHelper setDirectoryName(String directoryName)
    {
        this.directoryName = directoryName;
        return this;
    }

    /**
     * Save raw bitmap to device Storage
     */
    public void save(Bitmap bitmap)
    {
        FileOutputStream outStream = null;

        try
        {
            // FileOutputStream truncates an existing file, so a save replaces the previous image
            // at the same path.
            outStream = new FileOutputStream(createFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the file even when compress throws.
            if (outStream != null)
            {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save encoded bitmap to device storage, eg data:image/png;base64,xxxxxxxxxxxxxxxxx..
     */
    public void save(String encodedBitmap)
    {
        FileOutputStream outStream = null;

        try
        {
            // If none of the three prefixes matches, the array stays empty and decodes to a null
            // bitmap. For example, a string starting "data:image/gif;base64," or plain base64 with
            // no prefix leads to an early return, and nothing is written.
            byte[] decodedString = new byte[0];

            if (encodedBitmap.contains("data:image/png;base64,"))
            {
                decodedString = Base64.decode(encodedBitmap.replace("data:image/png;base64,", ""), Base64.DEFAULT);
            } else if (encodedBitmap.contains("data:image/jpg;base64,"))
            {
                decodedString = Base64.decode(encodedBitmap.replace("data:image/jpg;base64,", ""), Base64.DEFAULT);
            } else if (encodedBitmap.contains("data:image/jpeg;base64,"))
            {
                decodedString = Base64.decode(encodedBitmap.replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
            }

            // A JPEG data URI is decoded and then re-encoded as PNG below, whatever the file name
            // says. Malformed base64 makes Base64.decode throw, and the catch below handles it.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));

            // The return happens before any stream is opened, so finally finds outStream null and
            // the existing file is left untouched.
            if (bitmap == null)
                return;

            outStream = new FileOutputStream(createFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outStream != null)
            {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a File handle without creating the file itself, and only makes sure the directory
     * exists.
     */
    private File createFile()
    {
        File directory = external ? getAlbumStorageDir(directoryName) : context.getDir(directoryName, Context.MODE_PRIVATE);

        // Create the storage directory if it does not exist
        if (! directory.exists() && !directory.mkdirs())
        {
            // A failed mkdirs is only logged, so the following open or delete fails and that
            // failure is handled by the caller's catch or return value.
            Log.e("DeviceStorageHelper", "Error creating directory " + directory);
        }

        return new File(directory, fileName);
    }

    /**
     * Builds the path only and does not create the folder; createFile handles creation.
     */
    private File getAlbumStorageDir(String albumName)
    {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);

        return file;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED allows writing; a read-only mount returns false here.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Returns null when the file is missing or cannot be decoded as an image. The return inside
     * try still runs finally, so the stream is closed.
     */
    public Bitmap load()
    {
        FileInputStream inStream = null;

        try
        {
            inStream = new FileInputStream(createFile());
            return BitmapFactory.decodeStream(inStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inStream != null)
            {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public boolean deleteFile()
    {
        // Returns false when the file does not exist. Because it goes through createFile, it may
        // create the directory even when there is nothing to delete.
        return createFile().delete();
    }
}
