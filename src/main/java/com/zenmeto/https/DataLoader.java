package com.zenmeto.https;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Posts form fields with Apache HttpClient. Used by TransferPointDetailActivity.getDetail, which
 * runs it off the main thread and reads the returned response's entity itself.
 */
public class DataLoader {

    /**
     * Posts data to url as an application/x-www-form-urlencoded UTF-8 body and returns the
     * server's response. The client is left open so that the caller can still read the entity.
     * Connection and IO failures are thrown to the caller.
     */
    public HttpResponse secureLoadData(String url, List<NameValuePair> data) throws IOException {
        // Plain http only: the https factory that HttpClients.createDefault() sets up (SSLConnectionSocketFactory)
        // fails to load on Android, whose framework has its own older org.apache.http.conn.ssl classes.
        CloseableHttpClient httpClient = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
        // Only http URLs work, since the registry holds no other scheme. An https URL makes
        // execute throw an IOException to the caller.
        HttpPost httpPost = new HttpPost(url);
        // Asks the server for a JSON reply. The body itself is form-encoded.
        httpPost.setHeader("Accept", "application/json");
        httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
        // BasicHttpClientConnectionManager keeps a single connection, so each call builds its own
        // client and manager.
        return httpClient.execute(httpPost);
    }
}
