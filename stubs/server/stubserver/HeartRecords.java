package stubserver;

/**
 * The server's heart-rate record methods beside the upload (fetalheartApi.AddHrRecord, in Records): the user's
 * records page by page, newest first, each with the URL its MP3 is served at; and deleting one.
 */
public class HeartRecords {

    private final StubServer server;

    HeartRecords(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("fetalheartApi.GetUserHrRecordList", call -> server.records.page(server.records.fetal,
                "user_id", call.integer("userId"), 1, call.integer("pageIndex"), call.integer("pagesize")));
        server.register("fetalheartApi.DeleteHrDetail", this::delete);
    }

    private Object delete(StubServer.Call call) throws StubServer.ApiException {
        server.records.deleteFetal(call.integer("fetalheartId"), 1);
        return true;
    }
}
