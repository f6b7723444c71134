/*
 * Sends circle and post calls through the shared XiaoMaClient. Each static method puts its string
 * arguments, or fields of a model, into a new ApiParameters under the keys the server expects,
 * picks a remote method name from the nested Method class and returns the typed response from
 * client.api. AddPost is overloaded for DiaryTypeModel and FetalTypeModel. Both overloads send the
 * same keys and attach byte arrays as numbered .jpg files to the same remote method.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.CommnetListResponse;
import com.belvirix.api.response.ForumInfoResponse;
import com.belvirix.api.response.FourmListResponse;
import com.belvirix.api.response.NewPostResponse;
import com.belvirix.api.response.ReplyResponse;
import com.belvirix.api.response.ZanResponse;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.FileItem;
import com.babyfunlib.api.XiaoMaClient;

import java.util.List;

public class QuanziRequest{


    public static XiaoMaClient client = XiaoMaClient.getInstance();

    /**
     * The argument pagsize is sent under the key pagesize. All values pass through as strings
     * without checks.
     */
    public static FourmListResponse GetPostListByCircle(String circleid, String pageindex, String pagsize,String userid) {
        ApiParameters params = new ApiParameters();
        params.addParam("circleid",circleid);
        params.addParam("pageindex",pageindex);
        params.addParam("pagesize",pagsize);
        params.addParam("userid",userid);
        params.setMethod(Method.GETPOSTLISTBYCIRCLE);
        return client.api(params, FourmListResponse.class);
    }

    /**
     * Takes the same four values as GetPostListByCircle and targets a different remote list
     * method.
     */
    public static FourmListResponse GetTopList(String circleid, String pageindex, String pagesize, String userid) {
        ApiParameters params = new ApiParameters();
        params.addParam("pageindex", pageindex);
        params.addParam("pagesize", pagesize);
        params.addParam("circleid",circleid);
        params.addParam("userid",userid);
        params.setMethod(Method.GETTOPLIST);
        return client.api(params, FourmListResponse.class);
     }

    public static ReplyResponse AddComment(String content, String postid, String userid, String username) {
        ApiParameters params = new ApiParameters();
        params.addParam("content",content);
        params.addParam("postid",postid);
        params.addParam("userid", userid);
        params.addParam("username", username);
        params.setMethod(Method.ADDCOMMENT);
        return client.api(params, ReplyResponse.class);
    }

    /**
     * The isreadnumber argument goes out under the key isAddReadNum.
     */
    public static CommnetListResponse GetCommentList(String postid,String pageindex,String pagesize,String isreadnumber,String userid) {
        ApiParameters params = new ApiParameters();
        params.addParam("postid",postid);
        params.addParam("pageindex",pageindex);
        params.addParam("pagesize",pagesize);
        params.addParam("isAddReadNum",isreadnumber);
        params.addParam("userid",userid);
        params.setMethod(Method.GETCOMMENTLIST);
        return client.api(params,CommnetListResponse.class);
    }

    /**
     * Only the post id is sent, with no user id beside it.
     */
    public static ZanResponse Praise(String postid) {
        ApiParameters params = new ApiParameters();
        params.addParam("postid", postid);
        params.setMethod(Method.PRAISE);
        return client.api(params,ZanResponse.class);
    }

    /**
     * Returns the same ZanResponse type that Praise uses.
     */
    public static ZanResponse Delete(String userid, String postid) {
        ApiParameters params = new ApiParameters();
        params.addParam("userid",userid);
        params.addParam("postid",postid);
        params.setMethod(Method.DELETE);
        return client.api(params,ZanResponse.class);
    }


    public static NewPostResponse AddPost(DiaryTypeModel model)
    {
        ApiParameters params = new ApiParameters();
        params.addParam("title",model.getTitle());
        params.addParam("content",model.getContent());
        params.addParam("userid",String.valueOf(model.getUserid()));
        params.addParam("circleid",String.valueOf(model.getCircleid()));
        params.addParam("categoryid",String.valueOf(model.getCategoryid()));
        // recordid comes from getRecordId here, while the FetalTypeModel overload fills the same
        // key from getContentid.
        params.addParam("recordid",String.valueOf(model.getRecordId()));
        params.addParam("location",model.getLocation());

        // Each byte array becomes part file_i named abc<i>.jpg. A null or empty list sends the
        // post with no files.
        List<byte[]> byteImgList = model.getFileByteList();
        if(byteImgList!=null&&byteImgList.size()>0){
            for(int i=0;i<byteImgList.size();i++){
                params.addAttachment("file_"+i, new FileItem("abc"+String.valueOf(i)+".jpg", byteImgList.get(i)));
            }
        }

        params.setMethod(Method.ADDPOST);
        return client.api(params,NewPostResponse.class);
    }

    public static NewPostResponse AddPost(FetalTypeModel model){
        ApiParameters params = new ApiParameters();
        params.addParam("title",model.getTitle());
        params.addParam("content",model.getContent());
        params.addParam("userid",String.valueOf(model.getUser_id()));
        params.addParam("circleid",String.valueOf(model.getCircleId()));
        params.addParam("categoryid",String.valueOf(model.getCategoryid()));
        params.addParam("recordid",String.valueOf(model.getContentid()));
        // Location is passed unchanged, so a null here is not replaced by an empty string as it is
        // in the record uploads.
        params.addParam("location",model.getLocation());

        // Unlike the record uploads, attachments here do not depend on fromType or isUploaded.
        List<byte[]> byteImgList = model.getFileByteList();
        if(byteImgList!=null&&byteImgList.size()>0){
            for(int i=0;i<byteImgList.size();i++){
                params.addAttachment("file_"+i, new FileItem("abc"+String.valueOf(i)+".jpg", byteImgList.get(i)));
            }
        }

        params.setMethod(Method.ADDPOST);
        return client.api(params,NewPostResponse.class);
    }

    public static ForumInfoResponse GetCircleInfo(String circleid) {

        ApiParameters params = new ApiParameters();
        params.addParam("circleid",circleid);
        params.setMethod(Method.GETCIRCLEINFO);
        return client.api(params,ForumInfoResponse.class);
    }

   /**
    * Both AddPost overloads share ADDPOST. The three list and comment-list names point at
    * operations whose names end in 2.
    */
   public class Method {

       public static final String GETPOSTLISTBYCIRCLE = "PostApi.GetPostListByCircle2";
       public static final String GETTOPLIST = "PostApi.GetTopList2";
       public static final String ADDCOMMENT = "CommentApi.AddComment";
       public static final String ADDPOST = "PostApi.AddPost";
       public static final String GETCOMMENTLIST = "CommentApi.GetCommentList2";
       public static final String PRAISE = "PostApi.Praise";
       public static final String DELETE = "PostApi.Delete";
       public static final String GETCIRCLEINFO = "CircleApi.GetCircleInfo";

   }
}
