package com.ralvalor.statics.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Returns null when the path is not a folder.
     */
    public static List<File> listFilesInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        return files == null ? null : Arrays.asList(files);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
