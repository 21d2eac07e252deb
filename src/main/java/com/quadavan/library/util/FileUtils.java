package com.quadavan.library.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * The external cache folder, or the internal one when external storage is unavailable.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Folder name inside the app's private files folder, created if missing.
     */
    public static File getFileDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes everything under path. With deleteThisPath the path itself goes too.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * Deletes the file at path, or the folder with everything in it.
     */
    public static void delAllFile(String path) {
        deleteFolderFile(path, true);
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void delFolder(String path) {
        deleteFolderFile(path, true);
    }

    public static void delFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * Bytes of a file, or of all files under a folder; 0 for null or a missing path.
     */
    public static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Bytes in B, KB, MB or GB with at most two decimals: 1572864 gives "1.5MB", 0 gives "0B".
     */
    public static String getFormatSize(double size) {
        DecimalFormat format = new DecimalFormat("#.##");
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return format.format(size) + units[unit];
    }

    /**
     * Zips the contents of srcPath into zipPath under one folder named name, so "w1/a.txt" in
     * srcPath becomes the entry "name/w1/a.txt". An existing zip is replaced.
     */
    public static void fileToZip(String srcPath, String zipPath, String name) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("Not found: " + srcPath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            if (src.isDirectory()) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addToZip(zos, child, name + "/" + child.getName());
                    }
                }
            } else {
                addToZip(zos, src, name + "/" + src.getName());
            }
        } finally {
            zos.close();
        }
    }

    private static void addToZip(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zos, child, entryName + "/" + child.getName());
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, zos);
            } finally {
                in.close();
            }
            zos.closeEntry();
        }
    }

    /**
     * Unpacks every entry of the zip into destPath, creating folders as needed.
     */
    public static void unzip(String zipPath, String destPath) throws IOException {
        File dest = new File(destPath);
        dest.mkdirs();
        String destRoot = dest.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(destRoot) && !outPath.startsWith(destRoot + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zis, os);
                    } finally {
                        os.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Copies everything under srcPath into destPath, replacing files of the same name.
     */
    public static void copyFolder(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        File dest = new File(destPath);
        dest.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("Not a folder: " + srcPath);
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyFolder(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                InputStream in = new FileInputStream(child);
                try {
                    OutputStream os = new FileOutputStream(target);
                    try {
                        copy(in, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    /**
     * The whole file as UTF-8 text, or null when there is no such file.
     */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its folder if needed.
     */
    public static void writeFile(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(content.getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
