/*
 * Wraps the member server's HTTP endpoints. Static calls handle token verification, refresh, login
 * and user lookup without any stored credentials. Instance calls build a JSON payload, sign it
 * through signRequest with secretKey, and send it with clientId. Every URL starts from
 * JNIInterface.getApiPath() and goes through HttpRequestSender.sendRequest, and the JSON replies
 * are parsed into Result, LoginResult or MemberInfo. Most failures are caught and turned into an
 * error value rather than thrown, so callers check status or error instead of catching exceptions.
 */
package com.velnotro.api;

import android.util.Base64;
import android.util.Log;

import com.velnotro.model.Algorithm;
import com.velnotro.model.ClassDef.LoginResult;
import com.velnotro.model.ClassDef.MemberInfo;
import com.velnotro.model.ClassDef.Result;
import com.velnotro.model.HttpRequestSender;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedApiClient {

    /**
     * clientId is sent as the client_id parameter, and secretKey is the HMAC key for signRequest
     * and verifySignedRequest; both are set only by the constructor.
     */
    private String clientId = "";
    private String secretKey = "";

    public SignedApiClient(String clientId, String secretKey) {
        this.clientId = clientId;
        this.secretKey = secretKey;
    }

    /**
     * Shared failure shape: it prints the stack trace, sets status 0, errorCode "999" and a fixed
     * localized message. verifyAccessToken and login build the same values inline.
     */
    public static Result toErrorResult(Exception e) {
        Result result = new Result();

        e.printStackTrace();
        result.status = 0;
        result.errorCode = "999";
        result.errorMessage = "伺服器連線失敗，請稍後再試。";
        return result;
    }

    public static Result verifyAccessToken(String access_token) {
        Result result = new Result();
        // A null token skips the request and returns a fresh Result with no fields set here.
        if (access_token != null) {

            // Only '|' is escaped, so a token like "a|b" travels as "a%7Cb"; no other characters
            // are encoded.
            String token = access_token.replace("|", "%7C");

            String strUrl = JNIInterface.getApiPath() + "/oauth/verify_access_token?access_token=" + token;

            try {
                String res = HttpRequestSender.sendRequest(strUrl,"GET","");
				
				JSONObject obj = new JSONObject(res);
                // Success is judged only by the presence of an access_token key. On failure the
                // nested error fields go into code and message, not errorCode and errorMessage.
                if(obj.has("access_token")) {
                    result.status = 1;
                } else {
                    result.status = 0;
                    JSONObject errObj = obj.getJSONObject("error");
                    result.code = errObj.getString("code");
                    result.message = errObj.getString("message");
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();

                result.status = 0;
                result.errorCode = "999";
                result.errorMessage = "伺服器連線失敗，請稍後再試。";

            }

        }
        return result;
    }

    public static Result login(String user, String password) {
        Result loginResult = new Result();
        String strUrl = JNIInterface.getApiPath() + "/login";
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("account", user));
        param.add(new BasicNameValuePair("password", password));

        // The request runs outside the try, so only parsing of the reply is turned into error 999.
        String sRet = HttpRequestSender.sendRequest(strUrl,"POST",param);

        try {
            JSONObject obj = new JSONObject(sRet);
            // error 0 means success, and login_token is stored as accessToken; any other value
            // leaves only error_message.
            loginResult.error = obj.getInt("error");
            if(loginResult.error == 0) {
                loginResult.message = obj.getString("message");
                loginResult.accessToken = obj.getString("login_token");
            } else {
                loginResult.errorMessage = obj.getString("error_message");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            loginResult.error = 999;
            loginResult.errorMessage = "伺服器連線失敗，請稍後再試。";
        }

        return loginResult;
    }


    /**
     * Returns the raw response body without parsing it.
     */
    public static String getServerTime() {
        String strUrl = JNIInterface.getApiPath() + "/v1/gettime";

        String sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");

        return sRet;
    }


    public static String refreshAccessToken(String clientId,
                                            String clientSecret, String accessToken) {
        // Stays "" when accessToken is null; otherwise the raw reply is returned. clientId and
        // clientSecret go into the query unencoded.
        String sRet = "";
        if(accessToken != null) {
            String token = accessToken.replace("|", "%7C");

            String strUrl = JNIInterface.getApiPath()
                    + "/oauth/access_token?client_id=" + clientId + "&client_secret=" + clientSecret + "&access_token="
                    + token + "&grant_type=client_credentials";

            sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");
        }
        return sRet;
    }

    /**
     * Same request as refreshAccessToken but without an access token, returning the raw body.
     */
    public static String fetchClientToken(String clientId, String clientSecret) {
        String strUrl = JNIInterface.getApiPath();
        strUrl += "/oauth/access_token?client_id=" + clientId + "&client_secret=" + clientSecret + "&grant_type=client_credentials";

        String sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");

        return sRet;
    }

    // Always uses HmacSHA256, whatever algorithm is passed in
    public static byte[] hmacSha256(String algorithm, String value, String key) {
        // Returns null when any of the caught exceptions occurs. The key is trimmed, and both key
        // and value are encoded as ASCII.
        byte[] bytes = null;
        try {
            Mac sha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec
                    (
                            key.trim().getBytes("ASCII"),
                            sha256.getAlgorithm()
                    );
            sha256.init(secret);
            sha256.update(value.getBytes("ASCII"));
            bytes = sha256.doFinal();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * A body of exactly "true" means success. Anything else is read as
     * {"error":{"error_code","error_message"}}, and a non-JSON body becomes the toErrorResult
     * shape.
     */
    public static Result parseResult(String sRet) {
        Result result = new Result();
        if(sRet.equals("true"))
        {
            result.status = 1;
        } else {
            result.status = 0;
            try {
                JSONObject obj = new JSONObject(sRet);
                result.errorCode = obj.getJSONObject("error").getString("error_code");
                result.errorMessage = obj.getJSONObject("error").getString("error_message");
            } catch (JSONException e) {
                result = toErrorResult(e);
            }

        }
        return result;
    }

    public static MemberInfo getUserInfo(String loginType, String avatarSize,
                                        String accessToken) {
        // accessToken must be non-null, because replace is called on it without a check.
        String token = accessToken.replace("|", "%7C");

        String strUrl = JNIInterface.getApiPath() + "/v1/" + loginType
                + "/user?avatar_size=" + avatarSize + "&access_token="
                + token;
        MemberInfo info = new MemberInfo();
        String sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");
        // Fields are read in order, so a missing key stops parsing at that field and returns a
        // partly filled info with no error flag.
        try {
            JSONObject obj = new JSONObject(sRet);
            info.uid = obj.getString("uid");
            info.logintype = obj.getString("logintype");
            info.pid = obj.getString("pid");
            info.opid = obj.getString("opid");
            info.username = obj.getString("username");
            info.sex = obj.getString("sex");
            info.birth = obj.getString("birth");
            info.resideprovince = obj.getString("resideprovince");
            info.residecity = obj.getString("residecity");
            info.email = obj.getString("email");
            info.avatar = obj.getString("avatar");
            info.avatar_small = obj.getString("avatar_small");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    public static LoginResult getOpenIdAccessToken(String loginType, String uId,
                                                  String apiKey) {
        // ts is in seconds, and sig is the MD5 of loginType, uId, apiKey and ts joined as one
        // string: for loginType "x", uId "42", apiKey "k" and ts 1000 it is MD5("x42k1000").
        long tsLong = System.currentTimeMillis() / 1000;
        String md5Key = loginType + uId + apiKey + tsLong;

        String key = Algorithm.MD5(md5Key);

        String strUrl = JNIInterface.getApiPath()
                + "/oauth/openid_access_token?logintype=" + loginType
                + "&uid=" + uId + "&client_id=" + apiKey + "&ts=" + tsLong
                + "&sig=" + key;

        String sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");
        LoginResult result = new LoginResult();
        try {
            JSONObject obj = new JSONObject(sRet);
            result.uid = obj.getString("uid");
            result.pid = obj.getString("pid");
            result.accessToken = obj.getString("access_token");

            // An unrecognized loginType leaves result.loginType unset.
            if (loginType.equals("facebook")) {
                result.loginType = LoginResult.FB_LOGIN;
            } else if (loginType.equals("google")) {
                result.loginType = LoginResult.GOOGLE_LOGIN;
            } else if (loginType.equals("941HD")) {
                result.loginType = LoginResult.HD_LOGIN;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
    public static MemberInfo getCurrentUser(String accessToken) {
        String token = accessToken.replace("|", "%7C");

        MemberInfo info = new MemberInfo();
        String strUrl = JNIInterface.getApiPath() + "/v1/me/user?&access_token="
                + token;
        String sRet = HttpRequestSender.sendRequest(strUrl, "GET", "");

        // Only uid, pid and logintype are read from this reply.
        try {
            JSONObject obj = new JSONObject(sRet);
            info.uid = obj.getString("uid");
            info.pid = obj.getString("pid");
            info.logintype = obj.getString("logintype");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return info;
    }

    /**
     * Sends a GET with the signed payload in the query. signRequest's output is URL-encoded a
     * second time here.
     */
    public Result registerBySms(String account, String smsCode, String password, String countryCode) {
        Result result = new Result();

        try {
            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("smsauth", smsCode);
            obj.put("password", password);
            obj.put("country_code", countryCode);
            obj.put("algorithm", "HMAC-SHA256");

            String request = "signed_request=" + URLEncoder.encode(signRequest(obj.toString()),"utf-8") + "&client_id=" + this.clientId + "&device=android";

            String strUrl = JNIInterface.getApiPath() + "/wgs_member/register_sms?" + request;

            String ret = HttpRequestSender.sendRequest(strUrl, "GET", "");

            // The return inside the try means the trailing return is reached only after an
            // exception.
            return parseResult(ret);


        }  catch (Exception ex) {
            result = toErrorResult(ex);
        }

        return result;
    }

    // Builds "<base64 hmac>.<base64 payload>", URL-encoded
    public String signRequest(String request) {
        String signedRequest = "";
        String payload= "";

        try {
            // The JSON is URL-encoded, then Base64-encoded. Newlines are stripped because
            // Base64.DEFAULT wraps lines, and the HMAC is computed over this Base64 text rather
            // than the raw JSON.
            payload = Base64.encodeToString(URLEncoder.encode(request,"utf-8").getBytes("UTF-8"),Base64.DEFAULT);
            payload = payload.replace("\n", "");
            byte[] hash_mac = hmacSha256("HmacSHA256",payload,secretKey);

            String sig = Base64.encodeToString(hash_mac,Base64.DEFAULT);
            sig = sig.replace("\n", "");

            // The result has the form "<base64 hmac>.<base64 payload>", and the final URL encoding
            // escapes the '+', '/' and '=' characters that Base64 can produce.
            signedRequest = sig + "." + payload;
            signedRequest = URLEncoder.encode(signedRequest,"utf-8");
            signedRequest = signedRequest.replace("\n","").trim();

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Stays "" when any step throws.
        return signedRequest;
    }

    public Result registerByEmail(String account, String email, String password) {
        Result result = new Result();

        try {
            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("email", email);
            obj.put("password", password);
            obj.put("algorithm", "HMAC-SHA256");

            // Unlike registerBySms, the signed value is used as signRequest returns it, and the
            // same string is both appended to the URL and sent as the POST body.
            String request = "signed_request=" + signRequest(obj.toString()).trim() + "&client_id=" + this.clientId + "&device=android";

            String strUrl = JNIInterface.getApiPath() + "/wgs_member/register_email?" + request;

            String ret = HttpRequestSender.sendRequest(strUrl, "POST", request);


            JSONObject retObj = new JSONObject(ret);
            // Success is read from error 0, and status is set to match so callers can test either
            // field.
            result.error = retObj.getInt("error");
            if(result.error == 0) {
                result.status = 1;
                result.message = retObj.getString("message");
            } else {
                result.status = 0;
                result.errorMessage = retObj.getString("error_message");

            }
        }  catch (Exception ex) {
            result = toErrorResult(ex);
        }

        return result;

    }

    /**
     * URL-decodes the input, splits it at the first '.', recomputes the HMAC over the payload part
     * and compares it with the signature part. Input with no '.' makes substring throw, which is
     * caught, so the method returns false.
     */
    public boolean verifySignedRequest(String algorithm, String signedRequest) {
        boolean ret = false;
        try {
            String sRequest = signedRequest;
            sRequest = URLDecoder.decode(sRequest ,"UTF-8");

            int pos = sRequest.indexOf(".");
            String signature;
            String payload;

            signature = sRequest.substring(0,pos);

            byte[] decodesig = Base64.decode(signature, Base64.DEFAULT);

            String base64signature = new String(decodesig,"UTF-8");

            payload = sRequest.substring(pos + 1, sRequest.length());

            byte[] decodep = Base64.decode(payload, Base64.DEFAULT);
            String base64payload = new String(decodep,"UTF-8");
            String urlBase64payload = URLDecoder.decode(payload ,"UTF-8");

            Log.d("decode",signature);
            byte[] hash_mac = hmacSha256("HmacSHA256",payload,secretKey);

            String sig = Base64.encodeToString(hash_mac,Base64.DEFAULT);
            // trim drops the trailing newline that Base64.DEFAULT adds, so the value matches a
            // signature from signRequest, which strips newlines.
            sig = sig.trim();

            // MessageDigest.isEqual compares the two byte arrays in time that does not depend on
            // where they first differ.
            if(MessageDigest.isEqual(signature.getBytes("UTF-8"), sig.getBytes("UTF-8"))) {
                ret = true;
            } else {
                ret = false;
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return  ret;

    }

    public Result checkAccount(String account) {
        Result result = new Result();
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("algorithm", "HMAC-SHA256");

            String request = "signed_request=" + signRequest(obj.toString()).trim() + "&client_id=" + this.clientId + "&device=android";

            // The URL carries no parameters; the signed request travels only in the POST body.
            String strUrl = JNIInterface.getApiPath() + "/wgs_member/checkaccount?";

            String ret = HttpRequestSender.sendRequest(strUrl, "POST", request);

            return parseResult(ret);
        }
        catch (Exception ex)
        {
            result = toErrorResult(ex);
        }
        return result;
    }


    /**
     * Same signing and GET flow as registerBySms, carrying only account and country code, and read
     * through parseResult.
     */
    public Result sendRegisterSmsAuth(String account, String countryCode){
        Result result = new Result();

        try {

            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("country_code", countryCode);
            obj.put("algorithm", "HMAC-SHA256");

            String request = "signed_request=" + URLEncoder.encode(signRequest(obj.toString()),"utf-8") + "&client_id=" + this.clientId + "&device=android";

            String strUrl = JNIInterface.getApiPath() + "/wgs_member/sendregsmsauth?" + request;

            String ret = HttpRequestSender.sendRequest(strUrl, "GET", "");

            return parseResult(ret);

        }  catch (Exception ex) {
            result = toErrorResult(ex);
        }
        return result;
    }
}
