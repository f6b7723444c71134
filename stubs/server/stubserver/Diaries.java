package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server methods of the diaries (5), milestones (6) and album entries (7) kept in
 * server.records.diaries: a user's page of one category with the photos, and deleting one.
 */
public class Diaries {

    private final StubServer server;

    Diaries(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("diaryApi.GetDiaryListByCategoryid", this::list);
        server.register("diaryApi.DeleteDiary", call -> {
            if (!server.records.delete(server.records.diaries, "diaryid", call.integer("diaryid"))) {
                throw new StubServer.ApiException("记录不存在");
            }
            return true;
        });
    }

    /** AllImgTextEntity rows: {"Diary": the record, "AttachmentList": [{"A_FileUrl": url}, ...]} */
    private Object list(StubServer.Call call) {
        List<Map<String, Object>> rows = server.records.page(server.records.diaries, "userid", call.integer("userId"),
                call.integer("categoryId"), call.integer("pageindex"), call.integer("pagesize"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> diary = new LinkedHashMap<>(row);
            diary.remove("images");
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("Diary", diary);
            entity.put("AttachmentList", Forum.attachments((List<?>) row.get("images")));
            list.add(entity);
        }
        return list;
    }
}
