/*
 * Declares the HTTP calls made through Api.Webservice_Link(): four chat and feedback feeds fetched
 * by GET with query parameters, four matching posts that send a message, two read-status updates
 * and a logout. Every method returns void and takes a Retrofit Callback last, so each call runs
 * asynchronously and its result or error arrives through that callback. Paths begin with a slash
 * and are resolved against the endpoint set in Api. Responses come back as a plain Object, so no
 * typed model is bound here.
 */
package lornevio.smtechno.lornevio;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiInterface
{
    /**
     * Sends only UserType as the query string; the other three fetches also carry a UserID.
     */
    @GET("/Get_Group_Chat")
    public void Get_Group_Chat(
                                @Query("UserType") String UserType,
                                Callback<Object> callback);

    @GET("/Get_LiveFeedback")
    public void Get_LiveFeedback(
                                @Query("UserID") String UserID,
                                @Query("UserType") String UserType,
                                Callback<Object> callback);

    @GET("/Get_PI_MPV_Chat")
    public void Get_PI_MPV_Chat(
            @Query("UserID") String UserID,
            @Query("PoliceStationID") String PoliceStationID,
            @Query("UserType") String UserType,
            Callback<Object> callback);

    @GET("/Get_Personal_Chat")
    public void Get_Personal_Chat(
                                    @Query("UserID") String UserID,
                                    @Query("UserType") String UserType,
                                    Callback<Object> callback);

    /**
     * FormUrlEncoded is required for Field parameters; their values travel in the request body as
     * name=value pairs instead of in the URL.
     */
    @FormUrlEncoded
    @POST("/Set_Group_Chat")
    public void Set_Group_Chat(
                                    @Field("UserID") String UserID,
                                    @Field("Type") String Type,
                                    @Field("Message") String Message,
                                    @Field("UserType") String UserType,
                                    Callback<Object> callback);

    /**
     * Same form as Set_Group_Chat plus a Sender field; Set_Personal_Chat below posts the identical
     * field set to a different path.
     */
    @FormUrlEncoded
    @POST("/Set_LiveFeedback")
    public void Set_LiveFeedback(
            @Field("UserID") String UserID,
            @Field("Sender") String Sender,
            @Field("Type") String Type,
            @Field("Message") String Message,
            @Field("UserType") String UserType,
                                    Callback<Object> callback);

    /**
     * Adds PoliceStationID to the group-chat fields, pairing with the station-scoped fetch
     * Get_PI_MPV_Chat.
     */
    @FormUrlEncoded
    @POST("/Set_PI_MPV_Chat")
    public void Set_PI_MPV_Chat(
            @Field("UserID") String UserID,
            @Field("PoliceStationID") String PoliceStationID,
            @Field("Type") String Type,
            @Field("Message") String Message,
            @Field("UserType") String UserType,
            Callback<Object> callback);

    @FormUrlEncoded
    @POST("/Set_Personal_Chat")
    public void Set_Personal_Chat(
            @Field("UserID") String UserID,
            @Field("Sender") String Sender,
            @Field("Type") String Type,
            @Field("Message") String Message,
            @Field("UserType") String UserType,
                                    Callback<Object> callback);

    @FormUrlEncoded
    @POST("/Set_Circular_ReadStatus")
    public void Set_Circular_ReadStatus(
            @Field("CircularID") String CircularID,@Field("UserID") String UserID,@Field("ReadStatus") String ReadStatus,@Field("UserType") String UserType,
                                    Callback<Object> callback);

    /**
     * Identifies what was read by Date, whereas the circular version above names a CircularID.
     */
    @FormUrlEncoded
    @POST("/Set_Task_ReadStatus")
    public void Set_Task_ReadStatus(
            @Field("UserID") String UserID,@Field("Date") String Date,@Field("ReadStatus") String ReadStatus,@Field("UserType") String UserType,
                                    Callback<Object> callback);

    /**
     * Posts only the user's ID and type; these field names must match the keys the server reads.
     */
    @FormUrlEncoded
    @POST("/UserLogout")
    public void UserLogout(
            @Field("UserID") String UserID,@Field("UserType") String UserType,
                                    Callback<Object> callback);
}
