/*
 * Static helpers for device, locale and app details, an HTTP client and stream readers. Methods
 * that need a Context read the activity stored by setMainActivity; until it is set they fall back
 * to an empty string. sendHttpRequest builds an HttpURLConnection and tags each call with an id
 * from a counter guarded by _mutex. It reads the body through readConnectionData and
 * readStreamData, then wraps the status, headers and bytes in an HttpResponse.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

class Util {
    /**
     * Next request id; it is read and incremented only under _mutex, so concurrent callers each
     * get a distinct id for matching their log lines.
     */
    private static long _count;
    private static Activity _mainActivity;
    private static final Object _mutex = new Object();

    public static void setMainActivity(Activity activity) {
        _mainActivity = activity;
    }

    public static Activity getMainActivity() {
        return _mainActivity;
    }

    public static String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public static String getCurrentCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Currency.getInstance throws IllegalArgumentException when the default locale's country is
     * not a supported ISO 3166 code, for example a language-only locale with an empty country.
     */
    public static String getCurrentCurrency() {
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    public static String getPlatform() {
        return Platform.getPlatform();
    }

    public static String getAppId() {
        return _mainActivity != null ? _mainActivity.getApplicationContext().getPackageName() : "";
    }

    public static String getAdId() {
        return Platform.getAdId();
    }

    public static String getDeviceId() {
        return _mainActivity != null ? Settings.Secure.getString(_mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getAppVersion() {
        try {
            if (_mainActivity != null) {
                // Returns versionCode, not versionName; a NameNotFoundException from this lookup
                // falls through to an empty string.
                PackageInfo packageInfo = _mainActivity.getApplicationContext().getPackageManager().getPackageInfo(_mainActivity.getApplicationContext().getPackageName(), 0);
                if (packageInfo != null) {
                    return String.valueOf(packageInfo.versionCode);
                }
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBradeRoSdkVersion() {
        return "3.3.1.5".substring(0, "3.3.1.5".lastIndexOf("."));
    }

    public static String convertStreamToString(InputStream is) {
        // The \\A delimiter matches only the start of input, so next() returns the whole stream as
        // one token and an empty stream gives "". Closing the Scanner also closes the stream.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        String retval = s.hasNext() ? s.next() : "";
        s.close();
        return retval;
    }

    public static HttpResponse sendHttpRequest(String url, String data, int httpMethod, String extraHeaders, long timeoutInMillis) {
        String methodStr;
        // Only POST, GET and HEAD are handled; any other method returns null before a request id
        // is taken.
        Types.HttpMethod method = Types.HttpMethod.fromInt(httpMethod);
        switch (method) {
            case kHttpPost:
                methodStr = "HTTP POST request";
                break;
            case kHttpGet:
                methodStr = "HTTP GET request";
                break;
            case kHttpHead:
                methodStr = "HTTP HEAD request";
                break;
            default:
                return null;
        }
        long requestId;
        synchronized (_mutex) {
            requestId = _count++;
        }
        // Stays 0 if anything fails before the server answers, and that is the status returned on
        // error.
        int resultCode = 0;
        try {
            HttpURLConnection client = (HttpURLConnection) new URL(url).openConnection();
            // A negative timeout keeps the connection's default; only the connect timeout is set,
            // not the read timeout.
            if (timeoutInMillis >= 0) {
                client.setConnectTimeout((int) timeoutInMillis);
            }
            if (method == Types.HttpMethod.kHttpPost) {
                // These are set before the extra headers, so a header of the same name in
                // extraHeaders replaces them.
                client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                client.setRequestProperty("Accept", "application/json");
            }
            // extraHeaders is a JSON object mapping header names to values; malformed JSON is
            // logged and the request goes on with the headers set so far.
            if (!"".equals(extraHeaders)) {
                try {
                    JSONObject jObj = new JSONObject(extraHeaders);
                    Iterator<String> it = jObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        client.setRequestProperty(key, jObj.getString(key));
                    }
                } catch (JSONException e) {
                    Logger.error("http-request", e);
                }
            }
            // GET needs no setRequestMethod because it is HttpURLConnection's default; the request
            // goes out at getResponseCode.
            if (method == Types.HttpMethod.kHttpGet) {
                Logger.info("http-request", methodStr + " (" + requestId + "): " + url);
            } else if (method == Types.HttpMethod.kHttpPost) {
                Logger.info("http-request", methodStr + " (" + requestId + "): url=" + url + ", data=" + data);
                // Output must be enabled before connect; the body is written as UTF-8, and a null
                // data throws here and ends in the error response.
                client.setDoOutput(true);
                client.setRequestMethod("POST");
                client.connect();
                DataOutputStream wr = new DataOutputStream(client.getOutputStream());
                wr.write(data.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            } else {
                client.setRequestMethod("HEAD");
            }
            resultCode = client.getResponseCode();
            String logPrefix = methodStr + " (" + requestId + ") sent correctly (status=" + resultCode + ", response=";
            byte[] responseData = readConnectionData(client);
            if (responseData != null) {
                String contentType = client.getContentType();
                // Text and JSON bodies are logged as UTF-8 text, anything else through
                // Logger.binaryToString.
                if (contentType != null && (contentType.indexOf("text") != -1 || contentType.indexOf("json") != -1)) {
                    Logger.debug("http-request", logPrefix + new String(responseData, "UTF-8") + ")");
                } else {
                    Logger.debug("http-request", logPrefix + Logger.binaryToString(responseData) + ")");
                }
            } else {
                Logger.debug("http-request", logPrefix + ")");
            }
            return new HttpResponse(resultCode, client.getHeaderFields(), responseData);
        } catch (Exception e) {
            Logger.error("http-request", methodStr + " error (" + requestId + "): " + e.getMessage());
            // A failure returns a response rather than null: the status as far as it is known,
            // with null headers and body.
            return new HttpResponse(resultCode, null, null);
        }
    }

    public static byte[] readStreamData(InputStream instream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads 16 KB chunks until read returns -1; any exception, including one from a null
            // stream, yields null instead of partial data.
            byte[] buf = new byte[16384];
            while (true) {
                int sizeRead = instream.read(buf, 0, buf.length);
                if (sizeRead != -1) {
                    bos.write(buf, 0, sizeRead);
                } else {
                    bos.flush();
                    return bos.toByteArray();
                }
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * getInputStream throws for error statuses such as 404, so the body is read from the error
     * stream instead; if that stream is null, readStreamData returns null.
     */
    public static byte[] readConnectionData(HttpURLConnection client) {
        try {
            return readStreamData(client.getInputStream());
        } catch (Exception ex) {
            try {
                return readStreamData(client.getErrorStream());
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String getApplicationSharedDataPath() {
        try {
            // Builds a path only when external storage is mounted, otherwise returns null, as it
            // does on any exception. Without a main activity the path ends in "Android/data/"
            // because getAppId returns "".
            boolean sdCardWriteable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardWriteable) {
                File sharedRoot = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getAppId());
                sharedRoot.mkdirs();
                return sharedRoot.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
