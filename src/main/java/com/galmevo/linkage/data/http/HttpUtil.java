/*
 * Fetches a URL over HTTP and hands the outcome to overridable hooks: doResult on success,
 * doConnFail on a non-200 status, and doException on any thrown error. The URL is built with
 * setUrlRoot and addCgiPari before a fetch. downloadImg passes the raw stream to the hook.
 * downloadFile and cgiRequest read the body as text into sb, which getResult returns. The first
 * two use HttpURLConnection and cgiRequest uses the Apache HttpClient.
 */
package com.galmevo.linkage.data.http;

import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
    private String url;
    private StringBuffer sb;
    /**
     * Decides whether the next addCgiPari call opens the query string with '?' or continues it
     * with '&'.
     */
    private boolean isFirstParam=true;

    public HttpUtil(String url){
        this.url=url;
    }
    
    public void doResult(){}
    public void doConnFail(HttpURLConnection conn){}
    public void doResult(InputStream input){}
    public void doException(Exception e){
        Log.Http.e("http down "+url+" failed");
        e.printStackTrace();
    }

    public void setUrlRoot(String url){
        this.url=url;
    }

    public void addCgiPari(String key,String value){
        if(url!=null){
            if(isFirstParam){
                // Example: root base plus (a, 1) and then (b, 2) gives base?a=1&b=2, with keys and
                // values appended exactly as given. Nothing is added while url is null.
                url+="?"+key+"="+value;
                isFirstParam=false;
            }else{
                url+="&"+key+"="+value;
            }
        }
    }

    public String getResult(){
        // This is meaningful only after downloadFile or processCgiResponse has read a body,
        // because sb is created there. Each new read replaces the earlier text.
        return sb.toString();
    }

    public void downloadImg(){
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);  
            conn = (HttpURLConnection) url.openConnection();  

            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){  
                InputStream inputStream=conn.getInputStream();  
                // The stream is usable only inside doResult, because the finally block disconnects
                // as soon as doResult returns.
                doResult(inputStream);
            }else{
                doConnFail(conn);
            }  
        } catch (Exception e) {  
            doException(e);
        }finally{
            if(conn != null){
                conn.disconnect();
            }
        }
    }
   
    public void downloadFile(){
        HttpURLConnection conn = null;
        try{
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuffer();
                String line;
                // readLine drops line terminators, so the body is joined into one string without
                // newlines.
                while((line = in.readLine()) != null){
                    sb.append(line);
                }
                
                conn.disconnect();
                in.close();
                inputStream.close();
                
                doResult();
            }else{
                doConnFail(conn);
            }
        }catch (Exception e) {  
            doException(e);
        }finally{
            if(conn != null){
                conn.disconnect();
            }
        }
    }
   
    public void cgiRequest(){
        HttpClient httpClient = new DefaultHttpClient();
        try{
            HttpGet httpGet = new HttpGet(url);
            // A new client is built for each call and its connection manager is shut down in
            // finally, so nothing is reused between requests.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            
            processCgiResponse(httpResponse);
            //关闭请求
            httpGet.abort();
        }catch(Exception e){
            doException(e);
        }finally{
            httpClient.getConnectionManager().shutdown();
        }
    }
   
    private void processCgiResponse(HttpResponse httpResponse){
        // The body is read for any status code; doConnFail is never called on this path.
        if (httpResponse != null) {
            HttpEntity httpEntity = httpResponse.getEntity();
        
            try{
                InputStream inputStream = httpEntity.getContent();
            
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuffer();  
                String line;
                
                while((line = in.readLine()) != null){
                    sb.append(line);
                }
            
                //关闭输入流和输入缓冲区
                inputStream.close();
                in.close();
                
                doResult();
            }catch(Exception e){
                // A read failure here is logged and reported through doException.
                Log.Http.e("http get "+url+" response failed");
                doException(e);
            }
        }
    }
}
