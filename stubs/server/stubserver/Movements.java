package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see StubServer): the fetal movement methods, over the records of
 * category 2 in the shared store. The user's list, page by page, and deleting one; adding one is in Records.
 */
public class Movements {

    private final StubServer server;

    Movements(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("fetalmoveApi.GetFetalMoveList", this::list);
        server.register("fetalmoveApi.DeleteFetalMoveDetail", this::delete);
    }

    private List<Map<String, Object>> list(StubServer.Call call) throws StubServer.ApiException {
        int userid = call.integer("userId");
        if (server.users.byId(userid) == null) {
            throw new StubServer.ApiException("用户不存在");
        }
        return server.records.page(server.records.fetal, "user_id", userid, 2,
                call.integer("pageIndex"), call.integer("pagesize"));
    }

    private Object delete(StubServer.Call call) throws StubServer.ApiException {
        int id = call.integer("fetalmoveid");
        Map<String, Object> row = server.records.fetalById(id);
        if (row == null || ((Integer) row.get("categoryid")) != 2) {
            throw new StubServer.ApiException("记录不存在");
        }
        server.records.delete(server.records.fetal, "contentid", id);
        return Boolean.TRUE;
    }
}
