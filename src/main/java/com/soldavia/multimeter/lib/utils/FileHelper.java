/*
 * Static file utilities: resolving a folder on external storage, recursive deletion, reading text,
 * raw bytes and big-endian floats, writing or appending bytes and floats, a byte-sum checksum, and
 * slicing a byte window from a plain file or from one named entry in a ZIP archive. getSD relies
 * on setCnt having stored a Context first on API 28 and above. The offset-and-size readers let a
 * caller walk a file chunk by chunk by advancing offset by each returned length. The writers and
 * loadFile print and swallow I/O errors, while the other readers pass them on.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.soldavia.io.socket.ByteHelper;
import com.soldavia.io.socket.Logger;
import com.soldavia.multimeter.lib.Loger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileHelper {
    public final static String ASSETS_ROOT = "newchip/mult/soft";
    public final static String FolderCarSetting = "soft";
    /**
     * Set by setCnt. getSD dereferences it on API 28 and above, so setCnt must run first.
     */
    static Context cnt;

    public static void setCnt(Context context){
        cnt = context;
    }

    /**
     * Returns a directory path ending in '/', creating the directory if it is missing, or null
     * when external storage is not mounted. On API 28 and above the base is the app's external
     * cache dir; otherwise it is the external storage root. With sDir "mult" and isRoot false the
     * result is base + "/newchip/mult/"; with isRoot true it is base + "/".
     */
    public static String getSD(String sDir, boolean isRoot){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if   (sdCardExist)
        {
            String path = Build.VERSION.SDK_INT >= 28 ? String.valueOf(cnt.getExternalCacheDir()) :  Environment.getExternalStorageDirectory().getPath();
            path = path + (!isRoot ? "/newchip/"+sDir + "/":"/");
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }
            return path;
        }
        return null;
    }

    /**
     * Deletes depth-first. Every child is visited with isDeleteThis true, so passing false empties
     * the tree but keeps the top folder. A directory is deleted only once it is empty, so one
     * child that fails to delete keeps all of its ancestors.
     */
    public static void deleteDir(String path,boolean isDeleteThis){
        if(TextUtils.isEmpty(path)){
            return;
        }
        File file = new File(path);
        if(file.isDirectory()){
            File[] files = file.listFiles();

            for(int i=0;i<files.length;i++){
                deleteDir(files[i].getAbsolutePath(),true);
            }
        }
        if(isDeleteThis){
            if(!file.isDirectory()) {
                file.delete();
            }else{
                if(file.listFiles().length==0){
                    file.delete();
                }
            }
        }

    }

    public static String getSD(String sDir){
        return getSD(sDir,false);
    }

    /**
     * Shorthand for getSD("mult", false).
     */
    public static String getSD(){
        return getSD("mult");
    }


    /**
     * Reads with the platform default charset and joins lines with no separator, because readLine
     * strips line breaks. A missing or unreadable file returns whatever was read so far, possibly
     * an empty string.
     */
    public static String loadFile(String textName){
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            inputStream = new FileInputStream(textName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = new String();
            while((line = reader.readLine())!=null){
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return content.toString();
    }


    /**
     * Unboxes the list into an array, then truncates the file and writes the array over it. I/O
     * errors are printed, not thrown.
     */
    public static void saveByte(List<Byte> bytes, String privteTxtPath){

        byte[] bs = new byte[bytes.size()];
        for(int i = 0;i<bytes.size();i++){
            bs[i] = bytes.get(i);
        }
        try {
            FileOutputStream openFileOutput = new FileOutputStream(privteTxtPath);
            openFileOutput.write(bs,0,bs.length);
            openFileOutput.flush();
            openFileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 计算校验和
     * @return 返回校验值
     */
    public static long getCheckSum(String path)throws IOException{
        // Adds each byte as an unsigned value from 0 to 255 into an int, so bytes 0xFF and 0x01
        // give 256 (0x100). The int wraps only past about 8.4 million bytes of 0xFF, and the
        // returned long keeps that int value, including a negative one.
        int sum = 0;
        File sourceFile = new File(path);

        if(!sourceFile.exists()){
            throw new FileNotFoundException(path);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream((int)sourceFile.length());
        BufferedInputStream bis = null;
        try{
            bis = new BufferedInputStream(new FileInputStream(sourceFile));
            byte[] buf = new byte[1024];
            int len = 0;
            while(-1 != (len = bis.read(buf, 0, buf.length))){
                baos.write(buf,0, len);

                for(int i=0;i<len;i++){
                    Loger.i("getCheckSum:"+i+" v:"+buf[i]+" checkSum:"+sum);
                    sum+=buf[i]&0xff;
                };
            }
            byte[] bs = ByteHelper.intToByteArray(sum);
            StringBuilder stringBuilder = new StringBuilder();
            for(int i=0;i<bs.length;i++){
                String v = ByteHelper.format(bs[i]);
                stringBuilder.append(v);
            }
            if(stringBuilder.length()>0){
                Loger.i("getCheckSum sum s:"+stringBuilder);
            }
            Loger.i("getCheckSum sum:"+Integer.toHexString(sum));
            return sum;
        }catch(IOException e){
            e.printStackTrace();
            throw e;
        }finally{
            if(bis!=null){
                try {
                    bis.close();
                    bis  = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(baos != null){
                baos.close();
                baos = null;
            }
        }
    }

    /**
     * Appends to the end of the file, creating it if absent, by seeking to its current length.
     * Unlike saveByte it never truncates.
     */
    public static void save(String fileName, byte[] data) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            file.seek(file.length());
            file.write(data);
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes only the first sz bytes of bs and replaces any earlier content. If sz is larger than
     * bs.length, the write throws inside the try and the error is printed.
     */
    public static void saveByte(byte[] bs, int sz, String path) {
        try {
            FileOutputStream openFileOutput = new FileOutputStream(path);
            openFileOutput.write(bs,0,sz);
            openFileOutput.flush();
            openFileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each float as 4 big-endian bytes through DataOutputStream, so three floats give a
     * 12-byte file that toFloatArray reads back in the same order.
     */
    public static void saveFloat(float[] bs, String path) {

        try {
            Loger.i("  path>>> path2 bytes"+bs.length+" str:"+path);
            FileOutputStream openFileOutput = new FileOutputStream(path);
            DataOutputStream dos = new DataOutputStream(openFileOutput);
            int index = 0;
            for(float data : bs){
                dos.writeFloat(data);
                Loger.i("  path>>> path2 writeFloat"+index+" f:"+data);
                index++;
            }
            dos.flush();
            openFileOutput.close();
        } catch (Exception e) {
            Loger.i("  path>>> path2 saveFloat"+e);
            e.printStackTrace();
        }
    }

    /**
     * 读取文件中的二进制数据
     */
    public static byte[] toByteArray(String filename) throws IOException {

        // A missing file throws FileNotFoundException before any stream opens. Otherwise the whole
        // file is buffered in memory, with the initial capacity set from its length cast to int.
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = in.read(buf, 0, buf.length))) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bos != null) {
                bos.close();
                bos = null;
            }
        }
    }
    /**
     * Uses available() on a fresh stream as the size, which for a regular file is its byte count.
     * A missing file is created empty and 0 is returned.
     */
    public static int getFileSizes(File f) throws Exception {
        int s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            s = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        return s;
    }

    /**
     * 读取ZIP 中的文本文件
     */
    public static String readZipFile(File zipFile, String readFileName) throws Exception {
        // The ZipInputStream only walks the entry names; the data itself is read through
        // ZipFile.getInputStream. The first non-directory entry whose name contains readFileName
        // is returned, decoded with the default charset. This is a substring match, so "a.txt"
        // also matches "data.txt". If no entry matches, the empty string is returned.
        String text = "";
        ZipFile zipfile = new ZipFile(zipFile);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(zipFile));
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (!zipEntry.isDirectory()) {
                Logger.e("readZipFile " + zipEntry.getName());
                if (zipEntry.getName().contains(readFileName)) {

                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

                    BufferedInputStream in = null;
                    try {

                        in = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                        byte[] buf = new byte[1024];

                        int len;
                        while (-1 != (len = in.read(buf, 0, buf.length))) {
                            bos.write(buf, 0, len);
                        }
                        text = new String(bos.toByteArray());
                        return text;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                        zipfile.close();
                        zipInputStream.close();
                    }

                }
            }
        }
        zipInputStream.closeEntry();
        inputStream.close();
        zipfile.close();

        return text;
    }

    /**
     * Skips offset bytes and then reads up to bufSize bytes with a single read, trimmed to the
     * count read. At or past the end, read returns -1, which is clamped to 0 and gives an empty
     * array. For example, a 3000-byte file with offset 2048 and bufSize 1024 gives 952 bytes.
     */
    public static byte[] readFile(File file,int offset, int bufSize) throws Exception {

        Logger.e("beginUpdateFirmWave .... sendFirmWavePackage readZipFile  offset:"+offset +" bufSize:"+bufSize+" file:"+file.getPath());
        FileInputStream in = null;
        in = new FileInputStream(file);
        in.skip(offset);

        byte[] bytes = new byte[bufSize];
        int len = in.read(bytes);
        in.close();
        return Arrays.copyOf(bytes, Math.max(len, 0));
    }


    /**
     * Finds the entry the same way as the text readZipFile, then returns at most bufSize bytes
     * starting at offset, from one read. It returns an empty array past the end of the entry and
     * null when no entry name matches. A single read may return fewer bytes than asked, so callers
     * advance offset by the returned length.
     */
    public static byte[] readZipFile(File zipFile, String readFileName, int offset, int bufSize) throws Exception {
        ZipFile zipfile = new ZipFile(zipFile);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(zipFile));
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        Logger.e("readZipFile  offset:"+offset +" bufSize:"+bufSize);
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (!zipEntry.isDirectory()) {
                Logger.e("readZipFile " + zipEntry.getName());
                if (zipEntry.getName().contains(readFileName)) {

                    ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);

                    BufferedInputStream in = null;
                    try {

                        in = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                        // Skipping on the inflating stream discards decompressed bytes, so offset
                        // counts uncompressed bytes of the entry.
                        in.skip(offset);

                        byte[] buf = new byte[bufSize];

                        int len = in.read(buf, 0,  bufSize);
                        if (-1 != len) {
                            bos.write(buf, 0, len);
                        }
                        return bos.toByteArray();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                        zipfile.close();
                        zipInputStream.close();
                    }
                }
            }
        }
        zipInputStream.closeEntry();
        inputStream.close();
        zipfile.close();

        return null;
    }


    /**
     * 读取文件中的二进制数据
     */
    public static byte[] toByteArrayWithOffset(String filename, int offset,int bufSize) throws IOException {

        // Plain-file counterpart of the offset readZipFile: one read of up to bufSize bytes after
        // skipping offset, returned at its actual length and empty at the end of the file.
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[bufSize];
            int len = 0;
            in.skip(offset);
            len = in.read(buf, 0,  bufSize);
            if (-1 != len) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * Reads the big-endian floats written by saveFloat and returns the list once readFloat throws
     * EOFException. A trailing group of 1 to 3 bytes is dropped by that same exception, and a
     * missing file throws FileNotFoundException.
     */
    public static List<Float> toFloatArray(String fileName) throws IOException {
        Logger.e("toFloatArray  dis.readFloat() filename:"+fileName);
        List<Float> values = new ArrayList<Float>();
        try (DataInputStream dis = new DataInputStream(new FileInputStream(fileName))) {
            // reads until end of file, which ends the loop with an exception
            while(true){
                float f =  dis.readFloat();
                values.add(f);
            }
        }
        catch (EOFException e) {
            return values;
        }

    }

    public static void saveByte(Object[] toArray) {

    }

}
