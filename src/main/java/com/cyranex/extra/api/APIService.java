/*
 * Wraps the app's HTTP calls to the backend in one-shot AsyncTasks. Each public method builds a
 * task, adds its parameters and runs it. HttpTask sends the parameters as a query string for GET
 * or a form body for POST. It then hands the response text to the listener on the main thread,
 * empty on a non-200 status and null on an I/O error. UploadTask instead compresses a Bitmap to
 * JPEG and posts it with its other fields as multipart form data, reporting only success or
 * failure. Both get connections from getConnection, which applies timeouts and the session cookie
 * held by HttpCookieHandler.
 */
package com.cyranex.extra.api;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cyranex.util.Url;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and each request uses a fresh task object, since an AsyncTask may be
 * executed only once.
 */
public class APIService {

    /**
     * HttpCookieHandler uses this as the URI its cookies are stored under; request endpoints are
     * built from Url.MAIN_URL instead.
     */
    public static final String SERVER_ADDRESS = "http://203.0.113.10:65431/express/";

    private static final String INDUSTRY = Url.MAIN_URL + "industry/get";
    private static final String LOGIN = Url.MAIN_URL + "user/login";
    private static final String PORTRAIT = Url.MAIN_URL + "user/portrait";
    private static final String UPDATE = Url.MAIN_URL + "user/update";
    private static final String USER_PROFILE = Url.MAIN_URL + "user/get";


    /**
     * Both callbacks run on the main thread: start before the request, complete with true only for
     * a 200 reply.
     */
    public interface OnUploadListener {
        void onUploadStart();

        void onUploadComplete(boolean result);
    }

    /**
     * content is the raw response text; null means an I/O failure and an empty string a non-200
     * status or empty body.
     */
    public interface OnRequestRespondListener {
         void onRespond(String content);
    }


    public static void login(String phone, String password, OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.addParam("phone", phone);
        task.addParam("password", password);
        // 密码放在请求体里，不进地址
        task.execute(LOGIN, "POST");
    }

    /**
     * getIndustry and getOccupation share one endpoint and differ only in whether a parentId
     * parameter is sent.
     */
    public static void getIndustry(OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.execute(INDUSTRY, "GET");
    }

    public static void getOccupation(String id, OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.addParam("parentId", id);
        task.execute(INDUSTRY, "GET");
    }

    public static void getOwnPersonalDetails(String phone, OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.addParam("phone", phone);
        task.execute(USER_PROFILE, "GET");
    }

    /**
     * Sends one field change as a single key=value query parameter over GET, so each call updates
     * one key.
     */
    public static void update(String key, String param, OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.addParam(key, param);
        task.execute(UPDATE, "GET");
    }

    /**
     * As in deletePortrait, the phone goes in a field named phone2, and order is sent as its
     * decimal string.
     */
    public static void uploadPortrait(String phone, String action, int order, Bitmap image, OnUploadListener listener) {
        UploadTask task = new UploadTask(listener, image);
        task.addParam("phone2", phone);
        task.addParam("action", action);
        task.addParam("order", String.valueOf(order));
        task.execute(PORTRAIT);

    }

    public static void deletePortrait(String phone, int order, OnRequestRespondListener listener) {
        HttpTask task = new HttpTask(listener);
        task.addParam("phone2", phone);
        task.addParam("order", String.valueOf(order));
        task.addParam("action", "delete");
        task.execute(PORTRAIT, "GET");
    }


    /**
     * Joins key=value pairs with &, URL-encoding only the values, so {phone: "1 2"} becomes
     * phone=1+2. A null or empty map gives an empty string, which callers treat as no parameters.
     * Pairs follow HashMap iteration order, so their order is not fixed.
     */
    private static String getParamString(Map<String, String> param) throws UnsupportedEncodingException {
        String content;
        if (param == null || param.isEmpty()) {
            content = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
            // Drops the trailing & left by the loop; the map is non-empty here, so at least one &
            // exists.
            builder.deleteCharAt(builder.length() - 1);
            content = builder.toString();
        }
        return content;
    }

    private static HttpURLConnection getConnection(String spec, String method, Map<String, String> requestProperty) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(spec).openConnection();
        connection.setRequestMethod(method);
        // Only POST opens the output stream; a GET sends no body.
        connection.setDoOutput("POST".equalsIgnoreCase(method));

        // Ten seconds to connect and fifteen to read; a timeout reaches the tasks as an
        // IOException.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(15 * 1000);

        if (requestProperty != null && !requestProperty.isEmpty()) {
            for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Reads the string last stored through setCookie; the header is added only when it is
        // non-empty, so requests made while none is stored carry no Cookie header.
        String cookie = HttpCookieHandler.getInstance().getCookie();
        // Logs only whether a cookie exists, not its value.
        Log.d("Cookie", "Cookie present:" + !TextUtils.isEmpty(cookie));
        if (!TextUtils.isEmpty(cookie)) {
            connection.addRequestProperty("Cookie", cookie);
        }

        return connection;

    }

    /**
     * Runs one multipart portrait upload for the Bitmap given to the constructor.
     */
    private static class UploadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Separator between multipart sections; it must match the boundary named in the
         * Content-type header set in doInBackground.
         */
        private static final String BOUNDARY = "ThisIsADividerLine";
        private static final String FLAG = "--";
        private HashMap<String, String> params;
        private OnUploadListener listener;
        private Bitmap bitmap;

        public void addParam(String key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }

