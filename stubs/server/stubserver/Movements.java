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
        server.users.existing(userid);
        return server.records.page(server.records.fetal, "user_id", userid, 2,
                call.integer("pageIndex"), call.integer("pagesize"));
    }

    private Object delete(StubServer.Call call) throws StubServer.ApiException {
        server.records.deleteFetal(call.integer("fetalmoveid"), 2);
        return Boolean.TRUE;
    }
}
