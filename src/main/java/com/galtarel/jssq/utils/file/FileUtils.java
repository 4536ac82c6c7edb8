package com.galtarel.jssq.utils.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.StatFs;
import android.view.View;

import com.galtarel.jssq.utils.PackageInfoTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files under the app folder (PackageInfoTool.getAppPath()): npplist/<nppId>/ holds the
 * recordings, the "action" file, the picture folders and <kind>info.txt; ppts/ the copied
 * documents; logs/<nppId>.log the per-npp log; live0.png the last captured live frame.
 */
public class FileUtils {
    private static FileUtils instance;

    private FileUtils() {
    }

    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public static String getAPPPATH() {
        return PackageInfoTool.getAppPath();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public void DeleteFile(File file) {
        deleteAllFiles(file);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteAllFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        file.delete();
    }

    public boolean exist(String path) {
        return new File(path).exists();
    }

    public long getSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    public long getSize(String path) {
        return getSize(new File(path));
    }

    /**
     * Free space on the app folder's storage, in KB.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace() {
        StatFs statFs = new StatFs(getAPPPATH());
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024;
    }

    public static boolean isAvailableSpaceEnough(int megabytes) {
        return getAvailableSpace() >= megabytes * 1024L;
    }

    /**
     * Fits the bitmap into a new width x height bitmap, centred on black, keeping its proportions.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale), h = Math.round(bitmap.getHeight() * scale);
        int left = (width - w) / 2, top = (height - h) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
        return result;
    }

    /**
     * Decodes the image file, subsampled while it is at least twice the size, then scaled to
     * width x height.
     */
    public Bitmap convertToBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Draws the view (the slide's WebView or its container) into a bitmap and keeps it as <APPPATH>/live0.png, the frame the live
     * stream starts with.
     */
    public Bitmap captureScreen(View webView, String nppId) {
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        try {
            saveMyBitmap(bitmap, getAPPPATH(), "live0");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes dir/name.png.
     */
    public boolean saveMyBitmap(Bitmap bitmap, String dir, String name) throws IOException {
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Saves the bitmap as a PNG at filePath on a worker thread.
     */
    public void saveImage(final Bitmap bitmap, final String filePath, final FileSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    listener.saveFail(e.toString());
                    return;
                }
                File file = new File(filePath);
                saveFile(out.toByteArray(), file.getParent(), file.getName(), false, listener);
            }
        }).start();
    }

    /**
     * Copies srcPath to destDir/destName and returns the copy's path, or null on failure. An
     * existing copy is kept unless overwrite is set.
     */
    public String copyFile(String srcPath, String destDir, String destName, boolean overwrite) {
        File dest = new File(destDir, destName);
        if (dest.exists() && !overwrite) {
            return dest.getAbsolutePath();
        }
        new File(destDir).mkdirs();
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * Writes data to dir/fileName, creating dir, appending when append is set. The listener may
     * be null.
     */
    public void saveFile(byte[] data, String dir, String fileName, boolean append, FileSaveListener listener) {
        File file = new File(dir, fileName);
        try {
            new File(dir).mkdirs();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.saveFail(e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.saveProgress(100);
            listener.saveSuccess(file.getAbsolutePath());
        }
    }

    public void saveFileInThread(final byte[] data, final String dir, final String fileName, final boolean append, final FileSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveFile(data, dir, fileName, append, listener);
            }
        }).start();
    }

    /**
     * Writes <APPPATH>/npplist/<nppId>/<kind>info.txt, for example nppinfo.txt or pptinfo.txt.
     */
    public static void saveFileInfo(String nppId, String content, String kind) {
        getInstance(null).saveFile(content.getBytes(), getAPPPATH() + "/npplist/" + nppId, kind + "info.txt", false, null);
    }

    /**
     * Appends text to <APPPATH>/logs/<nppId>.log.
     */
    public void saveLog(String text, String nppId) {
        saveFile(text.getBytes(), getAPPPATH() + "/logs", nppId + ".log", true, null);
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public String readActionList(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a file given relative to APPPATH, for example "/npplist/42/action".
     */
    public void readAppPathFile(String relativePath, FileReadListener listener) {
        readFile(getAPPPATH() + relativePath, listener);
    }

    public void readFileInThread(final String path, final FileReadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readFile(path, listener);
            }
        }).start();
    }

    private void readFile(String path, FileReadListener listener) {
        InputStream in;
        try {
            in = new FileInputStream(path);
        } catch (IOException e) {
            listener.readFailed(e.toString());
            return;
        }
        try {
            listener.readSuccess(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name of the first "<nppId>.status" file found in the npplist folders, or null.
     */
    public String getNppStatusFileInThread() {
        File[] dirs = new File(getAPPPATH() + "/npplist").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                String[] names = dir.list();
                if (names != null) {
                    for (String name : names) {
                        if (name.endsWith(".status")) {
                            return name;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Renames "X.tmp" to "X", replacing an older X.
     */
    public boolean changeTempToOfficial(String tmpPath) {
        File tmp = new File(tmpPath);
        if (!tmpPath.endsWith(".tmp") || !tmp.exists()) {
            return false;
        }
        File official = new File(tmpPath.substring(0, tmpPath.length() - ".tmp".length()));
        official.delete();
        return tmp.renameTo(official);
    }

    /**
     * Zips the contents of srcDir into zipPath, with entry names relative to srcDir.
     */
    public void zipFolder(String srcDir, String zipPath) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            addToZip(zip, new File(srcDir), "");
        } finally {
            zip.close();
        }
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }

    public interface FileReadListener {
        void readSuccess(InputStream is);

        void readFailed(String info);
    }

    /**
     * Called on the thread that saves.
     */
    public interface FileSaveListener {
        void saveProgress(int progress);

        void saveSuccess(String path);

        void saveFail(String errorInfo);
    }
}
