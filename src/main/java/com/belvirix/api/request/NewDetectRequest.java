/*
 * Builds and sends three record uploads for heart-rate and music data. Each static method copies
 * fields of a FetalTypeModel into a fresh ApiParameters as string pairs, may attach the model's
 * byte arrays as numbered .mp3 file items, sets a remote method name from the nested Method
 * constants and passes everything to the shared XiaoMaClient, which returns a FetalTypeResponse.
 * Apart from that client, the methods share no state.
 */
package com.belvirix.api.request;

import com.belvirix.api.response.FetalTypeResponse;
import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.api.ApiParameters;
import com.babyfunlib.api.FileItem;
import com.babyfunlib.api.XiaoMaClient;

import java.util.List;

/**
 * 胎心、胎教音乐记录接口
 */
public class NewDetectRequest {
    /**
     * One client for every method in this class, taken from XiaoMaClient.getInstance() when the
     * class is first loaded. It is public and not final, so assigning it changes the target of all
     * later calls.
     */
    public static XiaoMaClient client = XiaoMaClient.getInstance();

    public static FetalTypeResponse AddPacityMusic(FetalTypeModel model) {
        ApiParameters params = new ApiParameters();
        params.addParam("userid", String.valueOf(model.getUser_id()));
        params.addParam("musicName", model.getMusicname());
        // The cast to int drops any fraction before formatting, so a duration of 12.9 is sent as
        // "12".
        params.addParam("duration", String.valueOf((int)model.getDuration()));
        params.addParam("dateTime", "2015-5-22");
        params.addParam("circleid", String.valueOf(model.getCircleId()));
        params.addParam("share", String.valueOf(model.isPublishQuanzi()));
        // The content goes out twice, under postContent here and under content further down.
        params.addParam("postContent", model.getContent());
        // A null location becomes an empty string here, while AddHrMusicRecord passes
        // getLocation() through unchanged.
        params.addParam("location", model.getLocation()==null?"":model.getLocation());

        params.addParam("fileLocalPath", model.getFileLocalPath());
        params.addParam("content", model.getContent());
        params.addParam("title", model.getTitle());

      //　按来源类型和上传状态决定是否附带文件
        if(model.getFromType() == 0 || (model.getFromType() == 1 && !model.isUploaded())){
            List<byte[]> byteImgList = model.getFileByteList();
            // A null or empty list adds no attachments, and the request still goes out.
            if(byteImgList!=null&&byteImgList.size()>0){
                for(int i=0;i<byteImgList.size();i++){
                    // Each byte array becomes part file_i named abc<i>.mp3 in list order, so two
                    // arrays give file_0/abc0.mp3 and file_1/abc1.mp3.
                    params.addAttachment("file_"+i, new FileItem("abc" + String.valueOf(i) + ".mp3", byteImgList.get(i)));
                }
            }
        }

        // The method name chosen here selects the remote operation, and client.api maps the reply
        // into FetalTypeResponse.
        params.setMethod(Method.ADDPACITYMUSIC);
        return client.api(params, FetalTypeResponse.class);
    }

    /**
     * Sends the same keys as AddPacityMusic except postContent, and passes location as is, even
     * when it is null.
     */
    public static FetalTypeResponse AddHrMusicRecord(FetalTypeModel model) {
        ApiParameters params = new ApiParameters();
        params.addParam("userid", String.valueOf(model.getUser_id()));
        params.addParam("musicName", model.getMusicname());
        params.addParam("duration", String.valueOf((int)model.getDuration()));
        params.addParam("dateTime", "2015-05-21");
        params.addParam("circleid", String.valueOf(model.getCircleId()));
        params.addParam("share", String.valueOf(model.isPublishQuanzi()));
        params.addParam("location", model.getLocation());
        params.addParam("fileLocalPath", model.getFileLocalPath());
        params.addParam("content", model.getContent());
        params.addParam("title", model.getTitle());

       //　按来源类型和上传状态决定是否附带文件
        if(model.getFromType() == 0 || (model.getFromType() == 1 && !model.isUploaded())){
            List<byte[]> byteImgList = model.getFileByteList();
            if(byteImgList!=null&&byteImgList.size()>0){
                for(int i=0;i<byteImgList.size();i++){
                    params.addAttachment("file_"+i, new FileItem("abc"+String.valueOf(i)+".mp3", byteImgList.get(i)));
                }
            }
        }

        params.setMethod(Method.ADDHRMUSICRECORD);
        return client.api(params, FetalTypeResponse.class);
    }

    /**
     * Uses the key userId rather than userid. Duration is sent without the int cast, so its text
     * follows the getter's own type. It adds recordText and averageFetalHeart. Wrapping the title
     * in String.valueOf turns a null title into the text "null".
     */
    public static FetalTypeResponse AddHrRecord(FetalTypeModel model) {
        ApiParameters params = new ApiParameters();
        params.addParam("userId", String.valueOf(model.getUser_id()));
        params.addParam("duration", String.valueOf(model.getDuration()));

        params.addParam("title", String.valueOf(model.getTitle()));
        params.addParam("content", (model.getContent()));
        params.addParam("recordText", model.getTxt());
        params.addParam("circleid", String.valueOf(model.getCircleId()));
        params.addParam("location", model.getLocation()==null?"":model.getLocation());
        params.addParam("averageFetalHeart", String.valueOf(model.getAverageHr()));
        params.addParam("fileLocalPath", model.getFileLocalPath());
        params.addParam("share",String.valueOf(model.isPublishQuanzi()));

         //　按来源类型和上传状态决定是否附带文件
        if(model.getFromType() == 0 || (model.getFromType() == 1 && !model.isUploaded())) {
            List<byte[]> byteImgList = model.getFileByteList();
            if (byteImgList != null && byteImgList.size() > 0) {
                for (int i = 0; i < byteImgList.size(); i++) {

                    params.addAttachment("file_" + i, new FileItem("abc" + String.valueOf(i) + ".mp3", byteImgList.get(i)));

                }
            }
        }
        params.setMethod(Method.ADDHRRECORD);
        return client.api(params, FetalTypeResponse.class);
    }

    /**
     * Remote method names in Service.Operation form, one per upload method above.
     */
    public class Method {

        public static final String ADDPACITYMUSIC = "pacifymusicApi.AddPacityMusic";
        public static final String ADDHRMUSICRECORD = "fetalheartmusicApi.AddHrMusicRecord";
        public static final String ADDHRRECORD = "fetalheartApi.AddHrRecord";

    }

}
