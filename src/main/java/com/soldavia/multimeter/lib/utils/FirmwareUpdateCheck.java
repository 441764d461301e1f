/*
 * Queries one or more update URLs and reports, for each, the download address and version taken
 * from a JSON reply. doGet sends a GET on the given Network in a new thread and passes back the
 * whole body with line breaks removed, or false on any exception. start runs one doGet for each
 * non-empty URL and parses each reply. Callbacks arrive on those background threads in whatever
 * order the replies finish, so the index argument is what ties a result back to its URL and save
 * name.
 */
package com.soldavia.multimeter.lib.utils;

import android.net.Network;
import android.text.TextUtils;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.interf.IAction2;
import com.soldavia.multimeter.lib.interf.IAction3;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateCheck {
    /**
     * Reports (true, body) after reading the stream to its end, or (false, null) if building the
     * URL, connecting or reading throws. The connect timeout is 5 seconds.
     */
    public static void doGet(Network network, String geturl, String params, IAction2<Boolean,String> act) {
        new Thread(() -> {
            try {
                URL url = new URL(geturl);
                URLConnection conn = network.openConnection(url);
                conn.setUseCaches(false);
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.connect();
                Map<String, List<String>> map = conn.getHeaderFields();
                System.out.println(map);
                StringBuffer sb = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String data = null;
                while ((data = reader.readLine()) != null) {
                    sb.append(data);
                }
                reader.close();

                if (act != null) {
                    act.onResult(true,sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (act != null) {
                    act.onResult(false,null);
                }

            }
        }).start();
    }


    /**
     * saveNames needs at least as many entries as url, because saveNames[idx] is read for every
     * index, including empty URLs. The expected reply is {"code": code, "data": {...}}, or "data"
     * as an array whose first object is used. The fields named by urlName and versionName are read
     * from that object.
     */
    public static void start( Network net,String[] url, String[] saveNames, int code,String urlName, String versionName  , IAction3<String,String,Boolean,String,Integer> act) {
        int idx = 0;
        for(String url_ : url){
            String saveName = saveNames[idx];
            // An effectively final copy, so each lambda captures this iteration's index rather
            // than the changing counter.
            int idx_ = idx;
            if(!TextUtils.isEmpty(url_)){
                Loger.i("beginUpdateFirmWave url:"+url_);
                FirmwareUpdateCheck.doGet(net, url_, "", (r, v) -> {
                    if(r){
                        try {
                            Loger.i("beginUpdateFirmWave res:"+v);

                            JSONObject jo = new JSONObject(v);
                            // A reply whose code differs from the expected one produces no
                            // callback at all for that index.
                            if (jo.getInt("code") == code ) {
                                JSONObject jd = null;
                                try{
                                    jd = jo.getJSONObject("data");
                                }catch(Exception e){
                                    jd = jo.getJSONArray("data").getJSONObject(0);
                                }

                                if(jd != null){
                                    String fileUrl = jd.getString(urlName);
                                    String code_ = jd.getString(versionName);

                                    Loger.i("beginUpdateFirmWave url:"+fileUrl+" code:"+code_);
                                    // An empty URL field still reports the version, but with the
                                    // flag false.
                                    if (!TextUtils.isEmpty(fileUrl)) {
                                        if (act != null) {
                                            act.onResult(fileUrl, code_,true,saveName,idx_);
                                        }
                                    } else {
                                        if (act != null) {
                                            act.onResult(fileUrl, code_,false, saveName,idx_);
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Any JSONException, including a missing urlName or versionName field,
                            // reports a null URL, an empty version and false.
                            e.printStackTrace();
                            if (act != null) {
                                act.onResult(null, "", false, saveName, idx_);
                            }
                        }
                    }else {
                        if (act != null) {
                            act.onResult(null, "",false,  saveName,idx_);
                        }
                    }
                });
            }
            idx++;
        };


    }
}
