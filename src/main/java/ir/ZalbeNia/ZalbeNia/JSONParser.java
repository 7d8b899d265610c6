/*
 * Sends form-encoded parameters to a URL by GET or POST and parses the whole response body, read
 * as UTF-8, as one JSON object. The parameters are first encoded into a single query string. A
 * game.server system property can then replace the scheme, host and port while keeping the path
 * and query. Only after that is the string appended to the URL or written as the request body. Any
 * I/O or JSON failure, including a connect or read wait over 15000 ms, ends as null, so callers
 * must treat null as no answer.
 */
package ir.ZalbeNia.ZalbeNia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    //پارامترها رو به آدرس میفرسته و جواب سرور رو به شکل JSON برمیگردونه؛ اگه نشد null
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            // Example: name a with value 1 and name b with value "x y" give a=1&b=x+y, and a null
            // value is sent empty, as in c=.
            StringBuilder query = new StringBuilder();
            for (NameValuePair p : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            //تنظیم game.server آدرس سرور رو عوض میکنه
            String server = System.getProperty("game.server");
            if (server != null && !server.isEmpty()) {
                URL u = new URL(url);
                url = server + u.getFile();
            }
            // Only the exact string POST sends a body; any other method, lowercase post included,
            // goes out as GET with the query on the URL.
            boolean post = method.equals("POST");
            if (!post && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            in.close();
            con.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (java.io.IOException | JSONException e) {
            return null;
        }
    }
}
