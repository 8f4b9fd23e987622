/*
 * Detects a file's type from its first three bytes and, when the file name lacks that type's
 * extension, renames the file to add it. getFileHeader reads the bytes, bytesToHexString renders
 * them as six upper-case hex digits, and the result is looked up in mFileTypes. checkFileSuffix
 * returns the new path after a successful rename and the input path otherwise.
 */
package com.brivovik.im.util;

import com.eltetor.core.BaseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 作用： 检查文件后缀，并修改文件后缀名
 */
public class FileTypeUtil extends BaseObject {

    /**
     * Keys are the first three bytes as upper-case hex; values are the extensions appended on
     * rename.
     */
    public static final HashMap<String, String> mFileTypes = new HashMap<>();

    static {
        // images
        mFileTypes.put("FFD8FF", "jpg");
        mFileTypes.put("89504E", "png");
        mFileTypes.put("474946", "gif");
        mFileTypes.put("49492A", "tif");
        mFileTypes.put("424D22", "bmp");
        mFileTypes.put("424D82", "bmp");
        mFileTypes.put("424D8E", "bmp");
        mFileTypes.put("494433", "mp3");
        mFileTypes.put("574156", "wav");
    }

    public static String checkFileSuffix(String path) {
        if(path==null){
            return path;
        }

        try{
            File file = new File(path);
            // An unrecognized header yields null, which makes the contains check throw; the catch
            // then returns the path unchanged.
            String filetype = getFileType(path);
            int index = path.lastIndexOf("/");
            // The check is a substring match anywhere in the name, so both "a.jpg" and "jpgfile"
            // skip the rename.
            String name = path.substring(index + 1);
            // 原文件名已经有后缀
            if(name.contains(filetype)){

            }else{
                // If the rename fails, control falls through and the original path is returned.
                if (file.renameTo(new File(path + "." + filetype))) {
                    return path + "." + filetype;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return path;
    }

    public static String getFileType(String filePath) {
        return mFileTypes.get(getFileHeader(filePath));
    }

    private static String getFileHeader(String filePath) {
        String value = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // A file shorter than three bytes leaves zeros at the end of b, and a missing file
            // leaves value null; either way the lookup finds nothing.
            byte[] b = new byte[3];
            // 读取文件头的前3个字节
            is.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask maps a signed byte to the range 0..255, so -1 becomes 255 and prints as
            // "FF".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            // Single-digit values are padded, so 10 becomes "0A" and each byte gives exactly two
            // characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
