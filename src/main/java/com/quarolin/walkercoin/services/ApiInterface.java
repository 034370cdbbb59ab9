/*
 * Each method is a POST to a path relative to the base URL RetrofitClient sets, and returns a Call
 * that the screens enqueue; replies decode through the Gson converter into the named model types.
 * All calls except sendSteps are form-encoded, so each argument becomes one field named by its
 * @Field annotation. sendSteps instead sends a ListStep object as a JSON body. Every form call
 * carries device_id and language, and every one except login also carries fauth_id, the signed-in
 * user's id from FirebaseUserHelper.
 */
package com.quarolin.walkercoin.services;

import com.quarolin.walkercoin.model.ConversionResponse;
import com.quarolin.walkercoin.model.ListStep;
import com.quarolin.walkercoin.model.OfferResponse;
import com.quarolin.walkercoin.model.RewardListResponse;
import com.quarolin.walkercoin.model.StatusViewModel;
import com.quarolin.walkercoin.model.UserResponse;
import com.quarolin.walkercoin.model.VoucherResponse;
import com.quarolin.walkercoin.model.WalletResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server's calls, form fields named as the app's callers name the arguments. */
public interface ApiInterface {
    /**
     * invite_code may be empty. The server assigns the username, so there is no username field
     * here, unlike update_profile.
     */
    @FormUrlEncoded
    @POST("register")
    Call<UserResponse> register(@Field("name") String name, @Field("mobile") String mobile, @Field("email") String email,
                                @Field("gender") String gender, @Field("invite_code") String inviteCode,
                                @Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                @Field("language") String language);

    /**
     * The user is looked up by mobile alone, with no fauth_id; for an unknown number the reply
     * carries a message the caller shows.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserResponse> login(@Field("mobile") String mobile, @Field("device_id") String deviceId,
                             @Field("language") String language);

    @POST("send_steps")
    Call<StatusViewModel> sendSteps(@Body ListStep steps);

    /**
     * This shares ConversionResponse with getConversions and differs only in path.
     */
    @FormUrlEncoded
    @POST("conversion_history")
    Call<ConversionResponse> getConversionHistory(@Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                                  @Field("language") String language);

    @FormUrlEncoded
    @POST("conversions")
    Call<ConversionResponse> getConversions(@Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                            @Field("language") String language);

    @FormUrlEncoded
    @POST("wallet")
    Call<WalletResponse> getWallet(@Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                   @Field("language") String language);

    /**
     * The amount travels as text, so its formatting is up to the caller.
     */
    @FormUrlEncoded
    @POST("transfer_coin")
    Call<StatusViewModel> transferCoin(@Field("to_id") String toId, @Field("amount") String amount,
                                       @Field("message") String message, @Field("fauth_id") String fauthId,
                                       @Field("device_id") String deviceId, @Field("language") String language);

    @FormUrlEncoded
    @POST("survey")
    Call<StatusViewModel> sendSurvey(@Field("satisfy") String satisfy, @Field("purchase") String purchase,
                                     @Field("improve") String improve, @Field("fauth_id") String fauthId,
                                     @Field("device_id") String deviceId, @Field("language") String language);

    /**
     * username travels with the other profile fields, so a caller changing only one field still
     * sends all of them.
     */
    @FormUrlEncoded
    @POST("update_profile")
    Call<UserResponse> updateProfile(@Field("name") String name, @Field("username") String username,
                                     @Field("email") String email, @Field("gender") String gender,
                                     @Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                     @Field("language") String language);

    @FormUrlEncoded
    @POST("offers")
    Call<OfferResponse> getOffers(@Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                  @Field("language") String language);

    @FormUrlEncoded
    @POST("buy_voucher")
    Call<VoucherResponse> buyVoucher(@Field("product_id") String productId, @Field("fauth_id") String fauthId,
                                     @Field("device_id") String deviceId, @Field("language") String language);

    @FormUrlEncoded
    @POST("rewards")
    Call<RewardListResponse> getRewards(@Field("fauth_id") String fauthId, @Field("device_id") String deviceId,
                                        @Field("language") String language);

    /**
     * level is sent as text.
     */
    @FormUrlEncoded
    @POST("subscribe_level")
    Call<StatusViewModel> subscribeLevel(@Field("level") String level, @Field("fauth_id") String fauthId,
                                         @Field("device_id") String deviceId, @Field("language") String language);

    /**
     * ads_type carries AdmobActivity's adsType, such as "per_day" or "per_steps".
     */
    @FormUrlEncoded
    @POST("ads_bonus")
    Call<StatusViewModel> adsBonus(@Field("ads_type") String adsType, @Field("fauth_id") String fauthId,
                                   @Field("device_id") String deviceId, @Field("language") String language);
}
