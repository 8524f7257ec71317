/*
 * Supplies the server addresses the app calls. Most getters append a fixed path to getBaseApiUrl,
 * so changing that one method moves all of them. A few constants and methods return full addresses
 * on other hosts instead. createHttpGETUrl turns a base URL and a parameter list into a GET query
 * string.
 */
package it.mahd.taxidriver.network;

import android.content.Context;
import android.util.Log;

import com.fenritor.network.util.HttpParam;
import com.fenritor.network.util.HttpParamsList;

import java.net.URLEncoder;

public class Url {
	/**
	 * Host only, with no scheme or port, unlike the other address constants.
	 */
	public static final String SMS_SERVER = "ops.fleetco.example";

	public static final String URL_SERVER = "http://ops2.fleetco.example:8001";
	public static final String URL_RESOURCE = "http://res.fleetco.example/";

	public static final String URL_SERVER_VBD = "http://developers.vietbando.com/V2/service/PartnerPortalService.svc/rest/";

	/**
	 * Ignores ctx and always returns the same base; the getters below take a Context only to pass
	 * it here.
	 */
	public static String getBaseApiUrl(Context ctx) {
        return "https://api.fleetco.example";
    }

    public static String getDataUrl(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/taxiVer4";
    }

    public static String getLoginUrl(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/login";
    }

    /**
     * Produces the same address as getLogin3.
     */
    public static String getLoginUrlMoi(Context ctx) {
        return getBaseApiUrl(ctx) + "/api/AuthenticalDevice/Login3";
    }
	public static String getLogin2(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/login2";
	}
	public static String getLoginmoiver2(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/loginmoiver2";
	}
	public static String getLoginmoiver3(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/loginmoiver3";
	}

    public static String getLogin3(Context ctx) {
        return getBaseApiUrl(ctx) + "/api/AuthenticalDevice/Login3";
    }

    public static String getAutoLoginUrl(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/gettoken";
    }

    public static String getCheckPassUrl(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/checkpass";
    }

    public static String getAdminUrl(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/admincheck";
    }

    /**
     * appId is appended as a decimal query value; for example, 12 gives
     * .../device/downloadnewapp?version=12.
     */
    public static String getAutoUpdateUrl(Context ctx, int appId) {
        return getBaseApiUrl(ctx) + "/device/downloadnewapp?version=" + appId;
    }

    public static String getCheckSum(Context ctx, int appId) {
        return getBaseApiUrl(ctx) + "/device/getmd5version?version=" + appId;
    }

    /**
     * These download addresses are fixed and bypass getBaseApiUrl, so changing the base does not
     * move them.
     */
    public static String getDownloadUpdate(){
        return "https://ops.fleetco.example:8001/download/FD05/Taxi/auto_update.apk";
    }
    public static String getDownloadMD5Update(){
        return "https://ops.fleetco.example:8001/download/FD05/Taxi/md5.txt";
    }
	/**
	 * Returns a directory path ending in "/".
	 */
	public static String getDownloadGPS(){
		return "https://ops.fleetco.example:8001/download/FD05/GooglePlayService/";
	}
	public static String getDownloadMD5GPS(){
		return "https://ops.fleetco.example:8001/download/FD05/GooglePlayService/md5.txt";
	}
    public static String getUpdatetaximeter(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/updatetaximeter";
    }

    /**
     * Unlike createHttpGETUrl, the id is inserted as given and is not URL-encoded.
     */
    public static String getUploadImage(Context ctx, String id){
        return getBaseApiUrl(ctx) + "/device/uploadimage?dhId=" + id;
    }

    public static String getUploadLogs(Context ctx) {
        return  getBaseApiUrl(ctx) + "/device/uploadlog";
    }

    public static String getConfig(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/getconfig";
    }

    public static String postAccept(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/accept";
    }

    public static String getAvata(Context ctx) {
        return getBaseApiUrl(ctx) + "/driver/getavata";
    }

    public static String postDistance(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/distance";
    }

	public static String getHistory(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/history";
	}

	public static String getNotification(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/laythongbao";
	}

	/**
	 * Uses a separate payment host and ignores the context entirely.
	 */
	public static String getThanhToan(Context ctx) {
		return "https://pay.cabpartner.example:9999/mccapi/TaxiCardSettlement";
	}

	public static String getChangePass(Context context) {
		return getBaseApiUrl(context) + "/device/doipass";
	}
    public static String getQuenMatKhau(Context context){
		return getBaseApiUrl(context) + "/device/quenmatkhau";
    }

	public static String layBangGiaTuyenTheoId(Context context) {
		return getBaseApiUrl(context) + "/book/laybanggiatuyentheoId";
	}

