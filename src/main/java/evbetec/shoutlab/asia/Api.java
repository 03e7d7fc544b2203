/*
 * Declares the Retrofit endpoints of the app's server. Each method sends an HTTP POST with
 * form-encoded fields to the PHP script named in @POST, resolved against the base URL of the
 * Retrofit instance behind RetrofitClient.getInstance().getApi(). Every method returns
 * Call<ResponseBody>, so the raw body comes back unparsed and each caller reads and decodes it
 * itself, as BloodBank does with JSON. A request goes out only when the caller runs enqueue or
 * execute on the returned Call.
 */
package evbetec.shoutlab.asia;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    @FormUrlEncoded
    @POST("register.php")
    Call<ResponseBody> createUser(
            @Field("name") String name,
            @Field("gender") String gender,
            @Field("dob") String dob,
            @Field("mobile") String mobile,
            @Field("division") String division,
            @Field("area") String area,
            @Field("bloodgroup") String bloodgroup,
            @Field("pref") String pref,
            @Field("deviceToken") String devicetoken
    );

    /**
     * The Java parameter passwd is sent under the form key "password".
     */
    @FormUrlEncoded
    @POST("login.php")
    Call<ResponseBody> userLogin(
            @Field("mobile") String mobile,
            @Field("password") String passwd,
            @Field("deviceToken") String devicetoken
    );

    /**
     * Parameter order must match the call in BloodRequest: quantity gets the bag count, status
     * gets "Urgent" or "Normal", and token gets the stored device token.
     */
    @FormUrlEncoded
    @POST("request.php")
    Call<ResponseBody> bloodRequest(
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("hospital") String hospital,
            @Field("district") String district,
            @Field("area") String area,
            @Field("bloodGroup") String bloodGroup,
            @Field("quantity") String quantity,
            @Field("status") String status,
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("setNotification.php")
    Call<ResponseBody> setNotifPref(
            @Field("userid") String userid,
            @Field("pref") String pref
    );

    @FormUrlEncoded
    @POST("getNotification.php")
    Call<ResponseBody> getNotifPref(
            @Field("userid") String userid
    );

    @FormUrlEncoded
    @POST("myrequests.php")
    Call<ResponseBody> getMyRequests(
            @Field("userid") String userid
    );

    @FormUrlEncoded
    @POST("updateRequest.php")
    Call<ResponseBody> setReqQuantity(
            @Field("reqid") String reqid
    );

    @FormUrlEncoded
    @POST("updateToken.php")
    Call<ResponseBody> updateToken(
            @Field("userid") String userid,
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("addHistory.php")
    Call<ResponseBody> addtoHistory(
            @Field("userid") String userid,
            @Field("reqid") String reqid
    );

    @FormUrlEncoded
    @POST("getProfileInfo.php")
    Call<ResponseBody> getProfileInfo(
            @Field("userid") String userid
    );

    /**
     * BloodBank always passes the constant "bblist" here, and the reply is expected to hold a
     * "bloodBank" array.
     */
    @FormUrlEncoded
    @POST("BloodBankList.php")
    Call<ResponseBody> getBBList(
            @Field("bblist") String bblist
    );

    /**
     * Used by AddNewBloodBank with the raw text of its three fields.
     */
    @FormUrlEncoded
    @POST("AddBloodBank.php")
    Call<ResponseBody> addBBList(
            @Field("bbname") String bbname,
            @Field("bbaddress") String bbaddress,
            @Field("bbcontact") String bbcontact
    );

    @FormUrlEncoded
    @POST("updateMe.php")
    Call<ResponseBody> updateUserProfileInfo(
            @Field("userid") String userid,
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("district") String district,
            @Field("area") String area
    );

    @FormUrlEncoded
    @POST("getFactList.php")
    Call<ResponseBody> getFactList(
            @Field("fact") String fact
    );

    @FormUrlEncoded
    @POST("recovery.php")
    Call<ResponseBody> recoverPassword(
            @Field("mobile") String mobile
    );

}