            params.put(key, value);
        }

        public UploadTask(OnUploadListener listener, Bitmap bitmap) {
            this.listener = listener;
            this.bitmap = bitmap;
        }


        /**
         * Compresses to JPEG at quality 75 in memory first; if that fails nothing is sent and
         * false is returned. Otherwise each text field becomes its own part, followed by the image
         * part header, the image bytes and a closing boundary ending in --.
         */
        private boolean upload(HttpURLConnection connection) throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, output);
            if (success) {
                // The JPEG bytes are now in output, so the Bitmap reference is dropped.
                bitmap = null;
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                StringBuilder builder = new StringBuilder();
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.append(FLAG).append(BOUNDARY).append("\r\n")
                                .append("Content-Disposition:form-data;")
                                .append("name=\"").append(entry.getKey()).append("\"")
                                .append("\r\n").append("\r\n")
                                .append(entry.getValue()).append("\r\n");
                    }
                }
                builder.append(FLAG).append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition:form-data;")
                        .append("name=\"portrait\";")
                        .append("filename=\"photo.jpg\"").append("\r\n")
                        .append("Content-Type: application/octet-stream;charset=utf-8").append("\r\n")
                        .append("Content-Transfer-Encoding: binary").append("\r\n")
                        .append("\r\n");
                // writeBytes writes only the low byte of each char, so the field names and values
                // must be single-byte text.
                dos.writeBytes(builder.toString());

                ByteArrayInputStream bis = new ByteArrayInputStream(output.toByteArray());
                output.close();
                // Copies the JPEG bytes to the connection up to 8192 at a time.
                byte[] buffer = new byte[8192]; // 8k
                int count = 0;
                while ((count = bis.read(buffer)) != -1) {
                    dos.write(buffer, 0, count);
                }
                //写入数据结束标志
                dos.writeBytes("\r\n" + FLAG + BOUNDARY + FLAG + "\r\n");

                dos.close();
                bis.close();

                // Reading the response code completes the request; only 200 counts as success.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The response body is read only to log it.
                    Log.d("Upload", "upload: " + read(connection));
                    success = true;
                } else {
                    success = false;
                }
            }

            return success;
        }

        /**
         * Joins the response lines without their line breaks; any status other than 200 gives an
         * empty string.
         */
        private String read(HttpURLConnection connection) throws IOException {
            String content;
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                content = builder.toString();
            } else {
                content = "";
            }
            return content;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground starts.
            if (this.listener != null) {
                listener.onUploadStart();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the endpoint passed to execute; the form fields come from the task's
            // params field, which this argument shadows.
            String spec = params[0];
            boolean result = false;
            try {
                HashMap<String, String> requestProperty = new HashMap<>();
                // The boundary here must equal BOUNDARY as written into the body by upload.
                requestProperty.put("Content-type", "multipart/form-data;boundary=" + BOUNDARY);
                requestProperty.put("Connection", "Keep-Alive");
                requestProperty.put("Cookie", HttpCookieHandler.getInstance().getCookie());

                HttpURLConnection connection = getConnection(spec, "POST", requestProperty);

                result = upload(connection);
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onUploadComplete(result);
            }
        }
    }

    /**
     * execute must be given the address and then the method name, in that order.
     */
    private static class HttpTask extends AsyncTask<String, Void, String> {
        private Map<String, String> params;
        private Map<String, String> requestProperty;
        private OnRequestRespondListener listener;

        public HttpTask(OnRequestRespondListener listener) {
            this.listener = listener;
        }

        /**
         * Returns the task so calls can be chained; a repeated key replaces the earlier value.
         */
        public HttpTask addParam(String key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }

            params.put(key, value);
            return this;
        }

        public HttpTask addHeader(String key, String value) {
            if (requestProperty == null) {
                requestProperty = new HashMap<>();
            }

            requestProperty.put(key, value);
            return this;
        }


        /**
         * Same rules as UploadTask.read: lines joined without breaks, and an empty string for any
         * status other than 200.
         */
        private String read(HttpURLConnection connection) throws IOException {
            String content;
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                content = builder.toString();
            } else {
                content = "";
            }
            return content;
        }


        /**
         * Writes the form body with the platform default charset; an empty body is skipped, so the
         * output stream is never opened for it.
         */
        private void write(HttpURLConnection connection, String content) throws IOException {
            if (!TextUtils.isEmpty(content)) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
                writer.write(content);
                writer.close();
            }
        }

        /**
         * Appends the encoded parameters after ?, so phone=123 turns user/get into
         * user/get?phone=123; with no parameters the address is left unchanged.
         */
        private String httpGet(String spec) throws IOException {
            String paramStr = APIService.getParamString(params);
            String address;
            if (TextUtils.isEmpty(paramStr)) {
                address = spec;
            } else {
                address = spec + "?" + paramStr;
            }

            HttpURLConnection connection = APIService.getConnection(address, "GET", requestProperty);


            // Opens the connection before logging; read then fetches the status and body.
            connection.connect();

            // query parameters may hold credentials, so only the endpoint is logged
            Log.d("Http", spec);

            return read(connection);
        }

        private String httpPost(String spec) throws IOException {
            HttpURLConnection connection = APIService.getConnection(spec, "POST", requestProperty);
            // The body is the same key=value string a GET would put in the query.
            write(connection, APIService.getParamString(params));
            return read(connection);
        }

        @Override
        protected String doInBackground(String... params) {
            String spec = params[0];
            // Any method other than exactly "GET" is sent as POST.
            String method = params[1];

            // Stays null when an IOException is thrown, which is how listeners learn of a network
            // failure.
            String content = null;

            try {
                if (method.equals("GET")) {
                    content = httpGet(spec);
                } else {
                    content = httpPost(spec);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return content;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            // String.valueOf prints a null response as "null" instead of passing null to the
            // logger.
            Log.d("Response", String.valueOf(content));
            if (this.listener != null) {
                listener.onRespond(content);
            }
        }
    }
}