	public static String layBangGiaTuyenTheoXe(Context context) {
		return getBaseApiUrl(context) + "/book/laybanggiatuyenTheoXe";
	}

	public static String chuyentien2sang1(Context context){
		return getBaseApiUrl(context) + "/device/chuyentien2sang1";
	}

	/**
	 * Full upload address on the resource host, independent of getBaseApiUrl.
	 */
	public static final String uploadImage = "http://res.fleetco.example/api/Image/UploadImage";
    public static String getLichSuThayDoiSodu(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/lichsuthaydoisodu";
    }

	public static String getLichSuThayDoiSodu2(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/lichsuthaydoisodu2";
	}

    public static String getPrice(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/getprice";
    }

	public static String xacThucThanhToan(Context context) {
		return getBaseApiUrl(context) + "/device/xacthucthanhtoan";
    }

	public static String taoCuocVangLai(Context context) {
		return getBaseApiUrl(context) + "/device/taocuocvanglai";
    }

	public static String resendPayCode(Context context) {
		return getBaseApiUrl(context)+"/device/nhantinsmsxacthuc";
    }

    public static String getUpdatetaximeterVer2(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/updatetaximeterVer2";
    }
	public static String getUpdatetaximeterVer3(Context ctx) {
		return getBaseApiUrl(ctx) + "/device/updatetaximeterVer3";
	}
    public static String checkqrcodeCard(Context ctx) {
        return getBaseApiUrl(ctx) + "/device/checkqrcode";
    }


	public static String taocuocvanglaiCotienthucte(Context context){
		return getBaseApiUrl(context)+"/device/taocuocvanglaiCotienthucte";
	}

	public static String thanhToanQRCode(Context context){
		return getBaseApiUrl(context)+"/device/thanhtoanqrcode";
	}
	public static String GetQrCodeVietel(Context context){
		return getBaseApiUrl(context)+"/api/Device/GetQrCodeVietel";
	}
	public static String getListSubFeeServer(Context context){
		return getBaseApiUrl(context)+"/api/Device/GetDsPhuPhi";
	}
	
	public static String nhapPhuPhiChoCuocXe(Context context){
		return getBaseApiUrl(context)+"/api/Device/NhapPhuPhiChoCuocXe";
	}

    /**
     * Appends httpParams to url as a UTF-8 encoded query. The first pair takes "?" or "&"
     * depending on whether url already holds a "?". For example, "/a" with k=v and x=y gives
     * "/a?k=v&x=y", and "/a?p=1" with k=v gives "/a?p=1&k=v". A null list returns url unchanged,
     * and any exception returns null.
     */
    public static String createHttpGETUrl(final String url, HttpParamsList httpParams) {
        String achieveUrlString = null;
        try {
            achieveUrlString = url;
            if (httpParams != null) {
                String parameter = "";
                boolean hasStartParamCharacter = false;
                // Because the test is indexOf > 0, a "?" in the very first character is not
                // treated as an existing query.
                if (url.indexOf("?") > 0) {
                    hasStartParamCharacter = true;
                }
                int paramsCount = 0;
                for (HttpParam param : httpParams) {
                    // URLEncoder form-encodes key and value, so a space becomes "+" and "&"
                    // becomes "%26", which keeps values from splitting the query.
                    String keyValuePair = URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
                    if (paramsCount == 0) {
                        if (hasStartParamCharacter) {
                            // the url already has a query string, so the first parameter
                            // continues it with "&", i.e: &param1=value1
                            parameter = "&" + keyValuePair;
                        } else {
                            // this is the first parameter of url http get request,
                            // therefore it will be prefix with "?", i.e: ?param1=value1
                            parameter = "?" + keyValuePair;
                        }
                    } else {
                        parameter += "&" + keyValuePair;
                    }
                    ++paramsCount;
                }
                // An empty list leaves parameter as "", so url comes back unchanged.
                achieveUrlString += parameter;
            }
            // Logs the built URL at warning level on every call.
            Log.w("HttpUtils", "executeHttpGETMethodStream->url=" + achieveUrlString);
        } catch (Exception e) {
            // Any failure, such as a null key or value reaching the encoder, yields null instead
            // of a partly built URL.
            achieveUrlString = null;
        }
        return achieveUrlString;
    }

	/**
	 * URL_RESOURCE already ends in "/", so the result is the resource host, then images/FD05/,
	 * then the image name, which is not escaped.
	 */
	public static String getImageUrl(String image){
		return URL_RESOURCE +"images/FD05/"+image;
	}

}
