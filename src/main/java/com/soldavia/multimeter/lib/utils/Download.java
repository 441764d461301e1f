/*
 * Fetches one URL over a given Android Network on a new background thread and streams the response
 * body into a file path, replacing any existing file and creating parent directories first. The
 * callback given at construction runs on that background thread once the file is written, and only
 * on success. Any exception is printed and no callback follows.
 */
package com.soldavia.multimeter.lib.utils;

import android.net.Network;

import com.soldavia.multimeter.lib.Loger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class Download  {
    public interface DownloadCallBack {
        void onResult();
    }

    DownloadCallBack downloadCallBack;

    public void i(String txt){
        Loger.i("beginUpdateFirmWave PluginUpdateCheck "+txt);
    }

    public Download(DownloadCallBack callBack) {
        this.downloadCallBack = callBack;
    }

    /**
     * Returns at once because the work runs on a new thread, so callers must wait for onResult
     * before using the file.
     */
    public void start(Network network, final String realUrl, final String filePath) {
        i("Download--> startTime="+network.toString()+" realUrl:"+realUrl);
        new Thread(() -> {
            try {
                URL url = new URL(realUrl);
                URLConnection conn = network.openConnection(url);
                conn.setUseCaches(false);
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.connect();
                Map<String, List<String>> map = conn.getHeaderFields();
                System.out.println(map);

                i("Download-->1 "+filePath);
                // An existing file is deleted and created again empty. getParent() must not be
                // null, so filePath needs a directory part.
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
                File filesDir = new File(file.getParent());
                filesDir.mkdirs();
                file.createNewFile();
                i("Download--> 2"+filePath);

                InputStream inputStream = conn.getInputStream();
                if(inputStream != null){
                    FileOutputStream outputStream = new FileOutputStream(file);
                    byte buffer[] = new byte[1024];
                    int numsRead;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while((numsRead = inputStream.read(buffer)) != -1){
                        outputStream.write(buffer,0,numsRead);
                    }
                    outputStream.close();
                }
                inputStream.close();
                if (downloadCallBack != null) {
                    downloadCallBack.onResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }


}
