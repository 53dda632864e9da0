/*
 * Single-instance controller for a settings area that reports every outcome to an
 * OnControllerResponseHandler as a MessageConfig code, plus a typed result on success. Its network
 * methods share one pattern: check connectivity first, then require a non-empty token-bearing URL
 * from AppUtils.addToken, then send a DataHttp request through HttpRequester and map the JSON
 * reply to success or failure. createQRCode builds a QR image for an upgrade page chosen by the
 * app's channel and overlays a scaled icon at its centre. The updateMy methods write values for
 * the current user through UserInfoManager.
 */
package com.iflytek.eclass.controllers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import cn.com.belterix.clover.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.cache.UserInfoManager;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.http.DataHttp;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.http.OnHttpResponseHandler;
import com.iflytek.eclass.models.UpdateModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.utilities.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum SettingsController {

    /**
     * Enum singleton: INSTANCE is the only object, so IMAGE_HALFWIDTH is the only state, and it is
     * shared by every caller.
     */
    INSTANCE;

    /**
     * Half the side, in pixels, of the square icon pasted into the QR centre; 20 scales the icon
     * to about 40 by 40 and clears a 39 by 39 window in the code.
     */
    private int IMAGE_HALFWIDTH = 20;

    /**
     * Rejects a null or blank channel before any image work, so the failure code says which step
     * failed.
     */
    public void createQRCode(Context pContext, OnControllerResponseHandler<Bitmap> pOnControllerResponseHandler) {
        String tChannel = AppUtils.getChannel(pContext);
        if (tChannel == null || tChannel.trim().length() == 0) {
            pOnControllerResponseHandler.onFailure(MessageConfig.CREATE_QRCODE_FAILURE_GETCHANNEL_FAIL);
            return;
        }
        // The channel picks the page, so channel abc leads to a URL ending in upgrade_abc.html.
        String tUrl = "http://upgrade.example/ejx/htmls/upgrade/upgrade_" + tChannel + ".html";
        Bitmap tQRCode;
        try {
            tQRCode = this.createQRCode(pContext, tUrl);
            if (tQRCode != null) {
                pOnControllerResponseHandler.onSuccess(MessageConfig.CREATE_QRCODE_SUCCESS, tQRCode);
            } else {
                pOnControllerResponseHandler.onFailure(MessageConfig.CREATE_QRCODE_FAILURE_CREATEQR_FAIL);
            }
        } catch (Exception e) {
            // Any exception from the private builder, such as a failed cast of the icon drawable
            // or an encoding error, is reported as the same failure as a null image.
            pOnControllerResponseHandler.onFailure(MessageConfig.CREATE_QRCODE_FAILURE_CREATEQR_FAIL);
        }

    }

    public void getUpdateInfo(final Context pContext, final OnControllerResponseHandler<UpdateModel> pOnControllerResponseHandler) {
        // The URL is built before the network check, but a missing network is reported first; an
        // empty result from addToken is what leads to WITHOUT_TOKEN.
        String tUrl = AppUtils.addToken(UrlConfig.CHECK_URL);
        if (!Util.isNetOn()) {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (tUrl.length() > 0) {
            DataHttp tDataHttp = new DataHttp();
            tDataHttp.setUrl(tUrl);
            Map<String, Object> tRequestParams = new HashMap<String, Object>();
            // The server is told the channel, which may be null here because, unlike createQRCode,
            // this method does not check it.
            tRequestParams.put("channel", AppUtils.getChannel(pContext));
            tDataHttp.setRequestParams(tRequestParams);
            HttpRequester.getInstance().get(pContext, tDataHttp, new OnHttpResponseHandler() {
                @Override
                public void onSuccess(int pStatusCode, final DataHttp pDataHttp) {
                    final UpdateModel tUpdateModel = new UpdateModel();
                    try {
                        JSONObject tJSONObject = new JSONObject(pDataHttp.getResponse());
                        // getString and getInt throw JSONException when a key is missing or has
                        // the wrong type, so all five fields must be present or the outer catch
                        // reports a parse error.
                        tUpdateModel.setContent(tJSONObject.getString("content"));
                        tUpdateModel.setWebVersionCode(tJSONObject.getInt("code"));
                        tUpdateModel.setWebMinVersionCode(tJSONObject.getInt("compatCode"));
                        tUpdateModel.setWebVersionName(tJSONObject.getString("version"));
                        tUpdateModel.setUrl(tJSONObject.getString("url"));

                        // This inner catch handles a failed local package lookup before the outer
                        // catch can, so it gets its own code, and the return stops onSuccess from
                        // also firing.
                        try {
                            tUpdateModel.setLocalVersionCode(AppUtils.getVersionCode(pContext));
                            tUpdateModel.setLocalVersionName(AppUtils.getVersionName(pContext));
                        } catch (PackageManager.NameNotFoundException e) {
                            pOnControllerResponseHandler.onFailure(MessageConfig.GET_UPDATE_INFO_FAILURE_LOCAL_INFO_ERROR);
                            return;
                        }

                        // onSuccess runs inside the outer try, so an exception thrown by the
                        // handler also reaches the catch below and triggers onFailure after it.
                        pOnControllerResponseHandler.onSuccess(MessageConfig.GET_UPDATE_INFO_SUCCESS, tUpdateModel);
                    } catch (Exception e) {
                        pOnControllerResponseHandler.onFailure(MessageConfig.GET_UPDATE_INFO_FAILURE_PHRASE_INFO_ERROR);
                    }
                }

                @Override
                public void onFailure(int pStatusCode, DataHttp pDataHttp) {
                    pOnControllerResponseHandler.onFailure(MessageConfig.GET_UPDATE_INFO_FAILURE);
                }
            });
        } else {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        }
    }

    public void editPassword(final Context pContext, final Map<String, Object> pRequestParams, final OnControllerResponseHandler<String> pOnControllerResponseHandler) {
        String tUrl = AppUtils.addToken(UrlConfig.SETTING_EDIT_PASS);
        if (!Util.isNetOn()) {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (tUrl.length() > 0) {
            DataHttp tDataHttp = new DataHttp();
            tDataHttp.setUrl(tUrl);
            // The caller's map is sent unchanged as the POST body; this method adds no fields of
            // its own.
            tDataHttp.setRequestParams(pRequestParams);
            HttpRequester.getInstance().post(pContext, tDataHttp, new OnHttpResponseHandler() {
                @Override
                public void onSuccess(int pStatusCode, DataHttp pDataHttp) {
                    try {
                        JSONObject tJSONObject = new JSONObject(pDataHttp.getResponse());
                        // The reply passes only when its return field reads as the text true; a
                        // missing field throws and falls through to the failure call below.
                        if ("true".equals(tJSONObject.getString("return"))) {
                            // The raw response string, not the parsed object, is what the handler
                            // receives.
                            pOnControllerResponseHandler.onSuccess(MessageConfig.EDIT_PASS_SUCCESS, pDataHttp.getResponse());
                            return;
                        }
                    } catch (JSONException e) {
                    }
                    // Reached both when return is not true and when parsing fails, since neither
                    // path returns early.
                    pOnControllerResponseHandler.onFailure(MessageConfig.EDIT_PASS_FAILURE);
                }

                @Override
                public void onFailure(int pStatusCode, DataHttp pDataHttp) {
                    pOnControllerResponseHandler.onFailure(MessageConfig.EDIT_PASS_FAILURE);
                }
            });
        } else {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        }
    }

    public void feedBack(final Context pContext, final Map<String, Object> pRequestParams, final OnControllerResponseHandler<String> pOnControllerResponseHandler) {
        String tUrl = AppUtils.addToken(UrlConfig.SETTING_FEED_BACK);
        if (!Util.isNetOn()) {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (tUrl.length() > 0) {
            DataHttp tDataHttp = new DataHttp();
            tDataHttp.setUrl(tUrl);
            tDataHttp.setRequestParams(pRequestParams);
            // Sent as GET, so the caller's parameters go in the query rather than in a body.
            HttpRequester.getInstance().get(pContext, tDataHttp, new OnHttpResponseHandler() {
                @Override
                public void onSuccess(int pStatusCode, DataHttp pDataHttp) {
                    try {
                        JSONObject tJSONObject = new JSONObject(pDataHttp.getResponse());
                        if ("true".equals(tJSONObject.getString("return"))) {
                            pOnControllerResponseHandler.onSuccess(MessageConfig.FEED_BACK_SUCCESS, pDataHttp.getResponse());
                            return;
                        }
                    } catch (Exception e) {
                    }
                    pOnControllerResponseHandler.onFailure(MessageConfig.FEED_BACK_FAILURE);
                }

                @Override
                public void onFailure(int pStatusCode, DataHttp pDataHttp) {
                    pOnControllerResponseHandler.onFailure(MessageConfig.FEED_BACK_FAILURE);
                }
            });
        } else {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        }
    }

    public void getSubstitutestate(final Context pContext, final Map<String, Object> pRequestParams, final OnControllerResponseHandler<Boolean> pOnControllerResponseHandler) {
        String tUrl = AppUtils.addToken(UrlConfig.SETTING_GET_SUBSTITUTESTATE);
        if (!Util.isNetOn()) {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (tUrl.length() > 0) {
            DataHttp tDataHttp = new DataHttp();
            tDataHttp.setUrl(tUrl);
            tDataHttp.setRequestParams(pRequestParams);
            HttpRequester.getInstance().get(pContext, tDataHttp, new OnHttpResponseHandler() {
                @Override
                public void onSuccess(int pStatusCode, DataHttp pDataHttp) {
                    try {
                        JSONObject tJSONObject = new JSONObject(pDataHttp.getResponse());
                        // optInt yields 0 when statusCode is absent or not a number, so a reply
                        // without that field is taken as success.
                        if (tJSONObject.optInt("statusCode") == 0) {
                            // optBoolean yields false when result is missing, so such a reply
                            // reports the state as off rather than failing.
                            if (tJSONObject.optBoolean("result")) {
                                pOnControllerResponseHandler.onSuccess(MessageConfig.GET_SUBSTITUTESTATE_SUCCESS, true);
                            } else {
                                pOnControllerResponseHandler.onSuccess(MessageConfig.GET_SUBSTITUTESTATE_SUCCESS, false);
                            }
                        } else {
                            pOnControllerResponseHandler.onFailure(MessageConfig.GET_SUBSTITUTESTATE_FAILURE);
                        }
                    } catch (Exception e) {
                        pOnControllerResponseHandler.onFailure(MessageConfig.GET_SUBSTITUTESTATE_FAILURE);
                    }
                }

                @Override
                public void onFailure(int pStatusCode, DataHttp pDataHttp) {
                    pOnControllerResponseHandler.onFailure(MessageConfig.GET_SUBSTITUTESTATE_FAILURE);
                }
            });
        } else {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        }
    }

    public void setSubstitutestate(final Context pContext, final Map<String, Object> pRequestParams, final OnControllerResponseHandler<Boolean> pOnControllerResponseHandler) {
        String tUrl = AppUtils.addToken(UrlConfig.SETTING_SET_SUBSTITUTESTATE);
        if (!Util.isNetOn()) {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_NETWORK);
        } else if (tUrl.length() > 0) {
            DataHttp tDataHttp = new DataHttp();
            tDataHttp.setUrl(tUrl);
            tDataHttp.setRequestParams(pRequestParams);
            // Sent as POST, as the password change is; the other requests in this class use GET.
            HttpRequester.getInstance().post(pContext, tDataHttp, new OnHttpResponseHandler() {
                @Override
                public void onSuccess(int pStatusCode, DataHttp pDataHttp) {
                    try {
                        JSONObject tJSONObject = new JSONObject(pDataHttp.getResponse());
                        // The same optInt default applies: a missing statusCode counts as success,
                        // and the reply body itself is not passed on.
                        if (tJSONObject.optInt("statusCode") == 0) {
                            // If the handler's onSuccess throws, this catch calls onFailure
                            // instead, so the handler can receive both calls.
                            try {
                                pOnControllerResponseHandler.onSuccess(MessageConfig.SET_SUBSTITUTESTATE_SUCCESS, true);
                            } catch (Exception e) {
                                pOnControllerResponseHandler.onFailure(MessageConfig.SET_SUBSTITUTESTATE_FAILURE);
                            }
                        } else {
                            pOnControllerResponseHandler.onFailure(MessageConfig.SET_SUBSTITUTESTATE_FAILURE);
                        }
                    } catch (Exception e) {
                        pOnControllerResponseHandler.onFailure(MessageConfig.SET_SUBSTITUTESTATE_FAILURE);
                    }
                }

                @Override
                public void onFailure(int pStatusCode, DataHttp pDataHttp) {
                    pOnControllerResponseHandler.onFailure(MessageConfig.SET_SUBSTITUTESTATE_FAILURE);
                }
            });
        } else {
            pOnControllerResponseHandler.onFailure(MessageConfig.WITHOUT_TOKEN);
        }
    }

    private Bitmap createQRCode(Context pContext, String pUrl) throws Exception {
        //获取图片
        Bitmap tBitmap = ((BitmapDrawable)pContext.getResources().getDrawable(R.drawable.icon)).getBitmap();
        //调整图片大小
        Matrix m = new Matrix();
        // Scale factors that turn any icon size into a 40 by 40 bitmap, for example 0.5 on each
        // axis for an 80 by 80 icon.
        float sx = (float) 2 * IMAGE_HALFWIDTH / tBitmap.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / tBitmap.getHeight();
        m.setScale(sx, sy);
        tBitmap = Bitmap.createBitmap(tBitmap, 0, 0, tBitmap.getWidth(), tBitmap.getHeight(), m, false);

        // Each byte of the URL becomes one Latin-1 character, so a Latin-1 encoder writes the
        // original bytes back out unchanged.
        String text = new String(pUrl.getBytes(), "ISO-8859-1");
        // The size is requested as 240 by 240, so the loop below takes the real size from the
        // matrix rather than assuming it.
        BitMatrix matrix = new MultiFormatWriter().encode(text,
                BarcodeFormat.QR_CODE, 240, 240);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;

        // Java fills the array with zeros, and zero is fully transparent in ARGB_8888, so cells
        // that stay unset, the light QR modules, come out transparent rather than white.
        int[] pixels = new int[width * height];
        int _color;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict bounds keep a window of 2 times IMAGE_HALFWIDTH minus 1 pixels; with
                // a width of 240, halfW is 120 and x runs from 101 to 139.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH
                        && y < halfH + IMAGE_HALFWIDTH) {
                    // Shifts into icon coordinates: x from 101 to 139 maps to icon columns 1 to
                    // 39, which stay inside the 40 pixel scaled icon.
                    pixels[y * width + x] = tBitmap.getPixel(x - halfW
                            + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    if (matrix.get(x, y)) {
                        _color = Color.BLACK;
                        pixels[y * width + x] = _color;
                    }
                }
            }
        }
        // Recycled only after the loop because getPixel reads it inside the loop; recycling it
        // earlier would make those reads fail.
        tBitmap.recycle();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copies the array row by row, with the stride equal to the width, into a new bitmap that
        // the caller owns.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Assumes a user is signed in: the result of getCurrentUser is dereferenced without a null
     * check, and the same holds for the two methods below.
     */
    public void updateMyPassword(String tPassword) {
        UserInfoManager.updateUserPassword(EClassApplication.getApplication().getCurrentUser().getUserId(), tPassword);
    }

    /**
     * Stores the given image URL as the current user's avatar through UserInfoManager; nothing is
     * sent over the network here.
     */
    public void updateMyAvatar(String imgUrl) {
        UserInfoManager.updateUserAvatar(EClassApplication.getApplication().getCurrentUser().getUserId(), imgUrl);
    }
    /**
     * Writes the mobile number for the current user's id without checking its format.
     */
    public void updateMyMobile(String mobile) {
        UserInfoManager.updateUserMobile(EClassApplication.getApplication().getCurrentUser().getUserId(), mobile);
    }
}
