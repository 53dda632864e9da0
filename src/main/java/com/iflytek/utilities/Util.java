/*
 * Static helpers covering network and screen queries, keyboard and focus handling, MD5 hashing,
 * text escaping and checks, date formatting, click debouncing, image and video handling, and
 * building upload requests. Helpers that need a Context but take none get it from the application
 * object via getContext. The only mutable state is the two debounce timestamps, shared by every
 * caller in the process. Upload parameter strings are parsed once by parseUploadFileMapInfo, which
 * both request builders reuse.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通用工具类
 */
public class Util {

    /**
     * Window in milliseconds: a second call sooner than this after the previous one counts as a
     * double click.
     */
    private static final long FAST_CLICK_INTERVAL = 800;
    /**
     * Separate timestamps keep the "add" and "sure" debounces from blocking each other.
     */
    private static long lastAddClickTime;
    private static long lastSureClickTime;

    private static Context getContext() {
        return EClassApplication.getApplication();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetOn() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, or no active network, both count as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWithWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for a connected, active Wi-Fi network; an active mobile connection returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void hideKeyboardLayout(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboardLayout(View view) {
        // Focus is requested first because showSoftInput targets the view that holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 屏幕的实际宽高（像素）：[宽, 高]
     */
    public static int[] getRealScreenSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes system decorations such as the navigation bar, unlike the
        // app-usable size.
        wm.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    public static int getStatusBarHeight() {
        Resources res = getContext().getResources();
        // Looks up the platform's own dimension resource. An id of 0 means none was found, and 0
        // is returned.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds non-negative results. At density 1.5, 3dp gives 4.5
        // + 0.5 = 5 px, and 10dp gives 15 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm) + 0.5f);
    }

    public static int getAppVersionCode() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve; 0 is the fallback if it does not.
            return 0;
        }
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters; null input returns null.
     * Java requires every platform to support both MD5 and UTF-8, so both checked exceptions are
     * rethrown unchecked.
     */
    public static String MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMd5ByFile(File file) throws FileNotFoundException {
        // Opened before the try, so a missing file throws FileNotFoundException to the caller. Any
        // later read failure returns null, and finally closes the stream either way.
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits. For example, byte -1
     * becomes "ff", and a 16-byte MD5 digest becomes 32 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 转义：表情等基本平面外的字符（代理对）及反斜杠写成 \\uXXXX，与 Str2Unicode 相对
     */
    public static String escapeJavaString(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c) || c == '\\') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 把文本中的 \\uXXXX 转义还原成字符
     */
    public static String Str2Unicode(String str) {
        if (str == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Each match becomes one UTF-16 unit, so two adjacent surrogate escapes rejoin into
            // one character. quoteReplacement is needed because a decoded backslash or '$' would
            // otherwise be read as replacement syntax.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 对 URL 编码(UTF-8)后的文本判断是否含有表情（四字节字符以 %F0-%F4 开头）
     */
    public static boolean hasEmoji(String encoded) {
        // In UTF-8, lead bytes F0 to F4 begin the four-byte sequences used for code points beyond
        // the Basic Multilingual Plane. Any such character therefore matches, with either hex
        // case; "%F5" does not match.
        return encoded != null && Pattern.compile("%F[0-4]", Pattern.CASE_INSENSITIVE).matcher(encoded).find();
    }

    public static boolean isValidPhoneNum(String phone) {
        // Requires exactly 11 digits starting with 1. Spaces, a leading '+', or 10 or 12 digits
        // all fail.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * 毫秒时间按类型格式化："day" 日，"ch_month" 中文月份，"yy-mm-dd" 年-月-日
     */
    public static String getDate(long time, String type) {
        String pattern;
        // Any other type, including null, falls through to the year-month-day pattern.
        if ("day".equals(type)) {
            pattern = "dd";
        } else if ("ch_month".equals(type)) {
            pattern = "M月";
        } else {
            pattern = "yy-MM-dd";
        }
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // The result uses the default time zone, e.g. "M月" gives a month without a leading zero.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static boolean isAddFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The very first call compares against 0, so it never counts as fast.
        boolean fast = now - lastAddClickTime < FAST_CLICK_INTERVAL;
        // The timestamp updates even when the call is rejected. Taps at 0, 500 and 1400 ms
        // therefore give false, true, false, since 1400 is measured from 500.
        lastAddClickTime = now;
        return fast;
    }

    public static boolean isSureFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastSureClickTime < FAST_CLICK_INTERVAL;
        // Same rule as the add-click check, but on its own timestamp.
        lastSureClickTime = now;
        return fast;
    }

    /**
     * 让输入框获得焦点
     */
    public static void getFocusable(EditText editText) {
        editText.setFocusable(true);
        // In touch mode, requestFocus succeeds only for views that are focusable in touch mode, so
        // both flags are set first.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * 让父布局先获得焦点，输入框不再自动弹出键盘
     */
    public static void setParentFocusable(View parent, EditText editText) {
        parent.setFocusable(true);
        // The parent must be focusable in touch mode to take and keep the focus that the edit text
        // gives up.
        parent.setFocusableInTouchMode(true);
        parent.requestFocus();
        editText.clearFocus();
    }

    /**
     * 有图片时焦点交给父布局，没有图片时交还给输入框
     */
    public static void setPicFocusable(List<?> picList, View parent, EditText editText) {
        // A null or empty list counts as no pictures.
        if (isEmptyList(picList)) {
            getFocusable(editText);
        } else {
            setParentFocusable(parent, editText);
        }
    }

    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations also
            // fall to the default branch and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0, the same as an upright image.
            return 0;
        }
    }

    /**
     * 把图片缩放到不超过给定宽高并压缩成 JPEG
     */
    public static byte[] preparePicList(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the image bounds, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample only while a further halving keeps both sides at or above the limits.
        // For 4000x3000 with limits 800x600: sample 2 (2000x1500), then 4 (1000x750); 8 would give
        // 500 < 800, so the image decodes at about 1000x750.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // An undecodable file yields an empty array rather than null.
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The JPEG bytes are already in the stream, so the pixel memory is released straight away.
        bitmap.recycle();
        return out.toByteArray();
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked. If the directory cannot be created, the
                // FileOutputStream constructor throws an IOException, which returns false.
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // Writes at full JPEG quality, replacing any existing file. The return value is
            // compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 视频参数：[旋转角度, 宽, 高]
     */
    public static String[] getVideoParams(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The order is rotation, width, height. extractMetadata gives null for any key the
            // file lacks, so entries may be null.
            return new String[]{
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)};
        } catch (RuntimeException e) {
            // Returned when the data source cannot be set or read.
            return new String[]{"", "", ""};
        } finally {
            try {
                // Release always runs, and any error it throws is ignored so it cannot replace the
                // return value.
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 上传参数 "a=1&b=2" 解析成 Map
     */
    public static Map<String, String> parseUploadFileMapInfo(String params) {
        // LinkedHashMap keeps input order. A repeated key keeps its first position but takes the
        // last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Only the first '=' splits the pair. A pair without '=' becomes a key with an empty
            // value.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // URLDecoder turns '+' into a space and percent escapes into UTF-8 text. A
                // malformed escape throws IllegalArgumentException and leaves the raw key and
                // value. For example, "a=1&b=x%20y&c&&a=2" gives {a=2, b="x y", c=""}.
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static RequestParams parseUploadFileCallback(String params) {
        RequestParams requestParams = new RequestParams();
        // Copies the parsed pairs in input order.
        for (Map.Entry<String, String> entry : parseUploadFileMapInfo(params).entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        return requestParams;
    }

    public static MultipartBody.Builder parseUploadFileInfo(String params) {
        // The builder is returned unbuilt so callers can add file parts first. OkHttp's build()
        // rejects a multipart body with no parts, so an empty params string needs at least one
        // part added.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : parseUploadFileMapInfo(params).entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * 上传头像（multipart 的 file 字段），返回服务器的应答；失败时返回 ""
     */
    public static String uploadAvatar(String url, File file) {
        // A new client per call with 20 s connect and 60 s read timeouts. execute() blocks, so
        // this method must not run on the main thread.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            // The body is read fully before the finally block closes the response. A non-2xx
            // status also returns "".
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            return "";
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Null is skipped and close errors are dropped, so a failed close cannot replace a result
     * already computed.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
